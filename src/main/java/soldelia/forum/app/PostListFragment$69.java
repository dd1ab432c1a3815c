package soldelia.forum.app;

/**
 * Refreshes the post list through the fragment's static helper.
 */
public class PostListFragment$69 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$69(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        PostListFragment.refreshPostList(this.partially);
    }
}
