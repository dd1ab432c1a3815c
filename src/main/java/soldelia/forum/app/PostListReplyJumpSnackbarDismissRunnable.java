/*
 * Posted with a delay by PostListReplyJumpSnackbarRunnable, which passes itself and the snackbar
 * it showed; the fragment is reached through that offer.
 */
package soldelia.forum.app;

import com.google.android.material.snackbar.Snackbar;

/**
 * Closes the indefinite snackbar automatically. It is skipped if the fragment's view is gone.
 */
public class PostListReplyJumpSnackbarDismissRunnable implements Runnable {
    public final PostListReplyJumpSnackbarRunnable replyJumpOffer;
    public final Snackbar snackBar;

    public PostListReplyJumpSnackbarDismissRunnable(PostListReplyJumpSnackbarRunnable replyJumpOffer, Snackbar snackbar) {
        this.replyJumpOffer = replyJumpOffer;
        this.snackBar = snackbar;
    }

    @Override
    public void run() {
        // A null snackbar also makes the run a no-op, so the task needs both a live view and a
        // snackbar.
        if (this.replyJumpOffer.fragment.getView() != null && this.snackBar != null) {
            this.snackBar.dismiss();
        }
    }
}
