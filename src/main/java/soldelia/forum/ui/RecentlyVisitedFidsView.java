/*
 * Shows a collapsible panel of recently visited forums, read from and written back to
 * VisitedFidsHistoryManager. The constructor inflates the layout, wires the title bar toggle and
 * calls setupListView. setupListView rebuilds the adapter and ItemTouchHelper from the stored
 * items and syncs the collapsed flag with the stored one. ListAdapter owns the in-memory list:
 * pin, unpin, swipe removal and drag moves change it in place, notify the RecyclerView, then save
 * the whole list. Row taps reach the OnItemClickListener built in setupListView, which opens the
 * forum, asks before unpinning, or pins the row; update() simply reruns setupListView.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.app.R;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.dto.TVisitedForum;
import soldelia.forum.interfaces.ItemTouchHelperAdapter;
import soldelia.forum.interfaces.ItemTouchHelperViewHolder;
import soldelia.forum.interfaces.MenuManager;
import soldelia.forum.interfaces.OnStartDragListener;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VisitedFidsHistoryManager;
import soldelia.ui.util.AnimUtil;

import unnamed.ForumHelper;
import unnamed.HideRecentlyVisitedTitleRunnable;

/**
 * Implements OnStartDragListener so a row can ask this view to start a drag through the shared
 * mItemTouchHelper, which setupListView creates.
 */
public class RecentlyVisitedFidsView extends LinearLayout implements OnStartDragListener {

    public static final String TAG = RecentlyVisitedFidsView.class.getSimpleName();

    /** @var isCollapsed False: 展開; True: 收起 */
    public boolean isCollapsed = false;

    // Adapter
    public ListAdapter mListAdapter;
    // Drag
    public ItemTouchHelper mItemTouchHelper;

    // UI
    public View  llRecentlyVisitedTitleBar;
    /**
     * wrapperList is the part that AnimUtil collapses and expands, and imgTitle shows a plus icon
     * when collapsed and a minus icon when expanded.
     */
    public View  wrapperList;
    public ImageView imgTitle;
    public RecyclerView rvList;

    // Dialog
    public Dialog mAlertDialog;

    /**
     * Inflates the whole panel with no parent and adds it as this LinearLayout's only child. The
     * list is built by setupListView before the panel is attached.
     */
    public RecentlyVisitedFidsView(Context context) {
        super(context);
        if(getContext() == null)
            return;

        final ViewGroup containerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.container_recently_visited_fids, null);

        // UI
        wrapperList = containerView.findViewById(R.id.wrapperList);
        imgTitle = (ImageView) containerView.findViewById(R.id.imgTitle);
        llRecentlyVisitedTitleBar = containerView.findViewById(R.id.llRecentlyVisitedTitleBar);
        // Flips the flag and saves it before animating, so a later setupListView reads the same
        // stored value, finds no difference and does not animate again.
        llRecentlyVisitedTitleBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null || containerView == null)
                    return;
                // isCollapsed
                isCollapsed = !isCollapsed;
                VisitedFidsHistoryManager.getInstance(getContext()).setViewCollapsed(isCollapsed);
                showRecentlyVisitedFidsList(isCollapsed);
            }
        });
        rvList = (RecyclerView) containerView.findViewById(R.id.rvList);
        setupListView();

        // View
        addView(containerView);

        // The wrapper takes no clicks itself; only the title bar and the rows handle them.
        setClickable(false);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Depends on setupListView having already created mItemTouchHelper; the constructor skips
        // that setup when there is no context.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Safe to call more than once: the old adapter, layout manager and touch helper are detached
     * first, so repeated calls from update() do not stack two helpers on one RecyclerView.
     */
    public void setupListView() {
        TUtil.log(TAG, "setupListView()");
        if (getContext() == null || rvList == null)
            return;

        // Reset Old Data
        rvList.setAdapter(null);
        rvList.setLayoutManager(null);
        if(mItemTouchHelper != null) mItemTouchHelper.attachToRecyclerView(null);

        // Build View
        ArrayList<TVisitedForum> forums = VisitedFidsHistoryManager.getInstance(getContext()).getItems();

        // Toggle Visited
        if (llRecentlyVisitedTitleBar != null)
            llRecentlyVisitedTitleBar.setVisibility(forums.size() > 0 ? VISIBLE : GONE);

        // 初始化 RecyclerView Adapter
        mListAdapter = new ListAdapter(getContext(), forums, this, new OnItemClickListener() {
            // Opens the tapped forum by building a TForum that carries only its fid. The ad
            // manager is told the visit source first, and the side menu is closed when the
            // activity implements MenuManager.
            @Override
            public void OnFidClick(int position) {
                // A position of -1 is RecyclerView's NO_POSITION, which getAdapterPosition returns
                // while a row has no current adapter position.
                if (getContext() == null || mListAdapter == null || position < 0)
                    return;
                // Ad Manager
                NWAdManager.getInstance(getContext()).setVisitedGid("recently_visited_fids");
                // Open Thread
                Activity activity = (Activity) getContext();
                String fid = mListAdapter.getItem(position).getFid();
                TForum forum = new TForum();
                forum.setFid(fid);
                NaviManager.viewThread(activity, forum, null);
                // Close Menu
                if (activity != null && activity instanceof MenuManager)
                    ((MenuManager) activity).closeMenu();
                // GA Tracker
                GAHelper.log_action_on_forumlist_recent_event(getContext(), "click");
            }

            // Long press matters only on pinned rows; it asks for confirmation and unpins on the
            // positive button. Unpinned rows are pinned through their pin button instead.
            @Override
            public void OnFidLongClick(final int position) {
                if (mListAdapter == null || position < 0)
                    return;

                final TVisitedForum item = mListAdapter.getItem(position);
                if (item == null || !item.isPinned()) {
                    return;
                }

                // Dismiss AlertDialog
                if(mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }

                // AlertDialog
                mAlertDialog = new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setMessage("取消置頂？")
                        .setNegativeButton(getResources().getString(R.string.xd_general_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Unpin
                                if (getContext() == null || mListAdapter == null)
                                    return;

                                // Uses the position captured when the row was pressed; unpin
                                // ignores it if it is out of range.
                                mListAdapter.unpin(position);
                                // GA Tracker
                                GAHelper.log_action_on_forumlist_recent_event(getContext(), "unpin");
                            }
                        }).create();

                if(mAlertDialog != null) mAlertDialog.show();
            }


            // Pin button handler; pinToTop does the move and saves the new order.
            @Override
            public void OnPinToTopButtonClick(int position) {
                if (getContext() == null || mListAdapter == null)
                    return;

                mListAdapter.pinToTop(position);
                // GA Tracker
                GAHelper.log_action_on_forumlist_recent_event(getContext(), "pin");
            }
        });
        // The adapter is set before the layout manager, and both are set before the touch helper
        // is attached.
        rvList.setAdapter(mListAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Move / Swipe Callback
        SwipeToDismissItemTouchHelperCallback callback = new SwipeToDismissItemTouchHelperCallback(mListAdapter);
        // The callback receives the adapter as an ItemTouchHelperAdapter, so drags reach
        // onItemMove and swipes reach onItemDismiss, and both save the list.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvList);

        // Update isCollapsed Status
        boolean isCollapsedValueChanged = false;
        // The panel animates only when the stored flag differs from the field. Example: a new view
        // has false and the stored value is true, so the field becomes true and the list
        // collapses. If both are false, nothing runs and the wrapper keeps its layout state.
        boolean isCollapsedInPersistence = VisitedFidsHistoryManager.getInstance(getContext()).isViewCollapsed();
        if(isCollapsedInPersistence != isCollapsed) {
            isCollapsed = isCollapsedInPersistence;
            isCollapsedValueChanged = true;
        }

        if (isCollapsedValueChanged) {
            showRecentlyVisitedFidsList(isCollapsed);
        }
    }

    /**
     * The parameter hides the field of the same name, so callers must pass the value they want
     * shown. The icon is swapped 200 ms after the animation starts, and the null check covers the
     * view being torn down in between.
     */
    public void showRecentlyVisitedFidsList(boolean isCollapsed) {
        if (imgTitle == null || wrapperList == null)
            return;
        TUtil.log(TAG, String.format("showRecentlyVisitedFidsList() isCollapsed: %s", isCollapsed));
        if (isCollapsed) {
            AnimUtil.collapse(wrapperList);
            imgTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(imgTitle != null)
                        imgTitle.setImageResource(R.drawable.ic_add_black_15dp);
                }
            }, 200);
        } else {
            AnimUtil.expand(wrapperList);
            imgTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(imgTitle != null)
                        imgTitle.setImageResource(R.drawable.ic_remove_black_15dp);
                }
            }, 200);
        }
    }

    /**
     * Rebuilds the list from storage, for example after a new forum visit has been recorded.
     */
    public void update() {
        TUtil.log(TAG, "update()");
        setupListView();
    }

    /**
     * Positions come from getAdapterPosition and may be -1, so each implementation checks the
     * range.
     */
    public interface OnItemClickListener {
        void OnFidClick(int position);
        void OnFidLongClick(int position);
        void OnPinToTopButtonClick(int position);
    }

    /**
     * Holds the rows in mForums and mirrors every reorder, pin change or removal to
     * VisitedFidsHistoryManager right after notifying the RecyclerView.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
        public final RecentlyVisitedFidsView recentlyVisitedFidsView = RecentlyVisitedFidsView.this;

        // Models
        public ArrayList<TVisitedForum> mForums;

        // Listeners
        public final OnStartDragListener mDragStartListener;
        public final OnItemClickListener mOnItemClickListener;

        public ListAdapter(Context context, ArrayList<TVisitedForum> list, OnStartDragListener dragListener, OnItemClickListener onItemClickListener) {
            // The list is kept as given, and a null list becomes an empty one, so getItemCount
            // never sees null.
            mForums = list == null ? new ArrayList<TVisitedForum>(0): list;
            mDragStartListener = dragListener;
            mOnItemClickListener = onItemClickListener;
        }

        /**
         * Replaces the reference rather than emptying the list, so the list passed in by
         * setupListView is left unchanged.
         */
        public void clear() {
            mForums = new ArrayList<>(0);
            notifyDataSetChanged();
        }

        /**
         * ArrayList.get throws for positions outside 0..size-1; the callers here only rule out
         * negative positions.
         */
        public TVisitedForum getItem(int position) {
            return mForums.get(position);
        }

        // override Item Count
        @Override
        public int getItemCount() {
            return mForums.size();
        }

        @Override
        public void onItemDismiss(int position) {
            removeItemRow(position);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            swapItemRow(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onBindViewHolder(ListAdapter.ItemViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = ForumHelper.inflateView(parent,
                    R.layout.cell_recently_visited_fid_list_item, parent, false);
            return new ItemViewHolder(itemView, mOnItemClickListener);
        }


        /**
         * The row and its pin icon share one click handler and are told apart by view id; long
         * press is taken from the row only.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener, View.OnLongClickListener {
            public final ViewGroup rootCell;
            public final ImageView imgPinToTop;
            public final ImageView imgIcon;
            public final TextView  tvName;

            public final OnItemClickListener listener;

            public ItemViewHolder(View v, @NonNull OnItemClickListener listener) {
                super(v);
                rootCell = (ViewGroup) v.findViewById(R.id.rootCell);
                imgPinToTop = (ImageView) v.findViewById(R.id.imgPinToTop);
                imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
                tvName  = (TextView) v.findViewById(R.id.tvName);

                this.listener = listener;
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
                imgPinToTop.setOnClickListener(this);
            }

            /**
             * The name comes from the forum tree first, then the name stored with the item, then
             * "FID-<fid>"; for example, fid 12 with neither name shows "FID-12". The group icon
             * URL is looked up by the gid found for that fid.
             */
            public void bind(TVisitedForum item) {

                String gid = ForumTreeManager.getGidByFid(getContext(), item.getFid());
                String name = ForumTreeManager.getForumNameByFid(getContext(), item.getFid());
                name = AppUtil.isValidStr(name) ? name : item.getName();
                name = !AppUtil.isValidStr(name) ? String.format("FID-%s", item.getFid()) : name;
                tvName.setText(name);

                // set Thread Icon
                TForumGroup group = ForumTreeManager.getGroupByGidOrFid(getContext(), gid);
                String url = group != null ? group.getIcon() : null;
                AppUtil.getIconByGidWithUrl(imgIcon, url, gid);

                // Pinned rows get the highlight background and no pin button, so the button only
                // appears on rows that can still be pinned.
                if (item.isPinned()) {
                    // UI
                    imgPinToTop.setVisibility(GONE);
                    rootCell.setBackgroundResource(R.drawable.selector_bg_highlight);
                } else {
                    // UI
                    imgPinToTop.setVisibility(VISIBLE);
                    rootCell.setBackgroundResource(R.drawable.selector_bg_white);
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The pin icon is its own click target; a tap on any other part of the row is
                    // treated as opening the forum.
                    if(v.getId() == R.id.imgPinToTop) {
                        listener.OnPinToTopButtonClick(getAdapterPosition());
                    } else {
                        listener.OnFidClick(getAdapterPosition());
                    }
                }
            }

            /**
             * Restores full opacity when a drag or swipe ends, undoing the dimming from
             * onItemSelected.
             */
            @Override
            public void onItemClear() {
                TUtil.logError(TAG, "onItemClear(" + this.getLayoutPosition() + ")");
                itemView.setAlpha(1);
            }

            @Override
            public void onItemSelected() {
                TUtil.logError(TAG, "onItemSelected(" + this.getLayoutPosition() + ")");
                // Dims the row to 60% opacity while it is being dragged or swiped.
                itemView.setAlpha(0.6f);
            }

            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.OnFidLongClick(getAdapterPosition());
                // Returns true on every long press, even for unpinned rows where the listener does
                // nothing, so the event is consumed.
                return true;
            }
        }

        /**
         * Moves the row to the top and marks it pinned. Example: [A,B,C] with C pinned from
         * position 2 becomes [C,A,B]. notifyItemMoved(2,0) animates the move, and
         * notifyItemChanged(0) rebinds the row with the highlight background and hides its pin
         * button.
         */
        public void pinToTop(int position) {
            if (position >= 0 && position < getItemCount()) {
                TVisitedForum item = mForums.get(position);
                item.setPinned(true);

                // The item is taken out and put back at index 0, so the other rows shift down by
                // one.
                mForums.remove(item);
                mForums.add(0, item);
                notifyItemMoved(position, 0);
                notifyItemChanged(0);

                // Update
                VisitedFidsHistoryManager.getInstance(getContext()).update(mForums, false);
                TUtil.logError(TAG, String.format("pinToTop -> fid: %s", item.getFid()));
                printItems();
            }
        }

        /**
         * Removes the row, then puts it back just after the last pinned item left in the list.
         * Example: [P1,P2,X,Y] with P1 unpinned from 0 leaves [P2,X,Y]; the last pin is at index
         * 0, so pinnedSize is 1 and the result is [P2,P1,X,Y].
         */
        public void unpin(int position) {
            if (position >= 0 && position < getItemCount()) {
                TVisitedForum item = mForums.get(position);
                item.setPinned(false);
                mForums.remove(item);

                // 找出最後一個 Pin 之後的位置 (沒有 Pin 則維持原位置)
                int pinnedSize = position;
                // If no pinned item remains, pinnedSize keeps the old position. Example: [P,X]
                // with P unpinned from 0 gives pinnedSize 0, so P goes back to index 0.
                for(int i = 0; i< mForums.size(); ++i) {
                    TVisitedForum v = mForums.get(i);
                    if (v.isPinned()) {
                        pinnedSize = i + 1; // + 1 來回到最後一個 pinned 之後
                    }
                }

                int newPosition = position;
                // When the slot is past the end, the row is appended instead. Example: [P1,P2]
                // with P1 unpinned leaves [P2], pinnedSize 1 equals the size, and the result is
                // [P2,P1] with newPosition 1.
                if (pinnedSize >= mForums.size()) {
                    // 取消置頂後要加在最尾端
                    mForums.add(item);
                    newPosition = mForums.size() - 1;
                } else {
                    mForums.add(pinnedSize, item);
                    newPosition = pinnedSize;
                }

                // Moves the row, then rebinds it so the pin button and white background come back.
                notifyItemMoved(position, newPosition);
                notifyItemChanged(newPosition);

                // Update
                VisitedFidsHistoryManager.getInstance(getContext()).update(mForums, false);
                TUtil.logError(TAG, String.format("unpin -> fid: %s (from: %s -> %s)", item.getFid(), position, pinnedSize));
                printItems();
            }
        }

        /**
         * removeItemRow
         *
         * @param position of the item we want to remove
         */
        public void removeItemRow(int position) {
            // Removes the row and saves the list with true as the second argument, where the pin,
            // unpin and move paths pass false. When the list becomes empty, hiding the title is
            // posted 200 ms later.
            TUtil.log(TAG, "removeItemRow(" + position + ")");
            TVisitedForum forum = mForums.remove(position);
            notifyItemRemoved(position);

            // Update
            VisitedFidsHistoryManager.getInstance(getContext()).update(mForums, true);

            // Toggle List Title
            if( getItemCount() == 0 ) {
                llRecentlyVisitedTitleBar.postDelayed(new HideRecentlyVisitedTitleRunnable(ListAdapter.this), 200);
            }

            // GA Tracker
            String category = "delete";
            // The event name is "delete", or "delete_pinned" when the removed item was pinned.
            if(forum != null && forum.isPinned())
                category += "_pinned";
            GAHelper.log_action_on_forumlist_recent_event(getContext(), category);

            TUtil.logError(TAG, String.format("removeItemRow size: %s", mForums.size() ));
            printItems();
        }

        /**
         * swapItemRow
         *
         * @param fromPosition from the item we want to swap
         * @param toPosition to the position we want to swap
         */
        public void swapItemRow(int fromPosition, int toPosition) {
            // Collections.swap exchanges only the two entries, which matches notifyItemMoved when
            // the rows are neighbours. The new order is saved on every step of a drag.
            Collections.swap(mForums, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            // Update
            VisitedFidsHistoryManager.getInstance(getContext()).update(mForums, false);
            TUtil.logError(TAG, String.format("swapItemRow from: %s -> to: %s", fromPosition, toPosition));
            printItems();
        }

        /**
         * Does nothing unless debugging. Otherwise it logs each fid in list order, numbered from
         * 1.
         */
        public final void printItems() {
            if (!TUtil.isDebugging()) {
                return;
            }

            TUtil.log(TAG, ">>> printItems <<<");
            int index = 1;
            for (TVisitedForum forum: mForums) {
                TUtil.log(TAG, String.format(">>> #%s FID: %s", index++, forum.getFid()));
            }
        }
    }
}
