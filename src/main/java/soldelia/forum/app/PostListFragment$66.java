package soldelia.forum.app;

/**
 * Triggers the reply-send button if replying is allowed.
 */
public class PostListFragment$66 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$66(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null && this.partially.mBtnReplySend != null) {
            // When replying is not allowed, the quick-reply input is cleared instead of being
            // submitted.
            if (this.partially.checkIfReplyAllowed()) {
                this.partially.mBtnReplySend.performClick();
            } else if (((PostListBaseFragment) this.partially).mFooterQuickReply != null && ((PostListBaseFragment) this.partially).mFooterQuickReply.getInput() != null) {
                ((PostListBaseFragment) this.partially).mFooterQuickReply.getInput().setText("");
            }
        }
    }
}
