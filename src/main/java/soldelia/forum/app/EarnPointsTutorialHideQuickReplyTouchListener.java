/*
 * Touch listener for the tutorial post list that tells taps from drags. Every event goes to the
 * fragment's gesture detector, and the press and release points are recorded. A release within 10
 * px of the press on both axes hides the quick reply and keyboard.
 */
package soldelia.forum.app;

import android.view.MotionEvent;
import android.view.View;

public class EarnPointsTutorialHideQuickReplyTouchListener implements View.OnTouchListener
{
    public final EarnPointsTutorial_PostlistFragment fragment;
    /**
     * Coordinates of the last press and release, -1 until the first event; they are kept between
     * gestures.
     */
    public float downX, downY, upX, upY;

    public EarnPointsTutorialHideQuickReplyTouchListener(EarnPointsTutorial_PostlistFragment fragment)
    {
        this.fragment = fragment;
        this.downX = -1.0F;
        this.downY = -1.0F;
        this.upX = -1.0F;
        this.upY = -1.0F;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev)
    {
        // Every event reaches the gesture detector first, and every branch returns false, so the
        // view still handles its own scrolling and clicks.
        this.fragment.mGestureDetector.onTouchEvent(ev);
        // getAction is not masked, so pointer events from a second finger fall to the default
        // branch and are not recorded.
        switch (ev.getAction())
        {
            default:
                return false;
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                return false;
            case MotionEvent.ACTION_UP:
                this.upX = ev.getX();
                this.upY = ev.getY();
                // A press at (100, 200) released at (105, 195) gives offsets 5 and 5, both under
                // 10, so it counts as a tap.
                float deltaX = this.downX - this.upX;
                float deltaY = this.downY - this.upY;
                // A tap (barely moved) hides the quick reply and keyboard
                if ((Math.abs(deltaX) < 10.0F) && (Math.abs(deltaY) < 10.0F)) {
                    // Only this side effect happens on a tap; the event is still returned
                    // unconsumed.
                    this.fragment.hideQuickReplyAndKeyboard();
                }
                return false;
        }
    }
}
