package soldelia.forum.app;

/**
 * Starts the vote view 300 ms later rather than immediately. Both stages require the view.
 */
public class PostListFragment$59 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$59(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null && this.partially.mVoteView != null) {
            this.partially.mVoteView.postDelayed(new PostListFragment$59$1(this), 300);
        }
    }
}
