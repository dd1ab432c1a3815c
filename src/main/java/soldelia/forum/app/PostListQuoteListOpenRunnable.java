/*
 * Runs as a posted task that opens the quote list for one target pid. It uses the fragment's
 * thread id as read at run time, not when the task was posted.
 */
package soldelia.forum.app;

import soldelia.forum.util.TUtil;

// open quote list page
public class PostListQuoteListOpenRunnable implements Runnable {
    public final PostListFragment fragment;
    /**
     * This is the pid of the post whose quotes are listed; a null makes run do nothing.
     */
    public final String targetQuotePid;

    public PostListQuoteListOpenRunnable(final PostListFragment fragment, final String targetQuotePid) {
        this.fragment = fragment;
        this.targetQuotePid = targetQuotePid;
    }

    @Override
    public void run() {
        try {
            // This runs as a posted task, so the fragment may have changed by then. It returns
            // silently if the activity, view, tid or target pid is missing. Any exception is
            // logged, not rethrown.
            if (fragment.getLifecycleActivity() == null || fragment.getView() == null || fragment.getTid() == null || this.targetQuotePid == null) {
                return;
            }
            fragment.viewQuoteList(fragment.getTid(), this.targetQuotePid);
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }
}
