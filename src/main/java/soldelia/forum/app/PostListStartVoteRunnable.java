/*
 * Starts the vote on the fragment's vote view, reaching the fragment through the
 * PostListJoinVoteRunnable it was given.
 */
package soldelia.forum.app;

/**
 * Second stage of the delayed vote. It checks the view again because the fragment may have gone
 * during the delay.
 */
public class PostListStartVoteRunnable implements Runnable {
    public final PostListJoinVoteRunnable joinVoteRunnable;

    public PostListStartVoteRunnable(PostListJoinVoteRunnable joinVoteRunnable) {
        this.joinVoteRunnable = joinVoteRunnable;
    }

    @Override
    public void run() {
        // A null vote view is skipped as well, so the call needs both a view and a vote view.
        if (this.joinVoteRunnable.fragment.getView() != null && this.joinVoteRunnable.fragment.mVoteView != null) {
            this.joinVoteRunnable.fragment.mVoteView.startVote();
        }
    }
}
