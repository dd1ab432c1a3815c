/*
 * Sliding pane layout that limits when a drag may start opening a closed pane. In mode 0, any drag
 * that does not move left of its down point may open it. In mode 1, only drags that began within a
 * margin of the left edge may open it. Once the pane is open, interception is left entirely to the
 * base class.
 */
package soldelia.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class NeoSlidingPaneLayout extends SlidingPaneLayout {

	public static final int TOUCHMODE_FULLSCREEN = 0;

	public static final int TOUCHMODE_MARGIN = 1;
	
	private int touchMode = 0;
	
	private float startX;
	
	/**
	 * Starts as 20 dp and is converted to pixels by init, which each constructor calls once.
	 */
	private float touchMargin = 20;

	public NeoSlidingPaneLayout(Context context) {
		super(context);

		this.init();
	}

	public NeoSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init();
	}

	public NeoSlidingPaneLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		this.init();
	}

	private int convertDipToPixels(float dpi) {
		Resources r = this.getResources();
		// Rounds to the nearest pixel: at density 2.0, 20 dp gives 20*2+0.5 = 40.5, which is cast
		// to 40.
		return (int) (dpi * r.getDisplayMetrics().density + 0.5f);
	}

	private void init() {
		this.touchMargin = this.convertDipToPixels(this.touchMargin);
	}

	public int getTouchMode() {
		return this.touchMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			this.startX = event.getX();

			break;
		case MotionEvent.ACTION_UP:

			this.startX = -1;

			break;
		case MotionEvent.ACTION_MOVE:
			if (this.isOpen()) {
				return super.onInterceptTouchEvent(event);
			} else // not open
			{
				if (this.touchMode == 0) {
					// A move to the left of the down point is not intercepted while the pane is
					// closed, so the child keeps leftward drags.
					if (event.getX() < this.startX) {
						return false;
					}

					return super.onInterceptTouchEvent(event);
				} else {
					// Only where the finger went down counts, not where it is now.
					if (this.startX < this.touchMargin) {
						return super.onInterceptTouchEvent(event);
					} else {
						return false;
					}
				}
			}
		// A move event never reaches this case, because each branch of the move case returns.
		default:
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	public void setSlidingEnabled(boolean b) {
		if (b == true) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	public void setTouchMode(int touchMode) {
		this.touchMode = touchMode;
	}

	/**
	 * Switches to the opposite state using the base class's open and close animations.
	 */
	public void toggle() {
		if (this.isOpen()) {
			this.closePane();
		} else {
			this.openPane();
		}
	}
}
