/*
 * RelativeLayout that intercepts every touch event, so its children never receive touches and each
 * gesture goes to this layout's own onTouchEvent.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {

    public InterceptRelativeLayout(Context context) {
        super(context);
    }
    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Because true is returned from the down event onward, the whole gesture is routed here. A
     * child already handling a gesture receives ACTION_CANCEL.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //disallow everything below this view.
        return true;
    }

}
