/*
 * Tracks one gesture at a time in public fields: the raw down position and the dragging flag carry
 * over from the down event to the moves and to the final up or cancel. The view that receives the
 * touches (v) and the view that moves (mView) can be different views; translations always go to
 * mView, and the slop is read from v's context.
 */
package soldelia.forum.interfaces;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the compact video be dragged off with a finger. The view follows the drag once it passes
 * the touch slop; let go farther than a third of its width or height away and the
 * OnDragActionListener hears onDragEnd (the caller closes the video), nearer and the view slides
 * back. Touches that never pass the slop go on to the view, so taps still reach the video.
 */
public class OnVideoDragListener implements View.OnTouchListener {

    public interface OnDragActionListener {
        void onDragStart(View view);

        void onDragEnd(View view);
    }

    public final View mView;
    public final OnDragActionListener mListener;
    /**
     * These are screen coordinates, not view coordinates, because translating mView shifts its
     * local coordinates under the finger.
     */
    public float mDownRawX, mDownRawY;
    public boolean mDragging = false;

    public OnVideoDragListener(View view, OnDragActionListener listener) {
        mView = view;
        mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDragging = false;
                // Returning false lets the view's own touch handling take the down; later events
                // reach this listener only if something in the view consumed it.
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // Example: with a slop of 16 px, a move of dx 10 and dy 10 is about 14 px and
                    // is passed on to the view, while dx 12 and dy 12 is about 17 px and starts
                    // the drag.
                    if (Math.hypot(dx, dy) <= slop) {
                        return false;
                    }
                    mDragging = true;
                    // Keeps a scrolling parent from taking the gesture away in the middle of the
                    // drag.
                    if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (mListener != null) mListener.onDragStart(mView);
                }
                // dx and dy are measured from the down point, not from the previous move, so on
                // the first drag move the view jumps straight to the finger's whole offset.
                mView.setTranslationX(dx);
                mView.setTranslationY(dy);
                // Consuming the moves and the final up keeps the view from also treating the drag
                // as a click.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                // Example: a 300 px wide view needs more than 100 px of sideways offset, so 120 px
                // across counts as far enough whatever the vertical offset is.
                boolean farEnough = Math.abs(mView.getTranslationX()) > mView.getWidth() / 3f
                        || Math.abs(mView.getTranslationY()) > mView.getHeight() / 3f;
                // A cancel never closes the video, however far out the view is; it only slides the
                // view back.
                if (farEnough && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mView.setTranslationX(0);
                    mView.setTranslationY(0);
                    if (mListener != null) mListener.onDragEnd(mView);
                } else {
                    mView.animate().translationX(0).translationY(0).setDuration(200).start();
                }
                return true;
        }
        // Any other action, such as a second finger going down, is not consumed.
        return false;
    }
}
