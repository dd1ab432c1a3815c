/*
 * Runs as a posted task that feeds the fragment's current page and its last page index into the
 * page control's setup. The log prints both values one-based.
 */
package soldelia.forum.app;

import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Deferred refresh of the page control; it does nothing once the fragment's view or the page
 * control is gone.
 */
public class PostListPageControlRefreshRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListPageControlRefreshRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        if (this.fragment.getView() != null && this.fragment.mLoPageControl != null) {
            // A negative value here skips the setup entirely.
            int current = this.fragment.getCurrentPage();
            // Zero-based index of the last page. With 20 per page, 45 posts give 44/20 = 2 (three
            // pages). Zero posts give 0, because Java division truncates toward zero.
            int total = (this.fragment.getTotalPosts() - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE;
            // With 0 posts total is 0, so an empty thread still sets up a single page when current
            // is valid.
            if (current >= 0 && total >= 0) {
                this.fragment.mLoPageControl.setup(current, total);
                // Both values are zero-based, so one is added to each for the log.
                TUtil.log(PostListFragment.TAG, ForumHelper.newBuilderFromString("refreshPageControl() currentPage: ").append(current + 1).append(", totalPages: ").append(total + 1).toString());
            }
        }
    }
}
