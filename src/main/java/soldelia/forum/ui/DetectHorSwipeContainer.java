/*
 * Watches touches headed for its children and takes over a gesture once it moves clearly sideways:
 * within 15 degrees of horizontal, past the touch slop, and starting outside a 30 dp band at
 * either edge. While it owns the gesture, each move reports the finger x and a direction fixed
 * after 50 dp of travel. Lifting or cancelling reports whether the drag went past 80 dp and ended
 * on the far half of the view. The intercept and touch handlers share the start point, mIsHorDrag
 * and the direction; a down resets them, and so does each up or cancel. A second setter adapts the
 * callback to a post-list listener made of overlay shadow and icon steps.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import soldelia.forum.util.DeviceUtil;

public class DetectHorSwipeContainer extends RelativeLayout {
    /**
     * Three states: null means not yet decided, true means this view owns the drag, and false
     * means the last move went to the children.
     */
    public Boolean mIsHorDrag =null;
    public int mViewWidth;
    // measured in dp
    public int START_SLIDE_DISTANCE = 50;
    public int ACTION_TRIGGER_DISTANCE = 80;
    public int DEAD_ZONE_PADDING = 30;
    public int VERTICAL_SCROLL_THRESHOLD = 2;
    public int HORIZONTAL_SCROLL_THRESHOLD = 5;

    // meaured by px
    public float pxStartSlideDistance;
    public float pxActionTriggerDistance;
    public float pxDeadZonePadding;

    // only trigger horizontal slide when the slope is less then the threshold
    public double SLOPE_THRESHOLD ;


    /**
     * Recorded on each down in onInterceptTouchEvent; onTouchEvent and the adapter measure travel
     * from it.
     */
    public float mStartX;
    public float mStartY;

    /**
     * The signs are the reverse of the x change (a rightward drag is -1), so compare against these
     * constants rather than by sign.
     */
    public static int DIRECTION_L_TO_R = -1;
    public static int DIRECTION_R_TO_L = 1;
    public static int DIRECTION_UNKNOWN = 0;
    public int mStartDirection = DIRECTION_UNKNOWN;

    public OnHorizontalSlideListener mOnHorizontalSlideListener;

    public interface OnHorizontalSlideListener{
        void onSlide(float x, int startDirection);
        void onEnd(boolean isSatisfyTriggerAction, int startDirection);
    }

    public DetectHorSwipeContainer(Context context) {
        super(context);
        init();
    }

    public DetectHorSwipeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DetectHorSwipeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Pixel values are computed once, at construction; changing the public dp fields later has no
     * effect unless init runs again.
     */
    public final void init(){
        pxStartSlideDistance = DeviceUtil.dp2px(getContext(), START_SLIDE_DISTANCE);
        pxActionTriggerDistance = DeviceUtil.dp2px(getContext(), ACTION_TRIGGER_DISTANCE);
        pxDeadZonePadding = DeviceUtil.dp2px(getContext(), DEAD_ZONE_PADDING);
        // Not used yet.
        float pxSlopeThreshold = DeviceUtil.dp2px(getContext(), VERTICAL_SCROLL_THRESHOLD);
        float pxHorThreshold = DeviceUtil.dp2px(getContext(), HORIZONTAL_SCROLL_THRESHOLD);
        // pi/12 is 15 degrees and tan gives about 0.268, so only moves where dy/dx stays below
        // that count as horizontal.
        double radian = Math.PI/12;
        //double formula: Tan(Rad)=Slope
        SLOPE_THRESHOLD = Math.tan(radian);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is kept for the edge dead zone and the half-width end test.
        mViewWidth = getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!isEnabled()){
            return super.onInterceptTouchEvent(event);
        }
        if (mIsHorDrag != null && mIsHorDrag) { // If you're in a drag operation, keep eating all events.
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // Triggered when the touch is first handled, used to record whether moving Horizontal/Vertical.
                mStartX = event.getX(); // Record the starting position.
                mStartY = event.getY();
                mStartDirection = DIRECTION_UNKNOWN;
                mIsHorDrag = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only trigger the horizontal slide when the slope is below the threshold.
                // If the movement slope is above the threshold, it should be the Vertical scroll.
                double slope = Math.abs(event.getY()-mStartY) / Math.abs(event.getX() - mStartX);
                if(slope < SLOPE_THRESHOLD && Math.abs(event.getX() - mStartX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Ignore those touched in the dead zone
                    boolean isInDeadZone = (mStartX < pxDeadZonePadding) || (mStartX > (mViewWidth - pxDeadZonePadding));
                    if(!isInDeadZone){
                        mIsHorDrag = true;
                        return true;
                    }
                }
                // False only covers this move: the next move is tested again, since only true
                // short-circuits at the top.
                mIsHorDrag = false;
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsHorDrag = null;
                break;
        }
        return super.onInterceptTouchEvent(event);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsHorDrag!= null && mIsHorDrag) {
            if(mOnHorizontalSlideListener != null ){
                float move = event.getX() - mStartX;
                // Direction is fixed once travel passes 50 dp (a positive move means
                // left-to-right), and no onSlide is sent before that.
                if(mStartDirection == DIRECTION_UNKNOWN){
                    if(Math.abs(move) > pxStartSlideDistance){
                        if(move > 0){
                            mStartDirection = DIRECTION_L_TO_R;
                        } else {
                            mStartDirection = DIRECTION_R_TO_L;
                        }
                    }
                }

                if(mStartDirection !=DIRECTION_UNKNOWN){
                    mOnHorizontalSlideListener.onSlide(event.getX(), mStartDirection);
                }

            }

        }

        // A drag whose direction was never fixed sends no onEnd, but the state is still reset.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            if(mOnHorizontalSlideListener != null) {

                if (mStartDirection == DIRECTION_L_TO_R){
                    // With a width of 1080 px and 3 px per dp, a drag from 200 to 500 travels 300
                    // px, more than 240, but ends below 540, so onEnd reports false.
                    if ((event.getX() - mStartX) > pxActionTriggerDistance && event.getX() >= mViewWidth / 2.0f) {
                        mOnHorizontalSlideListener.onEnd(true, mStartDirection);
                    } else {
                        mOnHorizontalSlideListener.onEnd(false, mStartDirection);
                    }
                }else if(mStartDirection == DIRECTION_R_TO_L){
                    if ((mStartX - event.getX()) > pxActionTriggerDistance && event.getX() <= mViewWidth / 2.0f) {
                        mOnHorizontalSlideListener.onEnd(true, mStartDirection);
                    } else {
                        mOnHorizontalSlideListener.onEnd(false, mStartDirection);
                    }
                }

            }
            mIsHorDrag = null;
            mStartDirection = DIRECTION_UNKNOWN;
        }

        return super.onTouchEvent(event);

    }

    public void setmOnHorizontalSlideListener(OnHorizontalSlideListener listener){
        mOnHorizontalSlideListener = listener;
    }

    /**
     * The post list's form of the listener: it hears the swipe as overlay steps. The first slide
     * of a drag starts showing the overlay shadow of its side, passing the trigger distance shows
     * that side's icon, and the end hides the shadow, after telling which side was shown when the
     * swipe was long enough. "Left" is a left-to-right drag, "Right" a right-to-left one.
     */
    public interface onHorizontalSlideListener {
        void startShowOverlayShadow(boolean isLeftToRight);
        void startHideOverlayShadow();
        void hidenOverlayShadow();
        void onShowIconLeftSwipe();
        void onShownLeft();
        void onShowIconRightSwipe();
        void onShownRight();
        void onPostListViewClick(int position);
    }

    /**
     * Flags live per adapter and reset in onEnd, so each drag shows the shadow once and the icon
     * once. The icon test checks only travel, not the half-width rule, so the icon can appear on a
     * drag whose onEnd reports false.
     */
    public void setmOnHorizontalSlideListener(final onHorizontalSlideListener listener){
        setmOnHorizontalSlideListener(new OnHorizontalSlideListener() {
            public boolean isShadowShown = false;
            public boolean isIconShown = false;

            @Override
            public void onSlide(float x, int startDirection) {
                boolean isLeftToRight = startDirection == DIRECTION_L_TO_R;
                if (!isShadowShown) {
                    isShadowShown = true;
                    listener.startShowOverlayShadow(isLeftToRight);
                }
                if (!isIconShown && Math.abs(x - mStartX) > pxActionTriggerDistance) {
                    isIconShown = true;
                    if (isLeftToRight) listener.onShowIconLeftSwipe();
                    else listener.onShowIconRightSwipe();
                }
            }

            @Override
            public void onEnd(boolean isSatisfyTriggerAction, int startDirection) {
                if (isSatisfyTriggerAction) {
                    if (startDirection == DIRECTION_L_TO_R) listener.onShownLeft();
                    else listener.onShownRight();
                }
                listener.startHideOverlayShadow();
                listener.hidenOverlayShadow();
                isShadowShown = false;
                isIconShown = false;
            }
        });
    }

    public int getContainerWidth(){
        return mViewWidth;
    }

}
