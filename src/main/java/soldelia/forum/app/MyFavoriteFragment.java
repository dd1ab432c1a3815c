/*
 * Shows the user's bookmarked threads in a paged, pull-to-refresh list, where a tap opens a thread
 * and each row can turn thread notifications on or off, with a manage mode for selecting and
 * deleting bookmarks. loadNextPage fetches one page at a time through TPhoneService and appends it
 * to the shared mThread list; it creates the adapter on the first page, and reload resets the page
 * and the adapter before fetching again. viewMode (0 browse, 1 manage) is read by the tap
 * listener, the adapter's binding and the toolbar. setViewMode must run only after onViewCreated
 * has set mRvList and mToolbar. In manage mode, selected rows are kept in mDelSelectedArr as
 * position strings; the confirm action turns them into thread ids, sends one delete request and
 * then reloads.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TMyBookmarkWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MyCollectionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class MyFavoriteFragment extends BaseFragment {
    public static final String screen = "Bookmark";
    public PagingRecyclerView mRvList;
    public MyFavoriteAdapter adapter;

    public SwipeRefreshLayout mSwipeLayout;

    /**
     * Read by the tap listener, the adapter and the toolbar, and saved across recreation under
     * SAVED_VIEW_MODE. setViewMode treats any value other than 0 as manage mode, while the
     * listener and the adapter only handle 0 and 1.
     */
    public int viewMode = 0; // 0: browse; 1: manage favorite
    /**
     * Next page number to request. reload resets it to 1, and it goes up only after a non-empty
     * page arrives, so a failed or empty fetch asks for the same page again.
     */
    public int page = 1;
    public int num = ConfigSettingManager.MY_PERPAGE;

    public static MyFavoriteFragment newInstance(){
        MyFavoriteFragment fragment = new MyFavoriteFragment();
        return fragment;
    }
    /**
     * The same list instance is handed to the adapter, so appending here and notifying the adapter
     * is how new pages appear.
     */
    public ArrayList<TThread> mThread = new ArrayList<TThread>();

    /**
     * Tid of the thread last opened from this list. In browse mode the matching row is drawn with
     * the orange line and a grey background.
     */
    public String lastReadThreadId = null;

    @Nullable
    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_bookmarkList);
    }

    /**
     * Shared by both touch listeners, so what a tap does depends on viewMode at the time of the
     * tap. Returning true marks the tap as handled.
     */
    public final RecyclerItemClickListener.OnItemClickListener mBaseRecyclerItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            // Guards against a tap on a position that no longer exists, for example right after
            // reload has cleared mThread.
            if (mThread == null || mThread.isEmpty() || position >= mThread.size()){
                TUtil.logError("MyFavoriteFragment", "onItemClicked() Empty thread list, position: " + position );
                return true;/* !!!The element is not existed */
            }
            switch (viewMode){
                case 0: // Browse
                    // In portrait the browse listener goes through AppUtil.stopClickAfterWhile
                    // after a tap; otherwise it is reset at once.
                    if (DeviceUtil.isPortraitMode(getLifecycleActivity()))
                        AppUtil.stopClickAfterWhile(mBrowseModeRecyclerItemClickListener);
                    else
                        mBrowseModeRecyclerItemClickListener.reset();

                    NaviManager.viewThread(getLifecycleActivity(), mThread.get(position));
                    // Recorded after navigating, so the notify below moves the highlight from the
                    // previously read row to this one.
                    lastReadThreadId = mThread.get(position).getTid();
                    adapter.notifyDataSetChanged();

                    return true;
                case 1:// Manage Favorites
                    // XD: Del
                    View btnDel = view.findViewById(R.id.btnFavDel);
                    TThread threadDel = adapter.getItem(position);
                    // The selection is keyed by adapter position as a string, so row 3 becomes
                    // "3". This is the same form the adapter checks when binding, and the confirm
                    // action parses it back with Integer.parseInt.
                    toggleDel(btnDel, position + "");
                    return true;
            }
            return false;
        }
    };

    /**
     * Browse and manage modes use separate touch listeners that differ in the boolean argument;
     * setViewMode swaps which one is attached to mRvList.
     */
    public RecyclerItemClickListener mBrowseModeRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, mBaseRecyclerItemClickListener);
    public RecyclerItemClickListener mDelModeRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), false, mBaseRecyclerItemClickListener);

    public class MyFavoriteAdapter extends RecyclerView.Adapter<MyFavoriteAdapter.NormalTextViewHolder>{
        public ArrayList<TThread> mFavThreadList;
        public Context ctx;
        /**
         * Caches ad views by row position, holding at most 10. When an entry is evicted, replaced
         * or cleared, its old view is passed to ForumHelper.recycleAdViewAndLogError before the
         * entry goes away.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10){
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if (oldValue != null){
                    ForumHelper.recycleAdViewAndLogError(oldValue, "My Favorite - Ad LRU entryRemoved #", key, "TAd");
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };


        /**
         * Keeps a reference to the given list rather than copying it, so later changes to mThread
         * show through getItemCount and onBindViewHolder.
         */
        public MyFavoriteAdapter(Context ctx,ArrayList<TThread> items) {
            this.ctx = ctx;
            this.mFavThreadList = items;
        }

        /**
         * Evicting all entries runs entryRemoved for each cached view, so every cached ad is
         * recycled; onDestroy calls this.
         */
        public void clearAdViewCache(){
            adViewCache.evictAll();
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder{
            public TextView mTvSubject;
            public TextView mTvForumName;
            public ImageView imgGid;
            public TextView mTvTime;
            public TextView tvLastReply;
            public View btnNotify;
            public View btnDel;
            public ViewGroup wrapperAdContainer;
            public ImageView imgVipIcon;
            public View cell;

            /**
             * Looks up every child view once, so later binds of a recycled row reuse these
             * references.
             */
            public NormalTextViewHolder(View itemView) {
                super(itemView);
                mTvSubject = (TextView)itemView.findViewById(R.id.tvSubject);
                mTvForumName = (TextView)itemView.findViewById(R.id.tvForumName);
                imgGid = (ImageView) itemView.findViewById(R.id.imgGid);
                mTvTime = (TextView)itemView.findViewById(R.id.tvTime);
                tvLastReply = (TextView)itemView.findViewById(R.id.tvLastReply);
                btnNotify = (View)itemView.findViewById(R.id.btnFavNotify);
                btnDel = (View)itemView.findViewById(R.id.btnFavDel);
                cell = (View)itemView.findViewById(R.id.llhistoryItem);
                wrapperAdContainer = itemView.findViewById(R.id.wrapperAdContainer);
                imgVipIcon = itemView.findViewById(R.id.imgVipIcon);
            }
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellView = LayoutInflater.from(ctx).inflate(R.layout.cell_my_favorite, parent, false);
            return new NormalTextViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, final int position) {
            // Text size is read again on every bind, so notifyDataSetChanged after a
            // TextSizeChangedMsg applies a new size to the visible rows.
            holder.mTvSubject.setText(mFavThreadList.get(position).getSubject());
            // Day mode text size
            holder.mTvSubject.setTextSize(SettingManager.getInstance(ctx).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));

            holder.mTvForumName.setText(mFavThreadList.get(position).getFname());
            // lastpost holds seconds as a string, which is trimmed, parsed and scaled to
            // milliseconds, so "60" becomes 60000. A non-numeric value throws
            // NumberFormatException here.
            long time = Long.parseLong(mFavThreadList.get(position).getLastpost().trim()) * 1000;
            holder.mTvTime.setText(TUtil.getViewDay(getLifecycleActivity(), time));
            holder.tvLastReply.setText(getSetLastReply(mFavThreadList.get(position).getLastposter(), mFavThreadList.get(position).getLastposterIsVip()));


            // The row icon is found in two steps: the forum id maps to a group id, then the group
            // id maps to that group's icon URL. Both values go to AppUtil for loading.
            String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), mFavThreadList.get(position).getFid());
            String gidIconUrl = ForumTreeManager.getGidIconUrlByGid(getLifecycleActivity(), gid);

            AppUtil.getIconByGidWithUrl(holder.imgGid, gidIconUrl, gid);

            // The last-read highlight shows only in browse mode. Every other row is reset
            // explicitly, because a recycled view may still carry the highlight from an earlier
            // bind.
            if (mFavThreadList.get(position).getTid().equals(lastReadThreadId) && viewMode == 0) {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.selected_grey));
            } else {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
            }

            // Browse rows show the notify button, selected when subscribed is "1". Manage rows
            // show the delete button instead, selected when this position is in mDelSelectedArr.
            switch (viewMode){
                case 0: // browse
                    holder.btnNotify.setVisibility(View.VISIBLE);
                    holder.btnDel.setVisibility(View.GONE);
                    // Day mode notif enabled/disabled
                    if ("1".equals(mFavThreadList.get(position).getSubscribed()))
                        holder.btnNotify.setSelected(true);
                    else
                        holder.btnNotify.setSelected(false);
                    break;
                case 1: // manage favorite
                    holder.btnNotify.setVisibility(View.GONE);
                    holder.btnDel.setVisibility(View.VISIBLE);
                    // Day mode del
                    if(mDelSelectedArr.contains(position + ""))
                        holder.btnDel.setSelected(true);
                    else
                        holder.btnDel.setSelected(false);
                    break;
            }
            // The button's selected state picks the call: selected means currently subscribed, so
            // a click unsubscribes. The position used is the one captured at this bind.
            holder.btnNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TThread tFav = mFavThreadList.get(position);

                    if (v.isSelected()) {
                        fireUnsubscribe(tFav.getTid(), position);
                    } else {
                        fireSubscribe(tFav.getTid(), position);
                    }
                }
            });

            // Each bind asks NWAdManager for the ad at this position, with page name "MY", and
            // passes adViewCache so ad views can be looked up by position.
            TAdParam param = new TAdParam();
            param.setAdContainer(holder.wrapperAdContainer);
            param.setPageClassName("MY");
            param.setPosition(position);
            NWAdManager.getInstance(getLifecycleActivity()).showAd(param, adViewCache);
        }

        @Override
        public int getItemCount() {
            return mFavThreadList == null ? 0 : mFavThreadList.size();
        }

        /**
         * Returns null only when no list was given; an out-of-range position still throws from
         * ArrayList.get.
         */
        public TThread getItem(int position){
            return mFavThreadList != null ? mFavThreadList.get(position) : null;
        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

    }

    /** Subscribes to notifications of the bookmarked thread **/
    public final void fireSubscribe(String tid, final int position) {
        // On success, the item at the bound position is marked subscribed ("1") so the next bind
        // shows the button selected, and the user may be prompted to enable notification settings.
        // Nothing happens if the fragment is detached or reload has set the adapter to null;
        // errors open a simple error dialog.
        TPhoneService.newInstance(this).subscribeMyBookmark(
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper wrapper) {
                        if (getLifecycleActivity() != null && wrapper != null && adapter != null){
                            adapter.getItem(position).setSubscribed("1");
                            adapter.notifyDataSetChanged();
                            AppUtil.toastStatusMsg(getLifecycleActivity(), wrapper);

                            // After subscribing in the bookmark page, prompt to enable notification settings if needed
                            SettingManager.getInstance(getLifecycleActivity()).checkIfEnableNotificationSettingNeeded(getLifecycleActivity(), "NOTIFICATION_TYPE_FAV", getString(R.string.xd_ga_screen_bookmark));
                        }
                    }
                }
                , new ToastErrorListener(getLifecycleActivity()){
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                    }
                }
                ,tid
        );
    }

    /** Unsubscribes from notifications of the bookmarked thread **/
    public final void fireUnsubscribe(String tid, final int position) {
        // Works like fireSubscribe, except that success sets subscribed to "0" and no settings
        // prompt follows.
        TPhoneService.newInstance(this).unSubscribeMyBookmark(
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper wrapper) {
                        if (getLifecycleActivity() != null && wrapper != null && adapter != null){
                            adapter.getItem(position).setSubscribed("0");
                            adapter.notifyDataSetChanged();
                            AppUtil.toastStatusMsg(getLifecycleActivity(), wrapper);
                        }
                    }
                }
                , new ToastErrorListener(getLifecycleActivity()){
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                    }
                }
                ,tid
        );
    }

    /**
     * In SimpleContentActivity the navigation icon acts as back. Elsewhere it posts MenuMsg(true)
     * on EventBus to open the left menu and logs that the menu was opened by the button.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getLifecycleActivity() instanceof SimpleContentActivity)
                getLifecycleActivity().onBackPressed();
            else {
                //open xd menu
                EventBus.getDefault().post(new ContentActivity.MenuMsg(true));
                GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplication(), getString(R.string.xd_ga_bookmarkList), "button");
            }
        }
    };

    /**
     * Set as the navigation action in manage mode. It returns to browse mode only when the host is
     * a SimpleContentActivity.
     */
    public View.OnClickListener mCancelDelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getLifecycleActivity() instanceof SimpleContentActivity)
                setViewMode(0);
        }
    };

    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch(item.getItemId()){
                // The menu update is posted before the right drawer is toggled, and both happen
                // only when the host activity implements DrawerLayoutManager.
                case R.id.action_app_menu:
                    if (getLifecycleActivity() != null
                            && getLifecycleActivity() instanceof DrawerLayoutManager) {
                        ForumHelper.postMenuUpdate(EventBus.getDefault());
                        ((DrawerLayoutManager) getLifecycleActivity()).toggleRightMenu();
                    }
                    break;
                // Switches between the two modes. Entering manage mode needs at least one row on
                // screen.
                case R.id.action_del_fav:
                    if (viewMode == 0) {
                        if (mRvList != null && mRvList.getChildCount() > 0)
                            setViewMode(1);
                    } else
                        setViewMode(0);
                    break;
                case R.id.action_del_fav_confirm:
                    // Confirming with nothing selected just leaves manage mode, and no request is
                    // sent.
                    if (mDelSelectedArr.size() == 0){
                        setViewMode(0);
                        break;
                    }
                    // The number of selected rows fills the placeholder in the confirmation
                    // message.
                    String strConfirmDel = String.format(getString(R.string.xd_favorite_dlg_del_favorite), mDelSelectedArr.size());
                    new AlertDialog.Builder(getLifecycleActivity())
                            .setMessage(strConfirmDel)
                            .setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog can outlive a reload, which sets adapter to null;
                                    // in that case nothing is deleted.
                                    if (adapter == null)
                                        return;
                                    final ArrayList<String> delBookmarkIdList = new ArrayList<String>();
                                    String fid = "";
                                    try {
                                        // Positions are turned back into thread ids. fid ends up
                                        // as the forum of the last selected item and is used only
                                        // for the analytics event, so a selection of "2" and "5"
                                        // sends the tids of rows 2 and 5 and logs row 5's forum.
                                        for (String id : mDelSelectedArr) {
                                            fid = adapter.getItem(Integer.parseInt(id)).getFid();
                                            delBookmarkIdList.add(adapter.getItem(Integer.parseInt(id)).getTid());
                                        }
                                        final String finalFid = fid;
                                        AppUtil.showWaitDialog(getLifecycleActivity());
                                        // One request deletes all selected thread bookmarks. The
                                        // wait dialog is closed in both the success and the error
                                        // callback.
                                        TPhoneService.newInstance(MyFavoriteFragment.this).deleteMyBookmark(
                                                new Response.Listener<TStatusWrapper>() {
                                                    @Override
                                                    public void onResponse(TStatusWrapper wrapper) {
                                                        AppUtil.closeWaitDialog();
                                                        if (wrapper != null && getLifecycleActivity() != null){
                                                            String logTidName1 = "";
                                                            // Each removed tid is announced with
                                                            // FavoriteChangeMsg(id, false) and added to a
                                                            // comma-separated string for logging.
                                                            for (String id : delBookmarkIdList) {
                                                                logTidName1 += id  + ", ";
                                                                EventBus.getDefault().post(new ContentActivity.FavoriteChangeMsg(id, false));
                                                            }
                                                            // Drops the trailing ", ", so "11, 12, " becomes
                                                            // "11, 12". The list has at least one id here,
                                                            // because the confirm path requires a selection.
                                                            logTidName1 = logTidName1.substring(0, logTidName1.length() - 2);

                                                            // Leaves manage mode and reloads from page 1 with
                                                            // isAfterDel set to true, which skips the
                                                            // screen-view log in loadNextPage.
                                                            mDelSelectedArr.clear();
                                                            setViewMode(0); // quit edit mode!
                                                            reload(true);
                                                            AppUtil.toastStatusMsg(getLifecycleActivity(), wrapper);

                                                            GAHelper.log_click_on_add_remove_bookmark_thread_event(
                                                                    getLifecycleActivity(),
                                                                    "Bookmark",
                                                                    MyCollectionHelper.getGid(getLifecycleActivity(), finalFid),
                                                                    MyCollectionHelper.getGidName(getLifecycleActivity(), finalFid),
                                                                    finalFid,
                                                                    MyCollectionHelper.getFidName(getLifecycleActivity(), finalFid),
                                                                    String.format("{%s}", logTidName1),
                                                                    "n"
                                                            );
                                                        }
                                                    }
                                                }
                                                , new ToastErrorListener(getLifecycleActivity()){
                                                    @Override
                                                    public boolean handleErrorResponse(VolleyError error) {
                                                        AppUtil.closeWaitDialog();
                                                        return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                                    }
                                                }
                                                , "thread"
                                                , delBookmarkIdList

                                        );
                                    } catch (NumberFormatException e){
                                        // A selection entry that is not a number stops the whole
                                        // delete before any request is sent.
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.xd_general_cancel), null)
                            .show();
                    break;
            }
            // Returns false for every item, including the ones handled above.
            return false;
        }
    };

    /**
     * Rows selected in manage mode, stored as position strings with no duplicates. Every
     * setViewMode call clears it.
     */
    public ArrayList<String> mDelSelectedArr = new ArrayList<>();

    /**
     * The view's selected state decides the direction: selected means remove, otherwise the item
     * is added once. The view is updated directly, so the row changes without a rebind.
     */
    public final void toggleDel(View v, String item){
        if (v.isSelected()){
            mDelSelectedArr.remove(item);
            v.setSelected(false);
        } else {
            if (!mDelSelectedArr.contains(item))
                mDelSelectedArr.add(item);
            v.setSelected(true);
        }
    }

    public final void setViewMode(int mode){
        // Any change of mode drops the current selection.
        mDelSelectedArr.clear();
        viewMode = mode;
        // Both touch listeners are removed before one is added, so exactly one stays attached
        // whatever the previous mode was, and repeated calls don't stack listeners.
        mRvList.removeOnItemTouchListener(mDelModeRecyclerItemClickListener);
        mRvList.removeOnItemTouchListener(mBrowseModeRecyclerItemClickListener);
        switch (viewMode){
            case 0: // Browse
                // Menu item 0 is the confirm button hidden at startup. Browse mode hides it and
                // shows item 1, and manage mode does the reverse.
                mToolbar.getMenu().getItem(1).setVisible(true);
                mToolbar.getMenu().getItem(0).setVisible(false);
                // Outside SimpleContentActivity the navigation icon is the same in both modes.
                mToolbar.setNavigationIcon( getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid);
                mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
                mRvList.addOnItemTouchListener(mBrowseModeRecyclerItemClickListener);
                break;
            // Any mode other than 0 lands here.
            default: // Manage Favorite
                mToolbar.getMenu().getItem(1).setVisible(false);
                mToolbar.getMenu().getItem(0).setVisible(true);
                mToolbar.setNavigationIcon(  getLifecycleActivity() instanceof SimpleContentActivity ?  R.drawable.btn_cross : R.drawable.gid);
                mToolbar.setNavigationOnClickListener(mCancelDelOnClickListener);
                mRvList.addOnItemTouchListener(mDelModeRecyclerItemClickListener);
                break;
        }

        // Rebinding switches every visible row between its notify and delete buttons.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the saved mode after onViewCreated has already applied the field's value, so
        // the toolbar and the touch listener are set again for the restored mode.
        if (savedInstanceState != null) {
            viewMode = savedInstanceState.getInt("SAVED_VIEW_MODE");
            setViewMode(viewMode);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_favorite, null);
    }

    public Toolbar mToolbar;
    public View emptyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GAHelper.setGa_from(getString(R.string.xd_ga_subscription));
        emptyView = view.findViewById(R.id.empty_view);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeLayout.setOnRefreshListener(mOnRefreshListener);
        mRvList = (PagingRecyclerView) view.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        // This later listener is the one SwipeRefreshLayout keeps, so a pull restarts from page 1
        // through reload(false).
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload(false);
            }
        });
        // Reaching the end of the list asks for the next page. reload turns paging off until its
        // first page comes back.
        mRvList.enablePaging(true);
        mRvList.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage(false);
            }
        });

        // The first load starts before the toolbar is set up, and its response arrives
        // asynchronously.
        reload(false);

        mToolbar = (Toolbar)getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setTitle(getString(R.string.xd_favorite_title));
            mToolbar.setNavigationIcon( getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
            // The menu resource depends on the host activity; setViewMode reads indexes 0 and 1 of
            // whichever menu is inflated here.
            mToolbar.inflateMenu(getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.my_favorite_no_profile : R.menu.my_favorite);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            mToolbar.getMenu().getItem(0).setVisible(false); // XD: Hide confirm btn !!!
        }

        // Runs last because setViewMode needs both mRvList and mToolbar.
        setViewMode(viewMode);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times for one instance, and the check keeps a single registration.
        // Unregistering happens only in onDestroy.
        if (!SettingManager.getTextSizeEventBus().isRegistered(this))
            SettingManager.getTextSizeEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        // Clearing the cache before teardown recycles every cached ad view.
        if (adapter != null)
            adapter.clearAdViewCache();
        super.onDestroy();
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    /**
     * Called on the main thread by greenrobot EventBus for TextSizeChangedMsg. Only changes to the
     * subject size cause a rebind.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg event) {
        if (event != null && event.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Changes the spinner only when its state differs, and does nothing before the view has been
     * created.
     */
    public final void setRefreshing(boolean refreshing){
        if (mSwipeLayout != null){
            if (refreshing){
                if (mSwipeLayout.isRefreshing() == false)
                    mSwipeLayout.setRefreshing(true);
            } else {
                if (mSwipeLayout.isRefreshing() == true)
                    mSwipeLayout.setRefreshing(false);
            }
        }
    }


    /**
     * The order matters. page goes back to 1 before the request is built, and the list is cleared
     * and notified while the old adapter is still attached. adapter is then set to null so
     * loadNextPage creates and attaches a new one, and paging stays off until the response turns
     * it back on.
     */
    public final void reload(boolean isAfterDel) {
        page = 1;
        mThread.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        adapter = null;
        mRvList.enablePaging(false);

        loadNextPage(isAfterDel);
    }

    public final void loadNextPage(final boolean isAfterDel){
        // Asks for type "thread", the current page, an empty third argument and num items per
        // page.
        TPhoneService.newInstance(this).getMyBookmarkList(
            new Response.Listener<TMyBookmarkWrapper>() {
                @Override
                public void onResponse(TMyBookmarkWrapper response) {
                    if (getLifecycleActivity() != null && response != null && response.getMyBookmark() != null) {

                        // An empty first page shows the empty view and stops the spinner; the
                        // adapter stays null.
                        if (page == 1 && (response.getMyBookmark().getThread() == null || response.getMyBookmark().getThread().size() == 0)){
                            emptyView.setVisibility(View.VISIBLE);
                            mSwipeLayout.setRefreshing(false);
                        } else {

                            emptyView.setVisibility(View.GONE);
                        // An empty later page means every bookmark has been loaded: a Snackbar
                        // says so, paging stays off and page is not advanced.
                        if (response.getMyBookmark().getThread() == null || response.getMyBookmark().getThread() == null || response.getMyBookmark().getThread().size() == 0) {
                            Snackbar.make(mRvList, getString(R.string.xd_history_allRecordsShown), Snackbar.LENGTH_SHORT).show();
                            mRvList.completeLoadingPage();
                            mRvList.enablePaging(false);
                            return;
                        }

                        // The screen view is logged for each loaded page, except when the load
                        // follows a delete.
                        if (!isAfterDel)
                            GAHelper.log_bookmark_Screen_View(getLifecycleActivity());
                        /* Update UI*/
                        page++;
                        if( response.getMyBookmark().getThread().size() > 0 )
                            mThread.addAll(response.getMyBookmark().getThread());
                        if( adapter == null ){
                            adapter = new MyFavoriteAdapter(getLifecycleActivity(), mThread);
                            mRvList.setAdapter(adapter);
                        } else {
                            // New items were appended at the end, so they start at the old size.
                            // With 20 rows and 20 more received, the size is 40 and startIndex is
                            // 20.
                            int startIndex = mThread.size() - response.getMyBookmark().getThread().size();
                            adapter.notifyItemRangeInserted(startIndex, response.getMyBookmark().getThread().size());
                        }
                        mSwipeLayout.setRefreshing(false);
                        mRvList.enablePaging(true);
                        mRvList.completeLoadingPage();
                        }
                    }
                }
            }
            , new ToastErrorListener(getLifecycleActivity()){
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    // On failure the spinner and paging are restored so the same page can be
                    // fetched again, since page was not advanced; then the inherited error
                    // handling runs.
                    setRefreshing(false);
                    mRvList.completeLoadingPage();
                    mRvList.enablePaging(true);
                    return super.handleErrorResponse(error);
                }
            }
            , "thread"
            , page + ""
            , ""
            , num  + ""
        );
    }

    /** Handles swipe-to-refresh **/
    public SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setRefreshing(true);
            refreshPostList();
        }
    };


    /**
     * Only stops the spinner; no data is fetched here.
     */
    public void refreshPostList() {
        setRefreshing(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode is saved. The selection is not, and setViewMode clears it on restore
        // anyway.
        outState.putInt("SAVED_VIEW_MODE", viewMode);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TUtil.log("onLowMemory()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in manage mode returns to browse and consumes the key. In browse mode the method
        // returns false without calling the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewMode == 0)
                return false;
            else if (viewMode == 1) {
                setViewMode(0);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private SpannableString getSetLastReply(String lastposter, String vipStatus) {
        // Two spaces follow the name, and the icon replaces the second one. For "abc" the text is
        // "abc  " and the span covers index 4 to 5.
        SpannableString ss = new SpannableString(String.format("%s  ", lastposter));

        // Append the verified-user icon after the poster name
        if (getLifecycleActivity() != null && vipStatus != null && !"0".equals(vipStatus)) {
            // The icon is added only when the fragment is attached and vipStatus is non-null and
            // not "0".
            Drawable drawable = getLifecycleActivity().getResources().getDrawable(R.drawable.user_ver_icon);
            // The icon is 10dp square, or 8dp on Lollipop and later, where the hotspot bounds are
            // also set.
            int dpRate = (int) DeviceUtil.dp2px(getLifecycleActivity(), 10);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dpRate = (int) DeviceUtil.dp2px(getLifecycleActivity(), 8);
                drawable.setHotspotBounds(0, 0, 0, dpRate);
            }
            drawable.setBounds(0, 0, dpRate, dpRate);

            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

            ss.setSpan(imageSpan, lastposter.length() + 1, lastposter.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }
}
