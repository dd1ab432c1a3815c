/*
 * Extends a ScrollView with a stretch-and-return pull at the top, tracked in a separate
 * OverScroller. onOverScrolled sets isOverScroll when the scroll is clamped at the top. While that
 * flag is set, the gesture listener moves the OverScroller by each drag distance, and
 * computeScroll reports its current Y to the listener. On ACTION_UP the scroller animates from
 * positionY back to 0. Touch events are consumed, not passed to the ScrollView, while the flag is
 * still set.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.core.view.GestureDetectorCompat;

public class OverScrollView extends ScrollView {

    public OverScroller overScroller;
    /**
     * Last Y read from the OverScroller in computeScroll; ACTION_UP uses it as the start of the
     * return scroll.
     */
    public int positionY = 0;
    public boolean isOverScroll = false;
    /**
     * Set once the OverScroller has finished; ACTION_UP then requests a redraw if a listener is
     * attached.
     */
    public boolean isHalt = false;
    public OverScrollViewListener mListener;

    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Stopping first and then using a zero-length startScroll moves the position at once.
            // Example: dragging down 30 px gives distanceY -30 and a current Y of -30.
            overScroller.forceFinished(true);
            int parms2 = (int) distanceY;
            if (isOverScroll) {
                overScroller.startScroll(overScroller.getCurrX(), overScroller.getCurrY(), 0, parms2, 0);
            }
            return true;
        }
    };
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context here.
     */
    public GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

    public OverScrollView(Context context) {
        // Passes -1 as defStyle through to the ScrollView constructor.
        this(context, null, -1);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        overScroller = new OverScroller(getContext());
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (overScroller.computeScrollOffset()) {
            positionY = overScroller.getCurrY();
            // Only a non-negative Y, back at or past the top, clears the overscroll flag.
            if (positionY >= 0) {
                isOverScroll = false;
            }
            if(mListener != null) {
                // Called with the current scroller Y on every computeScroll while it is still
                // moving, negative while pulled down.
                mListener.onOverScroll(overScroller.getCurrY());
            }
        } else {
            isHalt = true;
            postInvalidate();
        }
    }

    public void setListener(OverScrollViewListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Only the top edge counts: scrollY must be 0 and clamped.
        if (scrollY == 0 && clampedY) {
            isOverScroll = true;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (isOverScroll) {
                    isOverScroll = false;
                    // Scrolls by -positionY to end at 0 with the default duration. Example:
                    // positionY -120 scrolls by +120.
                    overScroller.startScroll(overScroller.getCurrX(), positionY, 0, -positionY);
                }
                if (isHalt && null != mListener) {
                    postInvalidate();
                }
                break;
        }
        // While still overscrolling, the event is consumed so the ScrollView does not scroll its
        // content as well.
        if (isOverScroll) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public static interface OverScrollViewListener {
        void onOverScroll(int position);
    }
}
