/*
 * Completion listener for the cancel slide that PostListThreadSwipeListener.onEnd starts for
 * right-to-left swipes; all it does is hide the shared overlay.
 */
package soldelia.forum.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a cancelled right-to-left swipe by hiding the overlay after it has slid off screen.
 */
public class PostListSwipeNextCancelListener extends AnimatorListenerAdapter {
    public final PostListThreadSwipeListener listener;

    public PostListSwipeNextCancelListener(final PostListThreadSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // This is the swipe listener's overlayPreview, the same view onSlide made visible.
        this.listener.overlayPreview.setVisibility(View.GONE);
    }
}
