/*
 * Posted by PostListSwipePrevThreadOpenListener once its snap animation ends; it reaches the
 * overlay through that listener's swipe listener.
 */
package soldelia.forum.app;

import android.view.View;

/**
 * Hides the preview overlay 400 ms after the previous-thread slide has finished.
 */
public class PostListSwipePrevOverlayHideRunnable implements Runnable {
    public final PostListSwipePrevThreadOpenListener openListener;

    public PostListSwipePrevOverlayHideRunnable(final PostListSwipePrevThreadOpenListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public void run() {
        this.openListener.listener.overlayPreview.setVisibility(View.GONE);
    }
}
