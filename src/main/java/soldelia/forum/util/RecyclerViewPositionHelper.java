/*
 * Holds a RecyclerView and the layout manager it had at creation, and answers position queries by
 * scanning the attached children with an OrientationHelper for the scroll axis. First-position
 * lookups scan forward from the first child and last-position lookups scan back from the last
 * child. The adapter position of the child found is returned, or NO_POSITION when none fits.
 */
package soldelia.forum.util;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * First and last visible adapter positions of a RecyclerView under any layout manager that
 * scrolls in one direction, worked out from the children that are on screen.
 */
public class RecyclerViewPositionHelper {

    final RecyclerView recyclerView;
    /**
     * Read once, when the helper is made; a layout manager set later isn't seen, and a missing one
     * makes every query give 0 or NO_POSITION.
     */
    final RecyclerView.LayoutManager layoutManager;

    RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) throw new NullPointerException("Recycler View is null");
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        // Partial visibility is enough here: this is the first child that overlaps the visible
        // area, such as a row half scrolled off the top.
        return positionOf(findOneVisibleChild(0, childCount(), false, true));
    }

    public int findFirstCompletelyVisibleItemPosition() {
        // Has no partial fallback: if every on-screen child is cut off (one row taller than the
        // list), the result is NO_POSITION.
        return positionOf(findOneVisibleChild(0, childCount(), true, false));
    }

    public int findLastVisibleItemPosition() {
        // A toIndex of -1 makes the loop walk backwards down to and including child 0.
        return positionOf(findOneVisibleChild(childCount() - 1, -1, false, true));
    }

    public int findLastCompletelyVisibleItemPosition() {
        return positionOf(findOneVisibleChild(childCount() - 1, -1, true, false));
    }

    private int childCount() {
        return layoutManager == null ? 0 : layoutManager.getChildCount();
    }

    private int positionOf(View child) {
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Walks the children from fromIndex towards toIndex (exclusive) and gives the first one that
     * lies wholly inside the list (completelyVisible), or, when acceptPartiallyVisible, the first
     * one that shows at least in part if no wholly visible one comes first.
     */
    public View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        if (layoutManager == null) return null;
        // Horizontal is assumed whenever the manager can't scroll vertically, including a manager
        // that scrolls in neither direction.
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);
        // start and end leave out the padding, so a child lying only under the padding counts as
        // off screen.
        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        // The direction follows from the bounds: 0 to 5 steps +1, and 4 to -1 steps -1. Equal
        // bounds (no children) skip the loop and give null.
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            View child = layoutManager.getChildAt(i);
            if (child == null) continue;
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);
            // Strict overlap test: a child ending exactly at start, or starting exactly at end, is
            // off screen. With start 0 and end 1000, a child at 950..1100 overlaps but is complete
            // only if its end is at most 1000.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) return child;
                    // Only the first partial child in walk order is kept, so a backward walk keeps
                    // the partial child nearest the end.
                    if (acceptPartiallyVisible && partiallyVisible == null) partiallyVisible = child;
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }
}
