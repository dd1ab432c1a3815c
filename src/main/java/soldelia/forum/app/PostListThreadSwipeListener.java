/*
 * Drives the swipe-to-neighbour-thread gesture on the post list. DetectHorSwipeContainer calls
 * onSlide while the finger moves and onEnd when the gesture finishes. onSlide shows the
 * neighbour's subject on the preview overlay and moves it with the offset. onEnd either snaps the
 * overlay in and hands off to the open listeners, or slides it away through the cancel listeners.
 * Right-to-left means the next thread and left-to-right the previous; both are looked up on the
 * fragment at every event. The public fields are the state those helper listeners share.
 */
package soldelia.forum.app;

import android.view.View;
import android.widget.TextView;

import soldelia.forum.dto.TThread;
import soldelia.forum.ui.DetectHorSwipeContainer;
import soldelia.forum.util.DeviceUtil;

/**
 * Event Listener for hot swipe navigation
 */
public class PostListThreadSwipeListener implements DetectHorSwipeContainer.OnHorizontalSlideListener {
    /**
     * Preview of the neighbour thread. It is moved by setX during the slide and by translationX
     * animations at the end, and hidden by the helper listeners.
     */
    public final View overlayPreview;
    public final DetectHorSwipeContainer containerView;
    
    /**
     * May be null; onSlide checks it before setting the subject.
     */
    public final TextView tvThreadSubject;
    
    public final PostListFragment postListFragment;
    /**
     * Shown while previewing the next thread and hidden for the previous; shadowRight does the
     * opposite. The open listeners hide both once the snap ends.
     */
    public final View shadowLeft;
    public final View shadowRight;
    
    public PostListThreadSwipeListener(final PostListFragment postListFragment, final TextView tvThreadSubject, final View shadowLeft, final View shadowRight, final View overlayPreview, final DetectHorSwipeContainer containerView) {
        this.postListFragment = postListFragment;
        this.tvThreadSubject = tvThreadSubject;
        this.shadowLeft = shadowLeft;
        this.shadowRight = shadowRight;
        this.overlayPreview = overlayPreview;
        this.containerView = containerView;
    }
    
    /**
     * Returns early when there is no thread in the swipe direction, since onSlide never showed the
     * overlay then. A completed swipe snaps the overlay to x = 0 in 300 ms and then navigates. A
     * cancelled swipe slides it away in 500 ms.
     */
    @Override
    public void onEnd(final boolean completed, final int direction) {
        // Direction values other than the two constants match neither branch, so nothing happens.
        if (direction == DetectHorSwipeContainer.DIRECTION_R_TO_L) {
            if (this.postListFragment.getNextThread() == null) {
                return;
            }
            if (completed) {
                // setX works by setting translation relative to the layout position, so animating
                // translationX to 0 returns the overlay to where its layout placed it.
                this.overlayPreview.animate().translationX(0.0f).setDuration(300L).setListener(new PostListSwipeNextThreadOpenListener(this)).start();
            }
            else {
                // The next-thread preview enters from the right, so a cancel pushes it past the
                // right edge. For example, a 1080 px container plus 400 dp at density 2.75 (1100
                // px) gives x = 2180.
                final float targetX = this.postListFragment.mContainerWidth + DeviceUtil.dp2px(this.postListFragment.getLifecycleActivity(), 400);
                this.overlayPreview.animate().translationX(targetX).setDuration(500L).setListener(new PostListSwipeNextCancelListener(this)).start();
            }
        }
        else if (direction == DetectHorSwipeContainer.DIRECTION_L_TO_R) {
            if (this.postListFragment.getPrevThread() == null) {
                return;
            }
            if (completed) {
                this.overlayPreview.animate().translationX(0.0f).setDuration(300L).setListener(new PostListSwipePrevThreadOpenListener(this)).start();
            }
            else {
                // Mirror of the right-to-left case: the preview leaves past the left edge, for
                // example x = -2180 for the same sizes.
                final float targetX = -this.postListFragment.mContainerWidth - DeviceUtil.dp2px(this.postListFragment.getLifecycleActivity(), 400);
                this.overlayPreview.animate().translationX(targetX).setDuration(500L).setListener(new PostListSwipePrevCancelListener(this)).start();
            }
        }
    }
    
    /**
     * Each slide event either previews the thread in that direction or, if there is none, requests
     * a "no thread" toast without showing the overlay.
     */
    @Override
    public void onSlide(final float offset, final int direction) {
        // This runs for every slide event of a gesture, so each check and each toast request
        // repeats while the finger moves.
        if (direction == DetectHorSwipeContainer.DIRECTION_R_TO_L) {
            final TThread nextThread = this.postListFragment.getNextThread();
            if (nextThread == null) {
                PostListFragment.showToast(this.postListFragment, this.postListFragment.getString(R.string.xd_postList_swipe_no_next_thread));
            }
            else {
                if (this.tvThreadSubject != null) {
                    // Refreshed on every event, so the subject always matches the thread just
                    // looked up.
                    this.tvThreadSubject.setText(nextThread.getSubject());
                }
                // Only the shadow on the side the preview comes from is shown.
                this.shadowLeft.setVisibility(View.VISIBLE);
                this.shadowRight.setVisibility(View.GONE);
                // Made visible before it is positioned; later events of the same gesture only move
                // it.
                this.overlayPreview.setVisibility(View.VISIBLE);
                // In landscape the x is clamped at 0, so the preview never moves left of the
                // container's edge.
                if (DeviceUtil.isPortraitMode(this.postListFragment.getContext())) {
                    // In portrait the offset is applied as is, negative values included. For
                    // example, offset -50 gives x = -50 here but 0 in landscape.
                    this.overlayPreview.setX(offset);
                }
                else {
                    float x = offset;
                    if (offset < 0.0f) {
                        x = 0.0f;
                    }
                    this.overlayPreview.setX(x);
                }
            }
        }
        else if (direction == DetectHorSwipeContainer.DIRECTION_L_TO_R) {
            final TThread prevThread = this.postListFragment.getPrevThread();
            if (prevThread == null) {
                PostListFragment.showToast(this.postListFragment, this.postListFragment.getString(R.string.xd_postList_swipe_no_prev_thread));
            }
            else {
                if (this.tvThreadSubject != null) {
                    this.tvThreadSubject.setText(prevThread.getSubject());
                }
                // Mirror of the next-thread case: the right shadow is shown and the left one
                // hidden.
                this.shadowLeft.setVisibility(View.GONE);
                this.shadowRight.setVisibility(View.VISIBLE);
                this.overlayPreview.setVisibility(View.VISIBLE);
                if (DeviceUtil.isPortraitMode(this.postListFragment.getContext())) {
                    // The preview sits one container width to the left and follows the finger. For
                    // example, offset 300 with width 1080 gives x = -780.
                    this.overlayPreview.setX(offset - this.postListFragment.mContainerWidth);
                }
                else {
                    // In landscape the shift is twice the gap between screen and container width.
                    // For example, screen 2400 and container 1600 give x = offset - 1600.
                    this.overlayPreview.setX(offset - (DeviceUtil.getScreenWidthPx(this.postListFragment.getContext()) - this.containerView.getContainerWidth()) * 2);
                }
            }
        }
    }
}
