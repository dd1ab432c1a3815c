/*
 * Adds an even gap between grid cells in a RecyclerView by giving each item offsets based on its
 * column. Each column loses the same total width, so columns stay equal. With includeEdge the
 * outer edges get the gap as well; otherwise only the inner gaps do.
 */
package soldelia.forum.app;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public boolean includeEdge;
    public int spanCount;
    public int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge){
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect
            , @NonNull View view
            , @NonNull RecyclerView parent
            , @NonNull RecyclerView.State state
    ){
        int position = parent.getChildAdapterPosition(view);
        // Positions fill rows left to right, so the remainder gives the column.
        int column = position % spanCount;

        if(includeEdge){
            // For spanCount 3 and spacing 12, the left offsets are 12, 8, 4 and the right offsets
            // are 4, 8, 12. Each inner gap is 4+8=12, and each column gives up 16.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets a top gap; the bottom offset on every item spaces the rows
            // after it.
            if(position < spanCount)
                outRect.top = spacing;

            outRect.bottom = spacing;
        }else{
            // For spanCount 3 and spacing 12, the left offsets are 0, 4, 8 and the right offsets
            // are 8, 4, 0. The outer edges stay flush and each inner gap sums to 12.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            if(position >= spanCount)
                outRect.top = spacing;
        }
    }
}
