package soldelia.forum.app;

import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Deferred refresh of the page control; it does nothing once the fragment's view or the page
 * control is gone.
 */
public class PostListFragment$53 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$53(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null && this.partially.mLoPageControl != null) {
            int current = this.partially.getCurrentPage();
            // Zero-based index of the last page. With 20 per page, 45 posts give 44/20 = 2 (three
            // pages). Zero posts give 0, because Java division truncates toward zero.
            int total = (this.partially.getTotalPosts() - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE;
            if (current >= 0 && total >= 0) {
                this.partially.mLoPageControl.setup(current, total);
                // Both values are zero-based, so one is added to each for the log.
                TUtil.log(PostListFragment.TAG, ForumHelper.newBuilderFromString("refreshPageControl() currentPage: ").append(current + 1).append(", totalPages: ").append(total + 1).toString());
            }
        }
    }
}
