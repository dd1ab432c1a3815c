/*
 * Handles the action button of the reply-jump snackbar. It reads the fragment and floor back from
 * the offer that built the snackbar, marks the jump as a reply jump, sets the selected floor and
 * asks the fragment to scroll there.
 */
package soldelia.forum.app;

import android.view.View;

/**
 * Snackbar "yes" action. It jumps to the floor of the new reply.
 */
public class PostListReplyJumpClickListener implements View.OnClickListener {
    public final PostListReplyJumpSnackbarRunnable replyJumpOffer;

    public PostListReplyJumpClickListener(PostListReplyJumpSnackbarRunnable replyJumpOffer) {
        this.replyJumpOffer = replyJumpOffer;
    }

    @Override
    public void onClick(View v) {
        this.replyJumpOffer.fragment.isUsingPostReplyJump = true;
        // Floors of 0 or less become -1.
        this.replyJumpOffer.fragment.mSelectedFloor = this.replyJumpOffer.floor > 0 ? this.replyJumpOffer.floor : -1;
        this.replyJumpOffer.fragment.checkIfScrollToSelectedFloor();
    }
}
