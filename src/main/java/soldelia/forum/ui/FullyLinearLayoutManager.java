/*
 * Measures a RecyclerView at its full content size rather than only the part on screen, by
 * building and measuring every adapter item during onMeasure. Each item view is fetched from the
 * recycler and measured against the parent's specs minus padding. Its margins are added, and the
 * view is then recycled so the later layout pass can reuse it. Sizes are summed along the
 * orientation, and the result replaces the spec sizes except where a dimension is EXACTLY.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch pair holding the last measured child's width and height, margins included; it is
     * overwritten for each item.
     */
    public int[] mMeasuredDimension = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {

        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Walks every item, not just the visible ones, so measuring costs grow with the item
        // count. Example: a vertical list with items 100, 120 and 80 px tall gets height 300, and
        // its width is item 0's width.
        for (int i = 0; i < getItemCount(); i++) {
            int modifyWidt = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            int modifyHeight = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);

            int[] measuredDimension = mMeasuredDimension;
            try {
                View view = recycler.getViewForPosition(i);
                if (view != null) {

                    final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                    // getChildMeasureSpec removes the padding from the parent size and combines it
                    // with the child's own layout width. For example, MATCH_PARENT gets the
                    // remaining size under the parent's mode.
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(modifyWidt, getPaddingLeft()
                            + getPaddingRight(), p.width);

                    int childHeightSpec = ViewGroup.getChildMeasureSpec(modifyHeight,
                            getPaddingTop() + getPaddingBottom(), p.height);

                    view.measure(childWidthSpec, childHeightSpec);

                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin
                            + p.rightMargin;

                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin
                            + p.topMargin;

                    // Hands the view back so the layout pass after measuring can reuse it instead
                    // of inflating again.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The main axis accumulates; the cross axis takes only the first item's size, so later
            // wider or taller items do not change it.
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                width = width + measuredDimension[0];
                if (i == 0) {
                    height = measuredDimension[1];
                }
            } else {
                height = height + measuredDimension[1];
                if (i == 0) {
                    width = measuredDimension[0];
                }
            }
        }

        // Only EXACTLY overrides the computed size. AT_MOST and UNSPECIFIED fall through empty
        // cases, so the summed size is kept even when it exceeds widthSize.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }
}
