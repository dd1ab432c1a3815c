/*
 * Turns vertical flings into up and down callbacks, and a list going idle into a stop callback,
 * for one optional listener. The object is installed both as a view's touch listener, which feeds
 * the gesture detector, and as a list's scroll listener, which is the only source of the stop
 * callback. The down limit is stored as zero or negative and the up limit as zero or positive, so
 * every constructor and setter ignores the sign of its argument.
 */
package soldelia.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public class OnScrollDirectionGestureDetector implements View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Each constructor builds this with an inner listener that reads the current limits and
	 * listener at fling time, so setter calls made later take effect without rebuilding it.
	 */
	private GestureDetector gestureDetector = null;
	
	public class OnScrollDirectionGuestureListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * Private, so only the enclosing detector creates instances.
		 */
		private OnScrollDirectionGuestureListener() {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Negative vertical velocity counts as down and positive as up. With both limits at
			// the default 0, any nonzero velocity fires one callback and exactly 0 fires none.
			// Example: after setMinScrollVelocity(500), -800 calls onScrollDown(-800), 300 calls
			// nothing, and 600 calls onScrollUp(600).
			if (velocityY < OnScrollDirectionGestureDetector.this.minScrollDownVelocity) {
				if (OnScrollDirectionGestureDetector.this.onScrollDirection != null) {
					OnScrollDirectionGestureDetector.this.onScrollDirection.onScrollDown(velocityY);
				}
			} else if (velocityY > OnScrollDirectionGestureDetector.this.minScrollUpVelocity) {
				if (OnScrollDirectionGestureDetector.this.onScrollDirection != null) {
					OnScrollDirectionGestureDetector.this.onScrollDirection.onScrollUp(velocityY);
				}
			}
			
			// Returns the base listener's result, so the fling is not reported as consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		
		
	}
	
	public interface OnScrollDirectionListener {
		public void onScrollDown(double scrollVelocity);
		
		public void onScrollStopped();
		
		public void onScrollUp(double scrollVelocity);
	}
	
	/**
	 * Compared directly with the raw vertical velocity, which is why it is kept at zero or below.
	 */
	private int minScrollDownVelocity = 0;
	
	private int minScrollUpVelocity = 0;
	
	private OnScrollDirectionListener onScrollDirection;
	
	public OnScrollDirectionGestureDetector() {
		this.gestureDetector = new GestureDetector(new OnScrollDirectionGuestureListener());
	}
	
	public OnScrollDirectionGestureDetector(int minDownAndUpVelocity) {
		this.gestureDetector = new GestureDetector(new OnScrollDirectionGuestureListener());
		this.setMinScrollVelocity(Math.abs(minDownAndUpVelocity));
	}
	
	public OnScrollDirectionGestureDetector(int minDownVelocity, int minUpVelocity) {
		this.gestureDetector = new GestureDetector(new OnScrollDirectionGuestureListener());
		this.minScrollDownVelocity = Math.abs(minDownVelocity) * -1;
		this.minScrollUpVelocity = Math.abs(minUpVelocity);
	}
	
	public OnScrollDirectionGestureDetector(OnScrollDirectionListener onScrollDirection) {
		this.gestureDetector = new GestureDetector(new OnScrollDirectionGuestureListener());
		this.onScrollDirection = onScrollDirection;
	}
	
	public OnScrollDirectionGestureDetector(OnScrollDirectionListener onScrollDirection,
			int minDownVelocity, int minUpVelocity) {
		this.gestureDetector = new GestureDetector(new OnScrollDirectionGuestureListener());
		this.onScrollDirection = onScrollDirection;
		this.minScrollDownVelocity = Math.abs(minDownVelocity) * -1;
		this.minScrollUpVelocity = Math.abs(minUpVelocity);
	}
	
	public OnScrollDirectionGestureDetector(OnScrollDirectionListener onScrollDirection,
			int minDownAndUpVelocity) {
		this.gestureDetector = new GestureDetector(new OnScrollDirectionGuestureListener());
		this.onScrollDirection = onScrollDirection;
		this.setMinScrollVelocity(Math.abs(minDownAndUpVelocity));
	}
	
	public int getMinScrollDownVelocity() {
		return this.minScrollDownVelocity;
	}
	
	public int getMinScrollUpVelocity() {
		return this.minScrollUpVelocity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is handled; touch scrolling and flinging states are ignored.
		switch(scrollState) {
		  	case OnScrollListener.SCROLL_STATE_IDLE:
		  		if (this.onScrollDirection != null) {
		  			this.onScrollDirection.onScrollStopped();
		  		}
		  		
		  		break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touch event passes through the detector, and its result decides whether the view
		// treats the event as consumed.
		return this.gestureDetector.onTouchEvent(event);
	}
	
	public void registerOnScrollDirectionListener(OnScrollDirectionListener onScrollDirection) {
		this.onScrollDirection = onScrollDirection;
	}
	
	public void setMinScrollDownVelocity(int minScrollDownVelocity) {
		this.minScrollDownVelocity =  Math.abs(minScrollDownVelocity) * -1;
	}
	
	public void setMinScrollUpVelocity(int minScrollUpVelocity) {		
		this.minScrollUpVelocity = Math.abs(minScrollUpVelocity);
	}
	
	/**
	 * Sets both limits from one magnitude: 300 or -300 gives a down limit of -300 and an up limit
	 * of 300.
	 */
	public void setMinScrollVelocity(int minScrollVelocityBothWays) {		
		this.minScrollDownVelocity = Math.abs(minScrollVelocityBothWays) * -1;
		this.minScrollUpVelocity = Math.abs(minScrollVelocityBothWays);
	}

	/**
	 * Flings and idle states are still processed afterwards, but nothing is reported.
	 */
	public void unregisterOnScrollDirectionListener() {
		this.onScrollDirection = null;
	}
}
