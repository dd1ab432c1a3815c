/*
 * Guesses whether the soft keyboard is open by comparing, on each measure pass, the height the
 * parent now offers with the last laid-out height and the tallest height seen so far, and reports
 * the guess to one optional listener. Measuring itself always proceeds normally afterwards.
 */
package soldelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ListenKeyboardRelativeLayout extends RelativeLayout {

	/**
	 * Only ever raised, and only while a listener is set.
	 */
	private int mLastKnownHeightMax = 0;

	private OnKeyboardChangeListener onKeyboardChangeListener;
	
	public interface OnKeyboardChangeListener {
		public void onChange(boolean isKeyboardOpen);
	}
	
	public ListenKeyboardRelativeLayout(Context context) {
		super(context);
	}
	
	public ListenKeyboardRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListenKeyboardRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public OnKeyboardChangeListener getOnKeyboardChangeListener() {
		return this.onKeyboardChangeListener;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (this.onKeyboardChangeListener != null) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// This is the height from the last layout, so it is 0 before the first layout; the
			// first measure then reports false, because the maximum is still 0.
			final int listenerHeight = this.getHeight();
			
			this.mLastKnownHeightMax = Math.max(this.mLastKnownHeightMax, listenerHeight);
			
			if (listenerHeight != height) {
				// Example: maximum 1800 and an offered height of 1100 reports true; a later
				// offered height of 1800 reports false, since the maximum is not larger.
				if (this.mLastKnownHeightMax > height) {
					this.onKeyboardChangeListener.onChange(true);
				} else {
					this.onKeyboardChangeListener.onChange(false);
				}
			}
			
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnKeyboardChangeListener(OnKeyboardChangeListener onKeyboardChangeListener) {
		this.onKeyboardChangeListener = onKeyboardChangeListener;
	}
	
	
	
}
