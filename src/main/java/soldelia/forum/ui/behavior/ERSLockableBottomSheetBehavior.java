/*
 * A bottom sheet behavior whose dragging can be locked. Each intercepted touch tests whether it
 * lands inside the child's R.id.loHandler view; in state 4, a touch outside it sets mLocked, and
 * any other state clears it. While mLocked is true, the touch, nested scroll and fling overrides
 * all skip the parent behavior, so the sheet ignores the gesture until the next intercept
 * recomputes the flag.
 */
package soldelia.forum.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import soldelia.forum.app.R;

public class ERSLockableBottomSheetBehavior<V extends View> extends NeoBottomSheetBehavior<V> {
    /**
     * Written only in onInterceptTouchEvent; every other override just reads it.
     */
    public boolean mLocked = false;

    public ERSLockableBottomSheetBehavior() {
    }

    public ERSLockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Raw coordinates are screen-based, matching getLocationOnScreen below.
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();

        boolean isTouchHandler = false;
        View loHandler = child.findViewById(R.id.loHandler);

        // Without a handler view isTouchHandler stays false, so in state 4 every touch is locked.
        if (loHandler != null) {
            int[] location = new int[2];
            loHandler.getLocationOnScreen(location);
            int numX = location[0];
            int numY = location[1];

            // Bounds are strict. For a handler at (0, 100) that is 1080×48, Y must fall in 101–147
            // to count.
            isTouchHandler = X > numX && X < (numX + loHandler.getWidth()) &&
                    Y > numY && Y < (numY + loHandler.getHeight());
        }

        // while collapsed, only touches on the handler may drag the sheet
        if (getState() == 4) {
            mLocked = !isTouchHandler;
        } else {
            mLocked = false;
        }

        // A locked touch is not intercepted, so it goes to the child views instead of dragging the
        // sheet.
        return mLocked ? false : super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child,
                                    View target, float velocityX, float velocityY) {
        return mLocked ? false : super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child,
                                  View target, int dx, int dy, int[] consumed) {
        if (!mLocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        return mLocked ? false : super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        if (!mLocked) {
            super.onStopNestedScroll(coordinatorLayout, child, target);
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return mLocked ? false : super.onTouchEvent(parent, child, event);
    }

}
