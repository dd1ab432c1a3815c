/*
 * Runs the outer stage of a two-step vote start: it checks the fragment's view and vote view, then
 * posts PostListStartVoteRunnable on the vote view, passing itself as the link back.
 */
package soldelia.forum.app;

/**
 * Starts the vote view 300 ms later rather than immediately. Both stages require the view.
 */
public class PostListJoinVoteRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListJoinVoteRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        if (this.fragment.getView() != null && this.fragment.mVoteView != null) {
            this.fragment.mVoteView.postDelayed(new PostListStartVoteRunnable(this), 300);
        }
    }
}
