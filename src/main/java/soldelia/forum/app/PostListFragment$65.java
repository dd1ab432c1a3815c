package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;

/**
 * Action run after login completes. It opens the private-message screen for the captured post.
 */
public class PostListFragment$65 implements Runnable {
    public final PostListFragment partially;
    public final MemberManager.RequestLoginDoneActionMsg msg;
    public final TPost post;

    public PostListFragment$65(PostListFragment postListFragment, TPost tPost, MemberManager.RequestLoginDoneActionMsg requestLoginDoneActionMsg) {
        this.partially = postListFragment;
        this.post = tPost;
        this.msg = requestLoginDoneActionMsg;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null) {
            // ga_from from the login message is forwarded as the analytics source.
            this.partially.gotoPmSend(this.post, this.msg.ga_from);
        }
    }
}
