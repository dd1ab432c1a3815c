/*
 * Posted 400 ms after the next-thread snap animation ends, by PostListSwipeNextThreadOpenListener;
 * it reaches the overlay through that listener's swipe listener.
 */
package soldelia.forum.app;

import android.view.View;

/**
 * Hides the preview overlay.
 */
public class PostListSwipeNextOverlayHideRunnable implements Runnable {
    public final PostListSwipeNextThreadOpenListener openListener;

    public PostListSwipeNextOverlayHideRunnable(PostListSwipeNextThreadOpenListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public void run() {
        // Gone, not just invisible, so the overlay also stops taking layout space.
        this.openListener.listener.overlayPreview.setVisibility(View.GONE);
    }
}
