package soldelia.forum.app;

/**
 * Triggers the new-reply button if replying is allowed.
 */
public class PostListFragment$68 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$68(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null && this.partially.mBtnReplyNew != null) {
            // When replying is not allowed, the quick-reply input is cleared instead of opening a
            // reply.
            if (this.partially.checkIfReplyAllowed()) {
                this.partially.mBtnReplyNew.performClick();
            } else if (((PostListBaseFragment) this.partially).mFooterQuickReply != null && ((PostListBaseFragment) this.partially).mFooterQuickReply.getInput() != null) {
                ((PostListBaseFragment) this.partially).mFooterQuickReply.getInput().setText("");
            }
        }
    }
}
