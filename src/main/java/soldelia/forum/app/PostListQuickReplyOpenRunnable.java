/*
 * Runs the first stage of opening quick reply. It checks the view, the reply permission and the
 * input, then schedules the focus runnable on the input view.
 */
package soldelia.forum.app;

/**
 * Opens quick reply one second later, and only when replying is allowed.
 */
public class PostListQuickReplyOpenRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListQuickReplyOpenRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        // The inner runnable checks the activity and input again because the state may change
        // during the delay.
        if (this.fragment.getView() != null && this.fragment.checkIfReplyAllowed() && this.fragment.mFooterQuickReply != null && this.fragment.mFooterQuickReply.getInput() != null) {
            // Posting on the input view ties the delay to that view's message queue.
            this.fragment.mFooterQuickReply.getInput().postDelayed(new PostListQuickReplyFocusRunnable(this), 1000);
        }
    }
}
