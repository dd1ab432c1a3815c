package unnamed;

import android.view.View;

import soldelia.forum.app.PostListBaseFragment;

/*
    Asks the fragment to open a post reply.
 */
public final class PostListReplyClickListener implements View.OnClickListener {
    public final PostListBaseFragment fragment;

    public PostListReplyClickListener(PostListBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String postReplyBundleKey = "post_reply";
        // The key doubles as the referer, so both arguments are "post_reply"; the middle argument
        // is always null.
        String referer = postReplyBundleKey;
        fragment.checkIfPostReplyAllowed(postReplyBundleKey, null, referer);
    }
}
