/*
 * Tracks whether a RecyclerView is flinging and pushes that flag to the view's adapter whenever
 * the adapter implements ListFlingAdapter. createHelper attaches the scroll listener at
 * construction time. Scroll deltas and scroll-state changes both overwrite the same isListFling
 * field, so the most recent event decides the value.
 */
package soldelia.forum.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewOnFlingHelper
{
    /**
     * A null view is rejected here with a clear message instead of failing later inside the
     * constructor.
     */
    public static RecyclerViewOnFlingHelper createHelper(RecyclerView recycleView)
    {
        if (recycleView == null)
            throw new NullPointerException("Recycler View is null");
        return new RecyclerViewOnFlingHelper(recycleView);
    }

    public interface ListFlingAdapter
    {
        boolean isListFling();
        void setListFling(boolean value);
    }

    /**
     * Public copy of the last computed state, updated on every scroll callback.
     */
    public boolean isListFling = false;

    public RecyclerViewOnFlingHelper(RecyclerView recycleView)
    {
        // Monitor scrolling to keep the adapter's fling state up to date.
        recycleView.addOnScrollListener(mOnScrollListener);
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            // A vertical move of 100 pixels or more in one callback counts as flinging; for
            // example, dy = -150 gives true and dy = 40 gives false. dx is ignored.
            if (Math.abs(dy) < 100)
            {
                isListFling = false;
            }
            else
            {
                isListFling = true;
            }

            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof ListFlingAdapter)
            {
                ((ListFlingAdapter)recyclerView.getAdapter()).setListFling(isListFling);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);

            // newState = 0: idle; = 1: dragging; = 2: settling;
            isListFling = (newState > 0);

            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof ListFlingAdapter)
            {
                ((ListFlingAdapter)recyclerView.getAdapter()).setListFling(isListFling);
            }
        }
    };
}
