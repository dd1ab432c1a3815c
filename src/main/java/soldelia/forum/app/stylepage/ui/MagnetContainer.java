/*
 * A RelativeLayout that the user drags around its parent RelativeLayout by rewriting its own
 * margins, and that on release slides sideways to stick to the parent's left or right edge. After
 * each snap it writes the top and left margins to the "MAGNET_CONTAINER" shared preferences. Those
 * margins are restored when a child is added and when the parent's size is first read in onLayout;
 * if none are saved, the configured initial top or bottom margin and gravity are applied instead.
 * onAttachedToWindow must set mParentLayout before onLayout runs. A short touch that barely moved
 * becomes a click on whichever listed child contains the touch point.
 */
package soldelia.forum.app.stylepage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class MagnetContainer extends RelativeLayout {
	
    public MagnetContainer(Context context) {
    	super(context);
		init();
	}
    
    public MagnetContainer(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
		init();
	}
    
    public MagnetContainer(Context context, AttributeSet attrs) {
    	super(context, attrs);
		init();
	}
    
    // *****************************************
    // Types
	// *****************************************
 	public interface OnAttachedListener {
 		public void onAttached();
 	}
 	
 	public interface OnItemClickListener {
 		public void onItemClick(View view, int viewId);
 	}
 	
	// *****************************************
	// Data
	// *****************************************
    public int _xDelta, _yDelta;
    /**
     * Top margin at ACTION_DOWN; on release it is compared with the current top margin to tell a
     * drag from a tap.
     */
    public int startTopMargin;
    public int mParentViewWidthPx;
    /**
     * -1 means the parent size has not been read yet; onLayout reads it whenever this is <= 0.
     */
    public int mParentViewHeightPx = -1;
    public int mThisViewWidthPx;
    /**
     * -1 until this view's size is known; addView and onLayout fill it in.
     */
    public int mThisViewHeightPx = -1;
    /**
     * Pixels the snapped view sticks out past the parent edge: the left target margin is
     * -mMagnetOffset and the right one is parentWidth - viewWidth + mMagnetOffset.
     */
    public int mMagnetOffset = 0;
    public RelativeLayout mParentLayout;
    /**
     * The three initial-position fields use -1 for unset, and placeToInitialPosition only uses
     * margins that are greater than 0.
     */
    public int mInitialBottomMarginPx = -1;
    public int mInitialTopMarginPx = -1;
    public int mInitialGravity = -1;
    public int[] arrClickableViewId;
    public OnItemClickListener onItemClickListener;
    public OnAttachedListener onAttachedListener;
    /**
     * Longest time in milliseconds from press to release that can still count as a click.
     */
    public long THRESHOLD_CLICK_TIME = 200;
    public long touchStartTime;
    /**
     * Distance in pixels beyond which a release counts as a drag rather than a click.
     */
    public float thresholdDragTooFar;
    
	// *****************************************
	// Init
	// *****************************************
	public final void init() {
		// 10 dp converted to pixels by DeviceUtil.dp2px.
		thresholdDragTooFar = DeviceUtil.dp2px(getContext(), 10);
	}

	// *****************************************
	// Override / Overload Public Methods
	// *****************************************
	@Override
	public void addView(View view) {
		super.addView(view);
		// Measuring with spec 0 (UNSPECIFIED) gives the container its content size at once, so the
		// edge positions computed below already include the new child's size.
		measure(0, 0);
		mThisViewWidthPx = getMeasuredWidth();
		mThisViewHeightPx = getMeasuredHeight();
		// If the parent size is still unknown here, placeToInitialPosition works with -1 sizes;
		// onLayout repeats the placement once the parent has been measured.
		if (isSavedPosition())
			loadPosition();
		else
			placeToInitialPosition();
	}
	
    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
        // Dragging needs RelativeLayout margins on the parent; otherwise mParentLayout stays null
        // and the view goes to TUtil.detachFromParent.
        if (getParent() instanceof RelativeLayout) {
        	mParentLayout = (RelativeLayout) getParent();
        } else {
        	TUtil.detachFromParent(this);
        }
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
        // Own size is re-read only while it is still unknown (-1) or zero.
        if (mThisViewHeightPx <= 0) {
        	mThisViewWidthPx = getMeasuredWidth();
        	mThisViewHeightPx = getMeasuredHeight();
        }
        
        // The parent's size is read once, on the first layout where it is known. If the parent
        // measures 0 high, this block and the listener call repeat on every layout.
        if (mParentViewHeightPx <= 0) {
        	mParentViewWidthPx = mParentLayout.getMeasuredWidth();
        	mParentViewHeightPx = mParentLayout.getMeasuredHeight();
        	if (isSavedPosition())
        		loadPosition();
        	else
        		placeToInitialPosition();
        	// Fires after the position is applied, so the listener sees the container in place.
        	if (onAttachedListener != null)
				onAttachedListener.onAttached();
        }
	}
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (mParentLayout == null) {
			super.onTouchEvent(event);
		}
		
    	// Raw screen coordinates are used so the drag math is not thrown off by the view moving
    	// under the finger.
    	final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        
        boolean isTooFarDrag = false;
        
        switch ((event.getAction() & MotionEvent.ACTION_MASK)) {

	        case MotionEvent.ACTION_DOWN:
	            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();
	            startTopMargin = lParams.topMargin;
	            // Offsets of the finger from the margins at press time; ACTION_MOVE subtracts them
	            // so the view keeps the same spot under the finger. Example: pressing at Y=500
	            // with topMargin 300 gives _yDelta 200, and moving to Y=560 gives top 360.
	            _xDelta = X - lParams.leftMargin;
	            _yDelta = Y - lParams.topMargin;
	            touchStartTime = System.currentTimeMillis();
	            break;
	
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        {
	        	RelativeLayout.LayoutParams angleLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		        // A vertical move beyond the threshold marks the gesture as a drag.
		        if (Math.abs(startTopMargin - angleLayoutParams.topMargin) > thresholdDragTooFar) {
		        	isTooFarDrag = true;
		        }
		        
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
	            
	            // Judge whether it is close to left side.
	            float leftMarginMes = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin;
	            // Right edge of this view in parent pixels.
	            float rightMarginMesDP = this.mThisViewWidthPx + leftMarginMes;
	        	// Snaps left only if the whole view lies in the parent's left half. With parent
	        	// 1080 and view 200: left margin 300 gives a right edge of 500, which is below
	        	// 540, so it goes left; left margin 400 gives 600, so it goes right.
	        	if (rightMarginMesDP < (float) this.mParentViewWidthPx/2) {
		            // Animates leftMargin from its release value to -mMagnetOffset over 100 ms.
		            // Each update writes the margin back through setLayoutParams so the view
		            // moves.
		            ValueAnimator objAnimator = ValueAnimator.ofInt(
		            					params.leftMargin, 0 - mMagnetOffset);
		            objAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		            	
		            	@Override
		            	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		        			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getLayoutParams();
		        			params2.leftMargin = (Integer) valueAnimator.getAnimatedValue();
		        			setLayoutParams(params2);
		            	}
		            });
		            objAnimator.setDuration(100);
		            // Margins are saved only when the animation ends, so the stored left margin is
		            // the snapped one; this also makes isSavedPosition true from then on.
		            objAnimator.addListener(new AnimatorListenerAdapter() {
		            	 
		            	@Override
		            	public void onAnimationEnd(Animator animation) {
		            		super.onAnimationEnd(animation);
		        			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getLayoutParams();
		            		getContext().getSharedPreferences("MAGNET_CONTAINER", Context.MODE_PRIVATE)
		            					.edit()
		            					.putInt("TOP_MARGIN", params2.topMargin)
										.putInt("LEFT_MARGIN", params2.leftMargin)
		            					.commit();
		            	}
		            });
		            objAnimator.start();
		            
		            // Checks the release margin, not the animated one: above the threshold or
		            // below the snapped target counts as a drag.
		            if (params.leftMargin > thresholdDragTooFar || params.leftMargin < 0 - mMagnetOffset) {
		            	isTooFarDrag = true;
		            }
	        	} else {
		            // Right target example: parent 1080, view 200, offset 0 gives 880.
		            ValueAnimator objAnimator = ValueAnimator.ofInt(
		            					params.leftMargin, mParentViewWidthPx - mThisViewWidthPx + mMagnetOffset);
		            objAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		            	
		            	@Override
		            	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		        			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getLayoutParams();
		        			params2.leftMargin = (Integer) valueAnimator.getAnimatedValue();
		        			setLayoutParams(params2);
		            	}
		            });
		            objAnimator.setDuration(100);
		            objAnimator.addListener(new AnimatorListenerAdapter() {
		            	 
		            	@Override
		            	public void onAnimationEnd(Animator animation) {
		            		super.onAnimationEnd(animation);
		        			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) getLayoutParams();
		            		getContext().getSharedPreferences("MAGNET_CONTAINER", Context.MODE_PRIVATE)
		            					.edit()
		            					.putInt("TOP_MARGIN", params2.topMargin)
										.putInt("LEFT_MARGIN", params2.leftMargin)
		            					.commit();
		            	}
		            });
		            objAnimator.start();
		            
		            // A drag if released more than the threshold left of the target, or already
		            // sticking out past the snapped target.
		            if (mParentViewWidthPx - mThisViewWidthPx + mMagnetOffset - params.leftMargin > thresholdDragTooFar ||
		            	params.leftMargin + mThisViewWidthPx > mParentViewWidthPx + mMagnetOffset) {
		            	isTooFarDrag = true;
		            }
	        	}
	        	
	        	// A click needs release within THRESHOLD_CLICK_TIME of the press and no drag in
	        	// either direction.
	        	if ((System.currentTimeMillis() - touchStartTime) <= THRESHOLD_CLICK_TIME) {
	        		if (!isTooFarDrag) {
	        			if (arrClickableViewId != null && arrClickableViewId.length != 0) {
	        				if (onItemClickListener != null) {
	        					int eventX = (int) event.getRawX();
	        					int eventY = (int) event.getRawY();
	        					// The first listed id whose view contains the point gets the
	        					// click; ids not found in this container are skipped.
	        					for (int viewId : arrClickableViewId) {
	        						View view  = findViewById(viewId);
	        						if (view != null) {
	        		        			// Hit-test the touch point against the child's on-screen bounds.
	        		        			int[] location = new int[2];
	        		        			view.getLocationOnScreen(location);
	        		        			// Bounds use the measured size, so the hit area is the
	        		        			// child's laid-out box on screen.
	        		        			Rect childRect = new Rect(	location[0],
	        		        										location[1],
	        		        										location[0] + view.getMeasuredWidth(),
	        		        										location[1] + view.getMeasuredHeight());
	        		        			
	        		        			if (childRect.contains(eventX, eventY)) {
	        		        				this.onItemClickListener.onItemClick(view, viewId);
	        		        				break;
	        		        			}
	        						}
	        					}
	        				}
	        			}
	        		}
	        	}
	        	
	        	break;
	        }

	        case MotionEvent.ACTION_MOVE:
	        	// Top is clamped to the range 0 to parentHeight - viewHeight; with parent 1920 and
	        	// view 300 the range is 0 to 1620. Left is not clamped here because the snap on
	        	// release pulls it back.
	        	int top = Y - _yDelta;
	        	top = top >= 0 ? top : 0;
	        	top = top <= mParentViewHeightPx - mThisViewHeightPx ? top : mParentViewHeightPx - mThisViewHeightPx;
	            RelativeLayout.LayoutParams moveParams = (RelativeLayout.LayoutParams) getLayoutParams();
	            moveParams.leftMargin = X - _xDelta;
	            moveParams.topMargin = top;
	            moveParams.rightMargin = -250;
	            moveParams.bottomMargin = -250;
	            setLayoutParams(moveParams);
	            mParentLayout.invalidate();
	            // Moves return early; the other actions fall through to the invalidate below.
	            return true;
        }
        mParentLayout.invalidate();
        // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

	// *****************************************
	// Position Helpers
	// *****************************************
    
	public final boolean isSavedPosition() {
    	// TOP_MARGIN is always written together with LEFT_MARGIN, so its presence marks a saved
    	// position.
    	return getContext().getSharedPreferences("MAGNET_CONTAINER", Context.MODE_PRIVATE).contains("TOP_MARGIN");
    }
    
	public final void loadPosition() {
        int topM = getContext().getSharedPreferences("MAGNET_CONTAINER", Context.MODE_PRIVATE).getInt("TOP_MARGIN", 0);
        // The default 0 applies only if LEFT_MARGIN is missing.
        int leftM = getContext().getSharedPreferences("MAGNET_CONTAINER", Context.MODE_PRIVATE).getInt("LEFT_MARGIN", 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.topMargin = topM;
        params.leftMargin = leftM;
        setLayoutParams(params);
    }
    
    public final void placeToInitialPosition() {
    	// A saved position takes precedence, so the initial settings matter only until the first
    	// snap is stored.
    	if (isSavedPosition()) return;
    	
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
    	// Handle initial position
    	params.topMargin = 0;
    	// A top margin wins over a bottom margin. A bottom margin is converted to a top margin:
    	// parent 1920, view 300 and bottom 100 give a top margin of 1520.
    	if (mInitialTopMarginPx > 0) params.topMargin = mInitialTopMarginPx;
    	else if (mInitialBottomMarginPx > 0){
    		params.topMargin = mParentViewHeightPx - mThisViewHeightPx - mInitialBottomMarginPx;
    	}
    	
    	// With gravity unset (-1) the left margin is left as it is.
    	if (mInitialGravity == Gravity.LEFT) params.leftMargin = 0 - mMagnetOffset;
		else if (mInitialGravity == Gravity.RIGHT){
			params.leftMargin = mParentViewWidthPx - mThisViewWidthPx + mMagnetOffset;
		}
		
    	setLayoutParams(params);
    }
    // *****************************************
    // Public Methods
    // *****************************************
	public void setInitialPositionFromTop(int px, int gravity) {
		// Gravities other than LEFT and RIGHT are ignored and leave the earlier settings intact.
		if (gravity != Gravity.LEFT && gravity != Gravity.RIGHT) return;
		// Top and bottom are mutually exclusive, so the other one is reset to -1; a px of 0 is
		// then treated as unset.
		mInitialTopMarginPx = px;
		mInitialBottomMarginPx = -1;
		mInitialGravity = gravity;
	}

	/**
	 * Mirrors setInitialPositionFromTop, but measures the initial offset from the parent's bottom
	 * edge.
	 */
	public void setInitialPositionFromBottom(int px, int gravity) {
		if (gravity != Gravity.LEFT && gravity != Gravity.RIGHT) return;
		mInitialTopMarginPx = -1;
		mInitialBottomMarginPx = px;
		mInitialGravity = gravity;
	}

	/**
	 * Takes effect on the next snap or initial placement, not immediately.
	 */
	public void setMagnetOffset(int px) {
		mMagnetOffset = px;
	}
	
	public void setClickableViewId(int[] viewId, OnItemClickListener listener) {
		// The array is stored as given, so later changes to it affect which children are
		// clickable.
		arrClickableViewId = viewId;
		onItemClickListener = listener;
	}
    
    public void setOnAttachedListener(OnAttachedListener listener) {
    	onAttachedListener = listener;
    }
}
