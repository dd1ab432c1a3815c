/*
 * Defers a refresh of the post list: when run, it hands the stored fragment to the static
 * PostListFragment.refreshPostList and does nothing else.
 */
package soldelia.forum.app;

/**
 * Refreshes the post list through the fragment's static helper.
 */
public class PostListRefreshPostsRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListRefreshPostsRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        PostListFragment.refreshPostList(this.fragment);
    }
}
