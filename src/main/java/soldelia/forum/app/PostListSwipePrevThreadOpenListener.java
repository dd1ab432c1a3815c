/*
 * Finishes a completed left-to-right swipe. PostListThreadSwipeListener.onEnd attaches it to the
 * 300 ms animation that snaps the preview overlay to x = 0. When that ends, it schedules the
 * overlay hide, hides both shadows, then opens the previous thread through startViewThread with
 * the "previous" label, or logs and toasts when none is left.
 */
package soldelia.forum.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.Toast;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.TUtil;

/**
 * Event Listener for hot swipe navigate to previous thread
 */
public class PostListSwipePrevThreadOpenListener extends AnimatorListenerAdapter {
    /**
     * Shared swipe listener; its overlay, shadows and fragment are all the state this class
     * touches.
     */
    public final PostListThreadSwipeListener listener;

    public PostListSwipePrevThreadOpenListener(final PostListThreadSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Same order as the next-thread listener: the overlay hide is scheduled 400 ms ahead, and
        // the shadows are hidden now.
        this.listener.overlayPreview.postDelayed(new PostListSwipePrevOverlayHideRunnable(this), 400L);
        this.listener.shadowLeft.setVisibility(View.GONE);
        this.listener.shadowRight.setVisibility(View.GONE);
        // The previous thread is fetched again here. Null only logs and shows a short toast; the
        // delayed task still hides the overlay.
        TThread tThread = this.listener.postListFragment.getPrevThread();
        // onEnd returned early on a null previous thread before starting the animation, so a null
        // here means the neighbour disappeared during those 300 ms.
        if (tThread != null) {
            this.listener.postListFragment.startViewThread(tThread, "previous");
        } else {
            TUtil.logError(PostListFragment.TAG, "ThreadsBank no previous thread!");
            // No context after the fragment detaches, so no toast is shown.
            if (this.listener.postListFragment.getContext() != null) {
                Toast.makeText(
                        this.listener.postListFragment.getContext(),
                        R.string.xd_postList_swipe_no_prev_thread,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
