package soldelia.forum.app;

/**
 * Opens quick reply one second later, and only when replying is allowed.
 */
public class PostListFragment$67 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$67(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        // The inner runnable checks the activity and input again because the state may change
        // during the delay.
        if (this.partially.getView() != null && this.partially.checkIfReplyAllowed() && ((PostListBaseFragment) this.partially).mFooterQuickReply != null && ((PostListBaseFragment) this.partially).mFooterQuickReply.getInput() != null) {
            ((PostListBaseFragment) this.partially).mFooterQuickReply.getInput().postDelayed(new PostListFragment$67$1(this), 1000);
        }
    }
}
