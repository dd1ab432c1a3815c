/*
 * A GridView that measures every row when placed inside a scrolling parent, rather than scrolling
 * by itself. It does this by passing its measure an AT_MOST height limit too large to reach.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class GridViewForScrollView extends GridView {

	public GridViewForScrollView(Context context)
	{
		super(context);
	}

	public GridViewForScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public GridViewForScrollView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Shifting by two keeps the value within the 30 size bits of a MeasureSpec, whose top two
		// bits hold the mode. Under AT_MOST, GridView sums its row heights up to this limit.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) getLayoutParams();
		params.height = this.getMeasuredHeight();

		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
