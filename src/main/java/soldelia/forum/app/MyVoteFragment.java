/*
 * Shows the member's voted threads as a paged list that can be pulled down to refresh.
 * loadNextPage fetches one page at a time through TPhoneService and appends it to mThread, and the
 * inner adapter shares that same list and renders one row per thread along with an ad slot. reload
 * resets the paging state and swaps mThread for a new list; each request remembers which list it
 * was made for, so responses that belong to a list replaced by a reload are dropped. A row tap
 * opens the thread and records it in static threadId, which the adapter reads at bind time to
 * highlight it. Text-size events and toolbar actions are handled around that flow.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TMyVoteWrapper;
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
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class MyVoteFragment extends BaseFragment {

    /**
     * Static, so the highlighted thread id is shared by every instance of this fragment and
     * outlives any single one; onBindViewHolder compares each row's tid against it.
     */
    public static String threadId;
    /**
     * Number of the next page to request; reload sets it to 1, and it only advances when a
     * non-empty page arrives.
     */
    public int page = 1;
    /**
     * Page size, sent to the server as a string.
     */
    public int num = ConfigSettingManager.MY_PERPAGE;
    public UserTopicVoteAdapter adapter;
    /**
     * Besides holding the rows, the identity of this list acts as a request token: reload assigns
     * a new list instead of clearing this one, so a callback can tell by reference comparison
     * whether it is stale.
     */
    public ArrayList<TThread> mThread = new ArrayList<TThread>();
    public PagingRecyclerView mRvList;
    public SwipeRefreshLayout mSwipeLayout;
    public Toolbar mToolbar;
    /**
     * Made visible only when the first page comes back with no threads.
     */
    public View emptyView;
    public static MyVoteFragment newInstance() {
        return new MyVoteFragment();
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_historyMyPoll);
    }

    /**
     * Adds emptyView to the list prepared by the base class, then returns it; onBindViewHolder
     * calls this on every bind to fill the ad parameters.
     */
    @Override
    public ArrayList<View> getVponCoveredViews() {
        super.getVponCoveredViews();
        mVponCoveredViews.add(emptyView);
        return mVponCoveredViews;
    }

    /**
     * Returning true from onItemClick stops the click; returning false lets it go through.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            boolean stopItemClick = false;
            // The position can fall outside the list, for example right after reload has swapped
            // in a new empty list. Such taps are logged and stopped instead of indexing past the
            // end.
            if (mThread == null || mThread.isEmpty() || position >= mThread.size()) {
                TUtil.logError("MyVoteFragment", "onItemClicked() Empty thread list, position: " + position);
                stopItemClick = true;
            } else {
                // Portrait and landscape handle the listener differently: portrait goes through
                // AppUtil.stopClickAfterWhile, while landscape resets the listener at once.
                if (DeviceUtil.isPortraitMode(getLifecycleActivity())) {
                    AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
                } else {
                    mRecyclerItemClickListener.reset();
                }

                TThread selectedThread = mThread.get(position);
                // The A/B view log is written only while the fragment is attached and has a view,
                // and only when the feature flag is on.
                if (getLifecycleActivity() != null
                        && getLifecycleActivity().getApplicationContext() != null
                        && getView() != null) {
                    // AB General Log
                    if (selectedThread != null && Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION) {
                        String fGid = ForumTreeManager.getGidByFid(getLifecycleActivity(), selectedThread.getFid());
                        Bundle b = new Bundle();
                        ForumHelper.putThreadFid(selectedThread, b, AB_GeneralLog.PARAM_TR_FID);
                        b.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(fGid));
                        ForumHelper.putThreadTid(selectedThread, b, AB_GeneralLog.PARAM_TR_TID);
                        b.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_MY);
                        // The same referrer value is also stored on the thread object, so it
                        // travels with the thread into NaviManager.viewThread below.
                        selectedThread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_MY);
                        b.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(null));
                        ABTestManager abTestManager = ABTestManager.getInstance(getLifecycleActivity());
                        abTestManager.generalLog_ViewThread(b);
                    }
                }

                // The whole current list goes to updateThreadsBank before the viewer opens, not
                // only the tapped thread.
                updateThreadsBank(mThread);
                NaviManager.viewThread(getLifecycleActivity(), mThread.get(position));
                // GA Tracker
                GAHelper.setGa_from(getString(R.string.xd_ga_historyMyPoll));

                // Select item
                threadId = mThread.get(position).getTid();
                // A full rebind is used so that the previously selected row loses its highlight
                // and the new one gains it. Updating one item would leave the old highlight in
                // place.
                adapter.notifyDataSetChanged();
            }
            // false when a thread was opened, true when the guard above rejected the tap.
            return stopItemClick;
        }
    });

    /**
     * handleBackNavigationIfApplicable gets the first chance at the tap. Only if it declines does
     * the click open the left menu through an EventBus MenuMsg and log that the button opened it.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handleBackNavigationIfApplicable()) {
                return;
            }

            // Open Left Menu
            EventBus.getDefault().post(new ContentActivity.MenuMsg(true));
            GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplication(), getString(R.string.xd_ga_historyMyPoll), "button");
        }
    };

    /**
     * Only action_app_menu is handled, and only when the host activity implements
     * DrawerLayoutManager. The method returns false for every item, including that one.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();

            switch (itemId) {
                case R.id.action_app_menu:
                    if (getLifecycleActivity() != null
                            && getLifecycleActivity() instanceof DrawerLayoutManager) {
                        // GA Tracker
                        GAHelper.log_my_btn_clicked_event(getLifecycleActivity(), getString(R.string.xd_ga_historyMyPoll));

                        // Open Right Menu
                        ForumHelper.postMenuUpdate(EventBus.getDefault());
                        ((DrawerLayoutManager) getLifecycleActivity()).toggleRightMenu();
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout params declared on the XML root are not applied; the
        // fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_user_topic_vote, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty_view);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mRvList = (PagingRecyclerView) view.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        // reload enables paging again anyway; this line only sets it before the listener is
        // attached.
        mRvList.enablePaging(true);
        mRvList.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });
        reload();

        //Toolbar init
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        // The navigation icon and the menu depend on the back-navigation feature and on whether
        // the host is a SimpleContentActivity. With the feature on, the host type is ignored.
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setTitle(getString(R.string.xd_history_myPoll));
            // Navigation icon
            if (isFeaturePostListBackNavEnabled()) {
                mToolbar.setNavigationIcon(R.drawable.gid);
                mToolbar.inflateMenu(R.menu.foot_print);
            } else {
                if (getLifecycleActivity() instanceof SimpleContentActivity) {
                    mToolbar.setNavigationIcon(R.drawable.btn_back);
                } else {
                    mToolbar.setNavigationIcon(R.drawable.gid);
                }

                // MenuItem
                if (getLifecycleActivity() instanceof SimpleContentActivity) {
                    mToolbar.inflateMenu(R.menu.foot_print_no_profile);
                } else {
                    mToolbar.inflateMenu(R.menu.foot_print);
                }
            }
            // Listeners
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }
    }

    /**
     * Starts the list over from page 1. The old adapter is notified and then dropped, so the next
     * successful response builds a fresh adapter bound to the new list; until then the old adapter
     * stays set on mRvList.
     */
    public final void reload() {
        page = 1;
        mThread = new ArrayList<TThread>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        adapter = null;
        // Paging is turned back on here because reaching the end of the records in an earlier load
        // switches it off.
        mRvList.enablePaging(true);
        loadNextPage();
    }

    /**
     * Requests page `page` with `num` items per page and an empty second argument. Both result
     * handlers run only while requestList is still the current mThread.
     */
    public final void loadNextPage() {
        // Captures the list this request belongs to; after a reload, mThread points to a different
        // object and this request's result is ignored.
        final ArrayList<TThread> requestList = mThread;
        TPhoneService.newInstance(this).getMemberVotes(new Response.Listener<TMyVoteWrapper>() {
                    @Override
                    public void onResponse(TMyVoteWrapper list) {
                        // Drops the response if a reload replaced the list, if the fragment has
                        // detached, or if the body or its vote wrapper is missing.
                        if (requestList == mThread && getLifecycleActivity() != null && list != null && list.getMydVote() != null) {
                            // An empty first page means the member has no votes, so the empty view
                            // is shown instead of a list.
                            if (page == 1 && (list.getMydVote().getThread() == null || list.getMydVote().getThread().size() == 0)) {
                                //Page == 1 and empty message
                                emptyView.setVisibility(View.VISIBLE);
                                mSwipeLayout.setRefreshing(false);
                                // For GA tracker
                                GAHelper.log_history_Screen_View(getLifecycleActivity(), "History - My Poll", "my_poll");
                            } else {
                                // Have Result
                                emptyView.setVisibility(View.GONE);

                                // An empty later page means every record has already been loaded:
                                // a snackbar says so, the loading state ends, and further paging
                                // is switched off until the next reload.
                                if (list.getMydVote() == null || list.getMydVote().getThread() == null || list.getMydVote().getThread().size() == 0) {
                                    Snackbar.make(mRvList, getString(R.string.xd_history_allRecordsShown), Snackbar.LENGTH_SHORT).show();
                                    mRvList.completeLoadingPage();
                                    mRvList.enablePaging(false);
                                } else {
                                    // The page counter advances only here, so a failed or empty
                                    // request retries the same page number.
                                    page++;
                                    mThread.addAll(list.getMydVote().getThread());
                                    // The adapter is null only after reload, so this branch runs
                                    // for the first page. It binds directly to mThread, which
                                    // means later addAll calls are visible to the adapter without
                                    // copying.
                                    if (adapter == null) {
                                        // First page, create adapter
                                        adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mThread);
                                        mRvList.setAdapter(adapter);
                                    } else {
                                        // Next page loaded, notify the appended items
                                        int orgItemCount = mThread.size() - list.getMydVote().getThread().size();
                                        adapter.notifyItemRangeInserted(orgItemCount, list.getMydVote().getThread().size());
                                    }
                                    mSwipeLayout.setRefreshing(false);
                                    mRvList.completeLoadingPage();
                                    // For GA tracker
                                    GAHelper.log_history_Screen_View(getLifecycleActivity(), "History - My Poll", "my_poll");
                                }
                            }
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // The ToastErrorListener parent shows the error first. The loading
                        // indicators are stopped only if this request still belongs to the current
                        // list.
                        if (requestList == mThread) {
                            mSwipeLayout.setRefreshing(false);
                            mRvList.completeLoadingPage();
                        }
                    }
                },
                page + "",
                "",
                num + "");
    }

    /**
     * Binds each TThread to a row with subject, forum name, time, group icon and selection
     * highlight, then hands the row's ad container to NWAdManager. mUserList is the same object as
     * the fragment's mThread when created by loadNextPage.
     */
    public class UserTopicVoteAdapter extends RecyclerView.Adapter<UserTopicVoteAdapter.NormalTextViewHolder> {

        public final LayoutInflater mLayoutInflater;
        public ArrayList<TThread> mUserList;

        /**
         * Holds up to 10 ad views keyed by Integer and shared with NWAdManager.showAd.
         * entryRemoved runs on eviction, explicit removal, replacement and evictAll alike, so
         * every view that leaves the cache is recycled.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10) {
            /**
             * Releases an ad view that is no longer cached.
             */
            @Override
            public void entryRemoved (boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if (oldValue != null) {
                    ForumHelper.recycleAdViewAndLogError(oldValue, "My Votes - Ad LRU entryRemoved #", key, "TAd");
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        /**
         * Each evicted entry passes through entryRemoved above and is recycled; onDestroy calls
         * this before the fragment goes away.
         */
        public void clearAdViewCache() {
            adViewCache.evictAll();
        }

        /**
         * Looks up the row's child views once per inflated row, so binds reuse them.
         */
        public class NormalTextViewHolder extends RecyclerView.ViewHolder {

            public TextView mTvSubject;
            public TextView mTvForumName;
            public TextView mTvTime;
            public ImageView imgGid;
            public ViewGroup mainWrapper;
            public ViewGroup wrapperAdContainer;

            public NormalTextViewHolder(View view) {
                super(view);
                mTvSubject = (TextView) view.findViewById(R.id.tvSubject);
                mTvForumName = (TextView) view.findViewById(R.id.tvForumName);
                imgGid = (ImageView) view.findViewById(R.id.imgGid);
                mTvTime = (TextView) view.findViewById(R.id.tvTime);
                wrapperAdContainer = (ViewGroup) view.findViewById(R.id.wrapperAdContainer);
                mainWrapper = (ViewGroup) view.findViewById(R.id.mainWrapper);
            }
        }

        public UserTopicVoteAdapter(Context context, ArrayList<TThread> userList) {
            this.mUserList = userList;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            NormalTextViewHolder normalTextViewHolder = null;
            // Passing parent with false applies the RecyclerView's layout params without attaching
            // the view, since RecyclerView adds rows itself.
            View viewHolder = mLayoutInflater.inflate(R.layout.cell_mine_list_item, parent, false);
            normalTextViewHolder = new NormalTextViewHolder(viewHolder);
            return normalTextViewHolder;
        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, int pos) {
            holder.mTvSubject.setText(mUserList.get(pos).getSubject());
            // The text size is read on every bind, which is why a full notifyDataSetChanged is
            // enough to apply a text-size change.
            holder.mTvSubject.setTextSize(SettingManager.getInstance(getLifecycleActivity()).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
            holder.mTvForumName.setText(mUserList.get(pos).getFname());
            holder.mTvTime.setText(mUserList.get(pos).getDatelineStr());

            // The group id is looked up from the thread's forum id, and the icon URL is then
            // looked up from that group id.
            String gid = ForumTreeManager.getGidByFid(MyVoteFragment.this.getLifecycleActivity(), mUserList.get(pos).getFid());
            String gidIconUrl = ForumTreeManager.getGidIconUrlByGid(MyVoteFragment.this.getLifecycleActivity(), gid);
            AppUtil.getIconByGidWithUrl(holder.imgGid, gidIconUrl, gid);

            //Show selected
            if (mUserList.get(pos).getTid().equals(threadId)) {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.VISIBLE);
                holder.mainWrapper.setBackgroundColor(getResources().getColor(R.color.bg_mine_item_selected));
            } else {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.INVISIBLE);
                holder.mainWrapper.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
            }

            // A new ad request is built on every bind, carrying the row position and this
            // fragment's covered views. The shared cache lets NWAdManager reuse ad views.
            TAdParam param = new TAdParam();
            param.setAdContainer(holder.wrapperAdContainer);
            param.setPageClassName("MY");
            param.setPosition(pos);
            param.setContentUrl("https://www.forum.example/my.php?item=polls&type=poll");
            param.setVponCoveredViews(MyVoteFragment.this.getVponCoveredViews());
            NWAdManager.getInstance(getLifecycleActivity()).showAd(param, adViewCache);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows when the list is null instead of failing.
            return mUserList == null ? 0 : mUserList.size();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only logs; nothing is released here.
        TUtil.log("onLowMemory()");
    }

    @Override
    public void onDestroy() {
        // The ad views are recycled before the fragment is torn down. The text-size subscription
        // registered in onStart is removed afterwards.
        if (adapter != null) {
            adapter.clearAdViewCache();
        }
        super.onDestroy();
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground but the unregister happens only in
        // onDestroy, and greenrobot EventBus throws if a subscriber is registered twice, hence the
        // check.
        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) {
            SettingManager.getTextSizeEventBus().register(this);
        }
    }

    /**
     * greenrobot EventBus delivers methods with this name on the main thread. Only a change to the
     * thread-list subject size triggers a rebind.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        if (msg != null && msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
