package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;

/**
 * Action run after login completes. It opens the quote screen for the captured post.
 */
public class PostListFragment$60 implements Runnable {
    public final PostListFragment partially;
    public final MemberManager.RequestLoginDoneActionMsg msg;
    public final TPost post;

    public PostListFragment$60(PostListFragment postListFragment, TPost tPost, MemberManager.RequestLoginDoneActionMsg requestLoginDoneActionMsg) {
        this.partially = postListFragment;
        this.post = tPost;
        this.msg = requestLoginDoneActionMsg;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null) {
            // ga_from from the login message is forwarded as the analytics source.
            this.partially.gotoPostQuote(this.post, this.msg.ga_from);
        }
    }
}
