/*
 * Reply button handler that asks the fragment whether replying is allowed. It passes "post_reply"
 * as both the first and third argument, with null between them.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.PostListBaseFragment;

public final class PostReplyButtonClickListener implements View.OnClickListener {
    public final PostListBaseFragment fragment;

    @Override
    public final void onClick(final View view) {
        this.fragment.checkIfPostReplyAllowed("post_reply", null, "post_reply");
    }

    public PostReplyButtonClickListener(final PostListBaseFragment fragment) {
        this.fragment = fragment;
    }
}
