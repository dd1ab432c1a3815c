/*
 * Shows one forum's threads as a paged, pull-to-refresh list on a home-screen tab, with a row type
 * tag and an optional ad slot on each row. Views are bound once in updateFragmentView, which
 * either rebuilds the adapters from a restored thread list or calls reload to fetch page 1.
 * loadNextPage sends a request through TPhoneService. mResponseListener appends each page to
 * mThreads and either builds ThreadAdapter wrapped in a HeaderViewAdpater or notifies the inserted
 * range; mErrorListener only stops the loading indicators. State is written to a view-model bundle
 * in onSaveInstanceState and read back in onViewCreated. Item clicks post a ThreadSelection on the
 * EventBus.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadList;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.dto.TTypes;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.ItemClickSupport;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class HomeThreadFragment extends HomeListBaseFragment {

    /**
     * Used as the tag in updateFragmentView's log line and as the sender of
     * HomepageTabsLinkClickedActionMsg.
     */
    public final String TAG = HomeThreadFragment.class.getSimpleName();

    public static final int ZERO = 0;
    /**
     * mThreadAdapter binds rows, mHeaderViewAdpater wraps it to add the loading footer, and
     * mAdapter is what is set on the RecyclerView; reload and onDestroyView null all three
     * together, and the listeners test them to decide whether to build or to notify.
     */
    public ThreadAdapter mThreadAdapter;
    public RecyclerView.Adapter<RecyclerView.ViewHolder>  mAdapter;
    public HeaderViewAdpater mHeaderViewAdpater;
    public LinearLayoutManager mLayoutManager;
    public View mEmptyView, mProgressView;
    public SwipeRefreshLayout mRefreshLayout;
    public ThreadFragment.DividerItemDecoration mDivider;
    public PagingRecyclerView mRvThread;
    /**
     * mListThread and mNavigation hold the most recent page response; mNavigation supplies the
     * gid, fid and fup used by clicks and ads.
     */
    public TThreadList mListThread;
    public TNavigation mNavigation;
    /**
     * Thread list handed to ThreadAdapter; pages are appended to it in onResponse and it is
     * cleared in place by reload.
     */
    public ArrayList<soldelia.forum.dto.TThread> mThreads;
    public View mLoadingFooterView;

    /**
     * mPageNum is the next page to request. It starts at 1, is reset to 1 by reload and grows by
     * one on every successful response, including an empty one.
     */
    public int mPageNum = 1, mPageSize = ConfigSettingManager.THREADS_PERPAGE;
    /**
     * mSavedPos is the first visible position recorded in onPause (-1 when none). mViewMode 0
     * selects the plain divider, any other value the gallery divider. mListSelection is the last
     * clicked thread index (-1 when none).
     */
    public int mSavedPos = -1, mViewMode = 1, mListSelection = -1;
    public String mFid;
    public ContentActivity.ForumSelection mForumSelection;
    /**
     * Set when an empty page arrives; when a list is restored with this set, updateFragmentView
     * turns paging off and hides the footer.
     */
    public boolean mIsEndOfList = false;
    /**
     * True from onCreateView until the first onStop, so onResume rebinds the adapters only on
     * later resumes.
     */
    public boolean isFragFirstCreated = false;

    public Response.Listener<TThreadWrapper> mResponseListener = new Response.Listener<TThreadWrapper>(){

        @Override
        public void onResponse(TThreadWrapper response) {
            // A response can arrive after onDestroyView has nulled mRvThread or after the fragment
            // has been detached, and it is dropped in that case.
            if (getLifecycleActivity() == null || getView() == null || mRvThread == null){
                return;
            }

            // Page 1 turns paging back on, since an earlier end-of-list or a restore without a
            // forum id may have switched it off.
            if (mPageNum == 1){
                mRvThread.enablePaging(true);
            }

            // Incremented before the emptiness check, so an empty page also advances the counter.
            mPageNum++;

            // A missing or empty page counts as the end of the list: it shows a snackbar, stops
            // every indicator and disables paging so no further requests are made.
            if (response == null || response.getThreadList() == null || response.getThreadList().getThreads() == null
                || response.getThreadList().getThreads().size() == 0){
                Snackbar.make(mRvThread, getString(R.string.xd_threadList_theEnd), Snackbar.LENGTH_SHORT).show();
                mRefreshLayout.setRefreshing(false);
                mRvThread.completeLoadingPage();
                mRvThread.enablePaging(false);
                setLoadingFooterView(false);
                setProgressView(false);
                mIsEndOfList = true;

                updateViewVisibility();
                return;
            }

            mListThread = response.getThreadList();
            mNavigation = response.getThreadList().getNavigation();
            // startPos is taken before addAll. Example: with 20 threads already loaded and 20 new
            // ones, startPos is 20 and itemCount is 20.
            int startPos = mThreads.size();
            int itemCount = response.getThreadList().getThreads().size();
            mThreads.addAll(response.getThreadList().getThreads());

            // Adapters are null after reload, so the first page builds them, attaches the footer
            // and scrolls to the top. Later pages only notify.
            if (mThreadAdapter == null || mHeaderViewAdpater == null){
                mThreadAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
                mHeaderViewAdpater = new HeaderViewAdpater(mThreadAdapter);
                mHeaderViewAdpater.addFooterView(getLoadingFooterView());
                mAdapter = mHeaderViewAdpater;
                mRvThread.setAdapter(mAdapter);
                scrollToPosition(0, 0);

                // In a two-panel layout the first thread is selected automatically. mThreads has
                // at least one entry here because the empty case has already returned.
                if (getLifecycleActivity() instanceof ContentActivity){
                    if (((ContentActivity)getLifecycleActivity()).isTwoPanel()){
                        ContentActivity.ThreadSelection event = new ContentActivity.ThreadSelection(0, mThreads.get(0));
                        EventBus.getDefault().post(event);
                    }
                }
            } else {

                // Insert positions are shifted by the header count. Example: with 1 header and
                // startPos 20, the 20 new rows are reported from adapter position 21.
                int offsetStartPos = startPos + mHeaderViewAdpater.getHeaderViewCount();
                mAdapter.notifyItemRangeInserted(offsetStartPos, itemCount);
            }

            mRefreshLayout.setRefreshing(false);
            mRvThread.completeLoadingPage();
            setProgressView(false);
            updateViewVisibility();

            // The screen-view event is logged only when a forum id is known. The content id is
            // built from the "fid" label and mFid, and the tab index is looked up with the same
            // pair.
            if (mFid != null){
                String contentId = ForumHelper.newBuilderFromString("fid")
                        .append(mFid)
                        .toString();
                GAHelper.log_Home_Tab_Screen_View(getLifecycleActivity(),
                        contentId,
                        HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("fid", mFid));
            }
        }};

    public Response.ErrorListener mErrorListener = new Response.ErrorListener(){

        @Override
        public void onErrorResponse(VolleyError e) {
            if (getLifecycleActivity() == null || getView() == null){
                return;
            }

            // mPageNum is left unchanged, so the next loadNextPage requests the same page again.
            mRefreshLayout.setRefreshing(false);
            mRvThread.completeLoadingPage();
            setLoadingFooterView(false);
            setProgressView(false);

            updateViewVisibility();

            // Falls back to the generic no-data string when no message can be derived from the
            // error.
            String errMsg = VolleyErrorHelper.getMessage(e,  mRvThread.getContext());
            if (errMsg == null){
                errMsg = getString(R.string.xd_general_noData);
            }
            Snackbar.make(mRvThread, errMsg, Snackbar.LENGTH_SHORT).show();
        }};

    // Shows the empty view when there is no thread, and makes sure an adapter is attached
    private void updateViewVisibility(){
        // Runs from both listeners, which can fire after the view is gone.
        if (getLifecycleActivity() == null || getView() == null){
            return;
        }

        // With no rows the empty view is shown and the divider decoration is taken off; reload
        // adds it back through setDividerByViewMode.
        if (mEmptyView != null){
            if (mThreadAdapter != null && mThreadAdapter.getItemCount() >= 1){
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                if (mDivider != null){
                    mRvThread.removeItemDecoration(mDivider);
                }
            }
        }

        // After a failed first page the adapters are still null, so an empty adapter without a
        // footer is attached. This replaces mThreads with a new list.
        if (mThreadAdapter == null || mHeaderViewAdpater == null){
            mThreads = new ArrayList<>();
            mThreadAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
            mHeaderViewAdpater = new HeaderViewAdpater(mThreadAdapter);
            mAdapter = mHeaderViewAdpater;
            mRvThread.setAdapter(mHeaderViewAdpater);
            scrollToPosition(0, 0);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HomeThreadFragment.
     */
    public static HomeThreadFragment newInstance(ContentActivity.ForumSelection selection, int currentPageIdx) {
        // With a null selection no arguments are set, so mFid stays null unless a saved selection
        // is restored. A restored list without a forum id then has paging and refresh switched
        // off.
        HomeThreadFragment fragment = new HomeThreadFragment();
        if (selection == null){
            return fragment;
        }

        Bundle args = new Bundle();
        // Read back in onViewCreated under the same key.
        args.putSerializable("ARGS_EXTRA_FORUM_SELECTION", selection);
        args.putInt("BUNDLE_KEY_CURRENT_PAGE_INDEX", currentPageIdx);
        fragment.setArguments(args);
        return fragment;
    }

    public ContentActivity.ForumSelection getCurrentForumSelection(){
        return mForumSelection;
    }

    @Override
    public int getLastVisibleListContentPos() {
        return AppUtil.getActualContentPosForThreadList(mRvThread);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_threadList);
    }

    @Override
    public String getTabType() {
        return ForumHelper.newBuilderFromString("fid")
                .append(mFid)
                .toString();
    }

    @Override
    public int getViewMode(){
        return mViewMode;
    }

    @Override
    public List<? extends TThread> getListDataSet() {
        // Null until an adapter exists.
        return (mThreadAdapter != null) ? mThreadAdapter.getItems() : null;
    }

    /**
     * While the view exists, each call inflates a new footer and replaces mLoadingFooterView, so
     * setLoadingFooterView acts on the most recently inflated one. Without a view, the previous
     * footer (possibly null) is returned.
     */
    public final View getLoadingFooterView() {
        if (getLifecycleActivity() == null || getView() == null){
            return mLoadingFooterView;
        }

        // Inflated against mRvThread only for layout params and not attached;
        // HeaderViewAdpater.addFooterView places it.
        mLoadingFooterView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_loading_footer, mRvThread, false);
        return mLoadingFooterView;
    }


    /**
     * Shows the footer and requests page mPageNum of mFid with mPageSize threads, both passed as
     * strings. The reply goes to mResponseListener or mErrorListener, and those are what advance
     * or keep the page counter.
     */
    public final void loadNextPage(){
        setLoadingFooterView(true);
        TPhoneService.newInstance(this).getThreadList(mResponseListener, mErrorListener,
                mFid, ForumHelper.appendIntString(new StringBuilder(), mPageNum, ""),
                "", ForumHelper.appendIntString(new StringBuilder(), mPageSize, ""),
                "", "", "", "", null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset Fragment UI state
        setIsContentViewInitialized(false);
        // Lets onResume skip rebinding until the fragment has stopped once.
        isFragFirstCreated = true;

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_thread, container, false);
    }

    @Override
    public void onDestroy() {
        // Unregister BUS
        SettingManager.getTextSizeEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clean Adapter references
        if (mThreadAdapter != null){
            mThreadAdapter.adViewCache.evictAll();
        }

        mThreadAdapter = null;
        mHeaderViewAdpater = null;
        mAdapter = null;

        // Clean RecyclerView references
        if (mRvThread != null){
            // mRvThread is nulled after its listeners and adapter are detached; mResponseListener,
            // scrollToTop and its delayed runnable check for null to ignore late callbacks.
            ItemClickSupport.removeFrom(mRvThread);
            mRvThread.clearOnScrollListeners();
            mRvThread.setAdapter(null);
            mRvThread = null;
        }

        super.onDestroyView();
    }

    /**
     * Runs on the main thread. A change to the list subject size rebinds every row through the
     * outer adapter so the new size is applied; other text-size types are ignored.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg event){
        if (event.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT){
            if (mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRvThread != null && mRvThread.getLayoutManager() != null){
            // This is an adapter position, header included. updateFragmentView passes it back to
            // scrollToPosition when it restores a list.
            mSavedPos = RecyclerViewPositionHelper.createHelper(mRvThread).findFirstVisibleItemPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first creation the adapters were just bound, so they are only rebound on later
        // resumes.
        if (!isFragFirstCreated) {
            if (mThreadAdapter != null) {
                mThreadAdapter.notifyDataSetChanged();
            }

            if (mHeaderViewAdpater != null) {
                mHeaderViewAdpater.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // State goes into the view-model bundle through saveBundleViewModel, and onViewCreated
        // reads it back with the same keys.
        Bundle bundleViewState = new Bundle();
        bundleViewState.putSerializable("SAVED_THREAD_LIST", mThreads);
        bundleViewState.putInt("SAVED_THREAD_LIST_POS", mSavedPos);
        bundleViewState.putSerializable("SAVED_FORUM_SELECTION", mForumSelection);
        bundleViewState.putSerializable("SAVED_FORUM_NAVIGATION", mNavigation);
        bundleViewState.putInt("SAVED_LIST_SELECTION", mListSelection);
        bundleViewState.putSerializable("SAVED_LIST_THREAD", mListThread);
        bundleViewState.putInt("SAVED_PAGE_NUM", mPageNum);
        saveBundleViewModel(bundleViewState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky registration immediately delivers the latest sticky event of each subscribed
        // type; it is undone in onStop.
        EventBus.getDefault().registerSticky(this);

        // Checked because this registration is removed only in onDestroy while onStart runs on
        // every restart, and registering twice is avoided.
        if(!SettingManager.getTextSizeEventBus().isRegistered(this)){
            SettingManager.getTextSizeEventBus().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

        // From now on onResume rebinds the adapters.
        isFragFirstCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments come from newInstance; values from the saved bundle below take precedence over
        // them.
        if (getArguments() != null){
            mForumSelection = (ContentActivity.ForumSelection) getArguments().getSerializable("ARGS_EXTRA_FORUM_SELECTION");
            if (mForumSelection != null){
                mFid = mForumSelection.forum.getFid();
            }
        }

        // Load saved bundleViewModel into savedInstanceState
        initBundleViewModel(this);
        // Null when nothing has been saved yet, in which case the defaults and arguments stand.
        Bundle savedInstanceState1 = getSavedBundleFromViewModel();

        if(savedInstanceState1 != null){
            if(savedInstanceState1.containsKey("SAVED_THREAD_LIST")){
                mThreads = (ArrayList<TThread>) savedInstanceState1.getSerializable("SAVED_THREAD_LIST");
            }

            if(savedInstanceState1.containsKey("SAVED_THREAD_LIST_POS")){
                mSavedPos = savedInstanceState1.getInt("SAVED_THREAD_LIST_POS", 0);
            }

            if (savedInstanceState1.containsKey("SAVED_FORUM_SELECTION")){
                // A non-null saved selection replaces the argument one, and mFid follows it.
                ContentActivity.ForumSelection savedSelection = (ContentActivity.ForumSelection)savedInstanceState1.getSerializable("SAVED_FORUM_SELECTION");
                if (savedSelection != null){
                    mForumSelection = savedSelection;
                    mFid = mForumSelection.forum.getFid();
                }
            }

            if (savedInstanceState1.containsKey("SAVED_FORUM_NAVIGATION")){
                TNavigation savedNavi = (TNavigation)savedInstanceState1.getSerializable("SAVED_FORUM_NAVIGATION");
                if (savedNavi != null){
                    mNavigation = savedNavi;
                }
            }

            if (savedInstanceState1.containsKey("SAVED_LIST_SELECTION")){
                mListSelection = savedInstanceState1.getInt("SAVED_LIST_SELECTION");
            }

            // Restores the end-of-list flag when the bundle holds it; otherwise mIsEndOfList keeps
            // its current value.
            if(savedInstanceState1.containsKey("SAVED_ISEND")){
                mIsEndOfList = savedInstanceState1.getBoolean("SAVED_ISEND");
            }

            if(savedInstanceState1.containsKey("SAVED_LIST_THREAD")){
                mListThread = (TThreadList) savedInstanceState1.getSerializable("SAVED_LIST_THREAD");
            }

            // Restoring the page number lets paging resume after the restored pages rather than
            // from page 1.
            if (savedInstanceState1.containsKey("SAVED_PAGE_NUM")){
                mPageNum = savedInstanceState1.getInt("SAVED_PAGE_NUM");
            }
        }

        int tSize = 0;
        if (mThreads != null){
            tSize = mThreads.size();
        }
        String.format("onViewCreated savedInstanceState, mThreads size: %s, mSavedPos: %s, mPageNum: %s", tSize, mSavedPos, mPageNum);
    }

    /**
     * Requires updateFragmentView to have bound mRefreshLayout and mRvThread, because both are
     * dereferenced below without a check.
     */
    public final void reload(){
        if (getLifecycleActivity() == null){
            return;
        }

        // During a swipe refresh the layout's own spinner is showing, so the progress view is used
        // only for other reloads.
        if (!mRefreshLayout.isRefreshing()){
            setProgressView(true);
        }

        // The list is emptied in place and both adapters are told before they are dropped, so the
        // old rows disappear at once. The null adapters make the next response build fresh ones
        // for page 1.
        if (mThreads == null){
            mThreads = new ArrayList<>();
        } else {
            mThreads.clear();
        }

        mPageNum = 1;

        if (mThreadAdapter != null){
            mThreadAdapter.notifyDataSetChanged();
        }
        if (mHeaderViewAdpater != null){
            mHeaderViewAdpater.notifyDataSetChanged();
        }

        mThreadAdapter = null;
        mHeaderViewAdpater = null;

        // Re-adds the divider, which updateViewVisibility may have removed while the list was
        // empty.
        setDividerByViewMode();
        mRvThread.removeAllViews();

        // Update Session ID
        String sessionID = ABTestManager.genSessionCode(getLifecycleActivity());
        setABTestSessionCode(sessionID);

        // Load next page
        loadNextPage();
    }

    /**
     * Nothing happens while mLayoutManager is null, for example before updateFragmentView.
     */
    public final void scrollToPosition(int pos, int offset){
        if (mLayoutManager instanceof LinearLayoutManager){
            mLayoutManager.scrollToPositionWithOffset(pos, offset);
        } else if (mLayoutManager instanceof GridLayoutManager){
            ((GridLayoutManager)mLayoutManager).scrollToPositionWithOffset(pos, offset);
        }
    }

    @Override
    public void scrollToTop() {
        // Needs both the list and the outer adapter; before the first response or after
        // onDestroyView this does nothing.
        if (mRvThread == null || mHeaderViewAdpater == null){
            return;
        }

        if (mLayoutManager != null){
            mLayoutManager.scrollToPositionWithOffset(1, 0);
            // After 100 ms adapter position 0 is rebound. The null checks are repeated because the
            // view may be destroyed during the delay.
            mRvThread.postDelayed(new Runnable(){
                @Override
                public void run() {
                    if (mRvThread != null && mHeaderViewAdpater != null){
                        mHeaderViewAdpater.notifyItemChanged(0);
                    }
                }
            }, 100L);

            if (getLifecycleActivity() != null){
                // The go-to-top event uses the same "fid"-based content id and tab index as the
                // screen-view event.
                String contentId = ForumHelper.newBuilderFromString("fid")
                                            .append(mFid)
                                            .toString();
                GAHelper.log_click_on_home_tab_go_to_top(getLifecycleActivity(),
                                                   contentId,
                                                   HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("fid", mFid));
            }
        }
    }

    public final void setDividerByViewMode(){
        if (getLifecycleActivity() == null || getView() == null || mRvThread == null){
            return;
        }

        // setup threadlist divider
        if(mDivider != null) {
            mRvThread.removeItemDecoration(mDivider);
        }

        if (mViewMode == 0){
            mDivider = new ThreadFragment.DividerItemDecoration(getLifecycleActivity(), 1, getResources().getDrawable(R.drawable.divider_thread_list));
        } else {
            mDivider = new ThreadFragment.DividerItemDecoration(getLifecycleActivity(), 1, getResources().getDrawable(R.drawable.divider_thread_list_gallery));
        }
        mRvThread.addItemDecoration(mDivider);
    }

    public void setLoadingFooterView(boolean isVisiable){
        // Both toggles do nothing before their views are found; false hides with GONE so no space
        // is kept.
        if (mLoadingFooterView != null){
            mLoadingFooterView.setVisibility((isVisiable) ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressView(boolean isVisiable){
        if (mProgressView != null){
            mProgressView.setVisibility((isVisiable) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateFragmentView(){
        TUtil.log(TAG, String.format("%s::updateFragmentView(%s): isContentViewInitialized: %s", TAG, getCurrentViewPagerPage(), isContentViewInitialized()));

        // Runs once per created view. The flag is set before the activity and view checks, so a
        // call that finds no view will not retry until onCreateView resets it.
        if (isContentViewInitialized()){
            return;
        }

        String.format("%s::updateFragmentView(%s) start loading views...", TAG, getCurrentViewPagerPage());
        setIsContentViewInitialized(true);
        if (getLifecycleActivity() == null ||  getView() == null){
            return;
        }
        mEmptyView = getView().findViewById(R.id.empty_view);
        mProgressView = getView().findViewById(R.id.progressView);
        mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        mRvThread = (PagingRecyclerView) getView().findViewById(R.id.rvHomeThread);
        // scrollToPosition and scrollToTop both go through this manager.
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        mRvThread.setLayoutManager(mLayoutManager);

        // [GO_TO_TOP]
        if (Feature.ENABLE_LOG_HOME_GO_TO_TOP && getView() != null && mRvThread != null){
            mRvThread.addOnScrollListener(createOverlayBubbleOnScrollListener());
        }

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                reload();
            }});

        // PagingRecyclerView calls onLoadNextPage when it wants more rows; mResponseListener turns
        // paging off once an empty page arrives.
        mRvThread.enablePaging(true);
        mRvThread.setPagingListener(new PagingListener(){
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }});

        if (getLifecycleActivity() != null && mRvThread != null){
            // The click mode comes from an A/B experiment and is applied to the row click
            // handling.
            int clickMode = ABTest_Discuss.expt11_getClickMode(getLifecycleActivity());

            NWRecyclerClickSupport
                    .addTo(mRvThread)
                    .setClickMode(clickMode)
                    .setOnItemClickListener(mRecyclerItemClickListener);
        }

        RecyclerViewOnFlingHelper.createHelper(mRvThread);
        setDividerByViewMode();

        // A restored list is shown without a network request. The footer is added only when there
        // is a forum id; otherwise paging and pull-to-refresh are switched off, since no page
        // could be requested.
        if (AppUtil.isValidList(mThreads)){
            if (getLifecycleActivity() == null || getView() == null){
                return;
            }

            mThreadAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
            mHeaderViewAdpater = new HeaderViewAdpater(mThreadAdapter);
            if (mFid != null){
                mHeaderViewAdpater.addFooterView(getLoadingFooterView());
            } else {
                mRvThread.enablePaging(false);
                mRefreshLayout.setEnabled(false);
            }

            // End of List - No Loading Footer View
            if (mIsEndOfList){
                mRefreshLayout.setRefreshing(false);
                mRvThread.completeLoadingPage();
                mRvThread.enablePaging(false);
                setLoadingFooterView(false);
                setProgressView(false);
            }

            // Restores the highlighted row, the view mode and the scroll position saved in
            // onPause.
            mThreadAdapter.setSelection(mListSelection);
            mThreadAdapter.setViewMode(mViewMode);
            mAdapter = mHeaderViewAdpater;
            mRvThread.setAdapter(mAdapter);
            scrollToPosition(mSavedPos, 0);
        } else {
            // With no restored threads a full load starts from page 1.
            reload();

            AppUtil.fixNestedScrolling(mRvThread, mRefreshLayout, null);
        }
    }

    private NWRecyclerClickSupport.OnItemClickListener mRecyclerItemClickListener = new NWRecyclerClickSupport.OnItemClickListener() {
        @Override
        public void onLongClick(ViewGroup parent, View view, int position) {

        }

        @Override
        public void onClick(ViewGroup parent, View view, int position) {
            if (getLifecycleActivity() == null || getView() == null){
                return;
            }

            if (mHeaderViewAdpater == null){
                return;
            }

            // position is an adapter position that includes headers. Example: with 1 header, a
            // click at position 3 opens mThreads index 2. Header rows and an empty list are
            // ignored.
            if (mThreads != null && mThreads.size() > 0 && position >= mHeaderViewAdpater.getHeaderViewCount()) {
                int trueOffsetPosition = position - mHeaderViewAdpater.getHeaderViewCount();

                // The last adapter position is the loading footer, so clicks on it are ignored.
                if (position == (mHeaderViewAdpater.getItemCount() - 1)){
                    return;
                }

                soldelia.forum.dto.TThread thread = mThreads.get(trueOffsetPosition);
                if (thread != null) {
                    String gid = "", fid = "";
                    // Ids missing from the thread are filled from the page navigation, or set to
                    // empty strings, before the thread is logged and posted. This changes the
                    // object stored in mThreads.
                    if (mNavigation != null) {
                        if (mNavigation.getGroup() != null) {
                            gid = ForumHelper.groupGidOrEmpty(mNavigation);
                        }

                        if (mNavigation.getForum() != null) {
                            fid = ForumHelper.forumFidOrEmpty(mNavigation);
                        }
                    }

                    // Fill in missing gid, fid if GID/FID is null
                    if (thread.getGid() == null) {
                        thread.setGid(gid);
                    }
                    if (thread.getFid() == null) {
                        thread.setFid(fid);
                    }

                    TUtil.log("general", "mRecyclerItemClickListener :: HomeThreadFragment");
                    // GA Event - Read Stop
                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof ContentActivity && !((ContentActivity)getLifecycleActivity()).isTwoPanel()) {
                        generalLog_ReadStop();
                    }

                    // GA Event - Display Thread List
                    generalLog_DisplayThread(mThreads, mViewMode);

                    // GA Event - View Thread
                    generalLog_ViewThread(getTabType(), thread, trueOffsetPosition);

                    // Save visited thread to ThreadList (Arraylist)
                    updateThreadsBank(mThreads);

                    // Send thread selection event
                    ContentActivity.ThreadSelection event = new ContentActivity.ThreadSelection(trueOffsetPosition, thread);
                    EventBus.getDefault().post(event);

                    // Send "Link Clicked Action" of the homepage tabs
                    String fidLabel =  "fid";
                    String fidVal = (mFid != null) ? mFid: "";
                    // The GA source is the "fid" label followed by the forum id. Example: mFid
                    // "12" gives "fid12"; with no forum id it is just "fid".
                    GAHelper.setGa_from(String.format("%s%s", fidLabel, fidVal));
                    EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG, getCurrentViewPagerPage(), thread));

                    // Kept so the highlight survives a restore: it is saved, then reapplied
                    // through setSelection in updateFragmentView.
                    mListSelection = trueOffsetPosition;
                    mHeaderViewAdpater.setSelection(trueOffsetPosition);
                }
            }
        }
    };

    /**
     * Adds thread type tags and a per-row ad slot on top of the base thread-row binding.
     */
    public class ThreadAdapter extends ThreadListBaseAdapter {
        // LRU Cache for NW Ad views
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10) {
            @Override
            public void entryRemoved(boolean evicted, Integer position, LinearLayout oldValue, LinearLayout newValue) {
                // evicted = automatically removed due to insufficient space
                // Destroyed or recycled (old Ad View)
                if (oldValue != null) {
                    ForumHelper.recycleAdViewAndLogError(oldValue, "Home Thread List Ad LRU entryRemoved #", position, "TAd");
                    oldValue = null;
                }
                super.entryRemoved(evicted, position, oldValue, newValue);
            }
        };

        /**
         * Takes the fragment's current session code and view mode, so setABTestSessionCode must
         * run before the adapter is built.
         */
        public ThreadAdapter(Context context, List<? extends TThread> threads) {
            super(context, threads, ThreadListBaseAdapter.Screen.HOME_PAGE, HomeThreadFragment.this.getABTestSessionCode());
            setViewMode(HomeThreadFragment.this.mViewMode);
        }

        public View createThreadTypeTag(TTypes types){
            // Returns null for a missing or empty type value, and callers add nothing in that
            // case.
            if(getLifecycleActivity() == null || types == null || !AppUtil.isValidStr(types.getValue())){
                return null;
            }

            LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
            // Inflated with no parent, so the tag's root layout attributes are not applied until
            // the caller's addView.
            View convertView = inflater.inflate(R.layout.view_thread_type_tag, null);
            TextView tvTypeTag = (TextView) convertView.findViewById(R.id.tvTag);
            tvTypeTag.setText(TUtil.Null2Str(types.getValue()));

            return convertView;
        }

        @Override
        public void onBindViewHolder(ThreadListBaseAdapter.ThreadViewHolder holder, int position) {
            // The base class binds the row first; the type tag and ad slot are then bound again
            // here.
            super.onBindViewHolder(holder, position);

            // Bind the thread type tags again
            if (Feature.ENABLE_MULTIPLE_THREAD_TYPE && holder.wrapperThreadTypeTag != null){
                // Holders are recycled, so the tag container is cleared and hidden before the tags
                // for this row are added.
                holder.wrapperThreadTypeTag.setVisibility(View.GONE);
                holder.wrapperThreadTypeTag.removeAllViews();
                if (mThreads != null && mThreads.get(position) != null){
                    TThread thread = mThreads.get(position);

                    /** Support Multiple Type in a List */
                    if (thread.getTypes() != null && thread.getTypes().size() > 0){
                        // At most 20 tags are shown. Because i stays below maxCount, which is no
                        // larger than the type count, i % typeOffset equals i. Example: 3 types
                        // show tags 0, 1 and 2; 25 types show the first 20.
                        int typeOffset = thread.getTypes().size(), maxCount = Math.min(typeOffset, 20);
                        for (int i=0; i < maxCount && typeOffset > 0; i++){
                            TTypes type = (TTypes) thread.getTypes().get(i % typeOffset);
                            View typeView = createThreadTypeTag(type);
                            if (typeView != null){
                                holder.wrapperThreadTypeTag.addView(typeView);
                            }
                        }
                        // The container is shown only when at least one tag view was created.
                        if (holder.wrapperThreadTypeTag.getChildCount() > 0){
                            holder.wrapperThreadTypeTag.setVisibility(View.VISIBLE);
                        }
                        /** Default */
                    } else if (thread.getType() != null){
                        View typeView = createThreadTypeTag(thread.getType());
                        if (typeView != null){
                            holder.wrapperThreadTypeTag.addView(typeView);
                            holder.wrapperThreadTypeTag.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                // Single-type mode: a non-empty type value is shown in tvThreadType.
                if (holder.tvThreadType != null){
                    if (mThreads != null && mThreads.get(position) != null && mThreads.get(position).getType() != null && !TextUtils.isEmpty(mThreads.get(position).getType().getValue())){
                        if (holder.threadTypeWrapper != null){
                            holder.threadTypeWrapper.setVisibility(View.VISIBLE);
                        }

                        holder.tvThreadType.setVisibility(View.VISIBLE);
                        holder.tvThreadType.setText(TUtil.Null2Str(mThreads.get(position).getType().getValue()));
                    } else {
                        if (holder.tvThreadType != null){
                            if (holder.threadTypeWrapper != null){
                                // With no type, the wrapper is INVISIBLE so it keeps its space. In
                                // view mode 1 the type text is GONE when the thread has no cover
                                // image and INVISIBLE when it has one; other modes use INVISIBLE.
                                holder.threadTypeWrapper.setVisibility(View.INVISIBLE);
                            }

                            if (HomeThreadFragment.this.mViewMode == 1){
                                if (mThreads != null && mThreads.get(position) != null && !AppUtil.isValidStr(mThreads.get(position).getThumbCoverimage())){
                                    holder.tvThreadType.setVisibility(View.GONE);
                                } else {
                                    holder.tvThreadType.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                holder.tvThreadType.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }

            int pos = position;
            ViewGroup adWrapper = holder.wrapperAdContainer;
            if (getLifecycleActivity() != null && getView() != null) {
                if (adWrapper != null) {
                    // The ad container is cleared and hidden first so a recycled holder never
                    // shows the previous row's ad.
                    adWrapper.removeAllViews();
                    adWrapper.setVisibility(View.GONE);
                }

                TNavigation navigation = HomeThreadFragment.this.mNavigation;
                // Each id defaults to an empty string when the navigation or its part is missing.
                String gid = "", fid = "", fup = "";
                if (navigation != null) {
                    if (navigation.getGroup() != null) {
                        gid = (navigation.getGroup() != null) ? ForumHelper.groupGidOrEmpty(navigation) : "";
                    }
                    if (navigation.getFup() != null) {
                        fup = TUtil.Null2Str((navigation.getFup() != null)? navigation.getFup().getFid(): "");
                    }
                    if (navigation.getForum() != null){
                        fid = (navigation.getForum() != null)? ForumHelper.forumFidOrEmpty(navigation): "";
                    }
                }

                // Init Ads Param
                TAdParam param = new TAdParam();
                param.setAdContainer(adWrapper);
                param.setPageClassName("THREAD_LIST");
                param.setViewMode(HomeThreadFragment.this.mViewMode);
                param.setPosition(pos);
                param.setGid(gid);
                param.setFid(fid);
                param.setFup(fup);
                param.setContentUrl(String.format("https://www.forum.example/forumdisplay.php?fid=%s", fid));

                // Update neighboring content urls for this ad
                boolean isShowAd = NWAdManager.getInstance(getLifecycleActivity()).isShowAdByPosition(param);
                if (isShowAd) {
                    param.setNeighboringContentUrls(NWAdManager.getNeighboringContentUrlsForThreadList(getLifecycleActivity(), mThreads, pos));
                }

                // Show AD
                NWAdManager.getInstance(getLifecycleActivity()).showAd(param, adViewCache);
            }
        }
    }

}
