/*
 * Shows one forum's paged thread list and keeps it in step with filters, sort order, view mode and
 * app-wide events. onActivityCreated reads the forum selection or a passed-in thread list,
 * restores saved state, picks a default filter and sort, then calls initDataListing, which either
 * rebuilds the adapter from threads already held or calls reload. reload clears mThreads in place
 * and resets mPageNum to 1, and loadNextPage sends a thread-list request whose answer reaches
 * mResponseListener or mErrorListener. The response appends threads, builds the header-wrapped
 * adapter on the first page and advances mPageNum. Toolbar items, pull-down panel callbacks and
 * EventBus handlers change mFilter, mOrderBy or mViewMode and then reload or rebind, while inner
 * classes draw pinned threads, thread rows with ads, sub-forum cells and list dividers.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.DfpTrackingPixel;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.app.sns.SNS;
import soldelia.forum.app.sns.SocialShareDialog;
import soldelia.forum.dto.TDfpKv;
import soldelia.forum.dto.TFestival;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumFilterOption;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TShareAddedWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadList;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.dto.TTutorialSpotItem;
import soldelia.forum.dto.TTypes;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.interfaces.BackPressedListener;
import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.interfaces.ThreadPulldownListener;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.BottomSheet;
import soldelia.forum.ui.CustomFloatingActionsMenu;
import soldelia.forum.ui.GridViewForScrollView;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.ItemClickSupport;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.NewPostFloatingActionButton;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.ThreadPulldownView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumFilterManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PersonalizeManager;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.PullDownMenuHelper;
import soldelia.forum.util.RecommendBookmarkManager;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.VisitedFidsHistoryManager;
import soldelia.forum.util.VolleyErrorHelper;
import soldelia.ui.util.AnimUtil;

import unnamed.ForumHelper;
import unnamed.ThreadListHideOverlayBubbleRunnable;
import unnamed.HideOverlayBubbleRunnable;
import unnamed.ScrollToTopClickListener;
import unnamed.FavoriteUpdateRunnable;
import unnamed.SplashAdRunnable;
import unnamed.ThreadFragmentScrollToTopRunnable;

/**
 * The pull-down panel calls back into this fragment through ThreadPulldownListener (dismissPanel,
 * doReload, onFavClick, onOrderClick and the two filter callbacks), and the host asks it through
 * onBackPressed whether it consumed a back press.
 */
public class ThreadFragment extends BaseFragment implements BackPressedListener, ThreadPulldownListener {

    public final String TAG = ThreadFragment.class.getSimpleName();

    /**
     * View mode values kept in mViewMode and in the per-forum preference. setDividerByViewMode
     * tests only for TEXT_MODE, so any other stored value is drawn with the gallery divider.
     */
    public static final int TEXT_MODE = 0;
    public static final int GALLERY_MODE = 1;
    /**
     * Strings compared with the forum's display mode. Only an exact match with KEY_GALLERY_MODE
     * gives GALLERY_MODE; a null or any other display mode falls back to TEXT_MODE.
     */
    public final String KEY_TEXT_MODE = "text";
    public final String KEY_GALLERY_MODE = "gallery";

    public TextView mEmptyView;
    public View mProgressView;
    /**
     * Set by getLoadingFooterView each time a footer is inflated, so it always points at the
     * footer of the newest adapter; setLoadingFooterView shows or hides that one.
     */
    public View mLoadingFooterView;
    public AppBarLayout mAppBarLayout;
    public SwipeRefreshLayout mRefreshLayout;
    public PagingRecyclerView mRvThread;
    /**
     * The adapter actually set on mRvThread. Once a list is built it is the same object as
     * mHeaderViewAdpater, and insertion notices go through it so header rows are counted in the
     * positions.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * Current divider decoration, kept so it can be removed before a new one is added and when the
     * first page turns out empty.
     */
    public DividerItemDecoration mDivider;
    /**
     * Created lazily on the first click of the more item and set back to null in onViewCreated and
     * onResume, so the panel is always rebuilt against the current view.
     */
    public PullDownMenuHelper mPullDownMenu;
    public HeaderViewAdpater mHeaderViewAdpater;
    /**
     * Inner adapter over mThreads. It is null between reload and the first page response, and that
     * null is how mResponseListener knows it must build fresh adapters and headers.
     */
    public ThreadAdapter mThreadAdapter;
    public ForumFilterManager mFilterManager;

    /**
     * Floating new-post control and the layer it dims; the control may be either a single button
     * or a multi-action menu, and the helpers below handle both types.
     */
    public View mFabNewPost,mDimLayer;

    /**
     * 1-based number of the next page to request. reload resets it to 1 and each response
     * increments it before checking its data, so after the first page arrives it holds 2.
     */
    public int mPageNum = 1;
    /**
     * Page size sent with every list request, converted to a string when the request is built.
     */
    public int mPageSize = ConfigSettingManager.THREADS_PERPAGE;

    //for saving the current displaying thread list's info
    public TNavigation mNavigation;
    /**
     * Current filter and sort option. A filter with isType() true switches loadNextPage to the
     * type-filter request; on the news forum (AppUtil.isDiscussNewsFid) the filter also carries a
     * thread mode.
     */
    public TForumFilterOption mFilter,mOrderBy;
    /**
     * Sort direction sent with each request; it starts as an empty string when the forum selection
     * gives none.
     */
    public String mAscDesc;
    /**
     * Forum id of the list. It is null when the fragment was given a ready thread list, which
     * makes initDataListing skip headers and turn off paging and pull-to-refresh.
     */
    public String mFid;
    /**
     * Rows shown by ThreadAdapter. Responses append to this list and reload clears it in place
     * instead of replacing it.
     */
    public ArrayList<TThread> mThreads;
    /**
     * mSavedPos is the position scrolled to when an existing list is rebuilt; mListSelection is
     * handed to ThreadAdapter.setSelection. Both start at -1.
     */
    public int mSavedPos = -1, mListSelection = -1;
    public int mViewMode;
    public ContentActivity.ForumSelection mForumSelection;
    public Toolbar mToolbar;
    /**
     * Admin bottom sheet; it is shown again after admin password verification and closed by
     * hideAdminControlPanel on back press.
     */
    public BottomSheet mBottomSheet;
    public boolean mForceDisableSplash=false;
    /**
     * True when the arguments carried an explicit list position; initDataListing resets it to
     * false after scrolling there.
     */
    public boolean mImmediateViewThread = false;
    /**
     * Set once a page comes back empty; initDataListing reads it to stop loading indicators and
     * keep paging off when a list is rebuilt.
     */
    public boolean mIsEndOfList = false;
    /**
     * Body of the last list response with threads; it supplies pinned threads to PinTopView and
     * festival data to the row at position 4.
     */
    public TThreadList mListThread;
    public String mCustomTitle;
    /**
     * Makes the bookmark-suggestion entry counter rise only once per fragment, even across
     * reloads; it is saved and restored with the rest of the state.
     */
    public boolean hasRecommendBookmarkAdded = false;
    /**
     * Targeting key-values from the last response, passed to every ad request made while binding
     * rows.
     */
    public ArrayList<TDfpKv> mDfpKv = null;
    /**
     * Single pinned-threads view, created on the first bind of position 0 and moved between view
     * holders afterwards.
     */
    public PinTopView mPinTopView;

    public RecommendBookmarkManager mRecommendBookmarkManager;
    /**
     * Bookmark-suggestion sheet and its behavior; the behavior is created only when the first page
     * decides to show a suggestion, and onDestroyView reads its state.
     */
    public View mBottomSheetBookmarkSuggestion;
    public BottomSheetBehavior mBottomSheetBehaviorBookmarkSuggestion;
    /**
     * Forum id under which the view-mode preference is written. It follows mFid, but takes the
     * navigation forum id when the server answers for a different forum than the one requested.
     */
    public String mFidForSaveMode;
    /**
     * Pull-down panel content, created together with mPullDownMenu and cleared with it; callers
     * check it for null before updating its labels or checkboxes.
     */
    public ThreadPulldownView threadPulldownView;
    /**
     * Session code sent with list logs and handed to each new ThreadAdapter; reload generates a
     * new one for each fresh listing.
     */
    public String mABTestSessionCode;

    /**
     * False while the news forum waits for forum details to decide its default thread mode; that
     * callback runs initDataListing itself and then sets this back to true.
     */
    public boolean isInitDataApiCallNeeded = true;

    /**
     * Created as a LinearLayoutManager in onActivityCreated; scrollToPosition and the view-mode
     * handler also accept a GridLayoutManager.
     */
    public RecyclerView.LayoutManager mLayoutManager;

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_threadList);
    }

    /**
     * Sticky registration delivers the last sticky event of each handled type at once, so messages
     * posted while the fragment was stopped (login done, admin actions, thread-mode switch) are
     * handled on return. The text-size bus is checked before registering because it stays
     * registered until onDestroy, while the default bus is released in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().registerSticky(this);

        if(!SettingManager.getTextSizeEventBus().isRegistered(this))
            SettingManager.getTextSizeEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public ThreadFragment() {
    }

    /**
     * Attaches or clears the touch-to-dismiss listener on the pull-down menu's layer. The result
     * is true whenever a menu helper exists, whatever enable is, and false only when none has been
     * built since the last onViewCreated or onResume.
     */
    public boolean pullDownMenuLayerOnTouchListener(boolean enable) {
        boolean isPullMenuDisplayed = false;

        if(mPullDownMenu != null){
            isPullMenuDisplayed = true;
            if(enable)
                mPullDownMenu.applyLayerTouchOnClickListener();
            else
                mPullDownMenu.clearLayerTouchOnClickListener();
        }


        return isPullMenuDisplayed;
    }

    /**
     * Puts the forum selection into the arguments under ARGS_EXTRA_FORUM_SELECTION. With a null
     * forum no bundle is set at all, and onActivityCreated then skips argument parsing.
     */
    public static ThreadFragment newInstance(ContentActivity.ForumSelection forum) {

        ThreadFragment fragment = new ThreadFragment();

        if(forum != null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARGS_EXTRA_FORUM_SELECTION",forum);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * Wires views and listeners, then resolves state in a fixed order: arguments, then the
     * per-forum view-mode preference, then the saved view-model bundle, so saved state overrides
     * both. Only after that are the toolbar, divider, default filter and sort set, and the first
     * load runs unless the news forum must first fetch forum details.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEnableDrawerMenu(true);

        View view = getView();

        mEmptyView = view.findViewById(R.id.empty_view);
        mProgressView = view.findViewById(R.id.progressView);
        mAppBarLayout = view.findViewById(R.id.appbar);
        mRefreshLayout = view.findViewById(R.id.swipeLayout);
        mRvThread = view.findViewById(R.id.rvThread);
        mFabNewPost = view.findViewById(R.id.fab);
        mDimLayer = view.findViewById(R.id.dimLayer);

        // The dim layer is handed over only when the control is the multi-action menu type; a
        // plain new-post button gets none.
        if(mFabNewPost != null
                && mFabNewPost instanceof CustomFloatingActionsMenu
                && mDimLayer != null){
            CustomFloatingActionsMenu floatingActionsMenu = (CustomFloatingActionsMenu) mFabNewPost;
            floatingActionsMenu.setFloatingDimLayer(mDimLayer);
        }

        // A fresh linear layout manager is made for every created view; scrollToPosition and the
        // view-mode handler cast from this field.
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        mRvThread.setLayoutManager(mLayoutManager);


        // Pull-to-refresh always restarts the listing from page 1 through reload.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Paging stays off until a list with a forum id is built or the first page response
        // arrives, so the paging listener cannot ask for the next page before page 1 has landed.
        mRvThread.enablePaging(false);

        mRvThread.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });

        if(getLifecycleActivity() != null
                && mRvThread != null){
            // The click mode comes from an A/B test setting and is handed to the click support
            // attached to the list, together with the item click listener that holds this
            // fragment.
            int clickMode = ABTest_Discuss.expt11_getClickMode(getLifecycleActivity());
            NWRecyclerClickSupport rvThreadClickSupport = NWRecyclerClickSupport.addTo(mRvThread);
            rvThreadClickSupport
                    .setClickMode(clickMode)
                    .setOnItemClickListener(new ThreadItemClickListener(this));
        }

        // The go-to-top bubble is wired only when its feature flag is on; it starts hidden and its
        // scroll listener shows it once the list is scrolled at least five items down.
        RecyclerViewOnFlingHelper.createHelper(mRvThread);
        if(Feature.ENABLE_LOG_HOME_GO_TO_TOP
                && getView() != null
                && mRvThread != null){

            mOverlayBubble = getView().findViewById(R.id.wrapperOverlayBubble);

            if(mOverlayBubble != null) {
                mOverlayBubble.setVisibility(View.GONE);
                mOverlayBubble.setOnClickListener(new ScrollToTopClickListener(this));
            }

            RecyclerView.OnScrollListener onScrollListener = createOverlayBubbleOnScrollListener();
            mRvThread.addOnScrollListener(onScrollListener);
        }

        if(getArguments() != null){
            mForumSelection = (ContentActivity.ForumSelection) getArguments().getSerializable("ARGS_EXTRA_FORUM_SELECTION");
            if(mForumSelection != null
                    && mForumSelection.forum != null) {
                // The forum selection fixes the fid, the starting view mode and any preset filter,
                // sort and direction; a missing direction becomes an empty string so every request
                // sends a value.
                mFid = mForumSelection.forum.getFid();
                mViewMode = KEY_GALLERY_MODE.equals(mForumSelection.forum.getDisplayMode())
                        ? GALLERY_MODE
                        : TEXT_MODE;

                mFilter = mForumSelection.forum.getForumFilterOption() != null ? mForumSelection.forum.getForumFilterOption() : null;
                mOrderBy = mForumSelection.forum.getForumOrderByOption() != null ? mForumSelection.forum.getForumOrderByOption() : null;
                mAscDesc = mForumSelection.forum.getAscDesc() != null ? mForumSelection.forum.getAscDesc() : "";
            }

            // A passed-in thread list takes over from the forum: mFid is cleared, so
            // initDataListing builds no headers or paging. The position argument both marks an
            // immediate view (any value other than -1) and becomes the scroll target, which
            // defaults to 0.
            List<TThread> tempThreads = (List<TThread>) getArguments().getSerializable("ARGS_EXTRA_THREAD_LIST");
            if(tempThreads != null) {
                mThreads = new ArrayList<>(tempThreads);
                mImmediateViewThread = getArguments().getInt("ARGS_EXTRA_THREAD_LIST_POS", -1) != -1;
                mSavedPos = getArguments().getInt("ARGS_EXTRA_THREAD_LIST_POS", 0);
                mFid = null;
            }

            mCustomTitle = getArguments().getString("ARGS_EXTRA_CUSTOM_THREAD_TITLE");

        }

        // The forum's display mode is only the default; a mode the user saved for this fid wins.
        // Example: a forum shown in gallery mode with TEXT_MODE saved for its fid opens in text
        // mode.
        int defaultStoredMode = mViewMode;
        mViewMode = PrefUtil.getInt(getLifecycleActivity(),"PREF_THREAD_LIST_VIEW_MODE",mFid, defaultStoredMode);

        // Restoring after the argument and preference steps lets the view-model bundle of a
        // recreated fragment override both.
        initBundleViewModel(this);
        restoreStates(getSavedBundleFromViewModel());

        // Hands the fid to the floating control; it is null for a ready-made list and is changed
        // again if the response names another forum.
        floatingBtnSetFid(mFid);

        mToolbar = getView().findViewById(R.id.toolbar);

        if(getLifecycleActivity() != null
                && mToolbar != null){
            // The first title comes from the fid, the custom title or the selection name; a
            // response with navigation data sets it again from the navigation forum name.
            setToolbarTitle(null);

            // With back navigation enabled the list always gets the menu icon and the full menu;
            // otherwise a SimpleContentActivity host gets the back icon and the thread_no_profile
            // menu.
            if (isFeaturePostListBackNavEnabled()){
                mToolbar.setNavigationIcon(R.drawable.gid);
                mToolbar.inflateMenu(R.menu.thread);
            }else {
                mToolbar.setNavigationIcon(getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid);
                mToolbar.inflateMenu(getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.thread_no_profile : R.menu.thread);
            }

            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);

            if(mToolbar != null){
                Menu menu = mToolbar.getMenu();
                MenuItem menuItem = menu.findItem(R.id.action_search);

                if(menuItem != null){
                    // mutate() gives this icon its own drawable state, so tinting it white does
                    // not change other users of the same drawable resource.
                    Drawable newIcon = menuItem.getIcon();
                    if(newIcon != null) {
                        newIcon.mutate();
                        newIcon.setColorFilter(ContextCompat.getColor(getLifecycleActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }

        // The divider must match the resolved view mode before any rows are drawn.
        setDividerByViewMode();

        boolean isEnableFilter = false;

        // A null filter means neither arguments nor saved state gave one, so a default is built.
        // The news forum follows the user's neutral-mode setting; other forums get a blank filter
        // whose label is filled only when AppUtil.isUwantsApp() is true.
        if(mFilter == null) {

            if (AppUtil.isDiscussNewsFid(mFid)) {

                // When the neutral-mode setting is stored for this fid it decides at once: enabled
                // gives a neutral filter with thread mode neutral, disabled a blank filter with no
                // mode, which loadNextPage then sends as all.
                boolean isInitialized = ForumFilterManager.isFilterNeutralWhiteListModeSettingInitialized(getLifecycleActivity(), mFid);

                if (isInitialized) {
                    boolean isEnabled = ForumFilterManager.isFilterNeutralWhiteListModeEnabled(getLifecycleActivity(), mFid, -1);
                    if (isEnabled) {
                        mFilter = new TForumFilterOption(getString(R.string.xd_threadList_filter_neutral), "", isEnableFilter);
                        mFilter.setThreadMode("neutral");
                    } else {
                        mFilter = new TForumFilterOption("", "", isEnableFilter);
                        mFilter.setThreadMode(null);
                    }

                    TUtil.log(TAG, String.format("News (fid=54) threadMode was set! mFilter: %s", GsonHelper.getGson().toJson(mFilter)));
                } else {
                    // The setting is unknown, so the first load waits for forum details; the
                    // callback picks the filter and runs initDataListing only if the fragment is
                    // still attached.
                    isInitDataApiCallNeeded = false;
                    ForumDetailsManager.Callbacks initForumInfoCallback = new ForumDetailsManager.Callbacks() {
                        @Override
                        public void onInitDone(boolean isSuccess, TForum forum, VolleyError error) {
                            //check getContext() and isAdded() before touching the fragment
                            if(getContext() != null
                                    && isAdded()){

                                // A failed request or a missing field leaves this null, which
                                // falls to the neutral branch below; only the value "1" selects
                                // all threads.
                                String tempUserDefaultThreadModeAll = null;
                                if(isSuccess
                                        && forum != null
                                        && forum.getUserDefaultThreadModeAll() != null){
                                    tempUserDefaultThreadModeAll = forum.getUserDefaultThreadModeAll();
                                }

                                if ("1".equals(tempUserDefaultThreadModeAll)) {
                                    mFilter = new TForumFilterOption("", "", false);
                                    mFilter.setThreadMode(null);
                                }else{
                                    mFilter = new TForumFilterOption(getString(R.string.xd_threadList_filter_neutral), "", false);
                                    mFilter.setThreadMode("neutral");
                                }

                                TUtil.logError(TAG, String.format("News (fid=54) threadmode is not yet initialzied! userDefaultThreadModeAll:[%s], mFilter: %s", tempUserDefaultThreadModeAll, GsonHelper.getGson().toJson(mFilter)));

                                initDataListing();
                                isInitDataApiCallNeeded = true;
                            }
                        }
                    };
                    ForumDetailsManager.newInstance(getContext(), mFid, initForumInfoCallback);
                }
            } else {
                //only UWANTS shows the filter button title
                isEnableFilter = (AppUtil.isUwantsApp());
                mFilter = new TForumFilterOption(isEnableFilter ? getString(R.string.xd_threadList_filterButtonTitle) : "", "", false);
            }
        }

        // Default sort with the standard sort label and an empty value.
        if (mOrderBy == null)
            mOrderBy = new TForumFilterOption(getString(R.string.xd_threadList_sortButtonTitle),"",false);

        // Skipped while the news forum's forum-details callback is pending, since that callback
        // starts the listing itself.
        if (isInitDataApiCallNeeded) {
            initDataListing();
        }

        // Both group ids are read before setVisitedGid below overwrites the stored one, so the
        // splash-ad runnable, posted 500 ms later, can compare the current group with the
        // previously visited one.
        final String curGid = TUtil.Null2Str(ForumTreeManager.getGidByFid(getLifecycleActivity(), mFid));
        final String previousVisitedGid = NWAdManager.getInstance(getLifecycleActivity()).getVisitedGid();
        getView().postDelayed(new SplashAdRunnable(this, curGid, previousVisitedGid), 500);

        mBottomSheetBookmarkSuggestion = getView().findViewById(R.id.bottom_sheet_bookmark_suggestion);
        if(mBottomSheetBookmarkSuggestion != null)
            mBottomSheetBookmarkSuggestion.setVisibility(View.GONE);

        NWAdManager.getInstance(getLifecycleActivity()).setVisitedGid(curGid);

        // The list tutorial starts 100 ms after setup; onDestroyView removes it if the view goes
        // first.
        if(getView() != null)
            getView().postDelayed(mStartTutorialForThreadListRunnable, 100);

        //track dfp
        DfpTrackingPixel tracking = new DfpTrackingPixel();
        // Tracking is sent once per created view with the current group and forum ids.
        tracking.log(getLifecycleActivity().getApplicationContext(), curGid, mFid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thread, container, false);
    }

    /**
     * A recreated view leaves any old pull-down helper pointing at a stale layout, so it is
     * dismissed and dropped; the next click on the more item builds a new one.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        if(mPullDownMenu != null)
            mPullDownMenu.dismiss();
        mPullDownMenu = null;
        threadPulldownView = null;
    }

    /**
     * Read-stop and display logs are sent only while the list is what the user sees: in a
     * two-panel layout, or when the post container is empty.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(getLifecycleActivity() != null
                && getLifecycleActivity() instanceof ContentActivity
                && (((ContentActivity) getLifecycleActivity()).isTwoPanel()
                || !((ContentActivity) getLifecycleActivity()).isPostContainerOccupied())){
            //ABTEST: GENERAL LOG
            TUtil.log("general", "onPause() :: ThreadFragment");
            generalLog_ReadStop();
            generalLog_DisplayThread();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A menu left open is closed and dropped on return; with AppUtil.isDiscussApp() the
        // floating control hidden by the menu is shown again.
        if(mPullDownMenu != null){
            mPullDownMenu.dismiss();
            if(AppUtil.isDiscussApp())
                showFloatButton();
        }
        mPullDownMenu = null;
        threadPulldownView = null;

        String fromMenuGid = null;
        // Posts the breadcrumb with this fid and the menu gid it was opened from, unless the side
        // menu is open at the moment.
        if(mForumSelection != null
                && mForumSelection.forum != null){
            fromMenuGid = mForumSelection.forum.getFromMenuGid();

            ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), fromMenuGid);
        }
        TUtil.log(TAG, ">>> fromMenuGid: " + fromMenuGid);

        if(getLifecycleActivity() instanceof ContentActivity
                && !((ContentActivity) getLifecycleActivity()).isMenuOpened()) {
            EventBus.getDefault().post(new LeftForumTreeFragment.previousBreadCrumb(mFid, fromMenuGid));
        }
        //ABTEST: GENERAL LOG
        TUtil.log("general", "onResume() :: ThreadFragment");

        // Starts the read timer that onPause closes with generalLog_ReadStop; gid and fid come
        // from navigation data, so both are empty strings before the first response.
        Bundle bundle_general_read = new Bundle();
        bundle_general_read.putString(AB_GeneralLog.GID, getGid());
        bundle_general_read.putString(AB_GeneralLog.FID, getFid());
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStart(AB_GeneralLog.LOC_THREADLIST, bundle_general_read);

        // An expanded floating menu is closed on every resume.
        if(mFabNewPost != null
                && mFabNewPost instanceof CustomFloatingActionsMenu) {
            CustomFloatingActionsMenu floatingActionsMenu = (CustomFloatingActionsMenu) mFabNewPost;
            floatingActionsMenu.close(false);
        }
    }

    /**
     * Resets the analytics source used by the home screen and releases the text-size bus, which
     * onStop leaves registered.
     */
    @Override
    public void onDestroy() {
        HomepageFragment.setGa_from("nav");

        SettingManager.getTextSizeEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Pending tutorial runnables are removed so none runs against a destroyed view.
        if(getView() != null){
            getView().removeCallbacks(mStartTutorialForThreadListRunnable);
            getView().removeCallbacks(mCheckIfTutorialForThreadListDoneRunnable);
            getView().removeCallbacks(mStartTutorialForDropDownMenuRunnable);
        }

        // Evicting the cache passes every cached ad view through entryRemoved, which recycles it,
        // before the adapter is dropped.
        if(mThreadAdapter != null)
            mThreadAdapter.adViewCache.evictAll();
        mThreadAdapter = null;
        mHeaderViewAdpater = null;

        // Detaches click support, scroll listeners and the adapter, so the recycler view no longer
        // holds this fragment's listeners or rows.
        if(mRvThread != null) {
            ItemClickSupport.removeFrom(mRvThread);
            mRvThread.clearOnScrollListeners();
            mRvThread.setAdapter(null);
            mRvThread = null;
        }

        super.onDestroyView();

        // A bookmark suggestion still showing when the view goes is logged as declined with "n".
        if(mBottomSheetBehaviorBookmarkSuggestion != null
                && mBottomSheetBehaviorBookmarkSuggestion.getState() != BottomSheetBehavior.STATE_HIDDEN)
            GAHelper.log_click_on_recommend_fid(getLifecycleActivity(), mFid, ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mFid), "n");
    }

    /**
     * State goes into the view-model bundle instead of outState; onActivityCreated reads it back
     * through getSavedBundleFromViewModel and restoreStates, so keys written here must match the
     * keys read there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle bundleViewModel = new Bundle();

        bundleViewModel.putSerializable(SAVED_THREAD_LIST, mThreads);
        bundleViewModel.putInt(SAVED_THREAD_LIST_POS, mSavedPos);
        bundleViewModel.putSerializable(SAVED_FORUM_SELECTION, mForumSelection);
        bundleViewModel.putInt(SAVED_VIEW_MODE, mViewMode);
        bundleViewModel.putString(ARGS_EXTRA_CUSTOM_THREAD_TITLE, mCustomTitle);
        bundleViewModel.putSerializable(SAVED_FORUM_NAVIGATION, mNavigation);
        bundleViewModel.putInt(SAVED_LIST_SELECTION, mListSelection);
        bundleViewModel.putBoolean(SAVED_FORCE_DISABLE_SPLASH,mForceDisableSplash);
        bundleViewModel.putSerializable(SAVED_FILTER, mFilter);
        bundleViewModel.putSerializable(SAVED_ORDERBY, mOrderBy);
        bundleViewModel.putSerializable(SAVED_LIST_THREAD, mListThread);
        bundleViewModel.putInt(SAVED_PAGE_NUM, mPageNum);
        bundleViewModel.putBoolean(SAVED_HAS_RECOMMEND_BOOKMARK_ADDED, hasRecommendBookmarkAdded);
        bundleViewModel.putString(SAVED_ACTUAL_FID, mFidForSaveMode);
        bundleViewModel.putString(SAVED_AB_SESSION_CODE, mABTestSessionCode);
        bundleViewModel.putSerializable(SAVED_THREAD_LIST_PIN_TOP, mStickyThreadList);
        bundleViewModel.putInt(SAVED_THREAD_TOTAL_PIN_TOP, mStickyThreadTotal);
        bundleViewModel.putSerializable(SAVED_DFP_KV, mDfpKv);

        saveBundleViewModel(bundleViewModel);
    }

    /**
     * The pull-down menu is closed first and consumes the press; otherwise the press is consumed
     * only when an open admin panel gets closed.
     */
    @Override
    public boolean onBackPressed() {
        if(mPullDownMenu != null
                && mPullDownMenu.isShowing()){
            mPullDownMenu.dismiss();
            if(AppUtil.isDiscussApp())
                showFloatButton();
            return true;
        }

        return hideAdminControlPanel();
    }

    /**
     * Same key as the argument, so a custom title from arguments and from saved state are read the
     * same way.
     */
    protected static final String ARGS_EXTRA_CUSTOM_THREAD_TITLE = "ARGS_EXTRA_CUSTOM_THREAD_TITLE";

    private static final String SAVED_ISEND = "SAVED_ISEND";
    private static final String SAVED_THREAD_LIST = "SAVED_THREAD_LIST";
    private static final String SAVED_THREAD_LIST_PIN_TOP = "SAVED_THREAD_LIST_PIN_TOP";
    private static final String SAVED_THREAD_TOTAL_PIN_TOP = "SAVED_THREAD_TOTAL_PIN_TOP";
    private static final String SAVED_THREAD_LIST_POS = "SAVED_THREAD_LIST_POS";
    private static final String SAVED_IMMEDIATE_VIEW_THREAD = "SAVED_IMMEDIATE_VIEW_THREAD";
    private static final String SAVED_FORUM_SELECTION = "SAVED_FORUM_SELECTION";
    private static final String SAVED_VIEW_MODE = "SAVED_VIEW_MODE";

    private static final String SAVED_FORUM_NAVIGATION = "SAVED_FORUM_NAVIGATION";
    private static final String SAVED_LIST_SELECTION = "SAVED_LIST_SELECTION";
    private static final String SAVED_FORCE_DISABLE_SPLASH = "SAVED_FORCE_DISABLE_SPLASH";
    private static final String SAVED_FILTER = "SAVED_FILTER";
    private static final String SAVED_ORDERBY = "SAVED_ORDERBY";
    private static final String SAVED_LIST_THREAD = "SAVED_LIST_THREAD";
    private static final String SAVED_PAGE_NUM = "SAVED_PAGE_NUM";
    private static final String SAVED_HAS_RECOMMEND_BOOKMARK_ADDED = "SAVED_HAS_RECOMMEND_BOOKMARK_ADDED";
    private static final String SAVED_ACTUAL_FID = "SAVED_ACTUAL_FID";
    private static final String SAVED_ASCDESC = "SAVED_ASCDESC";
    private static final String SAVED_AB_SESSION_CODE = "SAVED_AB_SESSION_CODE";
    private static final String SAVED_DFP_KV = "SAVED_DFP_KV";

    /**
     * Copies each value only when its key is present, so a value set from arguments stays when the
     * key is absent. A restored forum selection resets fid and view mode, but a stored
     * SAVED_VIEW_MODE is read after it and wins.
     */
    public void restoreStates(Bundle b) {

        if(b != null){
            if(b.containsKey(SAVED_THREAD_LIST))
                mThreads = (ArrayList<TThread>) b.getSerializable(SAVED_THREAD_LIST);

            if(b.containsKey(SAVED_THREAD_LIST_POS))
                mSavedPos = b.getInt(SAVED_THREAD_LIST_POS, 0);

            if(b.containsKey(SAVED_IMMEDIATE_VIEW_THREAD))
                mImmediateViewThread = b.getBoolean(SAVED_IMMEDIATE_VIEW_THREAD, false);

            if(b.containsKey(ARGS_EXTRA_CUSTOM_THREAD_TITLE))
                mCustomTitle = b.getString(ARGS_EXTRA_CUSTOM_THREAD_TITLE);

            if(b.containsKey(SAVED_FORUM_SELECTION)) {
                ContentActivity.ForumSelection restoredForum = (ContentActivity.ForumSelection) b.getSerializable(SAVED_FORUM_SELECTION);
                if (restoredForum != null) {
                    mForumSelection = restoredForum;
                    mFid = restoredForum.forum.getFid();
                    mViewMode = KEY_GALLERY_MODE.equals(mForumSelection.forum.getDisplayMode()) ? GALLERY_MODE : TEXT_MODE;
                }
            }

            if(b.containsKey(SAVED_VIEW_MODE))
                mViewMode = b.getInt(SAVED_VIEW_MODE, 0);

            if(b.containsKey(SAVED_FORUM_NAVIGATION)) {
                TNavigation nav = (TNavigation) b.getSerializable(SAVED_FORUM_NAVIGATION);
                if (nav != null) {
                    mNavigation = nav;
                }
            }

            if(b.containsKey(SAVED_LIST_SELECTION))
                mListSelection = b.getInt(SAVED_LIST_SELECTION);

            if(b.containsKey(SAVED_FORCE_DISABLE_SPLASH))
                mForceDisableSplash = b.getBoolean(SAVED_FORCE_DISABLE_SPLASH,false);

            if(b.containsKey(SAVED_FILTER)){
                mFilter = (TForumFilterOption) b.getSerializable(SAVED_FILTER);
            }

            if(b.containsKey(SAVED_ORDERBY))
                mOrderBy = (TForumFilterOption) b.getSerializable(SAVED_ORDERBY);

            if(b.containsKey(SAVED_ISEND))
                mIsEndOfList = b.getBoolean(SAVED_ISEND);

            if(b.containsKey(SAVED_LIST_THREAD))
                mListThread = (TThreadList) b.getSerializable(SAVED_LIST_THREAD);

            if(b.containsKey(SAVED_PAGE_NUM))
                mPageNum = b.getInt(SAVED_PAGE_NUM);

            if(b.containsKey(SAVED_HAS_RECOMMEND_BOOKMARK_ADDED))
                hasRecommendBookmarkAdded = b.getBoolean(SAVED_HAS_RECOMMEND_BOOKMARK_ADDED, false);

            if(b.containsKey(SAVED_ACTUAL_FID))
                mFidForSaveMode = b.getString(SAVED_ACTUAL_FID);

            if(b.containsKey(SAVED_ASCDESC))
                mAscDesc = b.getString(SAVED_ASCDESC);

            if(b.containsKey(SAVED_AB_SESSION_CODE))
                setABTestSessionCode(b.getString(SAVED_AB_SESSION_CODE));

            if(b.containsKey(SAVED_THREAD_LIST_PIN_TOP))
                mStickyThreadList = (ArrayList<TThread>) b.getSerializable(SAVED_THREAD_LIST_PIN_TOP);

            if(b.containsKey(SAVED_THREAD_TOTAL_PIN_TOP))
                mStickyThreadTotal = b.getInt(SAVED_THREAD_TOTAL_PIN_TOP, 0);

            if(b.containsKey(SAVED_DFP_KV))
                mDfpKv = (ArrayList<TDfpKv>) b.getSerializable(SAVED_DFP_KV);
        }

    }

    /**
     * Builds the list from threads already in memory, or starts a fresh load when there are none.
     * It returns early when detached, so the news-forum callback may call it late without harm.
     */
    public final void initDataListing() {
        if(getLifecycleActivity() == null
                || getView() == null
                || !isAdded())
            return;

        mFilterManager = new ForumFilterManager(getLifecycleActivity(), mFid);

        // No threads yet: reload asks for page 1, and the list, refresh layout and app bar are
        // handed to AppUtil.fixNestedScrolling.
        if(!AppUtil.isValidList(mThreads)){
            reload();
            AppUtil.fixNestedScrolling(mRvThread,mRefreshLayout,mAppBarLayout);
        }else {
            if(mRvThread == null || mRefreshLayout == null) {
                return;
            }

            mThreadAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
            mHeaderViewAdpater = new HeaderViewAdpater(mThreadAdapter);

            // Headers and the loading footer are added only for a real forum; a passed-in list
            // without fid is shown bare, with paging and pull-to-refresh off.
            if(mFid != null) {
                View subForumItem = getSubForumView();
                if(subForumItem != null) {
                    mHeaderViewAdpater.addHeaderView(subForumItem);
                }

                View hightlightView = getHightlightThreadTypeView();
                if(hightlightView != null) {
                    mHeaderViewAdpater.addHeaderView(hightlightView);
                }

                mHeaderViewAdpater.addFooterView(getLoadingFooterView());
                mRvThread.enablePaging(true);
            }else{
                mRvThread.enablePaging(false);
                mRefreshLayout.setEnabled(false);
            }
            // A list that already reached its end stops every loading indicator and keeps paging
            // off, so rebuilding it does not ask for more pages.
            if (mIsEndOfList){
                mRefreshLayout.setRefreshing(false);
                mRvThread.completeLoadingPage();
                mRvThread.enablePaging(false);
                setLoadingFooterView(false);
                setProgressView(false);
            }

            mThreadAdapter.setSelection(mListSelection);
            mThreadAdapter.setViewMode(mViewMode);
            mAdapter = mHeaderViewAdpater;

            mRvThread.setAdapter(mAdapter);
            // Positions count in the header-wrapped adapter, so header rows are part of mSavedPos.
            scrollToPosition(mSavedPos, 0);

            if(mImmediateViewThread){
                mImmediateViewThread = false;
            }
        }
    }

    /**
     * Jumps without animation to position 1, then posts ThreadFragmentScrollToTopRunnable 100 ms
     * later. Nothing happens before the header adapter exists.
     */
    public void scrollToTop(){
        if(mRvThread != null
                && mHeaderViewAdpater != null
                && mLayoutManager != null){
            int scrollToPos = 1;
            scrollToPosition(scrollToPos, 0);
            mRvThread.postDelayed(new ThreadFragmentScrollToTopRunnable(this), 100);
            TUtil.log(TAG, String.format("scrollToTop() scroll to pos: %s", 0));
        }
    }

    /**
     * Other layout manager types are ignored and nothing scrolls.
     */
    public final void scrollToPosition(int position, int offset){
        if(mLayoutManager instanceof LinearLayoutManager){
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
            linearLayoutManager.scrollToPositionWithOffset(position, offset);
        }else if (mLayoutManager instanceof GridLayoutManager){
            GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            gridLayoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Inflates the sub-forum header and always returns it; with no sub-forums only its section is
     * hidden, so it is still added as a header row.
     */
    public final View getSubForumView() {
        final ArrayList<TForum> subForums = ForumTreeManager.getSubForumByFid(getLifecycleActivity(), mFid);
        final View rootView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_sub_forum, mRvThread, false);
        View sectionWrapper = rootView.findViewById(R.id.subforumSectionWrapper);

        if (!AppUtil.isValidList(subForums)) {

            sectionWrapper.setVisibility(View.GONE);

        } else {

            sectionWrapper.setVisibility(View.VISIBLE);
            GridViewForScrollView gv = rootView.findViewById(R.id.gvSubForum);
            // Grid padding is 20 dp left and right and 10 dp top and bottom, matching the
            // horizontal and vertical spacing set next.
            gv.setPadding(
                    TUtil.convertDipToPx(getLifecycleActivity(), 20),
                    TUtil.convertDipToPx(getLifecycleActivity(), 10),
                    TUtil.convertDipToPx(getLifecycleActivity(), 20),
                    TUtil.convertDipToPx(getLifecycleActivity(), 10)
            );
            gv.setHorizontalSpacing(TUtil.convertDipToPx(getLifecycleActivity(), 20));
            gv.setVerticalSpacing(TUtil.convertDipToPx(getLifecycleActivity(), 10));
            gv.setAdapter(new SubForumAdapter(getLifecycleActivity(), subForums));
            // A tap checks view permission first; without it the rights dialog shows, with it a
            // new ForumSelection is posted on the default EventBus and the analytics source is set
            // to nav.
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                    TForum forum = subForums.get(index);
                    if (!ForumTreeManager.checkForumPermission(getLifecycleActivity(), forum.getFid(), "view")) {
                        ForumUserRightManager.showUserRightDialog(getLifecycleActivity(), forum.getFid(), ForumUserRightManager.PermType.VIEW, null);
                    } else {
                        GAHelper.setGa_from("nav");

                        ContentActivity.ForumSelection selection = new ContentActivity.ForumSelection(forum, null);
                        EventBus.getDefault().post(selection);
                    }
                }
            });


            // Waits for the header's first real measurement, then gives the empty view a top
            // padding equal to the header height so the empty message sits below it. Example: a
            // 240 px header gives a 240 px top padding. The listener removes itself after one
            // non-zero height, or once the fragment is detached.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    //fragment detached check
                    if (getLifecycleActivity() == null || getView() == null) {

                        if (rootView != null && rootView.getViewTreeObserver() != null)
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        return;
                    }


                    int rootHeight = rootView.getMeasuredHeight();

                    if (rootHeight > 0) {

                        if (rootView != null && rootView.getViewTreeObserver() != null)
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        //adjust empty view padding accordingly
                        if (mEmptyView != null)
                            mEmptyView.setPadding(0, rootHeight, 0, 0);
                    }
                }
            });

            // The footer scrolls the list back to the top smoothly and logs the tap, if the
            // fragment is still attached.
            View footer = rootView.findViewById(R.id.loFooterSubForum);
            if (footer != null) {

                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getLifecycleActivity() != null && mRvThread != null) {
                            mRvThread.smoothScrollToPosition(0);
                            GAHelper.log_click_on_expan_sub_forum_event(getLifecycleActivity());
                        }
                    }
                });

            }
        }

        return rootView;
    }

    /**
     * Returns an empty horizontal strip at once and fills it when forum details arrive. With
     * AppUtil.isDiscussApp() it returns null and no strip is added. Only thread types flagged with
     * highlight "1" get a chip; a failed request or missing type data hides the strip.
     */
    public final View getHightlightThreadTypeView() {

        if(getLifecycleActivity() == null){
            return null;
        }

        if(AppUtil.isDiscussApp()){
            return null;
        }

        HorizontalScrollView horiScrollView = new HorizontalScrollView(getLifecycleActivity());

        horiScrollView.setVerticalScrollBarEnabled(false);
        horiScrollView.setHorizontalScrollBarEnabled(false);
        horiScrollView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));


        final LinearLayout container = new LinearLayout(getLifecycleActivity());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(params);

        ForumDetailsManager.newInstance(getLifecycleActivity(), mFid, new ForumDetailsManager.Callbacks() {
            @Override
            public void onInitDone(boolean isSuccess, TForum forum, VolleyError error) {

                if(isSuccess) {

                    if(getLifecycleActivity() == null
                            || forum == null
                            || forum.getThreadType() == null
                            || forum.getThreadType().getTypes() == null) {
                        horiScrollView.setVisibility(View.GONE);
                        return;
                    }
                    else{
                        horiScrollView.setVisibility(View.VISIBLE);
                        for(int i = 0; i < forum.getThreadType().getTypes().size(); i++){

                            final TTypes type = forum.getThreadType().getTypes().get(i);
                            if("1".equals(type.getHighlight())){

                                View view = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_threadlist_thread_type, horiScrollView, false);
                                TextView tvName = view.findViewById(R.id.tvName);
                                tvName.setText(type.getValue());
                                // A tap makes that type the filter with isType true, so the reload
                                // goes through the type-filter request; the panel label is updated
                                // only if the panel exists.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        TForumFilterOption threadTypeFilter = new TForumFilterOption(type.getValue(), type.getId(), true);
                                        mFilter = threadTypeFilter;
                                        if(threadPulldownView != null)
                                            threadPulldownView.setFilterText(mFilter.getDisplayName());
                                        reload();

                                        String fid = mFid;
                                        String fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), fid);
                                        String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), fid);
                                        String gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
                                        GAHelper.log_click_on_thread_list_thread_type(getLifecycleActivity(), type.getValue(), fid, fName, gid, gName);
                                    }
                                });

                                container.addView(view);
                            }
                        }

                        // The chip row is added once, after the loop, even when no type is
                        // highlighted.
                        horiScrollView.addView(container);
                    }
                } else {
                    horiScrollView.setVisibility(View.GONE);
                }
            }
        });

        return horiScrollView;
    }

    /**
     * Inflates a new footer on every call and keeps it in mLoadingFooterView, so visibility
     * changes always act on the footer of the current adapter.
     */
    public final View getLoadingFooterView(){
        mLoadingFooterView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_loading_footer, mRvThread, false);
        return mLoadingFooterView;
    }
    public void setLoadingFooterView(boolean show){
        if(mLoadingFooterView != null)
            mLoadingFooterView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressView(boolean show){
            if(mProgressView != null)
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public ArrayList<TThread> mStickyThreadList;
    public int mStickyThreadTotal;
    /**
     * Handles every list page. Order matters: the redirect and empty-view checks use the old
     * mPageNum, then mPageNum is incremented, so later checks compare against the next page
     * number.
     */
    public Response.Listener<TThreadWrapper> mResponseListener = new ThreadListPageResponseListener(this) {
        @Override
        public void onResponse(TThreadWrapper wrapper) {

            // A response arriving after the view is gone is dropped.
            if(getLifecycleActivity() == null
                    || mRvThread == null
                    || mRefreshLayout == null){
                return;
            }

            if(wrapper != null
                    && wrapper.getThreadList() != null){
                // A redirect URL means the list is not shown here: the screen backs out and a
                // sticky message carries the URL, so a subscriber that registers later still
                // receives it.
                String redirectURL = wrapper.getThreadList().getRedirect();
                if(AppUtil.isValidStr(redirectURL)) {

                    TUtil.logError(TAG, ">>> getThreadList() redirection is required!");
                    if(getLifecycleActivity() != null)
                        getLifecycleActivity().onBackPressed();
                    EventBus.getDefault().postSticky(new ContentActivity.RedirectUrlActionMsg(redirectURL));
                    return;
                }
            }

            //first page check (no data)
            if (mPageNum == 1 && mEmptyView != null) {
                // Paging is switched on with the first response whether or not it has data; the
                // end-of-list branch below turns it off again when that page is empty.
                mRvThread.enablePaging(true);

                if (wrapper != null
                        && wrapper.getThreadList() != null
                        && wrapper.getThreadList().getThreads() != null
                        && wrapper.getThreadList().getThreads().size() != 0) {
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);

                    //remove the divider from the list if thread list is empty
                    if(mDivider != null)
                        mRvThread.removeItemDecoration(mDivider);
                }
            }

            // Example: the first response arrives with mPageNum 1, so the next request asks for
            // page 2 and the first-page checks below test mPageNum - 1 == 1 or mPageNum == 2.
            mPageNum++;

            //normal case (has thread data)
            if (wrapper != null
                    && wrapper.getThreadList() != null
                    && wrapper.getThreadList().getThreads() != null
                    && wrapper.getThreadList().getThreads().size() != 0) {

                mListThread = wrapper.getThreadList();
                mNavigation = wrapper.getThreadList().getNavigation();
                mDfpKv = wrapper.getThreadList().getDfpKv();

                // mFidForSaveMode follows mFid unless the navigation forum differs; then the
                // floating control, the save key and the view mode switch to that forum's id and
                // its stored mode.
                mFidForSaveMode = mFid;

                if(mNavigation != null
                        && mNavigation.getForum() != null){
                    setToolbarTitle(mNavigation.getForum().getName());

                    String tempFid = mNavigation.getForum().getFid();
                    if(tempFid != null
                            && !tempFid.equals(mFid)){
                        TUtil.logError(TAG, String.format("strange case... fid is different! mFid: %s, Nav Fid: %s", mFid, tempFid));
                        floatingBtnSetFid(tempFid);

                        mFidForSaveMode = tempFid;
                        int defaultStoredMode = mViewMode;
                        mViewMode = PrefUtil.getInt(getLifecycleActivity(), "PREF_THREAD_LIST_VIEW_MODE", mFidForSaveMode, defaultStoredMode);
                    }
                }

                // The old size is taken before appending so the inserted range can be computed.
                int oldSize = mThreads.size();

                int newSize = wrapper.getThreadList().getThreads().size();
                mThreads.addAll(wrapper.getThreadList().getThreads());
                //Update Gid n Fid from parent API
                for (TThread thread : mThreads) {
                    // Threads missing gid or fid get the ids from the navigation data;
                    // generalLog_ViewThread later reads them from each thread.
                    if(!AppUtil.isValidStr(thread.getGid()))
                        thread.setGid(getGid());

                    if(!AppUtil.isValidStr(thread.getFid()))
                        thread.setFid(getFid());
                }

                if (mThreadAdapter != null && mHeaderViewAdpater != null) {

                    // Rows sit after the headers. Example: with 2 headers and 30 threads already
                    // shown, 30 new threads are inserted at adapter positions 32 to 61.
                    int position = mHeaderViewAdpater.getHeaderViewCount() + oldSize;
                    mAdapter.notifyItemRangeInserted(position, newSize);

                } else {
                    // No adapter yet, which is the first page after reload: the header-wrapped
                    // adapter is built here with the sub-forum header, the highlight strip and the
                    // loading footer.
                    mThreadAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
                    mHeaderViewAdpater = new HeaderViewAdpater(mThreadAdapter);

                    View subForumItem = getSubForumView();
                    if(subForumItem != null) {
                        mHeaderViewAdpater.addHeaderView(subForumItem);

                        // Padding handed to the footer animation listener: the footer height plus,
                        // in gallery mode, the divider drawable's intrinsic height.
                        int mPadding = getResources().getDimensionPixelOffset(R.dimen.thread_list_subforum_footer_height);

                        //add the divider height in gallery mode
                        if(mViewMode == GALLERY_MODE){
                            if(mDivider != null && mDivider.mDivider != null){
                                mPadding += mDivider.mDivider.getIntrinsicHeight();
                            }

                        }

                        View mFooterView = subForumItem.findViewById(R.id.loFooterSubForum);

                        if(getLifecycleActivity() != null && mFooterView != null) {
                            Animation animation = AnimationUtils.loadAnimation(getLifecycleActivity().getApplicationContext(), R.anim.appear_from_middle);
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new ThreadListSubForumFooterAnimationListener(ThreadFragment.this, mFooterView, 1, mPadding));
                            mFooterView.startAnimation(animation);
                        }
                    }

                    View hightlightThreadTypeView = getHightlightThreadTypeView();

                    if(hightlightThreadTypeView != null) {
                        mHeaderViewAdpater.addHeaderView(hightlightThreadTypeView);
                    }

                    mHeaderViewAdpater.addFooterView(getLoadingFooterView());

                    mAdapter = mHeaderViewAdpater;

                    mRvThread.setAdapter(mAdapter);

                    // In a two-panel layout the first thread is opened at once, unless a
                    // SimpleContentActivity host is in extended reading or its intent carries
                    // ARGS_EXTRA_FROM_FID.
                    if (getLifecycleActivity() instanceof ContentActivity
                            && (((ContentActivity) getLifecycleActivity()).isTwoPanel() )) {

                        boolean isNewPost = (getLifecycleActivity().getIntent() != null)
                                && (getLifecycleActivity().getIntent().getExtras() != null)
                                && AppUtil.isValidStr(getLifecycleActivity().getIntent().getExtras().getString("ARGS_EXTRA_FROM_FID"));

                        if(getLifecycleActivity() != null
                                && (getLifecycleActivity() instanceof SimpleContentActivity)){
                            if(((SimpleContentActivity) getLifecycleActivity()).isExtendReading() || isNewPost){
                                TUtil.logError(TAG, "\t>> skip to load first thread in the post container!");
                            }else {
                                updateThreadsBank(mThreads);
                                ContentActivity.ThreadSelection selection = new ContentActivity.ThreadSelection(0, mThreads.get(0));
                                viewThread(selection);
                            }
                        }else {
                            updateThreadsBank(mThreads);

                            ContentActivity.ThreadSelection selection = new ContentActivity.ThreadSelection(0, mThreads.get(0));
                            viewThread(selection);
                        }

                    }

                }

                // Every page with data ends all three loading indicators.
                mRefreshLayout.setRefreshing(false);
                mRvThread.completeLoadingPage();
                setProgressView(false);

                //if first page is loaded
                if(mPageNum - 1 == 1){

                    ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("showBookmarkSuggestionIfNeeded() hasRecommendBookmarkAdded: "), hasRecommendBookmarkAdded, TAG);
                    // Counts one entry per fragment for the bookmark suggestion. When the manager
                    // says a suggestion is due, the sheet gets its button listener and behavior,
                    // two runnables are posted (the hide one at once, the delayed one after 500
                    // ms) and the suggestion count rises.
                    if (mFid != null && !hasRecommendBookmarkAdded) {
                        mRecommendBookmarkManager = RecommendBookmarkManager.newInstance(getLifecycleActivity());
                        mRecommendBookmarkManager.addEnteredTimesByFid(mFid, RecommendBookmarkManager.ViewPage.THREAD_LIST);
                        hasRecommendBookmarkAdded = true;

                        if(mRecommendBookmarkManager.isShowingSuggestion(mFid, RecommendBookmarkManager.ViewPage.THREAD_LIST)){
                            if(getView() != null){
                                if(mBottomSheetBookmarkSuggestion == null)
                                    mBottomSheetBookmarkSuggestion = getView().findViewById(R.id.bottom_sheet_bookmark_suggestion);

                                if(mBottomSheetBookmarkSuggestion != null){
                                    View btnBookmarkSuggestion = mBottomSheetBookmarkSuggestion.findViewById(R.id.btnBookmarkSuggestion);
                                    btnBookmarkSuggestion.setOnClickListener(new ThreadListBookmarkSuggestionClickListener(ThreadFragment.this));

                                    mBottomSheetBehaviorBookmarkSuggestion = BottomSheetBehavior.from(mBottomSheetBookmarkSuggestion);
                                    getView().post(new ThreadListBookmarkSuggestionHideRunnable(ThreadFragment.this));

                                    getView().postDelayed(new BottomSheetDelayedRunnable(ThreadFragment.this), 500);
                                }
                            }

                            mRecommendBookmarkManager.addSuggestionTimesByFid(mFid, RecommendBookmarkManager.ViewPage.THREAD_LIST);
                        }
                    }

                    // The visited-forum history uses mFidForSaveMode, the id the server answered
                    // for, with the navigation forum name when present.
                    String formattedForumName = null;
                    if(mNavigation != null
                            && mNavigation.getForum() != null)
                        formattedForumName = mNavigation.getForum().getName();

                    if(getLifecycleActivity() != null)
                        VisitedFidsHistoryManager.getInstance(getLifecycleActivity()).addFid(mFidForSaveMode, formattedForumName);
                }

                // A screen view is logged for every page that brought threads, not only the first.
                gaScreenViewlog();
            }else {
                mRefreshLayout.setRefreshing(false);
                mRvThread.completeLoadingPage();
                mRvThread.enablePaging(false);
                setLoadingFooterView(false);
                setProgressView(false);
                mIsEndOfList = true;
                // With AppUtil.isDiscussApp() the end is announced only for a non-blank type
                // filter: mPageNum 2 means the very first page was empty, so a no-result dialog
                // shows, while a later empty page shows the end snackbar. Otherwise the end
                // snackbar always shows.
                if(AppUtil.isDiscussApp()){
                    if(!mFilter.getValue().isEmpty()) {
                        if (mFilter.isType()) {
                            mEmptyView.setVisibility(View.GONE);

                            if (mPageNum == 2) {
                                NWDialog nwDialog = NWDialog.newInstance(R.string.xd_threadList_filter_no_thread2, R.drawable.sorry);
                                nwDialog.setCallback(new ThreadListNoThreadDialogCallback(this));
                                nwDialog.show(getChildFragmentManager(), NWDialog.class.getName());
                            }else if(mPageNum > 2){
                                Snackbar.make(
                                        mRvThread,
                                        getString(R.string.xd_threadList_theEnd),
                                        Snackbar.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }

                }else {

                    Snackbar.make(
                            mRvThread,
                            getString(R.string.xd_threadList_theEnd),
                            Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

    /**
     * Pinned-threads block built once, from mListThread, in its constructor. When the fragment is
     * detached, no list response exists or there are no pinned threads, it stays an empty layout.
     */
    public class PinTopView extends LinearLayout {

        public boolean isCollapsed = false;
        /**
         * Cell backgrounds are cycled by index: cell i uses entry i % 5, so the sixth cell (i = 5)
         * reuses the first background.
         */
        public int[] ARR_BG_RES_ID = {
                R.drawable.pintotop_bg_01,
                R.drawable.pintotop_bg_02,
                R.drawable.pintotop_bg_03,
                R.drawable.pintotop_bg_04,
                R.drawable.pintotop_bg_05
        };

        public PinTopView(Context context) {
            super(context);
            if (getLifecycleActivity() == null || mListThread == null)
                return;

            extractPinTopThreadInfo();
            if (mStickyThreadList == null || mStickyThreadList.size() == 0)
                return;

            final ViewGroup root = (ViewGroup) LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.container_sticky_thread, null);
            ViewGroup lvStickyThread = (ViewGroup) root.findViewById(R.id.lvStickyThread);
            final View scrollview_StickyThread = (View) root.findViewById(R.id.scrollview_StickyThread);
            for (int i = 0; i < mStickyThreadList.size(); i++) {
                final TThread stickyThreadInfo = mStickyThreadList.get(i);
                View cell = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_threadlist_sticky_thead, null);
                View cellWrapper = cell.findViewById(R.id.cellWrapper);

                //Get right Drawable resources
                int resID = ARR_BG_RES_ID[i%ARR_BG_RES_ID.length];
                cellWrapper.setBackgroundResource(resID);

                //subject
                TextView tvSubject = cell.findViewById(R.id.tvSubject);
                tvSubject.setText(stickyThreadInfo.getSubject());

                //clock & Date time
                View imgDate = cell.findViewById(R.id.imgDate);
                TextView tvDate = cell.findViewById(R.id.tvDate);
                // Without a last-post string the clock icon and date text are both removed from
                // the layout.
                if(AppUtil.isValidStr(stickyThreadInfo.getLastpostStr())){
                    imgDate.setVisibility(View.VISIBLE);
                    tvDate.setText(stickyThreadInfo.getLastpostStr());
                }else{
                    imgDate.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                }

                // A click stamps the current fid on the pinned thread before logging it and
                // opening it through NaviManager.
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getLifecycleActivity() == null || stickyThreadInfo == null)
                            return;

                        String tid = stickyThreadInfo.getTid();
                        String displaySubject = stickyThreadInfo.getSubject();
                        stickyThreadInfo.setFid(mFid);
                        String fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mFid);
                        String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), mFid);
                        String gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), mFid);
                        GAHelper.log_click_on_sticky_thread_item(getLifecycleActivity(),
                                ForumHelper.concatStrings("tid", tid),
                                gid, gName, mFid, fName, tid, displaySubject);

                        NaviManager.viewStickyThreadsItem(getLifecycleActivity(), stickyThreadInfo);
                    }
                });
                lvStickyThread.addView(cell);

                //Add divider at the end
                if(i == mStickyThreadList.size()-1){
                    // After the last cell a spacer is added, 1 px high and as wide as the pin-top
                    // cell spacing.
                    View divider = new View(getLifecycleActivity());
                    divider.setLayoutParams(new ViewGroup.LayoutParams(
                            DeviceUtil.getDimenResPx(getLifecycleActivity(), R.dimen.thread_pin_top_cell_spacing),
                            1
                    ));

                    lvStickyThread.addView(divider);
                }
            }


            //add expand/collapse function
            View sectionTitle = root.findViewById(R.id.llStickyThreadTitleBar);

            // The title bar toggles isCollapsed, logs "y" when opening and "n" when collapsing,
            // animates the list and swaps the arrow icon 200 ms later.
            sectionTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getLifecycleActivity() == null || scrollview_StickyThread == null)
                        return;

                    isCollapsed = !isCollapsed;

                    String fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mFid);
                    String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), mFid);
                    String gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), mFid);
                    GAHelper.log_click_on_open_sticky_thread_section(getLifecycleActivity(),
                            isCollapsed ? "n" : "y", gid, gName, mFid, fName);

                    ImageView imgTitle = (ImageView) root.findViewById(R.id.imgTitle);
                    if(isCollapsed){
                        AnimUtil.collapse(lvStickyThread);

                        imgTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(imgTitle != null)
                                    imgTitle.setImageResource(R.drawable.arrowdown);
                            }
                        }, 200);
                    }else{
                        AnimUtil.expand(lvStickyThread);

                        imgTitle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(imgTitle != null)
                                    imgTitle.setImageResource(R.drawable.arrowup);
                            }
                        }, 200);
                    }
                }
            });

            AppUtil.makeDivByViewMode(findViewById(R.id.divView), mViewMode);
            addView(root);
            setClickable(false);
        }

        /**
         * Fills the pinned list only while it is still null, so a restored list is kept. The total
         * is parsed from the response with the list size as fallback; a response without pinned
         * data gives an empty list and total 0.
         */
        public final void extractPinTopThreadInfo() {
            if(mListThread != null){
                if(mStickyThreadList == null
                        && mListThread.getPinTopThread() != null){
                    mStickyThreadList = mListThread.getPinTopThread();
                    mStickyThreadTotal = NumberUtil.parseInt(mListThread.getPinTopTotal(), mStickyThreadList.size());
                }else if (mStickyThreadList == null
                        && mListThread.getPinTopThread() == null){
                    mStickyThreadList = new ArrayList<>();
                    mStickyThreadTotal = 0;
                }
            }
        }
    }

    /**
     * Closing the panel from inside it also brings back the floating control when
     * AppUtil.isDiscussApp() is true.
     */
    @Override
    public void dismissPanel() {
        if(mPullDownMenu != null){
            mPullDownMenu.dismiss();
            if(AppUtil.isDiscussApp())
                showFloatButton();
        }
    }

    @Override
    public void doReload() {
        reload();
    }

    @Override
    public void onFavClick() {
        updateFav();
    }

    /**
     * Requires a logged-in member. The intent carries a RequestLoginDoneActionMsg for the fav
     * action; when login is still needed the fav toggle is unchecked and the change is left to the
     * login-done handler below.
     */
    public final void updateFav(){

        if(getLifecycleActivity() == null){
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(getString(R.string.xd_ga_fav)));

        MemberManager memberManager = MemberManager.getInstance(getLifecycleActivity());
        boolean isSuccess = memberManager.checkIfLoginDone(getLifecycleActivity(),
                intent,
                getString(R.string.xd_ga_threadList) + " - " + getString(R.string.xd_ga_fav),
                getString(R.string.xd_login_pleaseLoginBeforeAction));
        if(!isSuccess){

            if(threadPulldownView != null)
                threadPulldownView.setFavChecked(false);

            return;
        }

        // While the bookmark suggestion sheet is visible the star spins once in 200 ms, the sheet
        // is disabled meanwhile, and the update fires when the animation ends; otherwise it fires
        // at once.
        if(mBottomSheetBookmarkSuggestion != null
                && mBottomSheetBookmarkSuggestion.getVisibility() == View.VISIBLE){

            mBottomSheetBookmarkSuggestion.setEnabled(false);

            View imgFavStar = mBottomSheetBookmarkSuggestion.findViewById(R.id.ivFavStar);
            if(imgFavStar != null) {
                Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if(mBottomSheetBookmarkSuggestion != null)
                            mBottomSheetBookmarkSuggestion.setEnabled(true);
                        fireUpdatFav();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imgFavStar.startAnimation(animation);
            }

        }else{
            fireUpdatFav();
        }
    }

    /**
     * Shows a wait dialog, asks PersonalizeManager.syncFid for this fid and closes the dialog in
     * the callback before the detached check. Both outcomes set the fav toggle from the manager's
     * current subscription state, so it matches stored state even when the sync fails.
     */
    public final void fireUpdatFav() {

        AppUtil.showWaitDialog(getLifecycleActivity());

        PersonalizeManager fidManager = PersonalizeManager.getInstance(getLifecycleActivity());
        fidManager.syncFid(getLifecycleActivity(), new PersonalizeManager.Callbacks() {
            @Override
            public void onSyncDone(PersonalizeManager.SyncAction action, boolean isSuccess, TStatusWrapper updateFavResult, VolleyError error) {

                AppUtil.closeWaitDialog();

                if(getLifecycleActivity() == null)
                    return;

                if (isSuccess) {

                    PersonalizeManager fidManager = PersonalizeManager.getInstance(getLifecycleActivity());
                    boolean isFid_subscribed = fidManager.isFidSubscribed(mFid);

                    if(threadPulldownView != null) {
                        threadPulldownView.setFavChecked(isFid_subscribed);

                        if(mFid != null){
                            String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), mFid);
                            String gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
                            String fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mFid);

                            GAHelper.log_click_on_add_remove_personal_event(
                                    getLifecycleActivity(),
                                    gid,
                                    gName,
                                    mFid,
                                    fName,
                                    isFid_subscribed ? "y" : "n"
                            );
                        }


                    }

                    // The message follows the new state: subscribed means added, otherwise
                    // removed.
                    int promptMsg =  isFid_subscribed ? R.string.xd_home_personalizeAddSuccess : R.string.xd_home_personalizeDeleteSuccess;
                    Toast.makeText(getLifecycleActivity(), promptMsg, Toast.LENGTH_LONG).show();

                    //left tree view
                    LeftForumTreeFragment.RefreshForumTreeViewsActionMsg forumTreeMsg = new LeftForumTreeFragment.RefreshForumTreeViewsActionMsg(TAG);
                    // Sticky posts, so the forum tree and the personalized home refresh even if
                    // they register later.
                    EventBus.getDefault().postSticky(forumTreeMsg);
                    HomePersonalizeFragment.RefreshPersonalizeViewsActionMsg personalizeMsg = new HomePersonalizeFragment.RefreshPersonalizeViewsActionMsg(TAG);
                    EventBus.getDefault().postSticky(personalizeMsg);

                    // A successful change also closes the bookmark suggestion sheet if it was set
                    // up.
                    if(mBottomSheetBehaviorBookmarkSuggestion != null)
                        mBottomSheetBehaviorBookmarkSuggestion.setState(BottomSheetBehavior.STATE_HIDDEN);

                } else {
                    PersonalizeManager fidManager = PersonalizeManager.getInstance(getLifecycleActivity());
                    boolean isFid_subscribed = fidManager.isFidSubscribed(mFid);
                    if(threadPulldownView != null)
                        threadPulldownView.setFavChecked(isFid_subscribed);

                    // On failure the error is shown in a snackbar only while the list view still
                    // exists.
                    String errorMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity().getApplicationContext());
                    if(mRvThread != null)
                        Snackbar.make(
                                mRvThread,
                                errorMsg,
                                Snackbar.LENGTH_SHORT)
                                .show();
                }
            }
        }, mFid);
    }

    /**
     * Does nothing until mFilterManager exists, which initDataListing creates. A chosen option
     * replaces mOrderBy, updates the panel label, is logged, reloads from page 1 and closes the
     * panel.
     */
    @Override
    public void onOrderClick() {
        if(mFilterManager != null) {
            mFilterManager.showOrderByDialog(new ForumFilterManager.ForumFilterListener() {
                @Override
                public void onSelectOption(TForumFilterOption selectedOrderBy) {
                    if(getLifecycleActivity() == null)
                        return;

                    mOrderBy = selectedOrderBy;
                    if (threadPulldownView != null)
                        threadPulldownView.setSortText(mOrderBy.getDisplayName());

                    GAHelper.log_sorting_btn_clicked_event(getLifecycleActivity(), mOrderBy.getDisplayName());
                    reload();
                    if (mPullDownMenu != null){
                        mPullDownMenu.dismiss();
                        if(mFabNewPost != null)
                            showFloatButton();
                    }
                }
            }, mOrderBy);
        }
    }

    /**
     * The filter choice itself is applied elsewhere; here the panel is closed and the listing
     * restarted from page 1.
     */
    @Override
    public void onFilterOptionClick() {
        if (mPullDownMenu != null) {
            mPullDownMenu.dismiss();
            if (mFabNewPost != null)
                showFloatButton();
        }
        reload();
    }

    /**
     * Opens the filter dialog with the current filter preselected; the choice replaces mFilter,
     * updates the panel label, is logged and reloads from page 1.
     */
    @Override
    public void onFilterClickUWants(){
        mFilterManager.showFilterDialog(new ForumFilterManager.ForumFilterListener() {
            @Override
            public void onSelectOption(TForumFilterOption fliter) {
                mFilter = fliter;

                if(threadPulldownView != null)
                    threadPulldownView.setFilterText(mFilter.getDisplayName());

                GAHelper.log_filter_btn_clicked_event(getLifecycleActivity(), mFilter.getDisplayName());

                reload();
            }
        },mFilter);
    }

    /**
     * Starts a listing from scratch and is synchronized on the fragment. It returns at once when
     * detached, so event handlers may call it in any state.
     */
    public final synchronized void reload() {
        if(getLifecycleActivity() == null
                || getView() == null
                || !isAdded())
            return;

        // The centre progress view shows only when pull-to-refresh is not already showing its own
        // spinner.
        if(mRefreshLayout != null
                && !mRefreshLayout.isRefreshing())
            setProgressView(true);

        if(mEmptyView != null)
            mEmptyView.setVisibility(View.GONE);

        // The list is cleared in place, and both adapters are notified before being dropped so the
        // old rows go; nulling them makes the next response build new adapters and headers.
        if(mThreads == null){
            mThreads = new ArrayList<>();
        }else {
            mThreads.clear();
        }

        mPageNum = 1;

        if(mThreadAdapter != null)
            mThreadAdapter.notifyDataSetChanged();

        if(mHeaderViewAdpater != null)
            mHeaderViewAdpater.notifyDataSetChanged();

        mThreadAdapter = null;
        mHeaderViewAdpater = null;

        setDividerByViewMode();

        if(mRvThread != null) {
            mRvThread.removeAllViews();
            mRvThread.enablePaging(false);
            mRvThread.completeLoadingPage();
        }

        // A fresh session code per listing; ThreadAdapter reads it when the first response builds
        // it.
        setABTestSessionCode(ABTestManager.genSessionCode(getLifecycleActivity()));
        loadNextPage();
    }

    /**
     * Later steps overwrite earlier ones: fid lookup, then the custom title, else the selection
     * name, else f_displayName. A selection name starting with FID- is replaced by f_displayName
     * when that is valid; example: name FID-77 with display name Sports gives Sports.
     */
    public final void setToolbarTitle(String f_displayName){
        if(getLifecycleActivity() != null
                && mToolbar != null) {
            mToolbar.setTitle("");

            if(mFid != null){
                String formattedForumName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mFid);
                if(AppUtil.isValidStr(formattedForumName))
                    mToolbar.setTitle(formattedForumName);
            }

            if (mCustomTitle != null) {
                mToolbar.setTitle(mCustomTitle);
            } else if (mForumSelection != null
                    && mForumSelection.forum != null
                    && mForumSelection.forum.getName() != null) {
                String forumName = mForumSelection.forum.getName();
                String displayNameWithMenuFlag = (AppUtil.isValidStr(f_displayName) && forumName.startsWith("FID-"))
                        ? f_displayName
                        : forumName;
                mToolbar.setTitle(displayNameWithMenuFlag);
            }else if (AppUtil.isValidStr(f_displayName)){
                mToolbar.setTitle(f_displayName);
            }
        }
    }


    /**
     * The navigation icon first tries back navigation; only when that is not handled does it open
     * the left menu and log the open.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(handleBackNavigationIfApplicable())
                return;

            EventBus.getDefault().post(new ContentActivity.MenuMsg(true));
            GAHelper.log_leftMenuOpen_event(
                    getLifecycleActivity().getApplication(),
                    getString(R.string.xd_ga_threadList),
                    "button");
        }
    };

    /**
     * Handles the toolbar items and always returns false.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_app_menu:
                    // The right menu opens only when the host implements DrawerLayoutManager; a
                    // menu update is posted on EventBus first.
                    if(getLifecycleActivity() != null
                            && getLifecycleActivity() instanceof DrawerLayoutManager){
                        GAHelper.log_my_btn_clicked_event(getLifecycleActivity(), getString(R.string.xd_ga_threadList));
                        ForumHelper.postMenuUpdate(EventBus.getDefault());
                        ((DrawerLayoutManager) getLifecycleActivity()).toggleRightMenu();
                    }
                    break;

                case R.id.action_search:

                    // The search entry is logged with the fid when there is one, then search opens
                    // scoped to this fid.
                    if (getContext() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(AB_GeneralLog.PARAM_TR_DES, "search_in_fid_entry_click");

                        if (AppUtil.isValidStr(mFid)) {
                            bundle.putString("tr_data", TUtil.Null2Str(mFid));
                        }

                        ABTestManager.getInstance(getContext()).generalLog_GenericTracking(bundle);
                    }

                    NaviManager.viewSearch(getLifecycleActivity(), null, null, null, null, mFid, "fidsearch");
                    break;

                case R.id.action_share:
                    // The share dialog needs navigation data, so it opens only after a response;
                    // the log and the share count request run in every case, with a response
                    // listener that ignores the result.
                    if(getLifecycleActivity() != null
                            && mFid != null
                            && mNavigation != null){
                        String mobileUrl = ForumHelper.newBuilderFromString("https://www.forum.example/forumdisplay.php?fid=").append(mFid).toString();
                        SNS.ShareDataForFid shareData = new SNS.ShareDataForFid(mNavigation.getForum().getName(), mFid, mobileUrl, mNavigation);
                        SocialShareDialog socialShareDialog = new SocialShareDialog(getLifecycleActivity());
                        socialShareDialog.getSocialShareTool().setShareDataObj("fid",shareData);
                        socialShareDialog.show();
                    }

                    GAHelper.log_click_on_share_fid_btn_event(getLifecycleActivity());

                    TPhoneService service = TPhoneService.newInstance(this);
                    Response.Listener<TShareAddedWrapper> response = new Response.Listener<TShareAddedWrapper>() {
                        @Override
                        public void onResponse(TShareAddedWrapper wrapper) {
                            //do nothing
                        }
                    };

                    service.calculate_share(response, new ToastErrorListener(getLifecycleActivity()), "forum", "", mFid);
                    break;

                case R.id.action_more:
                    // The panel is built on first use; just before, the filter and sort options
                    // are refreshed from the filter manager so the panel shows current labels.
                    if (mPullDownMenu == null) {

                        if(mFilterManager != null && mFilter != null){
                            mFilter = mFilterManager.getUpdatedFilterOption(mFilter, true);
                        }

                        if(mFilterManager != null && mOrderBy != null)
                            mOrderBy = mFilterManager.getUpdatedFilterOption(mOrderBy, false);


                        threadPulldownView = new ThreadPulldownView(getLifecycleActivity(), ThreadFragment.this, ThreadFragment.this);
                        mPullDownMenu = new PullDownMenuHelper(getView(), threadPulldownView,getLifecycleActivity());

                    }

                    // The item toggles the panel: closing it also cancels a pending menu tutorial,
                    // opening it logs the tap, hides the floating control with
                    // AppUtil.isDiscussApp() and starts the menu tutorial after 500 ms.
                    if (mPullDownMenu.wrapperPullMenu.getVisibility() == View.VISIBLE) {

                        if(getView() != null)
                            getView().removeCallbacks(mStartTutorialForDropDownMenuRunnable);
                        mPullDownMenu.dismiss();
                        if(AppUtil.isDiscussApp())
                            showFloatButton();

                    } else {
                        GAHelper.log_click_on_control_panel(
                                getLifecycleActivity(),
                                mFid,
                                ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mFid)
                        );

                        mPullDownMenu.show();
                        if(AppUtil.isDiscussApp())
                            hideFloatButton();

                        if(getView() != null)
                            getView().postDelayed(mStartTutorialForDropDownMenuRunnable, 500);
                    }
                    break;

            }
            return false;
        }
    };

    /**
     * Requests page mPageNum with the current filter, sort and direction; it does not change
     * mPageNum, mResponseListener does. Thread mode is sent only for the news forum, with a
     * missing mode sent as all; elsewhere it is null.
     */
    public final void loadNextPage() {

        setLoadingFooterView(true);

        String filterName = mFilter != null ? mFilter.getValue() : "";
        String threadMode = null;
        if(AppUtil.isDiscussNewsFid(mFid)
                && mFilter != null)
            threadMode = (AppUtil.isValidStr(mFilter.getThreadMode())) ? mFilter.getThreadMode() : "all";

        TUtil.log(String.format("loadNextPage filter value [%s] >>> data: %s", filterName, GsonHelper.getGson().toJson(mFilter)));

        // Type filters use the type request: filter kind "type", the filter value as type ids,
        // whether it holds several ids, and the AND option from the panel (false when no panel
        // exists). Other filters send their value as the plain filter parameter.
        if(mFilter != null
                && mFilter.isType()){

            TPhoneService service = TPhoneService.newInstance(this);
            service.getThreadList(mResponseListener,
                    mErrorListener,
                    mFid,
                    ForumHelper.appendIntString(new StringBuilder(), mPageNum, ""),
                    "",
                    ForumHelper.appendIntString(new StringBuilder(), mPageSize,""),
                    "type",
                    filterName,
                    mOrderBy.getValue(),
                    mAscDesc,
                    mFilter.isMultipleIds(),
                    threadPulldownView != null ? threadPulldownView.isAndFilterChecked() : false,
                    null,
                    threadMode);
        }else {
            TPhoneService service = TPhoneService.newInstance(this);
            service.getThreadList(mResponseListener,
                    mErrorListener,
                    mFid,
                    ForumHelper.appendIntString(new StringBuilder(), mPageNum, ""),
                    "",
                    ForumHelper.appendIntString(new StringBuilder(), mPageSize,""),
                    filterName,//"filter" for normal API
                    "",
                    mOrderBy.getValue(),
                    mAscDesc,
                    threadMode);
        }
    }

    /**
     * Stops all loading indicators first, so a failed page leaves the list usable; paging is not
     * switched off.
     */
    public Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mRefreshLayout != null
                    && mRvThread != null
                    && getLifecycleActivity() != null) {
                mRefreshLayout.setRefreshing(false);
                mRvThread.completeLoadingPage();
                setProgressView(false);
                setLoadingFooterView(false);

                String errorMsg = VolleyErrorHelper.getMessage(error, mRvThread.getContext());
                //checking error message if statuscode is "forum_nopermission"
                if(error instanceof NWServiceStatusError){
                    // A server status error replaces the generic text with the server's own
                    // message; forum_nopermission shows a dialog that cannot be cancelled and
                    // whose only button backs out, and no snackbar follows.
                    NWServiceStatusError nwServiceStatusError = (NWServiceStatusError) error;
                    TStatus tstatus = nwServiceStatusError.getTstatus();
                    if(tstatus != null) {
                        String statusCode = tstatus.getCode();
                        errorMsg = tstatus.getMessage();

                        if("forum_nopermission".equalsIgnoreCase(statusCode)){
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getLifecycleActivity());
                            dialog.setCancelable(false);
                            dialog.setMessage(errorMsg);

                            dialog.setPositiveButton(R.string.xd_general_back, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if(getLifecycleActivity() != null)
                                        getLifecycleActivity().onBackPressed();
                                }
                            });

                            dialog.show();

                            return;
                        }
                    }
                }

                // Falls back to the generic no-data text when neither source gave a message.
                if(errorMsg == null)
                    errorMsg = getString(R.string.xd_general_noData);

                Snackbar.make(
                        mRvThread,
                        errorMsg,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Posts the selection on the default EventBus; the fragment does not open the thread itself.
     */
    public final void viewThread(ContentActivity.ThreadSelection selection) {
        EventBus.getDefault().post(selection);
    }

    public PagingRecyclerView getRvThread() {
        return mRvThread;
    }

    /**
     * Thread-list adapter that adds ads, type tags, the pinned block and the festival row on top
     * of the base binding. It reads the fragment's navigation, view mode and session code when it
     * is built.
     */
    public class ThreadAdapter extends ThreadListBaseAdapter {

        /**
         * Keeps up to 10 ad views by key; any view leaving the cache, by eviction or by evictAll,
         * is recycled and logged through ForumHelper.
         */
        public LruCache<Integer,LinearLayout> adViewCache = new LruCache<Integer,LinearLayout>(10){
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if(oldValue != null){
                    ForumHelper.recycleAdViewAndLogError(oldValue, "Post List Ad LRU entryRemoved #", key, "TAd");
                    oldValue = null;
                }

                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        public ThreadAdapter(Context context, List<? extends TThread> mThreads) {
            super(context, mThreads, ThreadListBaseAdapter.Screen.THREAD_LIST, ThreadFragment.this.getABTestSessionCode(), ThreadFragment.this.mNavigation);
            setViewMode(ThreadFragment.this.mViewMode);
        }

        @Override
        public void onBindViewHolder(ThreadViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // With multiple thread types enabled, every type tag goes into the tag wrapper, and a
            // thread without a type list falls back to its single type. The wrapper is emptied and
            // hidden first because holders are reused.
            if(Feature.ENABLE_MULTIPLE_THREAD_TYPE
                    && holder.wrapperThreadTypeTag != null){

                holder.wrapperThreadTypeTag.setVisibility(View.GONE);
                holder.wrapperThreadTypeTag.removeAllViews();

                if(mThreads != null && mThreads.get(position) != null){

                    TThread thread = mThreads.get(position);
                    View typeTagView = null;

                    if(thread.getTypes() != null
                            && thread.getTypes().size() > 0) {
                        for(int i = 0; i < thread.getTypes().size(); i++){
                            typeTagView = createThreadTypeTag(thread.getTypes().get(i));
                            if(typeTagView != null)
                                holder.wrapperThreadTypeTag.addView(typeTagView);
                        }

                        if(holder.wrapperThreadTypeTag.getChildCount() > 0)
                            holder.wrapperThreadTypeTag.setVisibility(View.VISIBLE);
                    }else if(thread.getType() != null){
                        typeTagView = createThreadTypeTag(thread.getType());
                        if(typeTagView != null){
                            holder.wrapperThreadTypeTag.addView(typeTagView);
                            holder.wrapperThreadTypeTag.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }else if(holder.tvThreadType != null){
                // Single-tag layout: a blank type keeps the row's space by making the tag
                // invisible, except in gallery mode with a visible preview text, where the tag is
                // removed from layout.
                if(mThreads != null
                        && mThreads.get(position) != null
                        && mThreads.get(position).getType() != null
                        && !TextUtils.isEmpty(mThreads.get(position).getType().getValue())) {

                    if(holder.threadTypeWrapper != null)
                        holder.threadTypeWrapper.setVisibility(View.VISIBLE);
                    holder.tvThreadType.setVisibility(View.VISIBLE);
                    holder.tvThreadType.setText(TUtil.Null2Str(mThreads.get(position).getType().getValue()));
                }else if(holder.tvThreadType != null){
                    if(holder.threadTypeWrapper != null)
                        holder.threadTypeWrapper.setVisibility(View.INVISIBLE);

                    if(ThreadFragment.this.mViewMode == GALLERY_MODE
                            && holder.tvPreMessage != null
                            && holder.tvPreMessage.getVisibility() == View.VISIBLE) {
                        holder.tvThreadType.setVisibility(View.GONE);
                    }else{
                        holder.tvThreadType.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // The ad slot is emptied and hidden on every bind so a reused holder does not keep an
            // ad from another row; NWAdManager decides whether this position gets one.
            ViewGroup wrapperAdContainer = holder.wrapperAdContainer;
            if (getLifecycleActivity() != null && getView() != null) {
                if (wrapperAdContainer != null) {
                    wrapperAdContainer.removeAllViews();
                    wrapperAdContainer.setVisibility(View.GONE);
                }

                TNavigation navigation = ThreadFragment.this.mNavigation;
                String gid = "", fup = "", fid = "";
                if (navigation != null) {
                    if (navigation.getGroup() != null)
                        gid = ForumHelper.groupGidOrEmpty(navigation);
                    if (navigation.getFup() != null)
                        fup =TUtil.Null2Str(navigation.getFup().getFid());
                    if (navigation.getForum() != null)
                        fid = ForumHelper.forumFidOrEmpty(navigation);
                }

                TAdParam adParam = new TAdParam();
                adParam.setAdContainer(wrapperAdContainer);
                adParam.setPageClassName("THREAD_LIST");
                adParam.setViewMode(ThreadFragment.this.mViewMode);
                adParam.setPosition(position);
                adParam.setGid(gid);
                adParam.setFid(fid);
                adParam.setFup(fup);
                adParam.setContentUrl(String.format("https://www.forum.example/forumdisplay.php?fid=%s", fid));

                // Only positions that get an ad collect neighbouring content URLs and the views
                // that may cover the ad: the fragment's list plus this holder's sticky, main, root
                // and festival views.
                boolean isShowAdByPosition = NWAdManager.getInstance(getLifecycleActivity()).isShowAdByPosition(adParam);
                if(isShowAdByPosition){
                    adParam.setNeighboringContentUrls(NWAdManager.getNeighboringContentUrlsForThreadList(getLifecycleActivity(), mThreads, position));

                    ArrayList<View> vponCoveredViews = new ArrayList<>(0);
                    if(getVponCoveredViews() != null)
                        vponCoveredViews.addAll(getVponCoveredViews());
                    vponCoveredViews.add(holder.wrapperStickyThread);
                    vponCoveredViews.add(holder.majorContainer);
                    vponCoveredViews.add(holder.root);
                    vponCoveredViews.add(holder.wrapperFestival);

                    adParam.setVponCoveredViews(vponCoveredViews);
                }

                if(ThreadFragment.this.mDfpKv != null)
                    adParam.setDfpKvTargeting(ThreadFragment.this.mDfpKv);

                NWAdManager.getInstance(getLifecycleActivity()).showAd(adParam, adViewCache);
            }

            //From data of thread list API
            //Sticky thread section
            if(holder.wrapperStickyThread != null) {
                // The pinned block belongs to position 0 only. One PinTopView exists per fragment:
                // built on first bind, then moved from its old parent into whichever holder binds
                // position 0, and only when pinned threads exist.
                if(position == 0){
                    if(holder.wrapperStickyThread.findViewById(R.id.rootStickyThread) == null){
                        if(mPinTopView == null) {
                            mPinTopView = new PinTopView(getLifecycleActivity());
                            holder.wrapperStickyThread.addView(mPinTopView);
                            AppUtil.makeDivByViewMode(mPinTopView.findViewById(R.id.divView), ThreadFragment.this.mViewMode);
                        }else{
                            mPinTopView.extractPinTopThreadInfo();
                            if(mStickyThreadList != null && !mStickyThreadList.isEmpty()){
                                ((ViewGroup) mPinTopView.getParent()).removeAllViews();
                                holder.wrapperStickyThread.addView(mPinTopView);
                                AppUtil.makeDivByViewMode(mPinTopView.findViewById(R.id.divView), ThreadFragment.this.mViewMode);
                            }
                        }
                    }else{
                        AppUtil.makeDivByViewMode(mPinTopView.findViewById(R.id.divView), ThreadFragment.this.mViewMode);
                    }
                    holder.wrapperStickyThread.setVisibility(View.VISIBLE);
                }else{
                    holder.wrapperStickyThread.setVisibility(View.GONE);
                }
            }

            //Festival
            if(ThreadFragment.this.mListThread != null
                    && position == 4){
                // The festival row appears only on position 4, the fifth thread, and only once a
                // list response exists.
                TFestival festival = ThreadFragment.this.mListThread.getFestival();
                setFestivalLayout(holder.wrapperFestival, festival);
            }else{
                if(holder.wrapperFestival != null)
                    holder.wrapperFestival.setVisibility(View.GONE);
            }

            // The subject is set again after the base binding, using the display subject from
            // PostListUtil.
            if(holder.tvSubject != null){
                TThread thread = mThreads.get(position);
                String displaySubject = PostListUtil.getDisplaySubject(thread, null);
                holder.tvSubject.setText(displaySubject);
            }
        }



        /**
         * Returns null for a detached fragment, a null type or a blank value, so callers skip
         * adding a tag.
         */
        public View createThreadTypeTag(TTypes type){
            if(getLifecycleActivity() == null
                    || type == null
                    || !AppUtil.isValidStr(type.getValue()))
                return null;

            View view = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_type_tag, null);
            TextView textView = (TextView) view.findViewById(R.id.tvTag);
            textView.setText(TUtil.Null2Str(type.getValue()));

            return view;
        }
    }

    /**
     * Grid adapter for sub-forum names. getView inflates a new cell on each call, and a null array
     * counts as zero items.
     */
    public class SubForumAdapter extends BaseAdapter {

        public ArrayList<TForum> subforumArr;
        public Context ctx;

        public SubForumAdapter(Context ctx, ArrayList<TForum> subforumArr) {
            this.ctx = ctx;
            this.subforumArr = subforumArr;
        }

        @Override
        public int getCount() {

            return (subforumArr == null) ? 0 : subforumArr.size();
        }

        @Override
        public Object getItem(int position) {

            return subforumArr.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rootView = LayoutInflater.from(ctx).inflate(R.layout.cell_thread_sub_forum, parent, false);

            TextView t = rootView.findViewById(R.id.tvSubForumName);

            t.setText(TUtil.Null2Str(subforumArr.get(position).getName()));

            return rootView;
        }
    }


    /**
     * Handles both control types; a view of neither type is left as it is.
     */
    public void showFloatButton(){
        if(mFabNewPost != null) {
            if (mFabNewPost instanceof NewPostFloatingActionButton) {
                NewPostFloatingActionButton fabNewPost = (NewPostFloatingActionButton) mFabNewPost;
                fabNewPost.show();
            }

            if(mFabNewPost instanceof CustomFloatingActionsMenu){
                CustomFloatingActionsMenu fabMenu = (CustomFloatingActionsMenu) mFabNewPost;
                fabMenu.show();
            }
        }

    }

    public final void hideFloatButton(){
        if(mFabNewPost != null) {
            if (mFabNewPost instanceof NewPostFloatingActionButton) {
                NewPostFloatingActionButton fabNewPost = (NewPostFloatingActionButton) mFabNewPost;
                fabNewPost.hide();
            }

            if(mFabNewPost instanceof CustomFloatingActionsMenu){
                CustomFloatingActionsMenu fabMenu = (CustomFloatingActionsMenu) mFabNewPost;
                fabMenu.hide();
            }
        }
    }

    public final void floatingBtnSetFid(String fid){
        if(mFabNewPost instanceof NewPostFloatingActionButton){
            NewPostFloatingActionButton fabNewPost = (NewPostFloatingActionButton) mFabNewPost;
            fabNewPost.setFid(fid);
        }

        if(mFabNewPost instanceof CustomFloatingActionsMenu){
            CustomFloatingActionsMenu fabMenu = (CustomFloatingActionsMenu) mFabNewPost;
            fabMenu.setFid(fid);
        }
    }

    /**
     * Lets other screens show or hide this list's floating control through the event bus.
     */
    public void onEventMainThread(final FabNewPostEvent event){
        if(event.open){
            showFloatButton();
        }else{
            hideFloatButton();
        }
    }

    public static class FabNewPostEvent {
        public boolean open;
        public FabNewPostEvent(boolean open){
            this.open = open;
        }
    }

    /**
     * Fetches the page holding one thread again to copy its highlight colour and weight. The page
     * is worked out from its 1-based position with 30 rows per page: index 29 gives pos 30 and
     * page 1, index 30 gives pos 31 and page 2. The first tid match updates the stored thread and
     * rebinds every row.
     */
    public void getColorCodeAndRefresh(final TThread thread){

        if(thread == null)
            return;

        int pos = 0;

        pos = mThreads.indexOf(thread)+ 1;
        int pageNum = pos%30 > 0 ? (pos/30)+1 : pos/30;
        String threadMode = null;

        // Thread mode follows the same rule as in loadNextPage: news forum only, with all for a
        // missing mode.
        if(AppUtil.isDiscussNewsFid(mFid))
            threadMode = (AppUtil.isValidStr(mFilter.getThreadMode())) ? mFilter.getThreadMode() : "all";

        TPhoneService service = TPhoneService.newInstance(this);
        service.getThreadList(new Response.Listener<TThreadWrapper>() {
            @Override
            public void onResponse(TThreadWrapper threadWrapper) {
                if (threadWrapper != null) {
                    for (int i = 0; i < threadWrapper.getThreadList().getThreads().size(); i++) {
                        if (thread.getTid().equals(threadWrapper.getThreadList().getThreads().get(i).getTid())) {

                            mThreads.get(mThreads.indexOf(thread)).getHighlight().setColor_code(threadWrapper.getThreadList().getThreads().get(i).getHighlight().getColor_code());
                            mThreads.get(mThreads.indexOf(thread)).getHighlight().setWeight(threadWrapper.getThreadList().getThreads().get(i).getHighlight().getWeight());
                            mAdapter.notifyDataSetChanged();

                            return;
                        }
                    }
                }

            }
        }, new ToastErrorListener(getLifecycleActivity()),
                mFid,
                ForumHelper.concatIntString(pageNum, ""),
                "",
                ForumHelper.appendIntString(new StringBuilder(), mPageSize,""),
                "type",
                mFilter.getValue(), //Filter value
                mOrderBy.getValue(),
                "",
                threadMode
        );
    }

    ////////////////////// Bus Event //////////////////////
    public void onEventMainThread(final ContentActivity.ViewModeMsg viewModeMsg) {

        // Saves the new mode under mFidForSaveMode so this forum reopens in it. Dividers are
        // rebuilt only for a non-empty list, and cached ad views are evicted since they were built
        // for the old mode.
        if(viewModeMsg != null){
            mViewMode = viewModeMsg.viewMode;

            PrefUtil.setInt(getLifecycleActivity(), "PREF_THREAD_LIST_VIEW_MODE", mFidForSaveMode, mViewMode);

            if(mThreads != null && mThreads.size() > 0){
                setDividerByViewMode();
            }else{
                if(mDivider != null)
                    mRvThread.removeItemDecoration(mDivider);
            }

            if(mThreadAdapter != null)
                mThreadAdapter.adViewCache.evictAll();

            //save current item position to restore it afterwards
            int firstVisibleItemPos = 0;
            if(mLayoutManager instanceof LinearLayoutManager){
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
                firstVisibleItemPos = linearLayoutManager.findFirstVisibleItemPosition();
            }else if (mLayoutManager instanceof GridLayoutManager){
                GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
                firstVisibleItemPos = gridLayoutManager.findFirstVisibleItemPosition();
            }
            // Setting the adapter again rebinds every row in the new mode; the first visible
            // position saved above is then restored.
            if(mThreadAdapter != null) {
                mThreadAdapter.setViewMode(mViewMode);
                mAdapter = mHeaderViewAdpater;
                mRvThread.setAdapter(mAdapter);
                mLayoutManager.scrollToPosition(firstVisibleItemPos);
            }

        }
    }

    /**
     * Removes the old decoration before adding one, so only one divider is attached at a time;
     * TEXT_MODE gets the list divider and every other value the gallery divider.
     */
    public final void setDividerByViewMode(){
        if(mRvThread == null)
            return;

        if (mDivider != null)
            mRvThread.removeItemDecoration(mDivider);

        if(mViewMode == TEXT_MODE){
            mDivider = new DividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL,
                    getResources().getDrawable(R.drawable.divider_thread_list));
        }else{
            mDivider = new DividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL,
                    getResources().getDrawable(R.drawable.divider_thread_list_gallery));
        }

        mRvThread.addItemDecoration(mDivider);
    }

    /**
     * Only a change to the thread-list subject size rebinds the rows; other text sizes are ignored
     * here.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg){
        if(msg == null)
            return;

        switch (msg.type){
            case THREAD_LIST_SUBJECT:
                if(mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Lets other screens ask for another thread-list screen view log.
     */
    public void onEventMainThread(ThreadFragmentLogGaScreenView msg) {
        if (msg == null)
            return;

        gaScreenViewlog();
    }

    /**
     * Logs a screen view with group and forum ids and names looked up from mFid, the current
     * analytics source, and y or n for whether the forum is a sub-forum.
     */
    public final void gaScreenViewlog(){
        String gid = TUtil.Null2Str(ForumTreeManager.getGidByFid(getLifecycleActivity(), mFid));
        String gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
        String fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mFid);

        boolean isSubforum = ForumTreeManager.isSubforum(getLifecycleActivity(), mFid);
        String isSubForumStr = isSubforum ? "y" : "n";

        GAHelper.log_Thread_List_Screen_View(getLifecycleActivity(),gid, gName, mFid, fName, GAHelper.getGa_from(), isSubForumStr, null);
    }

    /**
     * Every verification refreshes the admin session; only the adminThread action consumes the
     * sticky event and reopens the admin sheet when one is held.
     */
    public void onEventMainThread(EventBusMsg.AdminPasswordVerifiedDoneActionMsg msg) {

        TUtil.log(TAG, ForumHelper.newBuilderFromString("onEventMainThread(AdminPasswordVerifiedDoneActionMsg) action: ").append(msg.action).toString());
        ForumAdminUtil.updateAdminSession();

        if ("adminThread".equals(msg.action)) {
            EventBus.getDefault().removeStickyEvent(msg);

            if (mBottomSheet != null)
                mBottomSheet.show();
        }
    }

    /**
     * Finds the first thread with the message's tid; with no match, an empty list or no message,
     * getColorCodeAndRefresh receives null and returns.
     */
    public void onEventMainThread(RefreshColorNow msg){
        TThread thread = null;
        if(mThreads != null && !mThreads.isEmpty() && msg != null) {
            for (int i = 0; i < mThreads.size(); i++) {
                if (mThreads.get(i).getTid().equals(msg.tid)) {
                    thread = mThreads.get(i);
                    break;
                }
            }
        }

        getColorCodeAndRefresh(thread);
    }

    /**
     * Handles only messages sent from the thread-list screen, matched by its analytics string, and
     * removes the sticky copy so it is not delivered again; the remove and bump actions are only
     * logged.
     */
    public void onEventMainThread(EventBusMsg.AdminReasonDoneActionMsg msg) {

        ForumHelper.appendAndLogTu(ForumHelper.newBuilderFromString("onEventMainThread(AdminReasonDoneActionMsg) action: ").append(msg.action).append(", from: "), msg.from, TAG);
        if (msg.from != null && msg.from.equals(getString(R.string.xd_ga_threadList))) {
            //Remove StickyEvent
            EventBus.getDefault().removeStickyEvent(msg);

            if ("adminRemoveThread".equals(msg.action)){
                TUtil.log(TAG, "onEventMainThread(AdminReasonDoneActionMsg) ADMIN_ACTION_REMOVE_THREAD, removed sticky event.");
            } else if ("adminBumpThread".equals(msg.action))
                TUtil.log(TAG, "onEventMainThread(AdminReasonDoneActionMsg) ADMIN_ACTION_BUMP_THREAD, removed sticky event.");
        }
    }

    public static class RefreshColorNow{
        public String tid;
        public RefreshColorNow(String tid){
            this.tid = tid;
        }
    }

    /**
     * Resumes the action that waited for login, chosen by the action string, and removes the
     * sticky event so it runs once: favourite after 1 s through FavoriteUpdateRunnable, new post
     * or camera after 500 ms through the floating control.
     */
    public void onEventMainThread(final MemberManager.RequestLoginDoneActionMsg msg) {

        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));

        if (msg != null) {

            if(msg.action.equals(getString(R.string.xd_ga_fav))) {

                EventBus.getDefault().removeStickyEvent(msg);

                if(threadPulldownView != null)
                    threadPulldownView.postDelayed(new FavoriteUpdateRunnable(this), 1000);

            } else if(msg.action.equals(getString(R.string.xd_ga_newThreadForm))) {

                EventBus.getDefault().removeStickyEvent(msg);

                if(mFabNewPost != null){
                    mFabNewPost.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if(getView() != null
                                    && mFabNewPost != null){

                                // The multi-action menu opens its create-post action directly; a
                                // plain button is clicked as if tapped.
                                if(mFabNewPost instanceof CustomFloatingActionsMenu){
                                    CustomFloatingActionsMenu fabMenu = (CustomFloatingActionsMenu) mFabNewPost;
                                    fabMenu.action_createPost();
                                }else{
                                    mFabNewPost.performClick();
                                }
                            }

                        }
                    }, 500);
                }


            } else if(msg.action.equals(getString(R.string.xd_ga_viewCamera))) {

                EventBus.getDefault().removeStickyEvent(msg);

                if(mFabNewPost != null){
                    mFabNewPost.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getView() != null
                                    && mFabNewPost != null){
                                if(mFabNewPost instanceof CustomFloatingActionsMenu){
                                    CustomFloatingActionsMenu fabMenu = (CustomFloatingActionsMenu) mFabNewPost;
                                    fabMenu.action_openCamera();
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }
    public void onEventMainThread(MyInfoManager.UpdateBannedUserUI msg) {
        TUtil.log(TAG, "onEventMainThread(UpdateBannedUserUI) ");

        if (msg != null || !ContentActivity.isFragmentOnTop(getLifecycleActivity().getSupportFragmentManager(),this.getClass().getSimpleName())) {
            EventBus.getDefault().removeStickyEvent(msg);
        }

        // Calls init() on the floating menu whenever this message arrives and the control is the
        // multi-action type.
        if(mFabNewPost != null
                && mFabNewPost instanceof CustomFloatingActionsMenu) {
            CustomFloatingActionsMenu fabMenu = (CustomFloatingActionsMenu) mFabNewPost;
            fabMenu.init();
        }
    }

    /**
     * Only when attached to the news forum does it consume the sticky event and set the filter:
     * neutral gives the neutral label and thread mode, any other mode a blank filter with no mode.
     * reload runs in every case and returns at once when detached.
     */
    public void onEventMainThread(FilterSwitchThreadModeEvent event) {
        TUtil.log(TAG, String.format("onEventMainThread(FilterSwitchThreadModeEvent) mode: %s, from: %s", event.mode, event.from));

        if(isAdded()
                && mFid != null
                && AppUtil.isDiscussNewsFid(mFid)){
            EventBus.getDefault().removeStickyEvent(event);
            if("neutral".equals(event.mode)){
                mFilter = new TForumFilterOption(getString(R.string.xd_threadList_filter_neutral), "", false);
                mFilter.setThreadMode("neutral");
            }else{
                mFilter = new TForumFilterOption("", "", false);
                mFilter.setThreadMode(null);
            }
        }

        TUtil.log(TAG, String.format("onEventMainThread(FilterSwitchThreadModeEvent) AFTER mFilter: %s", GsonHelper.getGson().toJson(mFilter)));

        reload();
    }

    public static class FilterSwitchThreadModeEvent{
        public String mode, from;

        public FilterSwitchThreadModeEvent(String mode, String from){
            this.mode = mode;
            this.from = from;
        }
    }

    /**
     * Draws a drawable after each child and reserves space for it. The orientation must be one of
     * the two list constants, otherwise setOrientation throws, so a bad value fails in the
     * constructor.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
        public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

        public Drawable mDivider;
        public int mOrientation;

        public DividerItemDecoration(Context context, int orientation, Drawable divider) {
            mDivider = divider;
            setOrientation(orientation);
        }

        public void setOrientation(int orientation) {
            if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
                throw new IllegalArgumentException("invalid orientation");
            }
            mOrientation = orientation;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            if (mOrientation == VERTICAL_LIST) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        /**
         * Each divider spans the parent's inner width and starts at the child's bottom plus its
         * bottom margin, as tall as the drawable's intrinsic height.
         */
        public void drawVertical(Canvas c, RecyclerView parent) {
            if (mDivider == null)
                return;

            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * Each divider starts at the child's right edge plus its right margin and spans the
         * parent's inner height.
         */
        public void drawHorizontal(Canvas c, RecyclerView parent) {
            if (mDivider == null)
                return;

            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();


            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * Reserves the divider size below each item (vertical) or to its right (horizontal).
         * Example: with 5 items lastPosition is 4, so items 0 to 3 get the offset and item 4 none;
         * with one item lastPosition is 0 and nothing is reserved.
         */
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }

            int lastPosition = parent.getAdapter().getItemCount() - 1;

            //避免只有一個item的時候出現divider
            if (lastPosition < 1 || itemPosition == lastPosition) {
                outRect.set(0, 0, 0, 0);//最後一個不畫
            }
        }
    }

    public ContentActivity.ForumSelection getForumSelection() {
        return mForumSelection;
    }

    public View mOverlayBubble;
    /**
     * Set while the fade-out runs so repeated scroll events do not start a second hide.
     */
    public boolean isOverlayBubbleAnimating = false;
    /**
     * On each scroll the pending auto-hide is cancelled and the bubble follows the first visible
     * position: 0 hides it, 5 or more shows it, 1 to 4 leaves it as it is. When scrolling stops, a
     * hide runnable is posted for 3 s later.
     */
    public RecyclerView.OnScrollListener createOverlayBubbleOnScrollListener(){
        RecyclerView.OnScrollListener onScrollListener = new ThreadListOverlayBubbleScrollListener(this) {
            public RecyclerViewPositionHelper mRecyclerViewHelper;
            public Runnable mHideOverlayBubbleRunnable;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState == RecyclerView.SCROLL_STATE_IDLE){

                    if(recyclerView != null){

                        // Only one hide runnable is pending at a time; an older one is removed
                        // before the new one is posted.
                        if(mHideOverlayBubbleRunnable != null) {
                            recyclerView.removeCallbacks(mHideOverlayBubbleRunnable);
                            mHideOverlayBubbleRunnable = null;
                        }

                        recyclerView.postDelayed(mHideOverlayBubbleRunnable = new ThreadListHideOverlayBubbleRunnable(this), 3000);

                    }
                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                if(getLifecycleActivity() == null
                        || recyclerView == null){
                    return;
                }

                if(mHideOverlayBubbleRunnable != null) {
                    recyclerView.removeCallbacks(mHideOverlayBubbleRunnable);
                    mHideOverlayBubbleRunnable = null;
                }

                // A new position helper is made on every scroll event from the current recycler
                // view.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                int firstVisibleItemPos = mRecyclerViewHelper.findFirstVisibleItemPosition();
                if(firstVisibleItemPos == 0){
                    hideOverlayBubble();
                }else if(firstVisibleItemPos >= 5){
                    showOverlayBubble();
                }

            }


        };

        return onScrollListener;
    }

    /**
     * Fades in over 200 ms, and only when the bubble is not already visible.
     */
    public void showOverlayBubble(){
        if(mOverlayBubble != null
                && mOverlayBubble.getVisibility() != View.VISIBLE
                && getLifecycleActivity() != null) {

            Animation animation = AnimationUtils.loadAnimation(getLifecycleActivity(), android.R.anim.fade_in);
            animation.setDuration(200);
            mOverlayBubble.startAnimation(animation);
            mOverlayBubble.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades out over 100 ms and posts HideOverlayBubbleRunnable 100 ms later; the flag blocks a
     * second call in the meantime.
     */
    public void hideOverlayBubble(){

        if(isOverlayBubbleAnimating)
            return;

        if(mOverlayBubble != null
                && mOverlayBubble.getVisibility() != View.GONE
                && getLifecycleActivity() != null){

            isOverlayBubbleAnimating = true;
            Animation animation = AnimationUtils.loadAnimation(getLifecycleActivity(), android.R.anim.fade_out);
            animation.setDuration(100);
            mOverlayBubble.startAnimation(animation);

            mOverlayBubble.postDelayed(new HideOverlayBubbleRunnable(this), 100);
        }
    }

    /**
     * Skipped once TutorialShowcaseManager marks the ThreadListMenu case finished, and shown only
     * while the panel is visible. Each control found in the panel becomes a spot; with none found
     * nothing is shown.
     */
    public void showTutorialForPullDownMenu() {

        if(getLifecycleActivity() == null
                || getView() == null
                || getLifecycleActivity().isFinishing()
                || TutorialShowcaseManager.isTutorialFinished(getLifecycleActivity().getApplicationContext(), "ThreadListMenu"))
            return;

        if(mPullDownMenu == null
                || mPullDownMenu.wrapperPullMenu == null
                || mPullDownMenu.wrapperPullMenu.getVisibility() != View.VISIBLE)
            return;

        ArrayList<TTutorialSpotItem> tutorialTargetItems = new ArrayList<>();

        View cbGalleryMode = mPullDownMenu.wrapperPullMenu.findViewById(R.id.cbGalleryMode);
        if(cbGalleryMode != null){
            TTutorialSpotItem itemGalleryMode = new TTutorialSpotItem(cbGalleryMode, getString(R.string.xd_tutorial_threadList_menuViewModeGallery));
            itemGalleryMode.setShapePadding(20);
            // On a tablet in landscape the description text is set to left gravity.
            if(TutorialShowcaseManager.isTabletLandscape(getLifecycleActivity().getApplicationContext()))
                itemGalleryMode.setDescriptionTextGravity(Gravity.LEFT);

            tutorialTargetItems.add(itemGalleryMode);
        }

        View cbTextMode = mPullDownMenu.wrapperPullMenu.findViewById(R.id.cbTextMode);
        if(cbTextMode != null){
            TTutorialSpotItem itemTextMode = new TTutorialSpotItem(cbTextMode, getString(R.string.xd_tutorial_threadList_menuViewModeText));
            itemTextMode.setShapePadding(20);

            tutorialTargetItems.add(itemTextMode);
        }

        View cbFav = mPullDownMenu.wrapperPullMenu.findViewById(R.id.cbFav);
        if(cbFav != null){
            TTutorialSpotItem itemFav = new TTutorialSpotItem(cbFav, getString(R.string.xd_tutorial_threadList_menuPersonal));
            itemFav.setShapePadding(5);
            if(TutorialShowcaseManager.isTabletLandscape(getLifecycleActivity().getApplicationContext()))
                itemFav.setDescriptionTextGravity(Gravity.LEFT);

            tutorialTargetItems.add(itemFav);
        }

        View imgRules = mPullDownMenu.wrapperPullMenu.findViewById(R.id.imgRules);
        if(imgRules != null){
            TTutorialSpotItem itemRules = new TTutorialSpotItem(imgRules, getString(R.string.xd_tutorial_threadList_menuRules));
            itemRules.setShapePadding(5);

            tutorialTargetItems.add(itemRules);
        }

        if(tutorialTargetItems.size() > 0){
            TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(getLifecycleActivity(), "ThreadListMenu", tutorialTargetItems);
        }
    }

    /**
     * Skipped once the ThreadList case is finished; the only spot is the toolbar's more item, so
     * nothing shows when that view cannot be found.
     */
    public void showTutorialForThreadList() {

        if(getLifecycleActivity() == null
                || getView() == null
                || getLifecycleActivity().isFinishing()
                || TutorialShowcaseManager.isTutorialFinished(getLifecycleActivity().getApplicationContext(), "ThreadList"))
            return;

        ArrayList<TTutorialSpotItem> tutorialTargetItems = new ArrayList<>();

        if(mToolbar != null){

            MenuItem mMorePullDownMenuItem = mToolbar.getMenu().findItem(R.id.action_more);
            if(mMorePullDownMenuItem != null){
                View view = mToolbar.findViewById(mMorePullDownMenuItem.getItemId());

                if(view != null) {
                    TTutorialSpotItem itemRule = new TTutorialSpotItem(view, getString(R.string.xd_tutorial_threadList_more));
                    itemRule.setShapePadding(10);

                    tutorialTargetItems.add(itemRule);
                }
            }
        }


        // After showing, a checker is posted 500 ms later to watch the showcase.
        if(tutorialTargetItems.size() > 0){
            TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(getLifecycleActivity(), "ThreadList", tutorialTargetItems);

            if(getView() != null) {
                TUtil.log(TAG, "showcase mCheckIfTutorialForThreadListDoneRunnable pending");
                getView().postDelayed(mCheckIfTutorialForThreadListDoneRunnable, 500);
            }

        }

    }

    public final Runnable mStartTutorialForThreadListRunnable = new Runnable() {
        @Override
        public void run() {
            showTutorialForThreadList();
        }
    };

    public final Runnable mStartTutorialForDropDownMenuRunnable = new Runnable() {
        @Override
        public void run() {
            showTutorialForPullDownMenu();
        }
    };

    /**
     * Polls every 1000 ms while a tutorial showcase is showing and stops once it is gone or the
     * view is destroyed.
     */
    public final Runnable mCheckIfTutorialForThreadListDoneRunnable = new Runnable() {
        @Override
        public void run() {

            if(getView() == null)
                return;

            boolean isTutorialShowing = TutorialShowcaseManager.getInstance(getView().getContext()).isTutorialShowing();
            if(!isTutorialShowing){
                getView().removeCallbacks(this);
                return;
            }


            int ms = 1000;
            TUtil.log(TAG, String.format("tutorial showcase is showing and check after %s ms again...", ms));
            getView().postDelayed(this, ms);
        }
    };

    /**
     * Adds this fragment's overlay views (dim layer, pull-down wrapper, progress container, empty
     * view, bookmark sheet, go-to-top bubble) to the list prepared by the base class; some entries
     * may be null when a view was not found or not set up.
     */
    @Override
    public ArrayList<View> getVponCoveredViews() {
        super.getVponCoveredViews();
        mVponCoveredViews.add(getView().findViewById(R.id.dim_layer));
        mVponCoveredViews.add(getView().findViewById(R.id.wrapperPullDown));
        mVponCoveredViews.add(getView().findViewById(R.id.progressViewContainer));
        mVponCoveredViews.add(mEmptyView);
        mVponCoveredViews.add(mBottomSheetBookmarkSuggestion);
        mVponCoveredViews.add(mOverlayBubble);

        return mVponCoveredViews;
    }

    public void setABTestSessionCode(String code) {
        mABTestSessionCode = code;
    }

    public String getABTestSessionCode() {
        return mABTestSessionCode;
    }

    /**
     * Closes the read timer opened in onResume, with the same navigation gid and fid.
     */
    public final void generalLog_ReadStop() {
        Bundle bundle_read_stop = new Bundle();
        bundle_read_stop.putString(AB_GeneralLog.GID, getGid());
        bundle_read_stop.putString(AB_GeneralLog.FID, getFid());
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStop(AB_GeneralLog.LOC_THREADLIST, bundle_read_stop);
    }

    //ABTEST: GENERAL LOG: DISPLAY POST (LIST)
    public final void generalLog_DisplayThread() {

        // Logs how far down the list was seen, only when a session code exists and the last
        // visible content position lies inside mThreads. Example: last visible content index 9 in
        // gallery mode sends tr_des "10" and tr_des2 "g".
        if(getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null){
            return;
        }

        String sessionCode = getABTestSessionCode();
        List<TThread> threads = mThreads;
        int lastPos = getLastVisibleListContentPos();
        if(sessionCode != null
                && threads != null
                && lastPos >= 0
                && lastPos < threads.size()
                && mThreadAdapter != null){

            String last_display = String.valueOf(lastPos + 1);
            String last_display_vm = mThreadAdapter.getViewMode() == GALLERY_MODE ? "g" : "t";
            Bundle bundle_display_stop = new Bundle();
            bundle_display_stop.putString("tr_gid",  getGid());
            bundle_display_stop.putString("tr_fid",  getFid());
            bundle_display_stop.putString("tr_h", TUtil.Null2Str(sessionCode));
            bundle_display_stop.putString("tr_des", last_display);
            bundle_display_stop.putString("tr_des2", last_display_vm);

            ABTestManager.getInstance(getLifecycleActivity()).generalLog_DisplayThreadList(bundle_display_stop);
        }else{
            TUtil.logError("general", "generalLog_DisplayThread EMPTY LIST! Ignore actions!");
        }
    }

    //ABTEST: GENERAL LOG: VIEW POST
    public final synchronized void generalLog_ViewThread(TThread thread, int clickPos, int festivalIdx) {

        // Flushes the display log first, then logs the opened thread with its ids, reference
        // screen and click position. tr_des is built from the thread's session code, an image A/B
        // position with AppUtil.isUwantsApp() in gallery mode, and the festival index, sent
        // 1-based and joined with | when something precedes it; festivalIdx 2 is sent as 3.
        if(getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null
                || thread.getTid() == null
                || mThreadAdapter == null){
            return;
        }

        generalLog_DisplayThread();

        String postSessionCode = TUtil.Null2Str(thread.getAB_sessionCode());
        Bundle bundle = new Bundle();
        bundle.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(thread.getGid()));
        bundle.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(thread.getFid()));
        bundle.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(thread.getTid()));
        bundle.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_THREADLIST);
        bundle.putString(AB_GeneralLog.PARAM_TR_CP, AB_GeneralLog.getClickPos(clickPos));


        String sPurposedId = null;

        if(AppUtil.isValidStr(postSessionCode)){
            sPurposedId = String.format(AB_GeneralLog.VALUE_TR_DES_HP, postSessionCode);
        }

        if(AppUtil.isUwantsApp()) {
            //Append position before AB Test threads to the field tr_des
            if(mThreadAdapter.getViewMode() == GALLERY_MODE && thread.getImageAB() != null) {
                String sPosition = String.format(AB_GeneralLog.VALUE_TR_ABP, thread.getImageAB());
                sPurposedId = String.format("%1$s%2$s", sPurposedId, sPosition);
            }
        }

        if(festivalIdx >= 0){
            if(sPurposedId == null)
                sPurposedId = "";
            else if(sPurposedId.length() > 0)
                sPurposedId += "|";
            sPurposedId += String.format(AB_GeneralLog.VALUE_TR_DES_FESTIVAL, (festivalIdx+1));
        }

        bundle.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(sPurposedId));

        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(bundle);
    }

    /**
     * Content position comes from AppUtil and excludes header rows, which is why
     * generalLog_DisplayThread can compare it with mThreads.size().
     */
    public int getLastVisibleListContentPos() {
        return AppUtil.getActualContentPosForThreadList(mRvThread);
    }

    public String getMFid() {
        return mFid;
    }

    public TForumFilterOption getFilter() {
        return mFilter;
    }

    public String getOrderByDisplayName() {
        return mOrderBy != null ? mOrderBy.getDisplayName() : "";
    }

    /**
     * Forum id from the last response's navigation, not mFid; empty before any response arrives or
     * when navigation lacks a forum.
     */
    public String getFid(){
        return mNavigation != null && mNavigation.getForum() != null
                ? ForumHelper.forumFidOrEmpty(mNavigation)
                : "";
    }

    /**
     * Group id from the navigation data, empty before the first response or without a group.
     */
    public final String getGid(){
        return mNavigation != null && mNavigation.getGroup() != null
                ? ForumHelper.groupGidOrEmpty(mNavigation)
                : "";
    }

    public ContentActivity.ForumSelection getCurrentForumSelection() {

        return mForumSelection;
    }

    public static class ThreadFragmentLogGaScreenView{
        public String from;

        public ThreadFragmentLogGaScreenView(String from){
            this.from = from;
        }
    }

    /**
     * Hides the wrapper first, so a missing festival or an empty thread list leaves it hidden.
     * Otherwise it inflates the festival block, puts a mode-specific divider at its top and
     * replaces the wrapper's previous content.
     */
    private void setFestivalLayout(final LinearLayout wrapperFestival, final TFestival festival){
        if(wrapperFestival != null) {
            wrapperFestival.setVisibility(View.GONE);
        }else {
            return;
        }

        if(getLifecycleActivity() == null
                || festival == null
                || !AppUtil.isValidList(festival.getThreads())){
            return;
        }

        if(wrapperFestival != null){
            wrapperFestival.setVisibility(View.VISIBLE);
            // The wrapper gets its own click listener, ThreadListFestivalNoOpClickListener,
            // instead of passing taps on.
            wrapperFestival.setOnClickListener(new ThreadListFestivalNoOpClickListener(this));

            View view = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.layout_festival_thread, wrapperFestival, false);

            if(view != null
                    && view instanceof ViewGroup){
                ViewGroup viewGroup = (ViewGroup) view;

                // The divider is 3 px tall in text mode and the home cell divider dimension
                // otherwise, with the matching drawable.
                View divider = new View(getLifecycleActivity());
                int divHeight = mViewMode == TEXT_MODE ? 3 : getResources().getDimensionPixelSize(R.dimen.home_cell_divider);
                int drawableRes = mViewMode == TEXT_MODE ? R.drawable.divider_thread_list : R.drawable.divider_thread_list_gallery;
                divider.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        divHeight));
                divider.setBackground(getResources().getDrawable(drawableRes));
                viewGroup.addView(divider, 0);
            }

            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            HorizontalScrollView scrollViewThread = (HorizontalScrollView) view.findViewById(R.id.hvFestival);

            if(tvTitle != null){
                // The title uses the same text size as thread-list subjects.
                tvTitle.setTextSize(SettingManager.getInstance(getLifecycleActivity()).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
                tvTitle.setText(festival.getName());
            }

            // The icon stays hidden unless the festival has an icon URL; the load goes into a
            // ThreadListFestivalImageTarget for that view.
            if(imgIcon != null){
                imgIcon.setVisibility(View.GONE);
                if(AppUtil.isValidStr(festival.getIcon())){
                    Glide.with(getLifecycleActivity())
                            .load(festival.getIcon())
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .dontAnimate()
                            .into(new ThreadListFestivalImageTarget(this, imgIcon, imgIcon));
                }
            }

            //add threads
            if(scrollViewThread != null){

                LinearLayout threadLayout = new LinearLayout(getLifecycleActivity());
                threadLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                threadLayout.setOrientation(LinearLayout.HORIZONTAL);

                for(int i = 0; i < festival.getThreads().size(); i++){
                    final int threadIdx = i;
                    TThread thread = festival.getThreads().get(threadIdx);

                    View cellView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_festival_thread, scrollViewThread, false);

                    TextView tvSubject = (TextView) cellView.findViewById(R.id.tvSubject);
                    ImageView imgCover = (ImageView) cellView.findViewById(R.id.imgCover);
                    TextView tvViews = (TextView) cellView.findViewById(R.id.tvViews);
                    TextView tvReplies = (TextView) cellView.findViewById(R.id.tvReplies);

                    if(tvSubject != null)
                        tvSubject.setText(thread.getSubject());

                    if(imgCover != null){
                        Glide.with(getLifecycleActivity())
                                .load(thread.getThumbCoverimage())
                                .asBitmap()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .dontAnimate()
                                .centerCrop()
                                .into(new ThreadListFestivalImageTarget(this, imgCover, imgCover));
                    }

                    if(tvViews != null)
                        tvViews.setText(thread.getViews());

                    if(tvReplies != null)
                        tvReplies.setText(thread.getReplies());

                    // Each cell is 180 dp wide with a 10 dp margin on every side, in one
                    // horizontal row inside the scroll view.
                    int cellWidth = (int) DeviceUtil.dp2px(getLifecycleActivity(), 180);
                    int margin = (int) DeviceUtil.dp2px(getLifecycleActivity(), 10);
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    cellParams.setMargins(margin, margin, margin, margin);

                    // The click listener gets the thread and its index in the festival, which
                    // generalLog_ViewThread can send as the 1-based festival index.
                    cellView.setOnClickListener(new FestivalThreadClickListener(this, thread, threadIdx));
                    threadLayout.addView(cellView, cellParams);

                }

                scrollViewThread.addView(threadLayout);

                // Earlier content is removed so a rebind does not stack festival blocks.
                if(wrapperFestival.getChildCount() > 0)
                    wrapperFestival.removeAllViews();

                wrapperFestival.addView(view);
            }

        }
    }

    /**
     * Closes and drops the admin sheet if it is shown, and returns whether it did so that
     * onBackPressed can consume the press.
     */
    public final boolean hideAdminControlPanel(){
        boolean isPin2TopPanelShown = false;
        if(mBottomSheet != null
                && mBottomSheet.isShown()){
            isPin2TopPanelShown = true;
            mBottomSheet.dismiss();
            mBottomSheet = null;
        }

        return isPin2TopPanelShown;
    }
}
