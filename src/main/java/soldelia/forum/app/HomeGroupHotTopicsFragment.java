/*
 * Shows a paged list of group hot topics in a RecyclerView inside a pull-to-refresh layout, and
 * keeps that list across view and state recreation. The views are built lazily by
 * updateFragmentView, which wires the click, refresh and paging listeners and then either rebuilds
 * the adapter from a restored list or starts a load. reload resets paging and calls loadNextPage,
 * which lets only one request run at a time and either marks the end of the list or replaces or
 * appends the rows of mHotTopics. notifyAdapter builds a ThreadAdapter over that list and, once
 * the view has a width, wraps it in a HeaderViewAdpater with a loading footer. The list, page
 * number, end flag, selection and scroll position are written to a view-model bundle in
 * onSaveInstanceState and read back in onViewCreated.
 */
package soldelia.forum.app;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TGroupHotTopicsWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorSwipeRefreshListener;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.ItemClickSupport;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.HotTopicsScrollToTopRunnable;

public class HomeGroupHotTopicsFragment extends HomeListBaseFragment {

    public static final String TAG = HomeGroupHotTopicsFragment.class.getSimpleName();

    public AppBarLayout          mAppbar;
    public SwipeRefreshLayout    mSwipeLayout;

    /**
     * Backing list shared with ThreadAdapter, which notifyAdapter builds over this same reference.
     * Null means nothing has been loaded yet; updateFragmentView and the network handler use that
     * to decide whether to reload.
     */
    public ArrayList<TThread>    mHotTopics;
    public String                mPageTitle;

    /**
     * Index into mHotTopics with the header count already removed, or -1 for none; it is passed to
     * setSelection on the header adapter.
     */
    public int                   mListSelection = -1;
    /**
     * First visible adapter position, recorded in onPause; wrapHeaderAdapter scrolls back to it
     * only when it is above 0, and reload resets it to -1.
     */
    public int                   mHotTopicsLastPos = -1;

    // View References
    public PagingRecyclerView    lvHomeThread;
    public View                  mLoadingFooterView;
    public View                  mProgressView;
    public View                  mEmptyView;

    /**
     * Starts at 1 and is replaced from the stored preference in notifyAdapter; 0 selects the list
     * divider drawable and any other value selects the gallery one.
     */
    public int                   mViewMode = 1;
    public ThreadAdapter         mLayoutAdapter;
    public HeaderViewAdpater     mHeaderViewAdpater;
    public LinearLayoutManager   mLayoutManager;
    public ThreadFragment.DividerItemDecoration mDivider;

    /**
     * Set while a request is running; loadNextPage returns early while it is true, and the
     * response, end-of-list and error paths all clear it.
     */
    public boolean isDataLoading = false;
    /**
     * Next page to request, starting at 1; it rises only after a non-empty page is applied, so a
     * failed page is asked for again.
     */
    public int mPageNum = 1;
    /**
     * Set once the server returns an empty page; notifyAdapter and wrapHeaderAdapter then keep
     * paging off and the footer hidden.
     */
    public boolean mIsEndOfList = false;

    /**
     * Stores the page index in the arguments under BUNDLE_KEY_CURRENT_PAGE_INDEX.
     */
    public static HomeGroupHotTopicsFragment newInstance(final int pageIndex) {

        HomeGroupHotTopicsFragment fragment = new HomeGroupHotTopicsFragment();

        Bundle args = new Bundle();
        args.putInt("BUNDLE_KEY_CURRENT_PAGE_INDEX", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so calls can be chained; the app bar is only used by fixNestedScrolling in
     * updateFragmentView, so it must be set before the content views are built.
     */
    public HomeGroupHotTopicsFragment setAppbar(AppBarLayout mAppbar) {
        this.mAppbar = mAppbar;
        return this;
    }

    /**
     * The title is passed to NaviManager.viewThread when a row is tapped, and it is saved and
     * restored with the rest of the state.
     */
    public HomeGroupHotTopicsFragment setPageTitle(String mPageTitle) {
        this.mPageTitle = mPageTitle;
        return this;
    }

    @Override
    public List<? extends TThread> getListDataSet() {
        // Null before the content views are built and after onDestroyView clears the adapter.
        return mLayoutAdapter != null ? mLayoutAdapter.getItems() : null;
    }

    // Dont use getViewMode() from parent
    public int getViewMode() {
        return this.mViewMode;
    }

    @Override
    public String getTabType() {
        return "group_hottopic";
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public ArrayList<View> getVponCoveredViews() {
        // The base call is made for its effect on mVponCoveredViews, which is then extended with
        // the progress view and returned; the ad code receives this list through TAdParam.
        super.getVponCoveredViews();
        mVponCoveredViews.add(mProgressView);

        return mVponCoveredViews;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each newly inflated view starts uninitialized, so the next updateFragmentView builds and
        // wires it; nothing else is set up here.
        setIsContentViewInitialized(false);

        View v = inflater.inflate(R.layout.fragment_home_thread, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored state comes from the view-model bundle written in onSaveInstanceState, not from
        // savedInstanceState; each key is read only if present, so missing keys keep the field
        // defaults.
        initBundleViewModel(this);

        Bundle savedState = getSavedBundleFromViewModel();
        if (savedState != null) {

            if (savedState.containsKey("hottopics_list")) {
                // Unchecked cast of the list serialized under the same key in onSaveInstanceState.
                mHotTopics = (ArrayList<TThread>) savedState.getSerializable("hottopics_list");
            }

            if (savedState.containsKey("page_title")) {
                mPageTitle = savedState.getString("page_title");
            }

            if (savedState.containsKey("list_selection")) {
                mListSelection = savedState.getInt("list_selection", -1);
            }

            if (savedState.containsKey("isAtFront")) {
                setIsAtFront(savedState.getBoolean("isAtFront"));
            }

            if (savedState.containsKey("hottopics_list_last_pos")) {
                mHotTopicsLastPos = savedState.getInt("hottopics_list_last_pos");
            }

            if (savedState.containsKey("SAVED_ISEND")) {
                mIsEndOfList = savedState.getBoolean("SAVED_ISEND");
            }

            if (savedState.containsKey("SAVED_PAGE_NUM")) {
                mPageNum = savedState.getInt("SAVED_PAGE_NUM");
            }
        }
    }

    @Override
    public void updateFragmentView() {
        TUtil.log(TAG, String.format("%s::updateFragmentView(%s): isContentViewInitialized: %s", TAG, getCurrentViewPagerPage(), isContentViewInitialized()));

        // Builds the content only once per inflated view. The flag is set before the activity and
        // view check, so if either is missing the build is skipped and is not tried again until
        // onCreateView resets the flag.
        if (!isContentViewInitialized()) {
            String.format("%s::updateFragmentView(%s) start loading views...", TAG, getCurrentViewPagerPage());

            setIsContentViewInitialized(true);

            if (getLifecycleActivity() == null || getView() == null) {
                return;
            }

            mEmptyView  = getView().findViewById(R.id.empty_view);
            mProgressView = getView().findViewById(R.id.progressView);

            lvHomeThread = getView().findViewById(R.id.rvHomeThread);
            lvHomeThread.setHasFixedSize(true);
            lvHomeThread.setLongClickable(true);

            mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            lvHomeThread.setLayoutManager(mLayoutManager);

            // The overlay-bubble scroll listener is only attached when the feature flag is on.
            if (Feature.ENABLE_LOG_HOME_GO_TO_TOP) {
                if (getView() != null && lvHomeThread != null) {
                    lvHomeThread.addOnScrollListener(createOverlayBubbleOnScrollListener());
                }
            }

            mSwipeLayout = getView().findViewById(R.id.swipe_layout);
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts from page 1 through reload, which also replaces the
                    // list contents.
                    reload();
                }
            });

            if (getLifecycleActivity() != null && lvHomeThread != null) {
                // The click mode comes from an A/B test and is applied to the click support before
                // the listener.
                int clickMode = ABTest_Discuss.expt11_getClickMode(getLifecycleActivity());
                
                NWRecyclerClickSupport.addTo(lvHomeThread)
                        .setClickMode(clickMode)
                        .setOnItemClickListener(new NWRecyclerClickSupport.OnItemClickListener() {

                            @Override
                            public void onClick(ViewGroup parent, View v, int position) {
                                if (getLifecycleActivity() == null || getView() == null) {
                                    return;
                                }

                                if (mHeaderViewAdpater == null) {
                                    return;
                                }

                                if (mHeaderViewAdpater != null) {
                                    // Position counts header rows. The last adapter row is the
                                    // loading footer added in wrapHeaderAdapter, so it is skipped.
                                    // For example, with 0 headers, 10 topics and the footer, the
                                    // item count is 11: taps on 0 to 9 open topics and a tap on 10
                                    // is ignored.
                                    if (position >= mHeaderViewAdpater.getHeaderViewCount() && position != mHeaderViewAdpater.getItemCount() - 1) {
                                        position = position - mHeaderViewAdpater.getHeaderViewCount();
                                        // After the header count is subtracted, the position
                                        // indexes mHotTopics directly.
                                        TThread currentThread = mHotTopics.get(position);

                                        TUtil.log("general", "handleThreadItemClick(int position) :: " + HomeGroupHotTopicsFragment.class.getSimpleName());

                                        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof ContentActivity) {
                                            if (!((ContentActivity) getLifecycleActivity()).isTwoPanel()) {
                                                // 1. send read time of previous thread to GA before browsing other thread
                                                generalLog_ReadStop();
                                            }
                                        }

                                        // 2. log which threads was displayed when user taps on the thread
                                        generalLog_DisplayThread(mHotTopics, mViewMode);

                                        // 3. log which threads was viewed by user who taps on the thread
                                        generalLog_ViewThread(getTabType(), currentThread, position);

                                        // The thread bank is updated before navigation, and
                                        // NaviManager gets the whole list with the tapped index
                                        // and the page title.
                                        updateThreadsBank(mHotTopics);

                                        NaviManager.viewThread(getLifecycleActivity(), mHotTopics, position, mPageTitle);

                                        GAHelper.setGa_from(getString(R.string.xd_ga_group_hottopic));
                                        String gid_n = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), currentThread.getGid());
                                        String fid_n = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), currentThread.getFid());
                                        // The original thread name is used in the analytics event
                                        // when it is a valid string; otherwise the subject is
                                        // used.
                                        String subject = AppUtil.isValidStr(currentThread.getOriginalTidName()) ? currentThread.getOriginalTidName() : currentThread.getSubject();
                                        GAHelper.log_click_on_group_hottopic_item_event(getLifecycleActivity(), currentThread.getGid(), gid_n, currentThread.getFid(), fid_n, currentThread.getTid(), subject);

                                        // Announces the tapped thread on the default EventBus
                                        // together with this tab's tag and its view-pager page.
                                        EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG, getCurrentViewPagerPage(), currentThread));

                                        // save the currently selected position
                                        mListSelection = position;
                                        // The selection is kept without the header offset, the
                                        // same index that wrapHeaderAdapter reapplies after a
                                        // rebuild.
                                        mHeaderViewAdpater.setSelection(mListSelection);
                                    }
                                }
                            }


                            @Override
                            public void onLongClick(ViewGroup parent, View v, int position) {

                            }
                        });
            }


            // Paging stays off until a page arrives; onPostExecute and notifyAdapter turn it on
            // unless the end of the list was reached.
            lvHomeThread.enablePaging(false);
            lvHomeThread.setPagingListener(new PagingListener() {

                @Override
                public void onLoadNextPage() {
                    loadNextPage();
                }
            });

            // A restored list is shown without a network request; otherwise the progress view is
            // shown and page 1 is loaded.
            if (mHotTopics == null) {
                mProgressView.setVisibility(View.VISIBLE);
                reload();
            } else {
                notifyAdapter();
            }

            // Called after the swipe layout is found, since it needs the list, the swipe layout
            // and the app bar set by setAppbar.
            AppUtil.fixNestedScrolling(lvHomeThread, mSwipeLayout, mAppbar);

            RecyclerViewOnFlingHelper.createHelper(lvHomeThread);
        }
    }

    /**
     * Resets to page 1 and clears the saved scroll position so the new list is not scrolled back.
     * A fresh A/B session code is generated on each reload and is read by every ThreadAdapter
     * built afterwards. If a request is already running, loadNextPage returns at once and the
     * running response handles the reset.
     */
    public void reload() {
        if (getLifecycleActivity() == null) {
            return;
        }

        TUtil.log(TAG, "reload()");
        mPageNum = 1;
        mHotTopicsLastPos = -1;

        setABTestSessionCode(ABTestManager.genSessionCode(getLifecycleActivity()));
        loadNextPage();
    }

    /**
     * Entry point for every page request. The synchronized block and the isDataLoading flag allow
     * one request at a time, and the page number is captured so a response can tell whether reload
     * moved it in the meantime. For example, if page 3 is in flight and reload sets mPageNum to 1,
     * the page-3 response is dropped and page 1 is requested.
     */
    public final void loadNextPage() {
        TUtil.log(TAG, String.format("load() page: %s", mPageNum));

        synchronized (this) {
            if (getLifecycleActivity() == null) {
                return;
            }

            if (isDataLoading || !isContentViewInitialized()) {
                return;
            }

            isDataLoading = true;
            final int requestPageNum = mPageNum;

            TPhoneService.newInstance(this)
                    .listGroupHotTopics(
                            new Response.Listener<TGroupHotTopicsWrapper>() {

                                @Override
                                public void onResponse(TGroupHotTopicsWrapper wrapper) {
                                    // A reload while this request was running moved mPageNum, so
                                    // this page is dropped and the current page is requested
                                    // instead.
                                    if (requestPageNum != mPageNum) {
                                        isDataLoading = false;
                                        loadNextPage();
                                        return;
                                    }
                                    // A detached fragment, a null wrapper or an empty page are all
                                    // treated as end of list: paging is turned off and the footer,
                                    // refresh spinner and progress view are hidden. The empty view
                                    // is only updated on page 1; on later pages the rows already
                                    // shown stay.
                                    if (getLifecycleActivity() == null || wrapper == null
                                            || wrapper.getHotTopics() == null || wrapper.getHotTopics().size() == 0) {
                                        isDataLoading = false;
                                        mIsEndOfList = true;
                                        if (lvHomeThread != null) {
                                            lvHomeThread.enablePaging(false);
                                            lvHomeThread.completeLoadingPage();
                                        }

                                        setLoadingFooterView(false);
                                        if (mSwipeLayout != null) {
                                            mSwipeLayout.setRefreshing(false);
                                        }
                                        if (mProgressView != null) {
                                            mProgressView.setVisibility(View.GONE);
                                        }
                                        if (mPageNum == 1) {
                                            changeViewByAdapterSize();
                                        }
                                        TUtil.logError(TAG, ">>>> END OF LIST <<<<");
                                        return;
                                    }

                                    ArrayList<TThread> dataList = wrapper.getHotTopics();

                                    (new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            super.onPostExecute(result);

                                            // Page 1 clears the list in place, or creates it, and
                                            // rebuilds the adapters through notifyAdapter. Later
                                            // pages append rows and report only the inserted
                                            // range. For example, 20 existing topics, 0 headers
                                            // and 15 new ones give an insert at 20 with a count of
                                            // 15.
                                            if (mPageNum == 1) {
                                                if (mHotTopics == null) {
                                                    mHotTopics = new ArrayList<TThread>();
                                                } else {
                                                    mHotTopics.clear();
                                                }

                                                mHotTopics.addAll(dataList);
                                                notifyAdapter();

                                            } else {
                                                 if (mHeaderViewAdpater != null) {
                                                     int oldSize = mHotTopics.size();
                                                     int addSize = dataList.size();
                                                     // Need to add header view count
                                                     int startInsertPos = oldSize + mHeaderViewAdpater.getHeaderViewCount();

                                                     mHotTopics.addAll(dataList);
                                                     mHeaderViewAdpater.notifyItemRangeInserted(startInsertPos, addSize);;

                                                     TUtil.log(TAG, String.format("fireGetGroupHotTopics page #%s, oldSize: %s, addSize: %s, startInsertPos: %s", mPageNum, oldSize, addSize, startInsertPos));
                                                 }
                                             }

                                            // Loading ends and paging is turned back on only after
                                            // the page is applied, so the next scroll to the
                                            // bottom can ask for the following page.
                                            isDataLoading = false;
                                            if (lvHomeThread != null) {
                                                lvHomeThread.enablePaging(true);
                                                lvHomeThread.completeLoadingPage();
                                            }

                                            // Also creates an empty adapter if none exists, and
                                            // shows or hides the empty view to match the item
                                            // count.
                                            changeViewByAdapterSize();

                                            // Advanced only here, after a non-empty page, so
                                            // errors and end-of-list leave the page number
                                            // unchanged.
                                            mPageNum ++;

                                            // A tab screen view is logged for each page that is
                                            // applied.
                                            GAHelper.log_Home_Tab_Screen_View(getLifecycleActivity(), getTabType(), HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType(getTabType()));
                                        }
                                    }).execute();
                                }
                            }
                            ,new ToastErrorSwipeRefreshListener(getLifecycleActivity(), mSwipeLayout) {

                                @Override
                                public boolean handleErrorResponse(VolleyError error) {
                                    // On error the loading flag, footer, spinner and progress view
                                    // are reset, but mPageNum and the paging setting are kept, so
                                    // the next paging trigger asks for the same page again; the
                                    // base handler's result is returned.
                                    if (getLifecycleActivity() != null) {
                                        TUtil.logError(TAG, String.format("getHomeGidHotTopicsList error: %s", VolleyErrorHelper.getMessage(error, getLifecycleActivity())));

                                        isDataLoading = false;
                                        if (lvHomeThread != null) {
                                            lvHomeThread.completeLoadingPage();
                                        }

                                        setLoadingFooterView(false);
                                        if (HomeGroupHotTopicsFragment.this.mSwipeLayout != null) {
                                            HomeGroupHotTopicsFragment.this.mSwipeLayout.setRefreshing(false);
                                        }
                                        if (mProgressView != null) {
                                            mProgressView.setVisibility(View.GONE);
                                        }
                                        changeViewByAdapterSize();
                                    }

                                    return super.handleErrorResponse(error);
                                }
                            }
                            , mPageNum + "");
        }
    }

    // Shows the empty view when there is no content and makes sure an adapter is attached
    private void changeViewByAdapterSize() {
        // The empty-view choice uses the ThreadAdapter count without headers or footer, and an
        // empty list also loses its divider. If either adapter is missing, an empty list and both
        // adapters are created and attached; mHotTopics is then non-null, so the network handler
        // no longer reloads.
        if (getLifecycleActivity() == null || getView() == null || lvHomeThread == null) {
            return;
        }

        if (mEmptyView != null) {
            if (mLayoutAdapter != null && mLayoutAdapter.getItemCount() >= 1) {
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                if (mDivider != null) {
                    lvHomeThread.removeItemDecoration(mDivider);
                }
            }
        }

        if (mLayoutAdapter == null || mHeaderViewAdpater == null) {
            mHotTopics = new ArrayList<>();
            mLayoutAdapter = new ThreadAdapter(getLifecycleActivity(), mHotTopics);
            mHeaderViewAdpater = new HeaderViewAdpater(mLayoutAdapter);
            lvHomeThread.setAdapter(mHeaderViewAdpater);
            mLayoutManager.scrollToPosition(0);
        }
    }

    public final void notifyAdapter() {
        if (getLifecycleActivity() == null || lvHomeThread == null) {
            return;
        }

        // Rebuilds the layout manager and ThreadAdapter from scratch over mHotTopics. It is used
        // both for a restored list and for page 1, so the adapter always matches the current list
        // reference.
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        lvHomeThread.setLayoutManager(mLayoutManager);
        mLayoutAdapter = new ThreadAdapter(getLifecycleActivity(), (List<TThread>) mHotTopics);

        // The view mode is read from the preference with a default of 1, then pushed to the
        // adapter and used to pick the divider.
        this.mViewMode = (getLifecycleActivity() == null) ? 1 : PrefUtil.getInt(getLifecycleActivity(), "PREF_THREAD_LIST_VIEW_MODE", "HomeFocus", 1);
        mLayoutAdapter.setViewMode(mViewMode);

        setDividerByViewMode();

        // Paging follows mIsEndOfList, so a restored list that already reached its end does not
        // ask for more.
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


        // Wrapping waits for a layout pass that gives the view a nonzero width; the listener
        // removes itself on the first such pass, so the wrap runs once.
        if (getView() != null) {
            if (getView().getWidth() == 0) {
                getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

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

    public final void wrapHeaderAdapter(ThreadAdapter threadAdapter) {
        // Every call makes a new header adapter around the given ThreadAdapter, so the selection
        // and scroll position are reapplied below.
        mHeaderViewAdpater = new HeaderViewAdpater(threadAdapter);
        ;

        // Init footer
        if (getLifecycleActivity() != null && getView() != null) {
            // The footer is inflated only while the activity and view exist; otherwise the
            // previously inflated footer, if any, is reused.
            mLoadingFooterView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_loading_footer, lvHomeThread, false);
        }
        mHeaderViewAdpater.addFooterView(mLoadingFooterView);

        lvHomeThread.setAdapter(mHeaderViewAdpater);

        // Only positions above 0 are restored: 0 needs no scroll and -1 means nothing was
        // recorded.
        if (mHotTopicsLastPos > 0) {
            mLayoutManager.scrollToPositionWithOffset(mHotTopicsLastPos, 0);
        }
        if (mListSelection >= 0) {
            mHeaderViewAdpater.setSelection(mListSelection);
        }
        if (mIsEndOfList) {
            // after reenter the live data by restore activity, should remove footer loading view
            setLoadingFooterView(false);
        }
    }


    /**
     * Does nothing until wrapHeaderAdapter has inflated the footer.
     */
    public void setLoadingFooterView(boolean visible) {
        if (mLoadingFooterView != null) {
            mLoadingFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void setDividerByViewMode() {
        if (getLifecycleActivity() == null || lvHomeThread == null) {
            return;
        }

        // The old decoration is removed first so repeated calls do not stack dividers.
        if (mDivider != null) {
            lvHomeThread.removeItemDecoration(mDivider);
        }

        if (mViewMode == 0) {
            mDivider = new HomeDividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.divider_thread_list));

        } else {
            mDivider = new HomeDividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.divider_thread_list_gallery));
        }

        lvHomeThread.addItemDecoration(mDivider);
    }

    /**
     * Divider decoration that puts a bottom gap (or a right gap when horizontal) of the divider's
     * intrinsic size under each row, except the last adapter row, the footer. When the adapter has
     * fewer than two items, no row gets a gap. For example, an item count of 11 gives totalCount
     * 10, so position 10 gets no offset; a count of 1 gives totalCount 0, so every offset is zero.
     */
    public class HomeDividerItemDecoration extends ThreadFragment.DividerItemDecoration {

        public HomeDividerItemDecoration(Context context, int orientation, Drawable divider) {
            super(context, orientation, divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }

            final int totalCount = parent.getAdapter().getItemCount() - 1;
            if (totalCount < 1) {
                // Head and tail view
                outRect.set(0, 0, 0, 0);

            } else if (itemPosition == totalCount) {
                // Head and tail view
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void scrollToTop() {

        if (lvHomeThread != null && mHeaderViewAdpater != null && mLayoutManager != null) {
            // Jumps at once to adapter position 1, then posts a runnable on the list after 100 ms;
            // all of this happens only when the list, header adapter and layout manager exist.
            mLayoutManager.scrollToPositionWithOffset(1, 0);

            lvHomeThread.postDelayed(new HotTopicsScrollToTopRunnable(this), 100);

            if (getLifecycleActivity() != null) {
                GAHelper.log_click_on_home_tab_go_to_top(getLifecycleActivity(), getTabType(), HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType(getTabType()));
            }
        }
    }

    @Override
    public int getLastVisibleListContentPos() {
        // The count is worked out by the shared helper from the list view, not from mHotTopics.
        return AppUtil.getActualContentPosForThreadList(lvHomeThread);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State goes into a separate bundle held by the view model under the keys that
        // onViewCreated reads, not into outState; the whole topic list is serialized.
        Bundle savedInstanceData = new Bundle();
        savedInstanceData.putSerializable("hottopics_list", mHotTopics);
        savedInstanceData.putString("page_title", mPageTitle);
        savedInstanceData.putInt("list_selection", mListSelection);
        savedInstanceData.putInt("hottopics_list_last_pos", mHotTopicsLastPos);
        savedInstanceData.putBoolean("isAtFront", isAtFront());
        savedInstanceData.putBoolean("SAVED_ISEND", mIsEndOfList);
        savedInstanceData.putInt("SAVED_PAGE_NUM", mPageNum);

        super.onSaveInstanceState(outState);
        saveBundleViewModel(savedInstanceData);
    }

    @Override
    public void onDestroyView() {

        // Evicting the ad cache runs entryRemoved for each cached ad, which recycles it. The
        // adapters, decoration and listeners are dropped so the next view rebuilds them, while
        // mHotTopics and the paging fields are kept, so updateFragmentView goes through
        // notifyAdapter instead of reloading.
        if (mLayoutAdapter != null) {
            mLayoutAdapter.adViewCache.evictAll();
        }
        mLayoutAdapter = null;
        mHeaderViewAdpater = null;

        if (lvHomeThread != null) {
            if (mDivider != null) {
                lvHomeThread.removeItemDecoration(mDivider);
                mDivider = null;
            }

            ItemClickSupport.removeFrom(lvHomeThread);
            lvHomeThread.clearOnScrollListeners();
            lvHomeThread.setAdapter(null);
            lvHomeThread = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run many times, so registration is guarded; unregistering happens only in
        // onDestroy, so the fragment stays registered while stopped.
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
    public void onPause() {

        if (lvHomeThread != null) {
            // The position counts header rows, matching scrollToPositionWithOffset in
            // wrapHeaderAdapter, which uses adapter positions too.
            int pos = RecyclerViewPositionHelper.createHelper(lvHomeThread).findFirstVisibleItemPosition();
            TUtil.log(TAG, "last read pos: " + pos);
            mHotTopicsLastPos = pos;
        }

        super.onPause();
    }

    /**
     * EventBus calls onEventMainThread on the main thread. Only the two thread-list text sizes
     * cause a full rebind; other size types are ignored.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        if (getLifecycleActivity() == null) {
            return;
        }

        if (msg != null && (msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT
                || msg.type == SettingManager.TextSizeType.THREAD_LIST_CONTENT)) {
            if (mHeaderViewAdpater != null) {
                mHeaderViewAdpater.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(EventBusMsg.NetworkStateMsg msg) {
        if (msg == null) {
            return;
        }

        // Reloads after reconnecting only when no list exists yet, so a list that is already shown
        // is not replaced.
        if (msg.isConnected && mHotTopics == null) {
            reload();
        }
    }

    /**
     * Inner adapter that reads the fragment's current A/B session code when built. The constructor
     * sets view mode 1, which notifyAdapter then overrides with the stored preference.
     */
    public class ThreadAdapter extends ThreadListBaseAdapter {

        public ThreadAdapter(Context context, List<? extends TThread> items) {
            super(context, items, Screen.HOME_PAGE, getABTestSessionCode());

            setViewMode(1);
        }

        /**
         * Holds up to 20 ad containers keyed by integer; any entry removed, by eviction or by
         * evictAll in onDestroyView, is handed to NWAdManager for recycling.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(20) {

            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if (oldValue != null) {
                    NWAdManager.recycleAdView(oldValue);
                    Log.e(NWAdManager.TAG, "Home Focus Ad LRU entryRemoved #" + key);
                }

                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        /**
         * Binds the thread item and shows an ad in its container where the position allows it.
         * @param holder
         * @param position
         */
        @Override
        public void onBindViewHolder(ThreadViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // After the base binding, one app hides the reply area; the other shows the thread's
            // group name as its type label when the fid is valid, and hides the last-post area.
            if (AppUtil.isUwantsApp()) {
                if (holder.wrapperReply != null) {
                    holder.wrapperReply.setVisibility(View.GONE);
                }
            }

            if (AppUtil.isDiscussApp()) {
                if (holder.tvThreadType != null) {
                    if (mThreads != null && mThreads.get(position) != null) {

                        if (AppUtil.isValidStr(mThreads.get(position).getFid())) {
                            holder.tvThreadType.setVisibility(View.VISIBLE);

                            // The visibility check uses the fid, but the label text is looked up
                            // from the gid.
                            holder.tvThreadType.setText(ForumTreeManager.getGroupNameByGidOrFid(mContext, mThreads.get(position).getGid()));
                        }
                    }
                }

                if (holder.wrapperLastPost != null) {
                    holder.wrapperLastPost.setVisibility(View.GONE);
                }
            }

            // Show advertisement
            ViewGroup wrapperAdContainer = holder.wrapperAdContainer;

            if (getLifecycleActivity() != null) {

                // Holders are reused, so the container is cleared and hidden before each bind;
                // otherwise an ad from another position could stay visible.
                if (wrapperAdContainer != null) {
                    wrapperAdContainer.removeAllViews();
                    wrapperAdContainer.setVisibility(View.GONE);
                }

                // Ads are requested when the list is not flinging, or during a fling only for
                // positions inside the ad showing range.
                if (!isListFling() || isListPositiontWithinAdShowingRange(position)) {
                    TAdParam tAdParam = new TAdParam();
                    tAdParam.setAdContainer(wrapperAdContainer);
                    tAdParam.setPageClassName("HOME_FOCUS");
                    tAdParam.setViewMode(HomeGroupHotTopicsFragment.this.mViewMode);
                    tAdParam.setPosition(position);
                    tAdParam.setContentUrl("https://www.forum-site.example");

                    // Neighboring thread URLs are only gathered when the manager will show an ad
                    // at this position.
                    if (NWAdManager.getInstance(getLifecycleActivity()).isShowAdByPosition(tAdParam)) {
                        tAdParam.setNeighboringContentUrls(NWAdManager.getNeighboringContentUrlsForThreadList(getLifecycleActivity(), mThreads, position));
                    }

                    tAdParam.setVponCoveredViews(getVponCoveredViews());

                    NWAdManager.getInstance(getLifecycleActivity()).showAd(tAdParam, adViewCache);
                }
            }

            if (holder.imgAvatar != null) {
                // The avatar click listener is cleared after the base binding, so avatars here
                // react to no taps of their own.
                holder.imgAvatar.setOnClickListener(null);
            }
        }

    }
}
