/*
 * Finishes a completed right-to-left swipe. PostListThreadSwipeListener.onEnd attaches it to the
 * 300 ms animation that snaps the preview overlay to x = 0. When that ends, it schedules the
 * overlay hide, hides both shadows, then opens the next thread through startViewThread with the
 * "next" label, or logs and toasts when none is left.
 */
package soldelia.forum.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.Toast;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.TUtil;

/**
 * Event Listener for hot swipe navigate to next thread
 */
public class PostListSwipeNextThreadOpenListener extends AnimatorListenerAdapter {
    /**
     * Shared swipe listener; its overlay, shadows and fragment are all the state this class
     * touches.
     */
    public final PostListThreadSwipeListener listener;

    public PostListSwipeNextThreadOpenListener(final PostListThreadSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Starts the 400 ms follow-up when the overlay has settled; the shadows are hidden at
        // once, before any navigation.
        this.listener.overlayPreview.postDelayed(new PostListSwipeNextOverlayHideRunnable(this), 400L);
        this.listener.shadowLeft.setVisibility(View.GONE);
        this.listener.shadowRight.setVisibility(View.GONE);
        // The next thread is fetched again here. Null only logs and shows a short toast, so the
        // overlay is still left to the delayed task.
        TThread tThread = this.listener.postListFragment.getNextThread();
        // onEnd returned early on a null next thread before starting the animation, so a null here
        // means the neighbour disappeared during those 300 ms.
        if (tThread != null) {
            this.listener.postListFragment.startViewThread(tThread, "next");
        } else {
            TUtil.logError(PostListFragment.TAG, "ThreadsBank no next thread!");
            // Once the fragment is detached there is no context, so the toast is skipped.
            if (this.listener.postListFragment.getContext() != null) {
                Toast.makeText(
                        this.listener.postListFragment.getContext(),
                        R.string.xd_postList_swipe_no_next_thread,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
