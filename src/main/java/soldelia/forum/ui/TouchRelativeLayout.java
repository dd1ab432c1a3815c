package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that lets a listener see, and take, its touch events, and tells it of a tap
 * (a touch that ends near where it began).
 */
public class TouchRelativeLayout extends RelativeLayout {

    public interface TouchRelativeLayoutListener {
        default void onClicked() {
        }

        /** true consumes the event. */
        default boolean dispatchTouchEvent(MotionEvent ev) {
            return false;
        }

        /** true takes the gesture from the children. */
        default boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        /** true consumes the event. */
        default boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }

    public TouchRelativeLayoutListener mListener;
    public float mDownX, mDownY;

    public TouchRelativeLayout(Context context) {
        super(context);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchRelativeLayoutListener(TouchRelativeLayoutListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
                    mListener.onClicked();
                }
            }
            if (mListener.dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener != null && mListener.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null && mListener.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
