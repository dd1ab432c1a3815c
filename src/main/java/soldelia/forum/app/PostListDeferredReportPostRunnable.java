/*
 * Opens the report screen for the stored post through fragment.gotoReportPost when run.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TPost;

/**
 * Deferred report-post action. It is skipped if the fragment's view no longer exists.
 */
public class PostListDeferredReportPostRunnable implements Runnable {
    public final PostListFragment fragment;
    /**
     * Fixed at construction and passed on without a null check.
     */
    public final TPost post;

    public PostListDeferredReportPostRunnable(PostListFragment postListFragment, TPost tPost) {
        this.fragment = postListFragment;
        this.post = tPost;
    }

    @Override
    public void run() {
        if (this.fragment.getView() != null) {
            this.fragment.gotoReportPost(this.post);
        }
    }
}
