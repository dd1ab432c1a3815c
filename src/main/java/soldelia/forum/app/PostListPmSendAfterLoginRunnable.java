/*
 * Keeps a post and the login-done message as a deferred action of a login request. If the fragment
 * still has a view when it runs, it opens the private-message screen for that post.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;

/**
 * Action run after login completes. It opens the private-message screen for the captured post.
 */
public class PostListPmSendAfterLoginRunnable implements Runnable {
    public final PostListFragment fragment;
    public final MemberManager.RequestLoginDoneActionMsg msg;
    public final TPost post;

    public PostListPmSendAfterLoginRunnable(PostListFragment postListFragment, TPost tPost, MemberManager.RequestLoginDoneActionMsg requestLoginDoneActionMsg) {
        this.fragment = postListFragment;
        this.post = tPost;
        this.msg = requestLoginDoneActionMsg;
    }

    @Override
    public void run() {
        // Once the fragment's view is gone, the action is dropped without notice.
        if (this.fragment.getView() != null) {
            // ga_from from the login message is forwarded as the analytics source.
            this.fragment.gotoPmSend(this.post, this.msg.ga_from);
        }
    }
}
