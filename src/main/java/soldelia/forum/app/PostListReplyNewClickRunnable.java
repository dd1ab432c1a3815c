/*
 * Deferred press of the fragment's new-reply button. The view and the button are checked again at
 * run time, since either may be gone by the time the posted task runs.
 */
package soldelia.forum.app;

/**
 * Triggers the new-reply button if replying is allowed.
 */
public class PostListReplyNewClickRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListReplyNewClickRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        if (this.fragment.getView() != null && this.fragment.mBtnReplyNew != null) {
            // When replying is not allowed, the quick-reply input is cleared instead of opening a
            // reply.
            if (this.fragment.checkIfReplyAllowed()) {
                this.fragment.mBtnReplyNew.performClick();
            } else if (this.fragment.mFooterQuickReply != null && this.fragment.mFooterQuickReply.getInput() != null) {
                this.fragment.mFooterQuickReply.getInput().setText("");
            }
        }
    }
}
