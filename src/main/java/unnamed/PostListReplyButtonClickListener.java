package unnamed;

import android.view.View;

import soldelia.forum.app.PostListBaseFragment;

/*
    PostListReplyButtonClickListener class
    -> Handles the click action when the user wants to compose a new post reply
 */
public final class PostListReplyButtonClickListener implements View.OnClickListener {
    public final PostListBaseFragment fragment;

    public PostListReplyButtonClickListener(PostListBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String postReplyBundleKey = "post_reply";
        // Passes "post_reply" as both the first and last argument with null between, as the plain
        // reply click does.
        fragment.checkIfPostReplyAllowed(postReplyBundleKey, null, postReplyBundleKey);
    }
}
