/*
 * Deferred scroll to the selected floor after a page load. It bails out when the fragment has lost
 * its activity or view, otherwise logs the page and leaves the scroll decision to
 * checkIfScrollToSelectedFloor.
 */
package soldelia.forum.app;

import soldelia.forum.util.TUtil;

/**
 * Runs 500 ms after a page of posts arrived, once the list has laid it out: scrolls to the
 * selected floor, if one is set. page is -1 when the response had no thread.
 */
public class PostListScrollToSelectedFloorRunnable implements Runnable {
    public final PostListFragment fragment;
    public final int page;

    public PostListScrollToSelectedFloorRunnable(PostListFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void run() {
        if (fragment.getLifecycleActivity() == null || fragment.getView() == null) {
            return;
        }
        // The page is only logged here; a page of -1 shows up as "page -1 loaded".
        TUtil.log(PostListFragment.TAG, String.format("page %s loaded", page));
        fragment.checkIfScrollToSelectedFloor();
    }
}
