/*
 * Turns touches on a RecyclerView into item click and long-click callbacks on an
 * OnItemClickListener, and keeps the pressed highlight of the row under the finger up to date.
 * Each event reaches onInterceptTouchEvent, which first offers it to the touched row's own views,
 * then updates the pressed state, then feeds a GestureDetector whose tap result decides whether
 * onItemClick runs. Long presses and unpressing on scroll happen inside the detector callbacks,
 * which reach the list through mRecyclerView. With blocking on, clicks are throttled to one per
 * second and then refused after the first accepted one until reset() is called.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import soldelia.forum.util.TUtil;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    
    public OnItemClickListener mListener;
    /**
     * Set from each event in onInterceptTouchEvent and null before the first one, which is why
     * every detector callback checks it first.
     */
    public RecyclerView mRecyclerView;
    
    /**
     * The boolean from onItemClick becomes the intercept result, so returning true makes the
     * RecyclerView treat the event as intercepted.
     */
    public static class OnItemClickListener {
        
        public boolean onItemClick(View view, int position) {
            return false;
        }

        public boolean onItemLongClick(View childView, int position) {
            return false;
        }
    }
    
    public GestureDetector mGestureDetector;
    /**
     * Time of the last click that passed the one-second throttle; written only while
     * isBlockActionAfterClick is on.
     */
    public long lastDownTime = 0L;
    public boolean isBlockActionAfterClick = false;
    /**
     * Adapter position of the first click accepted since construction or reset(); -1 means none
     * yet.
     */
    public int lastClickPosition = -1;
    /**
     * Stamped on the first DOWN and on every UP, CANCEL or OUTSIDE, so a later DOWN measures the
     * time since the previous release.
     */
    public long touchDownTime = 0l;
    
    public RecyclerItemClickListener(Context context, boolean isBlockActionAfterClick, OnItemClickListener listener) {
        this.isBlockActionAfterClick = isBlockActionAfterClick;
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onShowPress(MotionEvent e) {
                if (mRecyclerView == null) { return; }

                View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView == null) { return; }

                childView.setPressed(true);
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report a completed tap's UP as handled, which
                // is the signal onInterceptTouchEvent uses to fire onItemClick.
                return true;
            }
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

                if (mRecyclerView == null) { return; }

                View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if(childView != null && mListener != null) {
                    mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                    mListener.onItemLongClick(childView, mRecyclerView.getChildLayoutPosition(childView));
                }
            }
            // A drag past the touch slop clears the highlight that onShowPress set on the row
            // under the current finger position.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mRecyclerView == null) { return false; }

                View childView = mRecyclerView.findChildViewUnder(e2.getX(), e2.getY());
                if (childView == null) { return false; }

                childView.setPressed(false);
                mRecyclerView.setPressed(false);
                return false;
            }
        });
    }

    /**
     * Same detector setup as the other constructor, with isBlockActionAfterClick left false so
     * clicks are never throttled.
     */
    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onShowPress(MotionEvent e) {
                if (mRecyclerView == null) { return; }

                View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView == null) { return; }

                childView.setPressed(true);
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

                if (mRecyclerView == null) { return; }

                View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if(childView != null && mListener != null) {
                    mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                    mListener.onItemLongClick(childView, mRecyclerView.getChildLayoutPosition(childView));
                }
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mRecyclerView == null) { return false; }

                View childView = mRecyclerView.findChildViewUnder(e2.getX(), e2.getY());
                if (childView == null) { return false; }

                childView.setPressed(false);
                mRecyclerView.setPressed(false);
                return false;
            }
        });
    }

    public void reset() {
        this.lastClickPosition = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mRecyclerView = rv;

        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        if (childView == null) {
            return false;
        }

        // Moves the event into the child's coordinates: for a row with top 200 in an unscrolled
        // list, a touch at y 250 becomes y 50.
        float offsetX = rv.getScrollX() - childView.getLeft();
        float offsetY = rv.getScrollY() - childView.getTop();
        e.offsetLocation(offsetX, offsetY);
        boolean handledByChild = childView.dispatchTouchEvent(e);
        e.offsetLocation(-offsetX, -offsetY);
        // When a view inside the row consumes the event, the row click is skipped and the list
        // keeps its normal handling.
        if (handledByChild) {
            return false;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchDownTime == 0) {
                    touchDownTime = System.currentTimeMillis();
                }
                // This is 0 on the very first DOWN; otherwise it is the time since the last
                // release.
                long timeDiff = System.currentTimeMillis() - touchDownTime;
                if (timeDiff > 300) { // Over 300ms pressing.
                    childView.setPressed(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchDownTime = System.currentTimeMillis();
                childView.setPressed(false);
                rv.setPressed(false);
                break;
        }
        boolean gestureReturn = mGestureDetector.onTouchEvent(e);
        if (mListener != null && gestureReturn) {
            if (isBlockActionAfterClick) {
                long now = System.currentTimeMillis();
                // Example: after a click accepted at 5000 ms, one at 5600 ms is dropped and the
                // next passes at 6000 ms or later; dropped clicks do not move lastDownTime.
                if (now - lastDownTime < 1000L) {
                    TUtil.logError("RecyclerItemClick", "     onInterceptTouchEvent ignore action against THRESHOLD_BETWEEN_CLICKS, isBlockActionAfterClick: " + isBlockActionAfterClick);
                    return false;
                } else {
                    lastDownTime = now;
                    // Once lastClickPosition holds a position, every later click is refused here
                    // until reset() sets it back to -1.
                    if (isBlockActionAfterClick && lastClickPosition > -1) {
                        TUtil.logError("RecyclerItemClick", "     onInterceptTouchEvent isBlockActionAfterClick TRUE but lastClickPosition > -1");
                        return false;
                    }
                }
            }

            int currentPosition = rv.getChildLayoutPosition(childView);
            lastClickPosition = (lastClickPosition == -1) ? currentPosition : lastClickPosition;
            rv.playSoundEffect(SoundEffectConstants.CLICK);
            return mListener.onItemClick(childView, currentPosition);
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) { }
}
