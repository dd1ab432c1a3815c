/*
 * Shows a home tab with a logged-in member's personalized thread list, or a prompt to log in, or a
 * forum-picking screen when the member follows no forums. updateFragmentView marks the view
 * initialized and calls updateContentViews, which checks login, syncs subscriptions through
 * PersonalizeManager once, then hands off to updateMemberContentView to build either the list or
 * the picker. loadNextPage fetches threads and suggested forums, stores them in mThreads and
 * mHotForums, and calls updateContentViews again, so an empty reply can loop back into another
 * fetch until mDataReloadRetryCount reaches its limit. EventBus messages, the swipe refresh and
 * the update button all reset state and re-enter this same path.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.THomePersonalizedWrapper;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TVisitedForum;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorSwipeRefreshListener;
import soldelia.forum.ui.AlphaInAnimationAdapter;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.ItemClickSupport;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PersonalizeManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VisitedFidsHistoryManager;

import unnamed.ForumHelper;

public class HomePersonalizeFragment extends HomeListBaseFragment implements View.OnClickListener
{
    public static final String TAG = HomePersonalizeFragment.class.getSimpleName();
    /**
     * Upper bound on automatic refetches when a load comes back empty; mDataReloadRetryCount
     * counts them and is reset to 0 by swipe refresh, the refresh message and a successful
     * subscription update.
     */
    public static final int MAX_DATA_RELOAD_RETRY = 3;
    public static HomePersonalizeFragment newInstance() {
        HomePersonalizeFragment f = new HomePersonalizeFragment();
        return f;
    }

    public PagingRecyclerView mRvThread;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    public ThreadAdapter mThreadAdapter;
    public LinearLayoutManager mLayoutManager;
    public HeaderViewAdpater mHeaderViewAdpater;
    public ThreadFragment.DividerItemDecoration mDivider;
    public ArrayList<TThread> mThreads;
    /**
     * Index into mThreads of the last tapped thread, or -1 for none; used to restore highlight and
     * scroll position when the list is rebuilt.
     */
    public int mListSelection = -1;
    public View mUnloginLayout, mUnselectLayout, mProgressView;
    public View mBtnEdit, mBtnLogin;
    public View btnUpdate, wrapperHotForums;
    public SwipeRefreshLayout mRefreshLayout;
    /**
     * True once PersonalizeManager has reloaded successfully; while false, updateContentViews
     * syncs subscriptions before showing content, and clearThreadData resets it to force a new
     * sync.
     */
    public boolean isPersonalizeSynced = false;
    /**
     * List layout mode: 1 matches the gallery checkbox and 0 the text checkbox, as set by
     * mViewModeOnClickListener and read back from preferences.
     */
    public int mViewMode = 1;
    public View mCbGallery, mCbText;
    public int mDataReloadRetryCount = 0;
    public ArrayList<TForum> mHotForums;
    /**
     * Set while binding one of the last three thread rows and read by mScrollListener to decide
     * whether to call setupFBLike.
     */
    public boolean shouldSetupFbBtn = false;
    public RecyclerView rvForums = null;

    public HomePersonalizeFragment() {/* Required empty public constructor */}

    /**
     * The type string "custom" is also used as the key for tab-index lookups and analytics events
     * in this class.
     */
    @Override
    public String getTabType() { return "custom"; }

    @Override
    public String getScreenName() {
        return null;
    }

    // Rules for Landing
    // a) Unlogin => UsrNotLoginView
    // b) Login / No Select Shortcut => UsrNotSelectView
    // c) Login / Select Shortcut => Cx List


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Marked false here so updateContentViews does nothing until updateFragmentView switches
        // the flag on.
        setIsContentViewInitialized(false);
        return inflater.inflate(R.layout.fragment_home_personalize, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getLifecycleActivity() == null || getView()==null) {
            return;
        }

        // Restores the fields saved in onSaveInstanceState under the same keys; without a saved
        // bundle the field defaults stay in place.
        initBundleViewModel(this);
        Bundle restoredBundle = getSavedBundleFromViewModel();
        if (restoredBundle != null) {
            setIsAtFront(restoredBundle.getBoolean("isAtFront"));
            shouldSetupFbBtn = restoredBundle.getBoolean("SAVED_SHOULD_FACEBOOK_SETUP");
            mThreads = (ArrayList<TThread>)restoredBundle.getSerializable("SAVED_THREAD_LIST");
            mListSelection = restoredBundle.getInt("SAVED_LIST_SELECTION");
            isPersonalizeSynced = restoredBundle.getBoolean("SAVED_PERSONALIZE_SYNC");
        }
        mUnloginLayout = getView().findViewById(R.id.unloginLayout);
        mUnselectLayout = getView().findViewById(R.id.unselectLayout);
        mBtnLogin = getView().findViewById(R.id.btnLogin);
        mBtnEdit = getView().findViewById(R.id.btnEdit);

        wrapperHotForums = getView().findViewById(R.id.wrapperHotForums);
        rvForums = (RecyclerView)getView().findViewById(R.id.rvForums);
        btnUpdate = getView().findViewById(R.id.btnUpdate);

        mProgressView = getView().findViewById(R.id.progressView);
        mRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeLayout);
        mRvThread = (PagingRecyclerView) getView().findViewById(R.id.rvThread);

        // Added before the optional overlay listener; onDestroyView clears every scroll listener
        // on the list at once.
        mRvThread.addOnScrollListener(mScrollListener);

        if (Feature.ENABLE_LOG_HOME_GO_TO_TOP) {
            if (getView()!=null && mRvThread!=null) {
                mRvThread.addOnScrollListener(createOverlayBubbleOnScrollListener());
            }
        }

        // A pull-to-refresh drops all cached threads and hot forums, resets the retry counter and
        // fetches again; clearThreadData also clears isPersonalizeSynced, so the next
        // updateContentViews call resyncs subscriptions first.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The center progress view is shown only when the swipe spinner is not already
                // showing, so the two never appear together.
                if (mRefreshLayout.isRefreshing() == false) {
                    mProgressView.setVisibility(View.VISIBLE);
                }

                mDataReloadRetryCount = 0;
                clearThreadData();

                if (mHotForums != null) {
                    mHotForums.clear();
                }

                loadNextPage();
            }
        });

        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        mRvThread.setLayoutManager(mLayoutManager);

        if (getLifecycleActivity() != null && mRvThread != null)
        {
            // The tap handling mode comes from an A/B test setting and is passed to the click
            // support helper.
            final int clickMode = ABTest_Discuss.expt11_getClickMode(getLifecycleActivity());

            NWRecyclerClickSupport.addTo(mRvThread)
                .setClickMode(clickMode)
                .setOnItemClickListener(new NWRecyclerClickSupport.OnItemClickListener()
            {
                @Override
                public void onClick(ViewGroup parent, View view, int position)
                {
                    if (getLifecycleActivity() == null || getView() == null) {
                        return;
                    }

                    if (mHeaderViewAdpater != null && getLifecycleActivity() != null)
                    {
                        // Adapter positions include header rows, so taps on headers or footers are
                        // ignored. Example: one header, 20 threads, no footers gives an item count
                        // of 21; position 5 maps to mThreads index 4, while position 0 (header)
                        // and 21 fall outside the range.
                        if (mHeaderViewAdpater != null &&
                            position >= mHeaderViewAdpater.getHeaderViewCount())
                        {
                            int dataPos = position - mHeaderViewAdpater.getHeaderViewCount();

                            if (position < (mHeaderViewAdpater.getItemCount() - mHeaderViewAdpater.getFooterViewCount()))
                            {
                                TThread t = mThreads.get(dataPos);

                                if (t != null)
                                {
                                    TUtil.log("general", "handleThreadItemClick(int position) :: HomePersonalizeFragment");
                                    // The read-stop log is sent only in single-pane layout, where
                                    // opening a thread leaves this list.
                                    if (getLifecycleActivity() != null
                                        && getLifecycleActivity() instanceof ContentActivity
                                        && !((ContentActivity) getLifecycleActivity()).isTwoPanel()) {
                                        generalLog_ReadStop();
                                    }
                                    generalLog_DisplayThread(mThreads, mViewMode);
                                    generalLog_ViewThread(getTabType(), t, dataPos);
                                    updateThreadsBank(mThreads);

                                    // Notifies the content activity which thread was chosen, then
                                    // records analytics with the thread's group and forum names
                                    // looked up from their ids.
                                    EventBus.getDefault().post(new ContentActivity.ThreadSelection(dataPos, t));
                                    GAHelper.setGa_from(getString(R.string.xd_ga_personal));

                                    String gid = mThreads.get(dataPos).getGid();
                                    String groupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
                                    String fid = mThreads.get(dataPos).getFid();
                                    String forumGroupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), fid);
                                    GAHelper.log_click_on_personal_item_event(getLifecycleActivity(), gid, groupName, fid, forumGroupName);

                                    EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG,
                                        getCurrentViewPagerPage(), t));
                                    // Remembers the tapped index so updateMemberContentView can
                                    // restore the highlight and scroll to it after a rebuild.
                                    mListSelection = dataPos;
                                    mHeaderViewAdpater.setSelection(dataPos);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLongClick(ViewGroup parent, View view, int position)
                {
                }
            });
        }

        // Attaches fling handling to the thread list after its layout manager and click support
        // are in place.
        RecyclerViewOnFlingHelper.createHelper(mRvThread);

        mBtnEdit.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
    }

    /**
     * Event telling this fragment to discard its thread list and rebuild; onResume removes any
     * sticky copy once it has been delivered.
     */
    public static class RefreshPersonalizeViewsActionMsg implements Serializable
    {
        public String from = null;
        public RefreshPersonalizeViewsActionMsg(String from)
        {
            this.from = from;
        }
    }

    /**
     * Clears threads and hot forums and resets the retry counter but leaves isPersonalizeSynced
     * alone, so a synced member goes straight to updateMemberContentView, finds the list empty and
     * fetches again.
     */
    public void onEventMainThread(RefreshPersonalizeViewsActionMsg msg)
    {
        if (getLifecycleActivity() == null || getView() == null || msg == null) {
            return;
        }

        TUtil.logError(TAG, "onEventMainThread(RefreshPersonalizeViewsActionMsg) refresh now! from: " + msg.from
            + ", list size: " + (mThreads!=null? mThreads.size() : null));

        if (mThreads != null)
        {
            mThreads.clear();
        }

        if (mHeaderViewAdpater != null)
        {
            mHeaderViewAdpater.notifyDataSetChanged();
        }

        if (mHotForums != null)
        {
            mHotForums.clear();
        }

        mDataReloadRetryCount = 0;

        updateContentViews();
    }

    /**
     * Only a change to the thread-list subject text size redraws rows; other text size types are
     * ignored.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg)
    {
        if (msg!=null && msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT)
        {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On reconnect the view is rebuilt only when no threads are held; the retry counter is not
     * reset here, so after three empty loads no further fetch is started.
     */
    public void onEventMainThread(EventBusMsg.NetworkStateMsg msg)
    {
        if (msg == null) {
            return;
        }

        if (msg.isConnected)
        {
            if (!AppUtil.isValidList(mThreads)) {
                updateContentViews();
            }
        }
    }

    /**
     * Detaches the decoration, click support, scroll listeners and adapter before dropping
     * references, so the list no longer holds callbacks into this fragment.
     */
    @Override
    public void onDestroyView()
    {
        if (mRvThread!=null)
        {
            if (mDivider!=null) {
                mRvThread.removeItemDecoration(mDivider);
                mDivider = null;
            }

            ItemClickSupport.removeFrom(mRvThread);
            mRvThread.clearOnScrollListeners();
            mRvThread.setAdapter(null);
            mRvThread = null;
        }

        if (mThreadAdapter!=null) {
            // evictAll calls entryRemoved for each cached ad view, which recycles it through
            // ForumHelper.
            mThreadAdapter.adViewCache.evictAll();
        }
        mThreadAdapter = null;
        mHeaderViewAdpater = null;
        mAdapter = null;
        super.onDestroyView();
    }

    /**
     * The text-size bus registration made in onStart is released only here, while the main
     * EventBus is released in onStop.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        SettingManager.getTextSizeEventBus().unregister(this);
    }

    /**
     * Resets the list to an empty, unsynced, unselected state; detaching the adapter empties the
     * screen immediately instead of waiting for a notify call.
     */
    public final void clearThreadData() {
        isPersonalizeSynced = false;
        if (mThreads != null) {
            mThreads.clear();
        }
        if (mRvThread!=null) {
            mRvThread.setAdapter(null);
        }
        mListSelection = -1;
    }

    /**
     * Adds the login prompt, forum picker and progress overlay to the list built by the superclass
     * and returns that shared list.
     */
    @Override
    public ArrayList<View> getVponCoveredViews()
    {
        super.getVponCoveredViews();

        mVponCoveredViews.add(mUnloginLayout);
        mVponCoveredViews.add(mUnselectLayout);
        mVponCoveredViews.add(mProgressView);

        return mVponCoveredViews;
    }

    @Override
    @Nullable
    public List<? extends TThread> getListDataSet() {
        List threads = null;
        if (mThreadAdapter!=null) {
            threads = mThreadAdapter.getItems();
        }
        return threads;
    }

    /**
     * registerSticky in onStart has already delivered any pending refresh message by this point,
     * so removing it keeps it from being delivered again on the next registration.
     */
    @Override
    public void onResume() {
        super.onResume();

        RefreshPersonalizeViewsActionMsg stickyMsg = EventBus.getDefault().getStickyEvent(RefreshPersonalizeViewsActionMsg.class);
        if (stickyMsg != null) {
            TUtil.log(TAG, "onResume() EventBus StickyEvent found: RefreshPersonalizeViewsActionMsg");
            EventBus.getDefault().removeStickyEvent(stickyMsg);
        }
    }

    @Override
    public int getViewMode()
    {
        return mViewMode;
    }

    @Override
    public int getLastVisibleListContentPos() {
        return AppUtil.getActualContentPosForThreadList((mRvThread));
    }

    /**
     * Saves threads, selection, sync flag, front state and the FB flag into a view-model bundle
     * that onViewCreated reads back with the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SAVED_THREAD_LIST", mThreads);
        bundle.putInt("SAVED_LIST_SELECTION", mListSelection);
        bundle.putBoolean("SAVED_PERSONALIZE_SYNC", isPersonalizeSynced);

        bundle.putBoolean("isAtFront", isAtFront());
        bundle.putBoolean("SAVED_SHOULD_FACEBOOK_SETUP", shouldSetupFbBtn);

        saveBundleViewModel(bundle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sticky registration delivers the latest sticky refresh message right away; the text-size bus
     * is checked first because it stays registered across stop/start until onDestroy.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        EventBus.getDefault().registerSticky(this);

        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) {
            SettingManager.getTextSizeEventBus().register(this);
        }
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Both edit buttons open the shortcut selector, passing the pending subscription list only
     * when the hot-forums feature is on, otherwise null; the login button opens member login.
     */
    @Override
    public void onClick(View v)
    {
        if (getLifecycleActivity() == null || getView()==null) {
            return;
        }

        ArrayList<String> pendingSubscriptionList = null;

        if (v.getId() == R.id.btnEdit || v.getId() == R.id.btnPersonalizeEdit)
        {
            String gaLabel = null;
            String gaEvent = null;
            if (v.getId() == R.id.btnEdit)
            {
                gaLabel = getString(R.string.xd_ga_emptyPersonal);
                gaEvent = "Empty Personal";
            } else if (v.getId() == R.id.btnPersonalizeEdit)
            {
                gaLabel = getString(R.string.xd_ga_personal);
                gaEvent = "Personal";
            }
            GAHelper.log_click_on_custom_shortcut_event(getLifecycleActivity(), gaEvent, gaLabel);

            if (Feature.ENABLE_HOME_PERSONALIZE_HOT_FORUMS)
            {
                pendingSubscriptionList = PersonalizeManager.getInstance(getLifecycleActivity()).getPendingSubscriptionList();
                //! start ABTest_General report -- personalized_suggested_forums_more
                if (getContext() != null) {
                    // Joins pending forum ids with "|" for the tracking log. Example: ids "12" and
                    // "34" give "12|34"; an empty list gives "" and a null list leaves tr_data
                    // null.
                    StringBuffer fids = new StringBuffer();
                    ArrayList<String> pdfids = PersonalizeManager.getInstance(getContext()).getPendingSubscriptionList();
                    String strFids = null;
                    if (pdfids!=null) {
                        for (String fid : pdfids) {
                            fids.append(fid);
                            fids.append("|");
                        }
                        strFids = "";
                        if (fids.length() > 0) {
                            strFids = fids.toString().substring(0, fids.length() - 1);
                        }
                    }
                    Bundle commonTrackingBundle = new Bundle();
                    commonTrackingBundle.putString(AB_GeneralLog.PARAM_TR_DES, "personalized_suggested_forums_more");
                    commonTrackingBundle.putString("tr_data", strFids);
                    ABTestManager.getInstance(getContext()).generalLog_GenericTracking(commonTrackingBundle);
                }
                //! end ABTest_General report -- personalized_suggested_forums_more
            }

            NaviManager.viewShortcutSelector(getLifecycleActivity(), pendingSubscriptionList);
            return;
        }

        if (v.getId() == R.id.btnLogin)
        {
            NaviManager.viewMemberLogin(getLifecycleActivity(), null,
                getString(R.string.xd_ga_personal),
                getString(R.string.xd_login_pleaseLoginBeforeAction));
        }
    }

    /**
     * Removes the current decoration before adding a new one so repeated calls never stack
     * dividers; text mode (0) and gallery mode use different divider drawables.
     */
    public final void setDividerByViewMode()
    {
        if (getLifecycleActivity() == null || mRvThread==null) {
            return;
        }
        if (mDivider != null)
        {
            mRvThread.removeItemDecoration(mDivider);
        }

        if (mViewMode == 0)
        {
            mDivider = new HomeDividerItemDecoration(getLifecycleActivity(),
                1,
                getResources().getDrawable(R.drawable.divider_thread_list));
        } else
        {
            mDivider = new HomeDividerItemDecoration(getLifecycleActivity(),
                1,
                getResources().getDrawable(R.drawable.divider_thread_list_gallery));
        }

        mRvThread.addItemDecoration(mDivider);
    }

    /**
     * Thread list adapter for this tab, starting in gallery mode (1) until updateMemberContentView
     * sets the stored mode.
     */
    public class ThreadAdapter extends ThreadListBaseAdapter
    {
        public ThreadAdapter(Context context, List<? extends TThread> data)
        {
            super(context, data, ThreadListBaseAdapter.Screen.HOME_PAGE, HomePersonalizeFragment.this.getABTestSessionCode());
            setViewMode(1);
        }

        /**
         * Holds up to 20 ad views keyed by integer, and when an entry is evicted or replaced its
         * old view is recycled before the default handling runs.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(20)
        {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue)
            {
                if (oldValue!=null) {
                    ForumHelper.recycleAdViewAndLogError(oldValue, "Home Personalize Ad LRU entryRemoved #", key, "TAd");
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };


        @Override
        public void onBindViewHolder(ThreadViewHolder holder, int position)
        {
            // After the base binding, app-specific parts are hidden: the reply area in one app
            // variant, and the last-post area in the other, where the thread type label shows the
            // group name.
            super.onBindViewHolder(holder, position);

            if (AppUtil.isUwantsApp()) {
                ViewGroup wrapperReply = holder.wrapperReply;
                if (wrapperReply != null) {
                    wrapperReply.setVisibility(View.GONE);
                }
            }

            if (AppUtil.isDiscussApp()) {
                if (holder.tvThreadType != null) {
                    if (mThreads!=null && mThreads.get(position)!=null && AppUtil.isValidStr(mThreads.get(position).getFid())) {
                        holder.tvThreadType.setVisibility(View.VISIBLE);
                        holder.tvThreadType.setText(ForumTreeManager.getGroupNameByGidOrFid(mContext, mThreads.get(position).getGid()));
                    }
                }

                ViewGroup wrapperLastPost = holder.wrapperLastPost;
                if (wrapperLastPost != null) {

                    wrapperLastPost.setVisibility(View.GONE);
                }
            }

            // Each bind empties and hides the ad container first, so a recycled row never keeps
            // the ad from its previous position; showAd then decides from position and view mode
            // whether to fill it.
            ViewGroup wrapperAdContainer = holder.wrapperAdContainer;
            if (getLifecycleActivity() != null && getView() != null)
            {
                if (wrapperAdContainer != null) {
                    wrapperAdContainer.removeAllViews();
                    wrapperAdContainer.setVisibility(View.GONE);
                }

                TAdParam adParam = new TAdParam();
                adParam.setAdContainer(wrapperAdContainer);

                {
                    adParam.setPageClassName("HOME_PERSONALIZE");
                    adParam.setViewMode(HomePersonalizeFragment.this.mViewMode);
                    adParam.setPosition(position);

                    adParam.setContentUrl("https://www.forum.example");
                    // Neighboring thread URLs are computed only when the ad manager reports that
                    // an ad belongs at this position.
                    if (NWAdManager.getInstance(getLifecycleActivity()).isShowAdByPosition(adParam)) {
                        adParam.setNeighboringContentUrls(NWAdManager.getNeighboringContentUrlsForThreadList(getLifecycleActivity(), mThreads, position));
                    }

                    adParam.setVponCoveredViews(getVponCoveredViews());
                }

                NWAdManager.getInstance(getLifecycleActivity()).showAd(adParam, adViewCache);
            }

            if (holder.imgAvatar != null)
            {
                // Clears any avatar click listener left on a recycled holder.
                holder.imgAvatar.setOnClickListener(null);
            }

            // Flags the last three rows. Example: with 20 threads, positions 17, 18 and 19 set the
            // flag to true and any other bound position resets it to false.
            if (mThreads!=null && position >= (mThreads.size()-3))
            {
                shouldSetupFbBtn = true;
            } else {
                shouldSetupFbBtn = false;
            }
        }
    }

    /**
     * Divider spacing for the home list that leaves the header row without a gap.
     */
    public class HomeDividerItemDecoration extends ThreadFragment.DividerItemDecoration
    {

        public HomeDividerItemDecoration(Context context, int orientation, Drawable divider)
        {
            super(context, orientation, divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
        {
            // With orientation 1, as passed from setDividerByViewMode, each item gets a bottom gap
            // equal to the divider drawable's height; otherwise a right gap of its width.
            if (mOrientation == 1)
            {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else
            {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }

            // No offset for the header row
            if (itemPosition == 0) {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Jumps instantly to adapter position 1, right below the header, then smooth-scrolls to 0
     * after 100 ms, so the animation covers one row however far down the list was.
     */
    @Override
    public void scrollToTop()
    {
        if (mRvThread != null && mHeaderViewAdpater != null && mLayoutManager != null)
        {
            int pos = 1;
            mLayoutManager.scrollToPositionWithOffset(pos, 0);
            mRvThread.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mLayoutManager.smoothScrollToPosition(mRvThread, null, 0);
                }
            }, 100);

            if (getLifecycleActivity() != null)
            {
                GAHelper.log_click_on_home_tab_go_to_top(getLifecycleActivity(), "custom",
                    HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("custom"));
            }
        }
    }

    //! Start Personalized stuff

    public final void updateMemberContentView()
    {
        // Picks between the forum picker and the thread list. The picker is used only when the
        // member has no subscriptions and no threads are held.
        final String tag = TAG;

        if (getLifecycleActivity() == null || getView() == null) {
            return;
        }

        if (PersonalizeManager.getInstance(getLifecycleActivity()).getSubscriptionList().size() <= 0 &&
            !AppUtil.isValidList(mThreads))
        {
            TUtil.log(tag, "updateContentViews(): display unselect");

            // Log the empty personalized page on the first attempt only
            if (mDataReloadRetryCount == 0) {
                if (getContext()!=null) {
                    Bundle commonTrackingBundle = new Bundle();
                    commonTrackingBundle.putString(AB_GeneralLog.PARAM_TR_DES, "empty_personalized_page");
                    ABTestManager.getInstance(getContext()).generalLog_GenericTracking(commonTrackingBundle);
                }
            }

            if (Feature.ENABLE_HOME_PERSONALIZE_HOT_FORUMS) {
                // Check if have cached Hot Forums
                if (mHotForums == null || mHotForums.isEmpty()) {
                    TUtil.log(tag, "updateContentViews(): display unselect, try to update the hot forums...");

                    if (mDataReloadRetryCount < MAX_DATA_RELOAD_RETRY) {
                        mDataReloadRetryCount ++;
                        loadNextPage();
                    } else {
                        TUtil.logError(tag, "Still no data returned after retry attempts, total: " + mDataReloadRetryCount);
                    }
                    return;
                }
            }

            // Shows the picker with suggested forums when any exist, otherwise the picker alone
            // with the suggestions wrapper hidden.
            setUnLoginView(false);
            setUnSelectView(true);
            clearThreadData();

            if (Feature.ENABLE_HOME_PERSONALIZE_HOT_FORUMS && AppUtil.isValidList(mHotForums))
            {
                updateUnSelectHotForumsViewsB();
            } else if (wrapperHotForums != null) {
                wrapperHotForums.setVisibility(View.GONE);
            }
        } else
        {
            TUtil.log(tag, "updateContentViews(): display listing, size: " + (mThreads!=null ? mThreads.size() : null));

            // An empty list triggers a refetch, but the adapter below is still built on the
            // current, possibly empty, list so the header appears at once.
            if (!AppUtil.isValidList(mThreads)) {
                if (mDataReloadRetryCount < MAX_DATA_RELOAD_RETRY) {
                    mDataReloadRetryCount ++;
                    loadNextPage();
                } else {
                    TUtil.logError(tag, "Still no data returned after retry attempts, total: " + mDataReloadRetryCount);
                }
            }

            if (getLifecycleActivity() != null)
            {
                if (mThreads == null)
                {
                    mThreads = new ArrayList<>();
                }
                // Builds a new adapter chain on each call: the thread adapter wrapped by the
                // header adapter, which is what the RecyclerView and mAdapter use.
                mThreadAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
                mThreadAdapter.setViewMode(mViewMode);
                mHeaderViewAdpater = new HeaderViewAdpater(mThreadAdapter);

                View view = null;
                int headerViewCount = 0;

                if (getLifecycleActivity() != null && getView() != null)
                {
                    LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
                    // The header holds the edit button and the two view-mode checkboxes; it is
                    // inflated against mRvThread without attaching so its layout params match the
                    // list.
                    view = inflater.inflate(R.layout.view_home_personalize_header, mRvThread, false);

                    View whEdit = view.findViewById(R.id.btnPersonalizeEdit);
                    if (whEdit != null) {
                        whEdit.setOnClickListener(this);
                    }

                    mCbGallery = view.findViewById(R.id.cbGalleryMode);
                    mCbText = view.findViewById(R.id.cbTextMode);

                    // Reloads the saved mode before setting checkbox states, so the header
                    // reflects the preference rather than the field's old value.
                    mViewMode = getViewModeFromPref(mViewMode);
                    mCbGallery.setSelected(mViewMode == 1);
                    mCbText.setSelected(mViewMode == 0);
                    mCbGallery.setOnClickListener(mViewModeOnClickListener);
                    mCbText.setOnClickListener(mViewModeOnClickListener);
                }

                if (view != null)
                {
                    headerViewCount = 1;
                    mHeaderViewAdpater.addHeaderView(view);
                }

                setupFBLike();

                mAdapter = mHeaderViewAdpater;
                mRvThread.setAdapter(mHeaderViewAdpater);

                // Scroll target is header rows plus the saved selection. Example: one header and
                // selection 4 restore to adapter position 5; with no selection it scrolls to 1,
                // just past the header.
                if (mListSelection >= 0) {
                    mThreadAdapter.setSelection(mListSelection);
                    headerViewCount += mListSelection;
                }
                if (mLayoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager)mLayoutManager).scrollToPositionWithOffset(headerViewCount, 0);
                } else if (mLayoutManager instanceof GridLayoutManager) {
                    ((GridLayoutManager)mLayoutManager).scrollToPositionWithOffset(headerViewCount, 0);
                }
            }
        }
    }

    /**
     * Runs the first content build only once per view; later calls just log while the flag stays
     * true.
     */
    @Override
    public void updateFragmentView() {
        String tag = TAG;
        TUtil.log(tag, String.format("%s::updateFragmentView(%s): isContentViewInitialized: %s",
            tag, getCurrentViewPagerPage(),
            isContentViewInitialized()));
        if (!isContentViewInitialized()) {
            String.format("%s::updateFragmentView(%s) start loading views...", tag, getCurrentViewPagerPage());
            setIsContentViewInitialized(true);
            updateContentViews();
        }
    }

    /**
     * Entry point for redrawing the tab: it does nothing until updateFragmentView has set the
     * initialized flag, then resets the spinner, progress and both empty layouts before picking a
     * state.
     */
    public void updateContentViews()
    {
        TUtil.log(TAG, "updateContentViews() isContentViewInitialized: " + isContentViewInitialized());

        if (getLifecycleActivity()==null || getView()==null) {
            return;
        }

        if (!isContentViewInitialized()) return;

        // The mode and divider are refreshed before any state is chosen, so both are current
        // before updateMemberContentView builds the list.
        mViewMode = getViewModeFromPref(mViewMode);
        setDividerByViewMode();

        mRefreshLayout.setRefreshing(false);
        mProgressView.setVisibility(View.GONE);
        setUnLoginView(false);
        setUnSelectView(false);

        boolean isMemberLogin = MemberManager.getInstance(getLifecycleActivity()).isLogin();
        if (isMemberLogin)
        {
            if (isPersonalizeSynced)
            {
                updateMemberContentView();
            }
            else
            {
                // Syncs subscriptions from the server first; only on success is the member view
                // built and the forum tree asked to refresh.
                PersonalizeManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(),
                    new PersonalizeManager.Callbacks()
                {
                    @Override
                    public void onSyncDone(PersonalizeManager.SyncAction action, boolean isSuccess, TStatusWrapper status, VolleyError er)
                    {
                        if (isSuccess)
                        {
                            isPersonalizeSynced = true;
                            updateMemberContentView();
                            EventBus.getDefault().post(new LeftForumTreeFragment.RefreshForumTreeViewsActionMsg(TAG));
                        } else
                        {
                            // A failure shows an error dialog only for a service status error
                            // whose code is not "not_loggedin"; other errors and a null status
                            // show nothing.
                            if (er != null && er instanceof NWServiceStatusError) {
                                TStatus tstatus = ((NWServiceStatusError) er).getTstatus();
                                if (tstatus != null &&
                                    !"not_loggedin".equalsIgnoreCase(tstatus.getCode()))
                                {
                                    AppUtil.showSimpleErrorDialog(getLifecycleActivity(), er);
                                }
                            }
                        }
                    }
                });
            }
        } else
        {
            TUtil.log(TAG, "updateContentViews(): display unlogin");
            setUnLoginView(true);
            setUnSelectView(false);
            clearThreadData();
        }
    }

    /**
     * Shows the empty-state star image when visible and recycles the image when hidden, so hidden
     * empty layouts keep no bitmap.
     */
    public final void setEmptyImage(@NonNull ImageView iv, boolean show) {
        if (iv.getContext() != null) {
            if (show) {
                iv.setImageBitmap(ImageUtil.getBitmapFromResources(iv.getContext(), R.drawable.empty_screen_empty_star, false));
            } else {
                ImageUtil.recycleImageView(iv, false);
            }
        }
    }

    public void setUnLoginView(boolean setVisible)
    {
        if (mUnloginLayout != null)
        {
            mUnloginLayout.setVisibility(setVisible ? View.VISIBLE : View.GONE);

            ImageView ivUnlogin = (ImageView)mUnloginLayout.findViewById(R.id.ivUnlogin);
            if (ivUnlogin != null) {
                setEmptyImage(ivUnlogin, setVisible);
            }

        }
    }

    public void setUnSelectView(boolean setVisible)
    {
        if (mUnselectLayout != null)
        {
            mUnselectLayout.setVisibility(setVisible ? View.VISIBLE : View.GONE);

            ImageView ivUnselect = (ImageView)mUnselectLayout.findViewById(R.id.ivUnselect);
            if (ivUnselect != null) {
                setEmptyImage(ivUnselect, setVisible);
            }
        }
    }

    /**
     * Every fetch gets a new A/B session code, which ThreadAdapter instances built afterwards
     * receive through getABTestSessionCode.
     */
    public final void loadNextPage()
    {
        if (getLifecycleActivity() == null) {
            return;
        }

        String genSessionCode = ABTestManager.genSessionCode(getLifecycleActivity());
        setABTestSessionCode(genSessionCode);

        if (getLifecycleActivity() != null)
        {
            TPhoneService.newInstance(this).getPersonalizedThreadsList(
                new Response.Listener<THomePersonalizedWrapper>()
                {
                    @Override
                    public void onResponse(THomePersonalizedWrapper response)
                    {
                        if (getLifecycleActivity() != null && response != null)
                        {
                            // Replaces the thread list with a new one and drops both adapters, so
                            // updateContentViews builds a new adapter chain on the fresh data
                            // instead of reusing the old ones.
                            mThreads = new ArrayList<>();
                            mThreadAdapter = null;
                            mHeaderViewAdpater = null;
                            mThreads.addAll(response.getThreads());

                            // Suggested forums replace any cached hot forums; an empty or missing
                            // suggestion list leaves mHotForums empty but non-null.
                            mHotForums = new ArrayList<>();
                            if (AppUtil.isValidList(response.getSuggestForums())) {
                                mHotForums.addAll(response.getSuggestForums());
                            }

                            updateContentViews();
                            mRefreshLayout.setRefreshing(false);
                            mProgressView.setVisibility(View.GONE);

                            GAHelper.log_Home_Tab_Screen_View(getLifecycleActivity(), "custom",
                                HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("custom"));

                            setupFBLike();
                        }
                    }
                },
                new ToastErrorSwipeRefreshListener(getLifecycleActivity(), mRefreshLayout));
        }
    }

    /**
     * Wraps the header adapter in a fade-in adapter whose starting alpha is 0.3.
     */
    public final RecyclerView.Adapter getDecoratedAdapter()
    {
        return new AlphaInAnimationAdapter(mHeaderViewAdpater, 0.3f);
    }

    //!End PersonalizedFragment stuff

    public final int getViewModeFromPref(int defaultMode)
    {
        if (getLifecycleActivity() == null) {
            return defaultMode;
        }

        return PrefUtil.getInt(getLifecycleActivity(), "PREF_THREAD_LIST_VIEW_MODE", "HomePersonalize", defaultMode);
    }

    /**
     * Handles the header's mode checkboxes. Tapping the mode already selected does nothing;
     * otherwise the mode is saved, dividers refreshed and the adapter reattached at the same first
     * visible row. These checkboxes exist only in the header, which is built with mThreadAdapter.
     */
    public View.OnClickListener mViewModeOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.cbGalleryMode:
                    if (mCbGallery.isSelected() && mViewMode ==  1) {
                        return;
                    }

                    mCbGallery.setSelected(true);
                    mCbText.setSelected(false);
                    mViewMode = 1;
                    break;

                case R.id.cbTextMode:
                    if (mCbText.isSelected() && mViewMode ==  0) {
                        return;
                    }

                    mCbGallery.setSelected(false);
                    mCbText.setSelected(true);
                    mViewMode = 0;
                    break;
            }

            if (getLifecycleActivity() != null)
            {
                PrefUtil.setInt(getLifecycleActivity(), "PREF_THREAD_LIST_VIEW_MODE", "HomePersonalize", mViewMode);
            }

            if (mThreads != null && mThreads.size() > 0)
            {
                setDividerByViewMode();
            }
            else if (mDivider != null)
            {
                // With no threads the divider is only removed, not replaced.
                mRvThread.removeItemDecoration(mDivider);
            }

            // Setting a new adapter resets scrolling, so the first visible position is captured
            // first and restored after.
            int scrollPos = 0;
            if (mLayoutManager instanceof LinearLayoutManager) {
                scrollPos = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
            } else if (mLayoutManager instanceof GridLayoutManager) {
                scrollPos = ((GridLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
            }

            mThreadAdapter.setViewMode(mViewMode);
            mAdapter = getDecoratedAdapter();
            mRvThread.setAdapter(mAdapter);
            mLayoutManager.scrollToPosition(scrollPos);
        }
    };


    public RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            // Movements of less than 5 pixels either way are ignored, so setupFBLike runs only on
            // real scrolls.
            if (dy > -5 && dy < 5) return;

            if (shouldSetupFbBtn) {
                setupFBLike();
            }
        }
    };

    //! Start Facebook stuff

    public final void setupFBLike()
    {
        if (getLifecycleActivity() == null) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the shared callback manager before this fragment reads it; -1
        // is Activity.RESULT_OK.
        FacebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        getLifecycleActivity();

        if (resultCode == -1) {

            TUtil.log(TAG, "onActivityResult RESULT_OK ");

            if (data != null && data.getExtras() != null)
            {

                TUtil.log(TAG, "onActivityResult data != null ");

                TUtil.log(TAG, "onActivityResult facebook action ");
                // The platform's result arguments, when present, trigger setupFBLike and their
                // like fields are logged.
                Bundle bl = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                if (bl != null) {

                    TUtil.log(TAG, "onActivityResult setupFBLike");
                    setupFBLike();


                    TUtil.log(TAG, "onActivityResult bundle != null ");

                    boolean isLiked = bl.getBoolean("object_is_liked");
                    int didComplete = bl.getInt("didComplete");
                    int likeCount = bl.getInt("like_count");
                    String likeCountStr = bl.getString("like_count_string");
                    String socialSentance = bl.getString("social_sentence");
                    String completionGesture = bl.getString("completionGesture");

                    TUtil.log(TAG, "onActivityResult isliked " + isLiked);
                    TUtil.log(TAG, "onActivityResult didComplete " + didComplete);
                    TUtil.log(TAG, "onActivityResult likecount " + likeCount);
                    TUtil.log(TAG, "onActivityResult likeCountStr " + likeCountStr);
                    TUtil.log(TAG, "onActivityResult socialSentance " + socialSentance);
                    TUtil.log(TAG, "onActivityResult completionGesture " + completionGesture);
                }
            }
        }
    }

    //! End Facebook Stuff

    public class HotForumsListAdapter extends RecyclerView.Adapter
    {
        public ArrayList<TForum> mForums;

        public HotForumsListAdapter(ArrayList<TForum> forums)
        {
            this.mForums = forums;
        }

        @Override
        public int getItemCount() {
            return mForums.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ItemViewHolder vh = (ItemViewHolder)holder;
            TForum forum = mForums.get(position);
            // The group id comes from the forum tree by fid and picks both the icon URL and the
            // fallback icon.
            String gid = ForumTreeManager.getGidByFid(getContext(), forum.getFid());
            String fname = forum.getFname();

            // Name fallback order: the forum's own name, then the forum tree's name, then "FID-"
            // plus the id. Example: fid "7" with no name anywhere shows "FID-7".
            if (!AppUtil.isValidStr(fname)) {
                fname = ForumTreeManager.getForumNameByFid(getContext(), forum.getFid());
            }

            if (!AppUtil.isValidStr(fname)) {
                fname = String.format("FID-%s", forum.getFid());
            }

            vh.tvName.setText(fname);

            TForumGroup forumGroup = ForumTreeManager.getGroupByGidOrFid(getContext(), gid);
            String iconUrl = null;
            if (forumGroup != null) {
                iconUrl = forumGroup.getIcon();
            }
            AppUtil.getIconByGidWithUrl(vh.imgIcon, iconUrl, gid);

            // The toggle's selected state mirrors pending membership, and each tap flips both the
            // button and the pending list, then refreshes the update button.
            boolean isAdded = PersonalizeManager.getInstance(getContext()).isFidPendingSubscribed(forum.getFid());
            vh.btnAdd.setSelected(isAdded);
            vh.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (((ItemViewHolder)holder).btnAdd.isSelected())
                    {
                        ((ItemViewHolder)holder).btnAdd.setSelected(false);
                        PersonalizeManager.getInstance(getContext()).removePendingSubscription(forum);
                    }
                    else
                    {
                        ((ItemViewHolder)holder).btnAdd.setSelected(true);
                        PersonalizeManager.getInstance(getContext()).addPendingSubscription(forum);
                    }
                    updateButtonUpdateView();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View rootView = ForumHelper.inflateView(parent, R.layout.cell_personalize_hot_forum_list_item, parent, false);
            ItemViewHolder vh = new ItemViewHolder(rootView, mOnHotForumsItemClickListener);
            return vh;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            public final OnHotForumsItemClickListener listener;
            public final ViewGroup rootCell;
            public final ImageView btnAdd;
            public final ImageView imgIcon;
            public final TextView tvName;

            public ItemViewHolder(View v, OnHotForumsItemClickListener listener)
            {
                super(v);
                rootCell = (ViewGroup)v.findViewById(R.id.rootCell);
                btnAdd = (ImageView) v.findViewById(R.id.btnAdd);
                imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
                tvName = (TextView) v.findViewById(R.id.tvName);

                this.listener = listener;
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View view)
            {

            }

            @Override
            public boolean onLongClick(View view)
            {
                return false;
            }
        }

        public OnHotForumsItemClickListener mOnHotForumsItemClickListener = new OnHotForumsItemClickListener()
        {

        };
    }

    /**
     * Listener type passed to each hot-forum row holder.
     */
    public interface OnHotForumsItemClickListener {}

    /**
     * Builds the forum picker: recently visited forums first, then suggested forums whose fid is
     * not among the visited ones. Example: visited fids 3 and 5 with suggestions 5 and 8 give rows
     * 3, 5, 8, and fid 5 is logged as already added.
     */
    private void updateUnSelectHotForumsViewsB()
    {
        if (getContext() == null || rvForums==null || wrapperHotForums==null || btnUpdate==null) {
            return;
        }

        // Pending list is initialized before rows read isFidPendingSubscribed and before
        // updateButtonUpdateView reads the list.
        PersonalizeManager.getInstance(getContext()).initPendingSubscriptionList();

        // Both are hidden first and shown again only if rows exist and forums are pending.
        btnUpdate.setVisibility(View.GONE);
        rvForums.setVisibility(View.GONE);

        ArrayList<TForum> visitedForums = new ArrayList<>(0);
        ArrayList<String> addedVisitedFids = new ArrayList<>(0);

        ArrayList<TVisitedForum> vForums = VisitedFidsHistoryManager.getInstance(getContext()).getItems();

        if (AppUtil.isValidList(vForums))
        {
            for (int i=0; i<vForums.size(); i++)
            {
                String vFid = vForums.get(i).getFid();
                String vFname = vForums.get(i).getName();

                TForum tf = new TForum();
                tf.setFid(vFid);
                tf.setFname(vFname);

                visitedForums.add(tf);
                addedVisitedFids.add(vFid);
            }
        }

        if (mHotForums != null && mHotForums.size() > 0) {
            for (int j=0; j<mHotForums.size(); j++)
            {
                String fid = mHotForums.get(j).getFid();
                if (!addedVisitedFids.contains(fid)) {
                    visitedForums.add(mHotForums.get(j));
                } else {
                    TUtil.logError(TAG, String.format("updateUnSelectHotForumsViewsB() fid already added, fid:[%s-%s]", fid, mHotForums.get(j).getFname()));
                }
            }
        }

        if (visitedForums.size() > 0) {
            rvForums.setVisibility(View.VISIBLE);
            rvForums.setLayoutManager(new LinearLayoutManager(getContext()));
            rvForums.setAdapter(new HotForumsListAdapter(visitedForums));
        }

        updateButtonUpdateView();
        wrapperHotForums.setVisibility(View.VISIBLE);

        if (vForums!=null) vForums.clear();
        if (addedVisitedFids!=null) addedVisitedFids.clear();
    }

    /**
     * Shows the update button only while at least one forum is pending; it then gets a click
     * handler and a shake animation, and is hidden with its listener cleared when the list is
     * empty.
     */
    public final void updateButtonUpdateView()
    {
        if (getContext() == null || btnUpdate==null) {
            return;
        }

        ArrayList<String> pddingFids = PersonalizeManager.getInstance(getContext()).getPendingSubscriptionList();
        boolean bShow = AppUtil.isValidList(pddingFids);
        if (bShow)
        {
            btnUpdate.setVisibility(View.VISIBLE);
            btnUpdate.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mProgressView.setVisibility(View.VISIBLE);

                    // Pushes pending subscriptions to the server. Success repeats the
                    // swipe-refresh steps to fetch the new list; failure hides progress and toasts
                    // the returned status.
                    PersonalizeManager.getInstance(getContext()).updateRemoteSubscription(new PersonalizeManager.Callbacks()
                    {
                        @Override
                        public void onSyncDone(PersonalizeManager.SyncAction action, boolean isSuccess, TStatusWrapper status, VolleyError er)
                        {
                            if (getContext() == null) return;

                            if (isSuccess)
                            {
                                if (mRefreshLayout.isRefreshing() == false) {
                                    mProgressView.setVisibility(View.VISIBLE);
                                }

                                mDataReloadRetryCount = 0;
                                clearThreadData();

                                if (mHotForums != null) {
                                    mHotForums.clear();
                                }

                                loadNextPage();
                            } else
                            {
                                mProgressView.setVisibility(View.GONE);
                                AppUtil.toastStatusMsg(getContext(), status);
                            }
                        }
                    });
                }
            });
            if (getLifecycleActivity() != null) {
                Animation animShake = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.shake);
                // Starts the shake 100 ms after the call.
                animShake.setStartOffset(100);
                btnUpdate.startAnimation(animShake);
            }
        } else
        {
            btnUpdate.setVisibility(View.GONE);
            btnUpdate.setOnClickListener(null);
        }
    }
}
