/*
 * Panel for a search screen that shows recent search keywords in a list you can drag and swipe,
 * plus popular tags in a flow layout. History is stored in preferences under "SEARCH_HISTORY",
 * wrapped in SearchFragment.TWrapperHistory, and each add, clear, swipe removal or reorder writes
 * the whole list back there. setupListView rebuilds the list: it reloads history from preferences
 * into a new ListAdapter and reattaches an ItemTouchHelper, so add and clear refresh the screen
 * through it. Taps on history rows reach the host through the Callbacks set with setCallbacks, and
 * taps made before that are ignored.
 */
package soldelia.forum.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.app.SearchFragment;
import soldelia.forum.interfaces.ItemTouchHelperAdapter;
import soldelia.forum.interfaces.ItemTouchHelperViewHolder;
import soldelia.forum.interfaces.OnStartDragListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;
import soldelia.ui.FlowLayout;

import unnamed.ForumHelper;
import unnamed.HotSearchClearHistoryClickListener;
import unnamed.HotSearchClickListener;

public class HotSearchHistoryView extends LinearLayout implements OnStartDragListener {
    public static final String TAG = HotSearchHistoryView.class.getSimpleName();

    /**
     * Popular tags last passed to updateHotSearch. It stays null until then, which keeps the tag
     * wrapper hidden.
     */
    public ArrayList<String> hotSearchList;
    public Callbacks mCallbacks;
    /**
     * In-memory history, newest first when built by addHistory. After setupListView the adapter
     * holds this same list object, so changes made through either one show in both.
     */
    public ArrayList<String> mHistoryArr = new ArrayList<>(0);
    /**
     * Recreated on every setupListView call. The old helper is detached first so that two helpers
     * never handle the same RecyclerView.
     */
    public ItemTouchHelper mItemTouchHelper;
    public ListAdapter mListAdapter;
    public RecyclerView rvList;
    public Dialog mAlertDialog;

    public View btnClearHistory;
    public View emptyHistory;
    public View wrapperList;

    public View loHotSearchTags;
    public FlowLayout wrapperHotSearchTags;

    public HotSearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (getContext() == null) { return; }

        // Inflated without a parent and then added as this layout's only child, so the root layout
        // params from the XML are not applied.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.container_hot_search_history, null);
        wrapperList = view.findViewById(R.id.wrapperList);
        btnClearHistory = view.findViewById(R.id.btnClearHistory);
        emptyHistory = view.findViewById(R.id.emptyHistory);
        loHotSearchTags = view.findViewById(R.id.loHotSearchTags);
        rvList = (RecyclerView) view.findViewById(R.id.rvList);

        // At this point no Callbacks are set yet, so row taps are ignored until setCallbacks is
        // called.
        setupListView();

        if (AppUtil.isUwantsApp()) {
            // Hot search tags are hidden in this app flavour
            if (loHotSearchTags != null) {
                loHotSearchTags.setVisibility(View.GONE);
            }
        }
        wrapperHotSearchTags = (FlowLayout) view.findViewById(R.id.wrapperHotSearchTags);
        // hotSearchList is still null here, so this call only empties and hides the tag wrapper.
        updateHotSearchView();

        btnClearHistory.setOnClickListener(new HotSearchClearHistoryClickListener(this));
        addView(view);
        setClickable(false);
    }

    private List<String> getHotSearchItems() {
        return hotSearchList;
    }

    /**
     * Builds a new list with the value first, then copies older entries, skipping any that match
     * it ignoring case, and stops at 10 entries. For example, [cat, Dog, fish] plus "dog" gives
     * [dog, cat, fish]. With ten distinct older entries, the last one drops off.
     */
    public void addHistory(String value) {
        if (value == null || value.length() == 0) { return; }
        ArrayList<String> list = new ArrayList<>();
        list.add(value);
        for (int i=0; i<mHistoryArr.size() && list.size() < 10; i++) {
            String keyword = mHistoryArr.get(i);
            if (!keyword.equalsIgnoreCase(value)) {
                list.add(keyword);
            }
        }
        mHistoryArr = list;
        PrefUtil.setClass(getContext(), "SEARCH_HISTORY", new SearchFragment.TWrapperHistory(mHistoryArr));
        // Rebuilds the list from preferences, which now hold the new list.
        updateHistoryView();
    }

    /**
     * Empties the shared list in place, so the adapter's rows go too. It then saves the empty list
     * and rebuilds the view before logging the analytics event.
     */
    public void clearHistory() {
        mHistoryArr.clear();
        PrefUtil.setClass(getContext(), "SEARCH_HISTORY", new SearchFragment.TWrapperHistory(mHistoryArr));
        updateHistoryView();
        GAHelper.log_click_on_search_history_event(getContext(), "delete_all");
    }

    public View createHotSearchTag(String tag) {
        // Returns null when there is no context or no tag. updateHotSearchView skips such nulls.
        if (getContext() == null || tag == null) { return null; }
        View view = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.view_hot_search_tag, null);
        final TextView txtTag = (TextView) view.findViewById(R.id.tvTag);
        txtTag.setText(TUtil.Null2Str(tag));
        return view;
    }

    public Callbacks getCallbacks() {
        return mCallbacks;
    }

    public ArrayList<String> getHistoryItems() {
        // Reads preferences only when the key exists. A stored wrapper whose list is null keeps
        // the current in-memory list. The method returns the mHistoryArr field itself, not a copy.
        if (PrefUtil.isContainsKey(getContext(), "SEARCH_HISTORY")) {
            SearchFragment.TWrapperHistory wrapper = (SearchFragment.TWrapperHistory) PrefUtil.getClass(getContext(), "SEARCH_HISTORY", SearchFragment.TWrapperHistory.class);
            ArrayList<String> list = wrapper.getHistoryItems();
            if (list != null) {
                mHistoryArr = list;
            }
        }
        return mHistoryArr;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Reached from list rows through the OnStartDragListener given to the adapter.
        // mItemTouchHelper exists once setupListView has run.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Makes the given list the current history and saves it without rebuilding the view; a null
     * list becomes empty. The adapter calls this after each removal or swap, once it has already
     * animated the change.
     */
    public void saveHistory(ArrayList<String> changedPositions) {
        mHistoryArr = (changedPositions == null)? new ArrayList<String>(0) : changedPositions;
        PrefUtil.setClass(getContext(), "SEARCH_HISTORY", new SearchFragment.TWrapperHistory(mHistoryArr));
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setupListView() {
        if (getContext() == null) { return; }
        if (rvList == null) { return; }

        // Adapter, layout manager and touch helper are cleared before new ones are built, so
        // repeated calls replace them instead of stacking them.
        rvList.setAdapter(null);
        rvList.setLayoutManager(null);
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        mListAdapter = new ListAdapter(getContext(), getHistoryItems(), HotSearchHistoryView.this, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (getContext() == null) { return; }
                // NO_POSITION is what getAdapterPosition returns while a row is being removed or
                // is not laid out yet, so such taps are skipped.
                if (mCallbacks == null || position == RecyclerView.NO_POSITION) { return; }
                if (mListAdapter != null) {
                    final String keyword = mListAdapter.getItem(position);
                    mCallbacks.onSearchHistoryItemClick(keyword);
                    GAHelper.log_click_on_search_history_event(getContext(), "click");
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // Do nothing.
            }
        });

        rvList.setAdapter(mListAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        ItemTouchHelper.Callback callback = new SwipeToDismissItemTouchHelperCallback(mListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvList);

        // Runs last so that visibility matches the new adapter's row count.
        updateEmptyViews();
    }

    /**
     * The clear button shows only when history has rows, and the empty placeholder only when it
     * has none. For example, 3 rows give button VISIBLE and placeholder GONE, while 0 rows give
     * the reverse.
     */
    public final void updateEmptyViews() {
        if (mListAdapter == null) { return; }
        if (btnClearHistory == null) { return; }
        if (emptyHistory == null) { return; }

        int adapterSize = mListAdapter.getItemCount();
        btnClearHistory.setVisibility((adapterSize > 0) ? View.VISIBLE : View.GONE);
        emptyHistory.setVisibility((adapterSize > 0) ? View.GONE : View.VISIBLE);
    }

    public void updateHistoryView() {
        setupListView();
    }

    public void updateHotSearch(ArrayList<String> tags) {
        hotSearchList = tags;
        // A null or empty list is stored, but the method returns early, so tag views already on
        // screen stay as they are.
        if (hotSearchList == null || hotSearchList.size() == 0) { return; }
        updateHotSearchView();
    }

    public void updateHotSearchView() {
        if (wrapperHotSearchTags == null) { return; }

        // The wrapper is hidden and emptied first, then shown again only when the tag list is
        // non-empty. Null tags and tags whose view cannot be made are skipped.
        wrapperHotSearchTags.setVisibility(View.GONE);
        wrapperHotSearchTags.removeAllViews();
        if ((getHotSearchItems() != null) && (getHotSearchItems().size() > 0)) {
            for (final String tag: getHotSearchItems()) {
                if (tag == null) { continue; }
                View view = createHotSearchTag(tag);
                if (view == null) { continue; }
                view.setOnClickListener(new HotSearchClickListener(HotSearchHistoryView.this, tag));
                wrapperHotSearchTags.addView(view);
            }
            wrapperHotSearchTags.setVisibility(View.VISIBLE);
            // The outer tag section is shown here only outside the app flavour in which the
            // constructor hid it.
            if (loHotSearchTags != null && !AppUtil.isUwantsApp()) {
                loHotSearchTags.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter over the history strings. Its removals and swaps are saved through the outer view's
     * saveHistory, and removals also refresh the outer empty views.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
        public ArrayList<String> items;
        public final OnStartDragListener mDragStartListener;
        public final OnItemClickListener mOnItemClickListener;

        public ListAdapter(Context ctx, ArrayList<String> items, OnStartDragListener dragListener, OnItemClickListener itemClickedListener) {
            // A null list becomes a new empty list, which is then not the same object as
            // mHistoryArr.
            this.items = (items == null)? new ArrayList<String>(0) : items;
            mDragStartListener = dragListener;
            mOnItemClickListener = itemClickedListener;
        }

        /**
         * Replaces the list with a new empty one without saving it, so preferences keep the old
         * history.
         */
        public void clear() {
            items = new ArrayList<>(0);
            notifyDataSetChanged();
        }

        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * ItemTouchHelperAdapter hooks: a swipe removes the row and a move swaps two rows.
         * onItemMove always reports the move as done.
         */
        @Override
        public void onItemDismiss(int position) {
            removeItemRow(position);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            swapItemRow(fromPosition, toPosition);
            return true;
        }

        /**
         * Logs each item with a 1-based index, and only when debugging is on.
         */
        public final void printItems() {
            if (TUtil.isDebugging()) {
                TUtil.log(TAG, ">>> printItems <<<");
                int idx = 1;
                for (String item: items) {
                    TUtil.log(TAG, String.format(">>> #%s Item: %s", idx++, item));
                }
            }
        }

        /**
         * Order of steps: remove, notify, save, then update the empty views, so the clear button
         * hides once the last row is swiped away.
         */
        public void removeItemRow(int dismissPosition) {
            items.remove(dismissPosition);
            notifyItemRemoved(dismissPosition);
            saveHistory(items);
            GAHelper.log_click_on_search_history_event(getContext(), "delete");
            updateEmptyViews();
            printItems();
        }

        /**
         * Swaps only the two given positions and saves the new order at once. For example, [a, b,
         * c] moved from 0 to 1 becomes [b, a, c].
         */
        public void swapItemRow(int fromPosition, int toPosition) {
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            saveHistory(items);
            printItems();
        }

        @Override public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, because RecyclerView adds each row itself.
            View view = ForumHelper.inflateView(parent, R.layout.cell_search_history, parent, false);
            return new ItemViewHolder(view, mOnItemClickListener);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder,
                                                                               View.OnClickListener,
                                                                               View.OnLongClickListener {
            public final OnItemClickListener listener;
            public final TextView tvHistory;

            public ItemViewHolder(View itemView, @NonNull OnItemClickListener listener) {
                super(itemView);
                tvHistory = (TextView) itemView.findViewById(R.id.tvHistory);

                this.listener = listener;
                itemView.setOnClickListener(this);
            }

            public void bind(String history) {
                tvHistory.setText(history);
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public boolean onLongClick(View v) {
                return false;
            }

            @Override
            public void onItemClear() {
                itemView.setAlpha(1.0f);
            }

            @Override
            public void onItemSelected() {
                itemView.setAlpha(0.6f);
            }
        }
    }

    /**
     * Implemented by the host. History row taps arrive through onSearchHistoryItemClick with the
     * tapped string.
     */
    public interface Callbacks {
        void onHotSearchItemClick(String keyword);
        void onSearchHistoryItemClick(String keyword);
    }

    /**
     * Bridge that carries a row's adapter position from ItemViewHolder to the outer view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }
}
