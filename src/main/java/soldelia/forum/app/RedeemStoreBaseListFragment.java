/*
 * Inflates a RecyclerView with a two-column grid, wraps it in a SwipeRefreshLayout created in code
 * and returns that as the view; a pull calls the subclass's loadData. getAdapter creates the
 * adapter lazily and keeps it on the fragment, so a rebuilt view reuses it.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Base of the redeem store's tabs: a pull-to-refresh grid of the tab's items. Subclasses load the
 * items (loadData) and set the listener that hears a tap on an item's card.
 */
public abstract class RedeemStoreBaseListFragment extends BaseFragment {

    public static final int GRID_COLUMNS = 2;

    /**
     * Hears a tap on an item's card by its position.
     */
    public interface OnItemClickListener {
        void OnCardViewClick(int position);
    }

    public OnItemClickListener listener;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView mRecyclerView;
    public RedeemStoreRecyclerViewAdapter mAdapter;

    public abstract void loadData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the list is returned inside the refresh layout,
        // not in container.
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_redeem_list, container, false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), GRID_COLUMNS));
        mRecyclerView.setAdapter(getAdapter());

        // SwipeRefreshLayout takes its single child as the target whose scroll position decides
        // when a pull starts.
        mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
        mSwipeRefreshLayout.addView(mRecyclerView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        return mSwipeRefreshLayout;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Made on first use, with the listener the subclass has set by then (in onAttach).
     */
    public RedeemStoreRecyclerViewAdapter getAdapter() {
        // The listener is captured only once; setting listener after the first call does not reach
        // the adapter.
        if (mAdapter == null) {
            mAdapter = new RedeemStoreRecyclerViewAdapter(listener);
        }
        return mAdapter;
    }
}
