/*
 * Vertical scroll view that always allows overscroll, caps it at 300 pixels, and reports the
 * direction of each scroll change to one optional listener.
 */
package soldelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OverScrollVScrollView extends ScrollView 
{
	private final String TAG = "ListView";
	public static final int SCROLL_DOWN = 1;
	public static final int SCROLL_UP = -1;
	
	public OverScrollVScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// This is the only constructor, so the view must be created with attributes, as when it is
		// inflated from a layout.
		this.setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener == null)
		{
			return;
		}
		// A growing top offset is reported as SCROLL_UP; a shrinking or unchanged one is reported
		// as SCROLL_DOWN.
		if(t>oldt)
		{
			mOnScrollListener.onScroll(SCROLL_UP);
		}
		else
		{
			mOnScrollListener.onScroll(SCROLL_DOWN);
		}
	}
	
	/*
	 * Overscroll for scrollView
	 */
	
	@Override
	public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Replaces the caller's maximum overscroll on both axes with 300, so content can be pulled
		// up to 300 pixels past either end.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, 300, 300, isTouchEvent);
	}

	private OnScrollListener mOnScrollListener;
	public interface OnScrollListener{
		void onScroll(int dx);
	}
	
	public void setOnScrollListener(OnScrollListener listener){
		mOnScrollListener=listener;
	}
}
