package soldelia.forum.app;

/**
 * Second stage of the delayed vote. It checks the view again because the fragment may have gone
 * during the delay.
 */
public class PostListFragment$59$1 implements Runnable {
    public final PostListFragment$59 outer;

    public PostListFragment$59$1(PostListFragment$59 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.partially.getView() != null && this.outer.partially.mVoteView != null) {
            this.outer.partially.mVoteView.startVote();
        }
    }
}
