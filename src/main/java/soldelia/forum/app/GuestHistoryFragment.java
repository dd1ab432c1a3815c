/*
 * Shows the guest's recently visited threads in a pull-to-refresh list, read from
 * VisitedThreadManager on a background task. onViewCreated wires up the swipe layout, the list,
 * the adapter and the toolbar, then calls refreshItemList. That starts
 * GetVisitedHistoryContentTask, whose onPostExecute switches between the empty view and the list,
 * stops the spinner and passes the loaded TThreadListInfo to the adapter's updateView. Tapping a
 * row opens the thread through NaviManager, stores its tid in the static threadId and rebinds the
 * list so that row is drawn highlighted. The fragment stays registered on the text-size event bus
 * from onStart until onDestroy, so subject sizes update while it is shown.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadListInfo;
import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VisitedThreadManager;

import unnamed.ForumHelper;

public class GuestHistoryFragment extends BaseFragment {
    public PagingRecyclerView listview;
    public GuestVisitedHistoryListAdapter adapter;
    public Toolbar mToolbar;
    public View emptyView;
    public SwipeRefreshLayout mSwipeLayout;
    public static GuestHistoryFragment newInstance(){
        return new GuestHistoryFragment();
    }
    /**
     * Static, so the value is shared by every instance of this fragment and kept after one is
     * destroyed; onBindViewHolder compares each row's tid with it to choose the highlighted row.
     */
    public static String threadId;

    // Shows or hides the swipe refresh indicator only when its state changes
    public static void setSwipeRefreshing(GuestHistoryFragment fragment, boolean refreshing) {
        SwipeRefreshLayout swipeLayout = fragment.mSwipeLayout;
        // mSwipeLayout is null until onViewCreated assigns it, so a call made before then does
        // nothing.
        if (swipeLayout != null) {
            if (refreshing) {
                if (!swipeLayout.isRefreshing()) {
                    fragment.mSwipeLayout.setRefreshing(true);
                }
            } else if (swipeLayout.isRefreshing()) {
                fragment.mSwipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_historyRecent);
    }

    @Override
    public ArrayList<View> getVponCoveredViews() {
        // Relies on the base call to fill mVponCoveredViews before the empty view is appended; the
        // same list is passed to each ad request made in onBindViewHolder.
        super.getVponCoveredViews();
        mVponCoveredViews.add(emptyView);
        return mVponCoveredViews;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_guest_history, null);
    }

    @Override
    public void onDestroy() {
        // evictAll triggers entryRemoved for each cached ad view, which recycles it; adapter stays
        // null if there was no activity when the view was created.
        if (adapter != null) {
            adapter.clearAdViewCache();
        }
        super.onDestroy();
        // Undoes the registration made in onStart.
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    /**
     * Called by the event bus on the main thread. Only subject-size changes matter, because
     * onBindViewHolder reads the THREAD_LIST_SUBJECT size again for every row it rebinds.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg message) {
        if (message != null && message.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TUtil.log("onLowMemory()");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is undone only in onDestroy, so onStart can run again while still
        // registered; the isRegistered check stops a second registration.
        if (!SettingManager.getTextSizeEventBus().isRegistered(GuestHistoryFragment.this)) {
            SettingManager.getTextSizeEventBus().register(GuestHistoryFragment.this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Labels later analytics events as coming from the recent-history screen.
        GAHelper.setGa_from(getString(R.string.xd_ga_historyRecent));
        emptyView = view.findViewById(R.id.empty_view);
        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        // A pull-to-refresh reloads the whole history through refreshItemList.
        mSwipeLayout.setOnRefreshListener(mOnRefreshListener);
        listview = view.findViewById(R.id.listview);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(getLifecycleActivity());
        listview.setLayoutManager(layoutManager);
        listview.addOnItemTouchListener(mRecyclerItemClickListener);
        listview.enablePaging(true);
        TUtil.printMessage("setupView()");
        // The adapter and the first load are set up only when the fragment has an activity;
        // otherwise adapter stays null, and the click and refresh handlers return early when they
        // find it null.
        if (getLifecycleActivity() != null) {
            adapter = new GuestVisitedHistoryListAdapter(getLifecycleActivity());
            listview.setAdapter(adapter);
            refreshItemList();
        }

        if (getLifecycleActivity() != null && getView() != null) {
            mToolbar = getView().findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setTitle(getString(R.string.xd_history_recent));
                // With the back-navigation feature on, the toolbar always gets the gid icon and
                // the full history menu; otherwise a SimpleContentActivity host gets the back
                // arrow and the menu without the profile entry.
                if (isFeaturePostListBackNavEnabled()) {
                    mToolbar.setNavigationIcon(R.drawable.gid);
                    mToolbar.inflateMenu(R.menu.history);
                } else {
                    mToolbar.setNavigationIcon(getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid);
                    mToolbar.inflateMenu(getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.history_no_profile : R.menu.history);
                }
                mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
                mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            }
        }
    }

    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getLifecycleActivity() == null) return;
            // When the base class handles back navigation, the click ends here; otherwise it posts
            // a MenuMsg on the default bus to open the left menu and logs that the button did it.
            if (handleBackNavigationIfApplicable()) {
                return;
            }

            // open left menu
            EventBus.getDefault().post(new ContentActivity.MenuMsg(true));
            GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplicationContext(), getString(R.string.xd_ga_historyRecent), "button");
        }
    };

    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_app_menu:
                    // Toggling the right menu needs a host that implements DrawerLayoutManager;
                    // with any other host the click is ignored.
                    if (getLifecycleActivity() == null || !(getLifecycleActivity() instanceof DrawerLayoutManager)) {
                        break;
                    }
                    GAHelper.log_my_btn_clicked_event(getLifecycleActivity(), getString(R.string.xd_ga_screen_home));
                    // The menu update is posted before the drawer is toggled, so the menu's
                    // contents are refreshed as it opens.
                    ForumHelper.postMenuUpdate(EventBus.getDefault());
                    ((DrawerLayoutManager) getLifecycleActivity()).toggleRightMenu();
                    break;
                case R.id.action_more:
                    if (getLifecycleActivity() == null) {
                        break;
                    }
                    // Clearing asks for confirmation first; on confirm, all stored history is
                    // removed and the list is reloaded, which then shows the empty view.
                    new AlertDialog.Builder(getLifecycleActivity())
                            .setMessage(getString(R.string.xd_history_confirmClear))
                            .setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VisitedThreadManager.removeAllHistory(getLifecycleActivity());
                                    refreshItemList();
                                }
                            }).setNegativeButton(getString(R.string.xd_general_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
            }
            // Both handled items still return false.
            return false;
        }
    };

    public SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (getLifecycleActivity() == null) {
                return;
            }
            refreshItemList();
        }
    };

    /**
     * Each call starts its own task, so two quick refreshes both update the adapter, in the order
     * they finish.
     */
    public void refreshItemList() {
        if (getLifecycleActivity() == null) {
            return;
        }
        new GetVisitedHistoryContentTask(getLifecycleActivity(), getView(), listview, adapter).execute();
        // Logged on every reload, including pull-to-refresh and the reload after clearing.
        GAHelper.log_history_Screen_View(getLifecycleActivity(), "History - Recent", "recent");
    }

    /**
     * Base adapter that keeps an edit mode and a list of items marked for deletion.
     * mEditDataChangedFlag records whether that list changed since it was last cleared, and
     * subclasses apply the marked items in sendDeleteItemRequest.
     */
    public abstract class MyPageBaseListAdapter extends RecyclerView.Adapter<MyPageBaseListAdapter.ViewHolder> {
        public Context context;
        public boolean isEditMode;
        public ArrayList<Object> deleteItemInfos;
        public String TAG = "MyPageBaseListAdapter";
        public boolean mEditDataChangedFlag;

        public MyPageBaseListAdapter(Context context) {
            super();
            this.context = context;
            this.isEditMode = false;
            deleteItemInfos = new ArrayList<Object>();
            mEditDataChangedFlag = false;
        }

        /**
         * Null is ignored; the same object can be added more than once, since ArrayList keeps
         * duplicates.
         */
        public void addDeleteItem(Object o) {
            if (o != null) {
                deleteItemInfos.add(o);
                mEditDataChangedFlag = true;
            }
        }

        public void clearAllDeleteItems() {
            deleteItemInfos.clear();
            mEditDataChangedFlag = false;
        }

        public boolean isEditMode() {
            return isEditMode;
        }

        /**
         * ArrayList.remove drops only the first equal element, and the flag is set even when the
         * object was not in the list.
         */
        public void removeDeleteItem(Object o) {
            if (o != null) {
                deleteItemInfos.remove(o);
                mEditDataChangedFlag = true;
            }
        }

        /**
         * Rebinding every row lets each one reflect the new mode.
         */
        public void setEditMode(boolean b) {
            isEditMode = b;
            notifyDataSetChanged();
        }

        public abstract void sendDeleteItemRequest();

        public abstract void updateView(Object data);

        /**
         * Holds the views of one cell_mine_list_item row, looked up once per holder so binding
         * does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgGid;
            public TextView tvforumName;
            public TextView tvTitle;
            public TextView tvTime;
            public ViewGroup mainWrapper;
            public ViewGroup wrapperAdContainer;
            public View orangeLine;

            public ViewHolder(View v) {
                super(v);
                orangeLine = v.findViewById(R.id.orangeLine);
                wrapperAdContainer = v.findViewById(R.id.wrapperAdContainer);
                tvTitle = (TextView) v.findViewById(R.id.tvSubject);
                tvforumName = (TextView) v.findViewById(R.id.tvForumName);
                imgGid = (ImageView) v.findViewById(R.id.imgGid);
                tvTime = (TextView) v.findViewById(R.id.tvTime);
                mainWrapper = v.findViewById(R.id.mainWrapper);
            }
        }
    }

    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getLifecycleActivity() == null || adapter == null) return;
            TThread t = adapter.getItem(position);
            TUtil.log("GuestHistoryFragment", "dev mOnItemClickListener pos : " + position);
            TUtil.log("GuestHistoryFragment", "dev mOnItemClickListener subject : " + t.getSubject());
            NaviManager.viewThread(getLifecycleActivity(), t);
            threadId = t.getTid();
            adapter.notifyDataSetChanged();
        }
    };

    public RecyclerItemClickListener mRecyclerItemClickListener
            = new RecyclerItemClickListener(getLifecycleActivity(), false,
            new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position) {
                    // With no activity or adapter, it returns true without navigating; a handled
                    // tap returns false at the end.
                    if (getLifecycleActivity() == null || adapter == null)
                        return true;
                    TThread t = adapter.getItem(position);
                    TUtil.log("GuestHistoryFragment", "dev mOnItemClickListener pos : " + position);
                    TUtil.log("GuestHistoryFragment", "dev mOnItemClickListener subject : " + t.getSubject());

                    BaseFragment fragment = GuestHistoryFragment.this;
                    Activity activity = fragment.getLifecycleActivity();
                    // The A/B view-thread log is sent only when the activity, its application
                    // context and the fragment view all exist and the feature flag is on. The gid
                    // comes from the thread's navigation group and is null when either is missing,
                    // and is then passed through Null2Str.
                    if (activity != null && activity.getApplicationContext() != null &&
                            fragment.getView() != null && Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION) {
                        String gid = t.getNavigation() != null && t.getNavigation().getGroup() != null ? t.getNavigation().getGroup().getGid() : null;

                        Bundle params = new Bundle();
                        ForumHelper.putThreadFid(t, params, AB_GeneralLog.PARAM_TR_FID);
                        params.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
                        ForumHelper.putThreadTid(t, params, AB_GeneralLog.PARAM_TR_TID);
                        params.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_MY);
                        // The "my" referrer is also stored on the thread itself, so it goes with t
                        // into viewThread as well as into the logged params.
                        t.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_MY);
                        params.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(null));

                        ABTestManager.getInstance(activity).generalLog_ViewThread(params);
                    }

                    // The whole current list is passed to updateThreadsBank before the thread is
                    // opened.
                    updateThreadsBank(adapter.getDataSet());
                    NaviManager.viewThread(getLifecycleActivity(), t);
                    // Setting threadId and rebinding moves the highlight from any earlier row to
                    // the tapped one.
                    threadId = t.getTid();
                    adapter.notifyDataSetChanged();
                    return false;
                }
            });

    public class GuestVisitedHistoryListAdapter extends MyPageBaseListAdapter {
        public TThreadListInfo threadListInfo;
        public ArrayList<TThread> mList;
        /**
         * Holds up to 10 ad containers. LruCache calls entryRemoved on eviction, explicit removal,
         * replacement and evictAll, and each removed container is recycled through ForumHelper.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if (oldValue != null) {
                    ForumHelper.recycleAdViewAndLogError(oldValue, "My History - Ad LRU entryRemoved #", key, "TAd");
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
        public ArrayList<String> animAnimationStore;

        public void clearAdViewCache() {
            adViewCache.evictAll();
        }

        public ArrayList<TThread> getDataSet() {
            return mList;
        }

        public GuestVisitedHistoryListAdapter(Context context) {
            super(context);
            animAnimationStore = new ArrayList<String>();
            TAG = "GuestVisitedHistoryListAdapter";
            animAnimationStore.clear();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TThread item = getItem(position);
            if (getLifecycleActivity() == null) {
                return;
            }
            if ((holder != null) && (item != null)) {
                // The size is read on every bind, so a text-size event only needs
                // notifyDataSetChanged to take effect.
                holder.tvTitle.setTextSize(SettingManager.getInstance(context).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
                String subject = TUtil.Null2Str(item.getSubject());
                holder.tvTitle.setText(subject);

                // The forum name is empty when the navigation has no forum; the group, unlike the
                // forum, is read without a null check.
                String forumName = (item.getNavigation().getForum() != null) ? TUtil.Null2Str(item.getNavigation().getForum().getName()) : "";
                holder.tvforumName.setText(forumName);
                String gid = item.getNavigation().getGroup().getGid();
                AppUtil.getIconByGidWithUrl(holder.imgGid, ForumTreeManager.getGidIconUrlByGid(context, gid), gid);
                String time = TUtil.getViewDay(context, item.getLastVisitedTime());
                holder.tvTime.setText(time);
                // String.equals returns false for a null threadId, so no row is highlighted until
                // a thread has been tapped. INVISIBLE rather than GONE keeps the line's space on
                // unselected rows, so the row layout stays the same.
                if (item.getTid().equals(threadId)) {
                    holder.orangeLine.setVisibility(View.VISIBLE);
                    holder.mainWrapper.setBackgroundColor(getResources().getColor(R.color.bg_mine_item_selected));
                } else {
                    holder.orangeLine.setVisibility(View.INVISIBLE);
                    holder.mainWrapper.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
                }
                Activity activity = getLifecycleActivity();
                if (activity != null) {
                    // Each bound row asks NWAdManager for an ad in its wrapperAdContainer, tagged
                    // with page "MY" and the row's position, and passes adViewCache so that ad
                    // views removed from the cache get recycled.
                    TAdParam param = new TAdParam();
                    param.setAdContainer(holder.wrapperAdContainer);
                    param.setPageClassName("MY");
                    param.setPosition(position);
                    param.setContentUrl("https://www.forum.example/my.php");
                    param.setVponCoveredViews(getVponCoveredViews());
                    NWAdManager adManager = NWAdManager.getInstance(activity);
                    adManager.showAd(param, adViewCache);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // There is a single view type, so viewType is not read.
            return new MyPageBaseListAdapter.ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.cell_mine_list_item, parent, false));
        }

        @Override
        public void sendDeleteItemRequest() {
            TUtil.printMessage(ForumHelper.newBuilderFromString("sendDeleteItemRequest(): hasChanged: ").append(mEditDataChangedFlag).append(", delete list size=").append(deleteItemInfos.size()).toString());
            // The first pass collects the tids of non-null marked items; removal only goes ahead
            // when at least one was found.
            ArrayList<String> deleteThreadIds = new ArrayList<String>();
            if ((deleteItemInfos != null) && (deleteItemInfos.size() > 0)) {
                for (int i = 0; i < deleteItemInfos.size(); i++) {
                    TThread item = (TThread) deleteItemInfos.get(i);
                    if (item != null)
                        deleteThreadIds.add(item.getTid());
                }
            }
            if (deleteThreadIds.size() > 0) {
                TStatus status = null;
                try {
                    if ((deleteItemInfos != null) && (deleteItemInfos.size() > 0)) {
                        for (int i = 0; i < deleteItemInfos.size(); i++) {
                            TThread item = (TThread) deleteItemInfos.get(i);
                            VisitedThreadManager.removeVisitedThread(context, item);
                        }
                    }
                    // The status is built only after every removal returns. An exception leaves it
                    // null, so the list and the marked set stay unchanged even though earlier
                    // removals have already been stored.
                    status = new TStatus();
                    status.setCode("history_update_succeed");
                    status.setType("success");
                    status.setMessage("debug record deleted");
                } catch (Exception e) {
                    TUtil.printException(e);
                }

                if (status == null) {
                    TUtil.log("debug system error");
                    return;

                } else {
                    TUtil.log(status.getMessage());
                    // The type was just set to "success", so a non-null status always takes this
                    // branch.
                    if (status.getType().equalsIgnoreCase("success")) { // success
                        // Refresh the thread data list after editing
                        for (Object o : deleteItemInfos)
                            mList.remove(o);
                        clearAllDeleteItems();
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void setEditMode(boolean b) {
            super.setEditMode(b);
            // Leaving edit mode applies the pending deletions.
            if (isEditMode == false && mEditDataChangedFlag == true) {
                sendDeleteItemRequest();
            }
        }

        @Override
        public void updateView(Object data) {
            // Null data or data of another type leaves mList and threadListInfo as they were, but
            // the list is still rebound.
            if (data != null) {
                if (data instanceof TThreadListInfo) {
                    threadListInfo = (TThreadListInfo) data;
                    if (threadListInfo != null) {
                        mList = threadListInfo.getThreads();
                    }
                }
            }
            notifyDataSetChanged();
        }

        public TThread getItem(int position) {
            TThread item = null;
            if (mList != null) {
                // Returns null for a missing or invalid list or for a position outside 0..size-1,
                // for example position 5 in a list of 5.
                if (AppUtil.isValidList(mList)) {
                    if (position >= 0 && position < mList.size()) {
                        item = mList.get(position);
                    }
                }
            }
            return item;
        }

        @Override
        public int getItemCount() {
            return (mList != null) ? mList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable when rows are removed or
            // reordered.
            return position;
        }
    } // END Class GuestVisitedHistoryListAdapter
    /**
     * Reads the visited threads off the main thread. The activity is held through a WeakReference,
     * so a finished task does not keep it alive, and each callback returns early once it has been
     * collected.
     */
    public class GetVisitedHistoryContentTask extends AsyncTask<Void, Void, TThreadListInfo> {
        public WeakReference<Activity> mActivityRef;
        public GuestVisitedHistoryListAdapter adapter;

        public GetVisitedHistoryContentTask(Activity activity, View progressBar, RecyclerView listview, GuestVisitedHistoryListAdapter adapter) {
            mActivityRef = new WeakReference<>(activity);
            this.adapter = adapter;
        }

        @Override
        public void onPreExecute() {
            if (mActivityRef == null || mActivityRef.get() == null) return;
            // Turns the spinner on for the whole load; onPostExecute turns it off.
            GuestHistoryFragment.setSwipeRefreshing(GuestHistoryFragment.this, true);
        }

        @Override
        public TThreadListInfo doInBackground(Void... p) {
            if (mActivityRef == null || mActivityRef.get() == null) return null;
            TThreadListInfo result = new TThreadListInfo();
            try {
                ArrayList<TThread> list = VisitedThreadManager.getVisitedThreads(mActivityRef.get());
                // A null or empty result becomes a new empty list, so onPostExecute can read its
                // size without a null check.
                if (list == null || list.size() <= 0) {
                    list = new ArrayList<>();
                }
                result.setThreads(list);
            } catch (Exception e) {
                TUtil.printException(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(TThreadListInfo result) {
            if (mActivityRef == null || mActivityRef.get() == null) return;
            if (emptyView != null) {
                // An empty history shows the empty view and hides the whole swipe layout, so
                // pull-to-refresh is unavailable until some other reload finds threads again.
                if (result == null || result.getThreads().size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (mSwipeLayout != null) mSwipeLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    if (mSwipeLayout != null) mSwipeLayout.setVisibility(View.VISIBLE);
                }
            }
            // The spinner is stopped and the adapter updated even when emptyView is null.
            GuestHistoryFragment.setSwipeRefreshing(GuestHistoryFragment.this, false);
            adapter.updateView(result);
        }
    }
}
