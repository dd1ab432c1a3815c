/*
 * Deferred press of the fragment's reply-send button. The view and the button are checked again at
 * run time, since either may be gone by the time the posted task runs.
 */
package soldelia.forum.app;

/**
 * Triggers the reply-send button if replying is allowed.
 */
public class PostListReplySendClickRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListReplySendClickRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        if (this.fragment.getView() != null && this.fragment.mBtnReplySend != null) {
            // When replying is not allowed, the quick-reply input is cleared instead of being
            // submitted.
            if (this.fragment.checkIfReplyAllowed()) {
                this.fragment.mBtnReplySend.performClick();
            } else if (this.fragment.mFooterQuickReply != null && this.fragment.mFooterQuickReply.getInput() != null) {
                this.fragment.mFooterQuickReply.getInput().setText("");
            }
        }
    }
}
