/*
 * Shows a paginated list of threads for one thematic page, with swipe-to-refresh and paging. The
 * first updateFragmentView after onCreateView builds the RecyclerView. reload then resets paging
 * and calls loadNextPage, which requests page mPageNum of mPageName from TPhoneService. Each reply
 * goes to populateThreadsAfterAPICalled: page 1 replaces mHotTopics and rebuilds the adapters
 * through notifyAdapter and wrapHeaderAdapter, and later pages are appended and only the inserted
 * range is notified. wrapHeaderAdapter wraps ThreadAdapter in a HeaderViewAdpater with a
 * description header, an optional section-title header mirrored by a sticky view, and a loading
 * footer, so list positions are shifted by the header count. The list, page counter and end flag
 * are kept in a view-model bundle across view recreation, and isDataLoading keeps loadNextPage to
 * one request at a time.
 */
package soldelia.forum.app;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TThematicThreadsWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorSwipeRefreshListener;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class HomeThematicThreadsFragment extends HomeListBaseFragment {
    public static final String TAG = HomeThematicThreadsFragment.class.getSimpleName();
    
    /**
     * A reply with fewer entries than this is taken as the last page; for example, 9 threads sets
     * mIsEndOfList and turns paging off.
     */
    public static final int NUM_ENTRIES_PER_PAGE = 15; 
    public static final String BUNDLE_KEY_THEMATIC_NAME = "BUNDLE_KEY_THEMATIC_NAME";

    /**
     * Index into mHotTopics (headers not counted) of the thread last tapped, or -1 for none;
     * wrapHeaderAdapter passes it back to the adapter's setSelection.
     */
    public int mListSelection = -1;
    /**
     * First visible position in the wrapped adapter, recorded in onPause, so headers are counted;
     * reload sets it to -1, and wrapHeaderAdapter scrolls to it only when it is above 0.
     */
    public int mHotTopicsLastPos = -1;
    public int mViewMode = 1;
    /**
     * Set when a request starts and cleared on every reply path; while it is true, loadNextPage
     * returns without sending anything.
     */
    public boolean isDataLoading = false;
    /**
     * Next page to request, starting at 1; it is incremented only at the end of
     * populateThreadsAfterAPICalled, so during that call it still equals the page just fetched.
     */
    public int mPageNum = 1;
    public String mPageName = "";
    public boolean mIsEndOfList = false;

    public ThreadAdapter mLayoutAdapter;
    public AppBarLayout mAppbar;
    public LinearLayoutManager mLayoutManager;
    /**
     * Null means nothing has been loaded yet; updateFragmentView and the network event use this to
     * decide whether to call reload.
     */
    public ArrayList<TThread> mHotTopics;
    public ThreadFragment.DividerItemDecoration mDivider;
    public View mProgressView;
    public View mEmptyView;
    public View mThematicHeaderSection, mStickyThematicHeaderSection;
    public String mHeaderPageDescContent;
    public String mHeaderPageSectionName;
    public View mLoadingFooterView;
    public String mPageTitle;
    public HeaderViewAdpater mHeaderViewAdpater;
    public PagingRecyclerView lvHomeThread;
    public SwipeRefreshLayout mSwipeLayout;
    public View mThematicDescView;

    /**
     * The ViewPager index and the thematic name go into the arguments; onViewCreated reads the
     * name back into mPageName, which every request needs.
     */
    public static HomeThematicThreadsFragment newInstance(int currentViewPagerPage, String typeName) {
        HomeThematicThreadsFragment fragment = new HomeThematicThreadsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_CURRENT_PAGE_INDEX", currentViewPagerPage);
        bundle.putString(BUNDLE_KEY_THEMATIC_NAME, typeName);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void updateFragmentView() {
        // Builds the list only once per view, because onCreateView clears the initialized flag and
        // this method sets it again.
        TUtil.log(TAG, String.format("%s::updateFragmentView(%s): isContentViewInitialized: %s",
                TAG, getCurrentViewPagerPage(), isContentViewInitialized()));
        if (!isContentViewInitialized()) {
            String.format("%s::updateFragmentView(%s) start loading views...", TAG, getCurrentViewPagerPage());
            setIsContentViewInitialized(true);

            if (getLifecycleActivity() == null || getView() == null) {
                return;
            }

            mEmptyView = getView().findViewById(R.id.empty_view);
            mProgressView = getView().findViewById(R.id.progressView);

            lvHomeThread = (PagingRecyclerView) getView().findViewById(R.id.rvHomeThread);

            lvHomeThread.setHasFixedSize(true);
            lvHomeThread.setLongClickable(true);
            // Keeps the sticky section title in step with what is scrolled to the top.
            lvHomeThread.addOnScrollListener(mStickySectionsOnScrollListener);

            mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            lvHomeThread.setLayoutManager(mLayoutManager);

            mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                }
            });

            lvHomeThread.addOnItemTouchListener(mRecyclerItemClickListener);
            // Paging starts off; notifyAdapter turns it on once a first page is shown and the list
            // has not ended.
            lvHomeThread.enablePaging(false);
            lvHomeThread.setPagingListener(new PagingListener() {

                @Override
                public void onLoadNextPage() {
                    loadNextPage();
                }
            });
            mLayoutManager = new LinearLayoutManager(getLifecycleActivity());

            lvHomeThread.setLayoutManager(mLayoutManager);
            // Placeholder empty adapter until data arrives; notifyAdapter replaces it.
            mLayoutAdapter = new ThreadAdapter(getLifecycleActivity(), new ArrayList<TThread>());
            lvHomeThread.setAdapter(mLayoutAdapter);

            // A list restored from the view model is shown straight away without a network call;
            // otherwise the spinner shows until the first reply.
            if (mHotTopics == null) {
                mProgressView.setVisibility(View.VISIBLE);
                reload();
            } else {
                notifyAdapter();
            }
            AppUtil.fixNestedScrolling(lvHomeThread, mSwipeLayout, mAppbar);
            RecyclerViewOnFlingHelper.createHelper(lvHomeThread);
        }
    }

    /**
     * Positions given here are in the wrapped adapter's coordinates, so header rows come first and
     * the footer is last.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {

        @Override
        public boolean onItemClick(View view, int position) {

            if (getLifecycleActivity() == null) {
                return false;
            }

            // In portrait, clicks are blocked for a while after a tap; in landscape the listener
            // is reset at once.
            if (DeviceUtil.isPortraitMode(getLifecycleActivity())) {
                AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
            } else {
                mRecyclerItemClickListener.reset();
            }

            // Taps on header rows and on the last row (the loading footer) are ignored; with 2
            // headers, a tap at position 5 opens mHotTopics index 3.
            if (mHeaderViewAdpater != null && position >= mHeaderViewAdpater.getHeaderViewCount() && position != mHeaderViewAdpater.getItemCount() - 1)
                handleThreadItemClick(position - mHeaderViewAdpater.getHeaderViewCount());
            return true;
        }
    });

    /**
     * position is an index into mHotTopics, already shifted past the headers by the click
     * listener.
     */
    protected void handleThreadItemClick(int position) {
        final TThread thread = mHotTopics.get(position);

        GAHelper.setGa_from(getResources().getString(R.string.xd_ga_thematic) + mPageName);
        NaviManager.viewThread(getLifecycleActivity(), mHotTopics, position, mPageTitle);

        // Other screens learn of the opened thread through a message on the default EventBus.
        final HomepageFragment.HomepageTabsLinkClickedActionMsg msg = new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG, getCurrentViewPagerPage(), thread);
        EventBus.getDefault().post(msg);

        mListSelection = position;
        // The selection is stored in list-data coordinates, matching what wrapHeaderAdapter
        // restores later.
        mHeaderViewAdpater.setSelection(position);

        TUtil.log("general", "handleThreadItemClick(int position) :: HomeThematicThreadsFragment");
        // general log when not shown in two-panel mode
        if (getLifecycleActivity() != null
                && getLifecycleActivity() instanceof ContentActivity
                && !((ContentActivity) getLifecycleActivity()).isTwoPanel()) {
            // These logs run only outside two-panel mode, and only when the host is a
            // ContentActivity.
            generalLog_ReadStop();
            generalLog_DisplayThread(mHotTopics, 1);
            generalLog_ViewThread(getTabType(), thread, position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clearing the flag lets the next updateFragmentView rebuild the list for this new view.
        setIsContentViewInitialized(false);
        return inflater.inflate(R.layout.fragment_home_thematic_threads, container, false);
    }

    /**
     * Rebuilds the layout manager, the adapter over mHotTopics and the divider, sets paging from
     * mIsEndOfList, stops both loading indicators, and then wraps the adapter with headers.
     */
    public final void notifyAdapter() {
        if (getLifecycleActivity() == null || lvHomeThread == null) {
            return;
        }

        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        lvHomeThread.setLayoutManager(mLayoutManager);
        mLayoutAdapter = new ThreadAdapter(getLifecycleActivity(), mHotTopics);
        mViewMode = 1;
        mLayoutAdapter.setViewMode(1);

        if (getLifecycleActivity() != null && lvHomeThread != null) {
            // The old divider is removed first so that repeated page-1 loads do not stack
            // decorations.
            if (mDivider != null) lvHomeThread.removeItemDecoration(mDivider);
            mDivider = new HomeDividerItemDecoration(getLifecycleActivity(), 1, getResources().getDrawable(R.drawable.divider_video_channel_uwantstv));
            lvHomeThread.addItemDecoration(mDivider);
        }

        if (mIsEndOfList) {
            lvHomeThread.enablePaging(false);
            lvHomeThread.completeLoadingPage();
            setLoadingFooterView(false);
        } else {
            lvHomeThread.enablePaging(true);
            lvHomeThread.completeLoadingPage();
        }
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }

        // Headers need a laid-out view, so with width 0 the wrap waits for a layout pass that
        // gives a nonzero width; the listener removes itself then, so the wrap runs once.
        if (getView() != null) {
            if (getView().getWidth() == 0) {
                getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getView() != null && getView().getWidth() > 0) {
                            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            wrapHeaderAdapter(mLayoutAdapter);
                        }
                    }
                });
            } else {
                wrapHeaderAdapter(mLayoutAdapter);
            }
        }
    }

    @Override
    public int getViewMode() {
        return mViewMode;
    }

    @Override
    public int getLastVisibleListContentPos() {
        // Converts the visible position into a content position, as worked out by AppUtil.
        return AppUtil.getActualContentPosForThreadList(lvHomeThread);
    }

    @Override
    public List<? extends TThread> getListDataSet() {
        // Returns the raw items of the inner adapter, with no headers, or null before any adapter
        // exists.
        return (mLayoutAdapter != null) ? mLayoutAdapter.getItems() : null;
    }

    @Override
    public String getTabType() {
        // Tab type key made from the "thematic_threads|" prefix followed by mPageName.
        return ForumHelper.newBuilderFromString("thematic_threads|").append(mPageName).toString();
    }

    // =====================================
    // Event-related
    // =====================================
    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the screen, so the check stops a second registration;
        // unregistering happens only in onDestroy.
        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) {
            SettingManager.getTextSizeEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    @Override
    public void onDestroyView() {

        // Evicting every cache entry runs entryRemoved for each one, which recycles the cached ad
        // views.
        if (mLayoutAdapter != null) {
            mLayoutAdapter.adViewCache.evictAll();
        }

        if (lvHomeThread != null) {
            if (mDivider != null) {
                lvHomeThread.removeItemDecoration(mDivider);
                mDivider = null;
            }
            // Listeners, decoration and adapter are detached and the field cleared, so later
            // callbacks that check lvHomeThread for null do nothing.
            lvHomeThread.removeOnItemTouchListener(mRecyclerItemClickListener);
            lvHomeThread.clearOnScrollListeners();
            lvHomeThread.setAdapter(null);
            lvHomeThread = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (lvHomeThread != null) {
            // Position in the wrapped adapter, header rows included; wrapHeaderAdapter scrolls
            // back to it.
            int position = RecyclerViewPositionHelper.createHelper(lvHomeThread).findFirstVisibleItemPosition();
            TUtil.log(TAG, "last read pos: " + position);
            mHotTopicsLastPos = position;
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State goes into a separate bundle held by the view model, not into outState; the keys
        // must match the ones read in onViewCreated.
        Bundle saveBundle = new Bundle();

        saveBundle.putSerializable("hottopics_list", mHotTopics);
        saveBundle.putString("page_title", mPageTitle);
        saveBundle.putInt("list_selection", mListSelection);
        saveBundle.putInt("hottopics_list_last_pos", mHotTopicsLastPos);
        saveBundle.putBoolean("isAtFront", isAtFront());
        saveBundle.putBoolean("SAVED_ISEND", mIsEndOfList);
        saveBundle.putInt("SAVED_PAGE_NUM", mPageNum);
        saveBundle.putString("page_desc", mHeaderPageDescContent);
        saveBundle.putString("page_section_name", mHeaderPageSectionName);
        super.onSaveInstanceState(outState);
        saveBundleViewModel(saveBundle);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mPageName = getArguments().getString(BUNDLE_KEY_THEMATIC_NAME);
        }
        // The view model has to be set up before getSavedBundleFromViewModel can return anything.
        initBundleViewModel(this);
        Bundle savedBundle = getSavedBundleFromViewModel();
        if (savedBundle != null) {
            if (savedBundle.containsKey("hottopics_list")) {
                // Each key is read only if present, so fields not saved keep their defaults, such
                // as -1 for the selection.
                mHotTopics = (ArrayList<TThread>) savedBundle.getSerializable("hottopics_list");
            }
            if (savedBundle.containsKey("page_title")) {
                mPageTitle = savedBundle.getString("page_title");
            }
            if (savedBundle.containsKey("list_selection")) {
                mListSelection = savedBundle.getInt("list_selection", -1);
            }
            if (savedBundle.containsKey("isAtFront")) {
                setIsAtFront(savedBundle.getBoolean("isAtFront"));
            }
            if (savedBundle.containsKey("hottopics_list_last_pos")) {
                mHotTopicsLastPos = savedBundle.getInt("hottopics_list_last_pos");
            }
            if (savedBundle.containsKey("SAVED_ISEND")) {
                mIsEndOfList = savedBundle.getBoolean("SAVED_ISEND");
            }
            if (savedBundle.containsKey("SAVED_PAGE_NUM")) {
                mPageNum = savedBundle.getInt("SAVED_PAGE_NUM");
            }
            if (savedBundle.containsKey("page_desc")) {
                mHeaderPageDescContent = savedBundle.getString("page_desc");
            }
            if (savedBundle.containsKey("page_section_name")) {
                mHeaderPageSectionName = savedBundle.getString("page_section_name");
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusMsg.NetworkStateMsg msg) {
        if (msg == null) {
            return;
        }

        if (msg.isConnected && mHotTopics == null) {
            reload();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {

        if (getLifecycleActivity() == null) {
            return;
        }

        // Only changes to thread-list subject or content sizes rebind the rows; other text-size
        // types are ignored.
        if (msg != null && (msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT || msg.type == SettingManager.TextSizeType.THREAD_LIST_CONTENT)) {
            if (mHeaderViewAdpater != null) {
                mHeaderViewAdpater.notifyDataSetChanged();
            }
        }
    }

    // =====================================
    // Initialization Related
    // =====================================
    public void reload() {

        if (getLifecycleActivity() == null) {
            return;
        }

        TUtil.log(TAG, "reload()");
        mPageNum = 1;
        mIsEndOfList = false;
        mHotTopicsLastPos = -1;
        setABTestSessionCode(ABTestManager.genSessionCode(getLifecycleActivity()));
        loadNextPage();
    }

    /**
     * Does nothing without an activity, before the view is built, while a request is running, or
     * when mPageName is null; in those cases the call is simply dropped.
     */
    public final void loadNextPage() {
        TUtil.log(TAG, String.format("load() page: %s", mPageNum));
        synchronized (this) {
            if (getLifecycleActivity() == null || isDataLoading || !isContentViewInitialized() || mPageName == null) {
                return;
            }
            isDataLoading = true;
            // The page number at send time is captured so the reply can tell whether a reload
            // changed mPageNum in the meantime.
            final int requestPageNum = mPageNum;

            TPhoneService.newInstance(this).listThematicThreads(new Response.Listener<TThematicThreadsWrapper>() {
                @Override
                public void onResponse(TThematicThreadsWrapper responseObj) {
                    // A reload while this request was running moved mPageNum, so this page is
                    // dropped and the current page is requested instead.
                    if (requestPageNum != mPageNum) {
                        isDataLoading = false;
                        loadNextPage();
                        return;
                    }
                    // A missing or empty reply is treated as the end of the list: paging stops,
                    // the footer hides and the empty view is updated, but the existing items stay.
                    if (getLifecycleActivity() == null  || responseObj == null || responseObj.getThreads() == null || responseObj.getThreads().size() == 0) {
                        isDataLoading = false;

                        if (mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
                        if (mProgressView != null) mProgressView.setVisibility(View.GONE);

                        mIsEndOfList = true;
                        if (lvHomeThread != null) {
                            lvHomeThread.enablePaging(false);
                            lvHomeThread.completeLoadingPage();
                        }
                        setLoadingFooterView(false);
                        updateEmptyView();
                        TUtil.logError(TAG, ">>>> END OF LIST <<<<");
                    } else {
                        // The section name and description are saved as header content only when
                        // this is page 1.
                        populateThreadsAfterAPICalled(responseObj.getThreads(), responseObj.getSectionName(), responseObj.getDescription());
                        GAHelper.log_Home_Tab_Screen_View(getLifecycleActivity(), "thematic_threads", HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("thematic_threads"));
                    }
                }
            }, new ToastErrorSwipeRefreshListener(getLifecycleActivity(), mSwipeLayout) {
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    if (getLifecycleActivity() != null) {
                        // On error, loading state is cleared so a later scroll or refresh can try
                        // again; mIsEndOfList is left untouched, so paging stays on.
                        TUtil.logError(TAG, String.format("getHomeGidHotTopicsList error: %s", VolleyErrorHelper.getMessage(error, getLifecycleActivity())));
                        isDataLoading = false;
                        if (lvHomeThread != null) lvHomeThread.completeLoadingPage();
                        setLoadingFooterView(false);

                        if (mSwipeLayout != null) mSwipeLayout.setRefreshing(false);
                        if (mProgressView != null) mProgressView.setVisibility(View.GONE);

                        updateEmptyView();
                    }
                    // The result comes from the base listener's own handling of the error.
                    return super.handleErrorResponse(error);
                }
            }, mPageName, String.valueOf(mPageNum));
        }
    }

    /**
     * Merges one page of results into mHotTopics and updates paging, the empty view and the page
     * counter; it runs on the reply of each successful request.
     */
    private void populateThreadsAfterAPICalled(ArrayList<TThread> newList, String response_sectionName, String response_description) {
        synchronized (this) {
            // mHotTopics is reset on the first page

            if (getLifecycleActivity() == null || getView() == null || newList == null) {
                isDataLoading = false;
                return;
            }

            String title = response_sectionName;
            String description = response_description;

            // A short page means no more pages; for example, 15 threads keeps paging on, while 14
            // ends it after they are added.
            if (newList != null && newList.size() < NUM_ENTRIES_PER_PAGE) {
                TUtil.logError(TAG, String.format("Data List returned is less than %s >>>> END OF LIST <<<<", NUM_ENTRIES_PER_PAGE));
                mIsEndOfList = true;
                if (lvHomeThread != null) {
                    lvHomeThread.enablePaging(false);
                    lvHomeThread.completeLoadingPage();
                }
                setLoadingFooterView(false);
            }

            // Page 1 clears the list in place, or creates it, and then rebuilds the whole adapter
            // stack, which also re-inflates the headers with the new title and description.
            if (mPageNum == 1) {
                mHeaderPageSectionName = title;
                mHeaderPageDescContent = description;
                if (mHotTopics == null) {
                    mHotTopics = new ArrayList<>();
                } else {
                    mHotTopics.clear();
                }
                mHotTopics.addAll(newList);
                notifyAdapter();

            } else if (mHeaderViewAdpater != null) {
                // Append the items and notify only the inserted range

                int oldSize = mHotTopics.size();
                int addSize = newList.size();
                // Inserted rows sit after the headers; with 30 threads already loaded and 2
                // headers, a 15-item page is announced as 15 rows starting at 32.
                int startInsertPos = oldSize + mHeaderViewAdpater.getHeaderViewCount();

                mHotTopics.addAll(newList);
                mHeaderViewAdpater.notifyItemRangeInserted(startInsertPos, addSize);

                TUtil.log(TAG, String.format("populateThreadsAfterAPICalled page #%s, oldSize: %s, addSize: %s, startInsertPos: %s", mPageNum, oldSize, addSize, startInsertPos));
            }

            isDataLoading = false;
            // Paging is turned back on only if this page did not end the list.
            if (lvHomeThread != null && !mIsEndOfList) {
                lvHomeThread.enablePaging(true);
                lvHomeThread.completeLoadingPage();
            }

            updateEmptyView();

            // The counter moves on only after a page has been merged, so a failed request retries
            // the same page.
            mPageNum++;
        }
    }

    /**
     * Must be set before updateFragmentView so the app bar is part of the nested-scrolling fix.
     */
    public HomeThematicThreadsFragment setAppbar(AppBarLayout appbar) {
        mAppbar = appbar;
        return this;
    }

    /**
     * Title that handleThreadItemClick passes on to the thread screen.
     */
    public HomeThematicThreadsFragment setPageTitle(String mPageTitle) {
        this.mPageTitle = mPageTitle;
        return this;
    }

    public final void updateEmptyView() {
        if (getLifecycleActivity() == null || getView() == null || mEmptyView == null) {
            return;
        }

        // Counts the inner adapter's items, not the wrapped one, so headers and the footer never
        // hide the empty view.
        if (mLayoutAdapter != null && mLayoutAdapter.getItemCount() >= 1) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Thread rows for this page use the thematic gallery cell, with the subject shown in orange
     * and an ad slot in each row.
     */
    public class ThreadAdapter extends ThreadListBaseAdapter {

        /**
         * Holds up to 20 ad containers keyed by list position; when an entry is dropped or
         * evicted, its view is recycled through NWAdManager.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(20) {
            @Override
            public void entryRemoved(boolean evicted, Integer position, LinearLayout oldValue, LinearLayout newValue) {
                if(oldValue != null) {
                    NWAdManager.recycleAdView(oldValue);
                    Log.e(NWAdManager.TAG, "Home Focus Ad LRU entryRemoved #" + position);
                }
                super.entryRemoved(evicted, position, oldValue, newValue);
            }
        };

        public ThreadAdapter(Context context, List<? extends TThread> threads) {
            super(context, threads, Screen.HOME_PAGE, getABTestSessionCode());
            setViewMode(1);
        }

        @Override
        public ThreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThreadViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cell_thread_gallery_thematic, parent, false));
        }

        @Override
        public void onBindViewHolder(ThreadViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // The bound thread is still needed later for the neighbouring-content lookup of ads.
            final TThread servingThread = mThreads.get(position);
            if (holder.tvSubject != null)
                holder.tvSubject.setTextColor(ContextCompat.getColor(mContext, R.color.app_orange));

            final ViewGroup wrapperAdContainer = holder.wrapperAdContainer;
            if (getLifecycleActivity() != null) {

                if (wrapperAdContainer != null) {
                    // Views are reused, so the ad slot is emptied and hidden before NWAdManager
                    // decides whether to fill it again.
                    wrapperAdContainer.removeAllViews();
                    wrapperAdContainer.setVisibility(View.GONE);
                }

                // While the list is flinging, only positions within the ad showing range get an ad
                boolean needToShowAd;
                // While the list is flinging, only positions inside the ad range ask for an ad; at
                // rest, every position asks.
                if (isListFling()) {
                    needToShowAd = isListPositiontWithinAdShowingRange(position);
                } else {
                    needToShowAd = true;
                }

                if (needToShowAd) {
                    TAdParam adParam = new TAdParam();
                    adParam.setAdContainer(wrapperAdContainer);
                    adParam.setPageClassName("HOME_THEMATIC");
                    adParam.setViewMode(mViewMode);
                    adParam.setPosition(position);
                    adParam.setContentUrl("https://www.forum.example");

                    // Neighbouring thread URLs are attached only when NWAdManager will show an ad
                    // at this position.
                    if(NWAdManager.getInstance(getLifecycleActivity()).isShowAdByPosition(adParam)) {
                        adParam.setNeighboringContentUrls(NWAdManager.getNeighboringContentUrlsForThreadList(getLifecycleActivity(), mThreads, position));
                    }

                    NWAdManager.getInstance(getLifecycleActivity()).showAd(adParam, adViewCache);
                }
            }

            ImageView imgAvatar = holder.imgAvatar;
            if (imgAvatar != null) {
                // The avatar click handler set by the base adapter is removed, so tapping an
                // avatar does nothing here.
                imgAvatar.setOnClickListener(null);
            }
        }

        @Override
        public ThreadViewHolder onCreateViewHolder_2(ViewGroup parent, int viewType) {
            return new ThreadViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cell_thread_gallery_thematic, parent, false));
        }

    }

    /**
     * Divider that leaves no space under header rows, so only thread rows are separated.
     */
    public class HomeDividerItemDecoration extends ThreadFragment.DividerItemDecoration {

        public HomeDividerItemDecoration(Context context, int orientation, Drawable drawable) {
            super(context, orientation, drawable);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

            // Orientation 1 gives space under each item equal to the drawable's height; any other
            // value gives space to its right equal to its width.
            if (mOrientation == 1) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }

            // Header rows get a zero offset, which overrides the divider space set above.
            if (itemPosition < (mHeaderViewAdpater != null ? mHeaderViewAdpater.getHeaderViewCount() : 0)) {
                outRect.set(0, 0, 0, 0);
            }
        }

    }

    /**
     * Wraps the adapter, adds the description header and then the section-title header, appends
     * the loading footer, and installs the result. It then restores scroll position, selection and
     * footer state. It runs again on every first-page load, so headers are rebuilt each time.
     */
    public final void wrapHeaderAdapter(ThreadAdapter layoutAdapter) {
        mHeaderViewAdpater = new HeaderViewAdpater(layoutAdapter);

        TUtil.log(TAG, String.format("addHeaderPageDescView content:%s", mHeaderPageDescContent));
        if (getLifecycleActivity() != null && getView() != null && mHeaderViewAdpater != null) {
            mThematicDescView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_home_thematic_desc, lvHomeThread, false);
            if (mThematicDescView != null) {
                // Without description text, the description cell is still added as a header, but
                // without a WebView.
                if (!AppUtil.isValidStr(mHeaderPageDescContent)) {
                    mHeaderViewAdpater.addHeaderView(mThematicDescView);
                } else {
                    ViewGroup container = (ViewGroup) mThematicDescView.findViewById(R.id.wrapperIntro);

                    // The WebView only shows the description: JavaScript is on, while zoom,
                    // plugins and scrolling are off, and the list does its scrolling.
                    WebView webview = new WebView(getLifecycleActivity());
                    webview.setFocusable(false);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setDefaultTextEncodingName("utf-8");
                    webview.getSettings().setBuiltInZoomControls(false);
                    webview.getSettings().setPluginState(WebSettings.PluginState.OFF);
                    webview.getSettings().setSupportZoom(false);
                    webview.setScrollContainer(false);
                    webview.setVerticalScrollBarEnabled(false);
                    webview.setHorizontalScrollBarEnabled(false);
                    webview.getSettings().setUseWideViewPort(true);
                    webview.getSettings().setLoadWithOverviewMode(true);

                    TUtil.disableWebViewHwAcc(webview);

                    // Tapped links are never loaded inside the WebView; returning true hands them
                    // to in-app sharing if it accepts them, and otherwise to
                    // NaviManager.handleUrl.
                    webview.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                            if (getLifecycleActivity() == null) {
                                return false;
                            }

                            final String realLink = TUtil.Null2Str(url);

                            if (NaviManager.handleInAppSharingByURL(getLifecycleActivity(), realLink)) {
                                ForumHelper.logTuConcat("shouldOverrideUrlLoading handleInAppSharingByURL url:>", realLink, TAG);
                                return true;
                            }

                            NaviManager.handleUrl(getLifecycleActivity(), realLink, null, false, getScreenName(), null);
                            return true;
                        }

                    });
                    container.addView(webview);
                    container.setVisibility(View.VISIBLE);
                    mHeaderViewAdpater.addHeaderView(mThematicDescView);

                    // On API 21 and above the HTML loads with no base URL; below that, relative
                    // paths resolve against the app's assets folder.
                    if (Build.VERSION.SDK_INT >= 21) {
                        webview.loadDataWithBaseURL(null, mHeaderPageDescContent, "text/html", "utf-8", null);
                    } else {
                        webview.loadDataWithBaseURL("file:///android_asset/", mHeaderPageDescContent, "text/html", "utf-8", null);
                    }
                }
            }
        }

        final HeaderViewAdpater adapter = mHeaderViewAdpater;
        if (getLifecycleActivity() != null && AppUtil.isValidStr(mHeaderPageSectionName)) {

            // The sticky title lives in the fragment layout outside the list; it is shown or
            // hidden by mStickySectionsOnScrollListener.
            mStickyThematicHeaderSection = getView().findViewById(R.id.stickyThematicHeaderSection);

            mThematicHeaderSection = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_home_thematic_header, lvHomeThread, false);
            if (mThematicHeaderSection != null) {
                String sectionName = mHeaderPageSectionName;
                TextView textView = (TextView) mThematicHeaderSection.findViewById(R.id.tvSectionTitle);
                if (textView != null) {
                    textView.setText(TUtil.Null2Str(sectionName));
                }
                // The in-list header and the sticky copy both show the same title and are hidden
                // when it is not valid text.
                mThematicHeaderSection.setVisibility(AppUtil.isValidStr(sectionName) ? View.VISIBLE : View.GONE);

                if (mStickyThematicHeaderSection != null) {
                    textView = (TextView) mStickyThematicHeaderSection.findViewById(R.id.tvSectionTitle);
                    if (textView != null) {
                        textView.setText(TUtil.Null2Str(sectionName));
                    }
                    mStickyThematicHeaderSection.setVisibility(AppUtil.isValidStr(sectionName) ? View.VISIBLE : View.GONE);
                }

                adapter.addHeaderView(mThematicHeaderSection);
            }
        }

        final HeaderViewAdpater adapter1 = mHeaderViewAdpater;
        if (getLifecycleActivity() != null && getView() != null) {
            mLoadingFooterView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_loading_footer, lvHomeThread, false);
        }
        // The footer is always added as the last row, which is why the click listener ignores the
        // final position.
        adapter1.addFooterView(mLoadingFooterView);

        lvHomeThread.setAdapter(mHeaderViewAdpater);

        // Restores the position saved in onPause, which is already in wrapped-adapter coordinates;
        // 0 and -1 leave the list at the top.
        if (mHotTopicsLastPos > 0) {
            mLayoutManager.scrollToPositionWithOffset(mHotTopicsLastPos, 0);
        }
        if (mListSelection >= 0) {
            mHeaderViewAdpater.setSelection(mListSelection);
        }
        // When the list had already ended, the new footer is hidden at once.
        if (mIsEndOfList) setLoadingFooterView(false);
    }

    public void setLoadingFooterView(boolean visible) {
        if (mLoadingFooterView != null)
            mLoadingFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the sticky section title unless the description header is the topmost attached row; at
     * the top it is hidden, and once the description scrolls off it appears.
     */
    public RecyclerView.OnScrollListener mStickySectionsOnScrollListener = new RecyclerView.OnScrollListener()  {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            if (mStickyThematicHeaderSection == null) {
                return;
            }

            // getChildAt(0) is the first attached child view, not adapter position 0, so comparing
            // it with the description view says whether that header is at the top.
            View firstChild = mLayoutManager.getChildAt(0);
            if (firstChild == mThematicDescView) {
                mStickyThematicHeaderSection.setVisibility(View.GONE);
            } else {
                mStickyThematicHeaderSection.setVisibility(View.VISIBLE);
            }
        }

    };
}
