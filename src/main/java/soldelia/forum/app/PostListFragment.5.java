package soldelia.forum.app;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.TPhoneServiceBase;
import soldelia.forum.tune_home_hotlive.TuneHomeHotliveManager;
import soldelia.forum.ui.BottomSheet;
import soldelia.forum.ui.ExtendedReadingListView;
import soldelia.forum.ui.ForumLikeBarView;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.LlmFastScroller;
import soldelia.forum.ui.PostPageControlView;
import soldelia.forum.ui.VoteView;
import soldelia.forum.ui.simple_webview.MyImageGetter;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListLastReadPositionManager;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VideoHelper;
import unnamed.PostListLoadPageTask;

/**
 * Post list screen for one thread. It picks the first page to load from an explicit pid, an
 * explicit page, or a last read position, and tears down its views, listeners and pending
 * callbacks in onDestroyView.
 */
public class PostListFragment extends PostListBaseFragment {

    /** logging ******************************************************************************************************/
    public static final String TAG = PostListFragment.class.getSimpleName();

    /** data fields ***************************************************************************************************/

    public static String utm_param = "";

    /** view fields ***************************************************************************************************/

    public SwipeRefreshLayout mSwipeLayout;
    public LinearLayout mFooterQuickReplyContainer;
    public PostPageControlView mLoPageControl;

    public View mFabPageControl;

    public Toolbar mToolbar;
    public ViewGroup mOverlaySubject;

    public View mBtnReplyNew;
    public View mBtnReplySend;

    public LlmFastScroller mFastScroller;

    /** tasks & callbacks ************************************************************************************************************/

    // Handler
    public Handler mHandler = new Handler();
    public Runnable mHideFabPageControlRunnable;
    public Runnable mUpdatePostPopularViewRunnable;
    public Runnable mStartTutorialForPostListRunnable;
    public Runnable mStartTutorialForPostQuoteEntryRunnable;
    public Runnable mSyncViewThreadProgressActionRunnable;
    public Runnable mGetReadingProgress_beforeGetPostList_initAction;
    public Runnable mPrepareExitSplashAdRunnable;

    public ViewTreeObserver.OnGlobalLayoutListener mOverlaySubjectOnGlobalLayoutListener;

    /** gesture ****************************************************************************************************************/
    public GestureDetectorCompat mGestureDetector;

    /** dropdown menu & more interaction ********************************************************************************************************/
    public BottomSheet mBottomSheet;
    public ForumLikeBarView mPendingEngageBarView;

    public VoteView mVoteView;

    public String mPendingEngageBarViewActionType;
    public String mPendingEngageBarViewPid;

    /** references ****************************************************************************************************/
    public View mBtnFollow;

    /** states ***********************************************************************************************************/
    public String mRefererFrom;
    public String mRefererFid;
    public String mRefererSrchtxt;

    /**
     * 1-based floor to highlight; -1 means no floor is selected.
     */
    public int mSelectedFloor = -1;
    public boolean isEnabledExtendedReadingSuggestionPopup;

    /** adapters *********************************************************************************************************/
    public View furtherActionView;
    public HeaderPostListAdapter mHeaderViewAdpater;

    /** others ***************************************************************************************************/
    public boolean isFragFirstCreated = false;
    public String mPendingQuotePid = null;
    public PostListLastReadPositionManager mPostListLastReadPositionManager;
    public int lastScrolledY = 0;

    public LinearLayout mFooterAdContainer;

    /** lifecycle *****************************************************************************************************/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initBundleViewModel(this);
        // Restores saved state first, because mLastReadPos and the other restored fields decide
        // which loading branch runs below.
        restoreStates(getSavedBundleFromViewModel());

        // Load extra thread list
        if (ThreadsBankViewModel.isFeatureOn(getContext()) && SettingManager.getInstance(getContext()).isSwipePostListEnabled()) {

            // The extra thread list is filled only when the bank is empty and the thread carries
            // an AB session code, so an existing list is not replaced.
            if (getThreadsBankViewModel() != null && getThreadsBankViewModel().getCount() == 0) {
                if (mThreadSelection != null && mThreadSelection.thread != null && mThreadSelection.thread.getAB_sessionCode() != null) {
                    getThreadsBankViewModel().update(ThreadsBankViewModel.getExtra(mThreadSelection.thread.getAB_sessionCode()));
                }
            }
        }

        /** Menu *********************************************************************************************************/
        setEnableDrawerMenu(true);

        /** System *********************************************************************************************************/
        if (getLifecycleActivity() != null) {

            isEnabledExtendedReadingSuggestionPopup = FeatureManager.shouldFeatureOn(getLifecycleActivity(), "extendedreading_popup")
                    && SettingManager.getInstance(getLifecycleActivity()).isExtendedReadingPopupEnabled();

        }

        // A null value means the parameter was not given. The if-chain below checks pid first,
        // then page, then falls back to the last read position.
        String paramPid = null;
        String paramPage = null;
        String paramAuthorId = null;

        // scroll gesture
        mGestureDetector = new GestureDetectorCompat(getLifecycleActivity(), new PostListGestureListener(this));

        mPostListLastReadPositionManager = PostListLastReadPositionManager.newInstance(getLifecycleActivity());

        // data init
        if (mThreadSelection != null) { // incoming thread selection info

            // A restored position (>= 0) skips the incoming pid, page and author, so the fragment
            // reopens where it was rather than at the original target.
            if (mLastReadPos < 0) {

                utm_param = mThreadSelection.utm_param;
                TUtil.log(TAG, String.format("onActivityCreated utm_param %s", utm_param));

                // On recreation the quote landing is not applied again.
                if (savedInstanceState == null) {   // skip this when recreate activity
                    mPendingQuotePid = mThreadSelection.quotepid;
                    TUtil.log(TAG, String.format(" pending to land to the Quoted Post List, mPendingQuotePid: %s", mPendingQuotePid));
                }

                paramPid = mThreadSelection.pid;
                paramPage = mThreadSelection.page;
                paramAuthorId = mThreadSelection.authorid;

                if (AppUtil.isValidStr(paramAuthorId)) {
                    mFilterUserId = paramAuthorId;
                    TUtil.log(TAG, String.format("request to filter by AuthorId: %s", paramAuthorId));
                    // Filtering by author always restarts at page 1, whatever page was passed in.
                    paramPage = "1";
                }

                if (mPostListLastReadPositionManager != null) {
                    // The stored position is used only when neither pid nor page was given. An
                    // author filter sets the page to "1", so it never uses the stored position.
                    if (paramPid == null && paramPage == null) {
                        mLastReadPos = mPostListLastReadPositionManager.load(getTid());
                        lastScrolledY = mPostListLastReadPositionManager.loadScrolledY(getTid());
                    }
                }
            }
        }

        if (mThreadSelection != null) {

            if (mThreadSelection.thread != null) {
                mRefererFrom = mThreadSelection.thread.getRefererFrom();
                mRefererFid = mThreadSelection.thread.getRefererFid();
                mRefererSrchtxt = mThreadSelection.thread.getRefererSrchtxt();
            }
        }

        TUtil.log(TAG, String.format("  >>> ref_from mRefererFrom: %s, mRefererFid: %s, mRefererSrchtxt: %s", mRefererFrom, mRefererFid, mRefererSrchtxt));


        int targetPage = -1;

        // Converts the 0-based read position to a 1-based floor. For example, position 0 becomes
        // floor 1.
        if (mLastReadPos >= 0)
            mSelectedFloor = mLastReadPos + 1;


        if (paramPid != null) {

            TUtil.log(TAG, "load data by param pid");

            loadDataByPid(paramPid);

        } else if (paramPage != null) {

            TUtil.log(TAG, "load data by param page");

            targetPage = NumberUtil.parseInt(paramPage, 1);
            // Selects the first floor of the target page. For example, page 3 gives floor 2 *
            // NUM_POSTS_PER_PAGE + 1.
            mSelectedFloor = (targetPage - 1) * NUM_POSTS_PER_PAGE + 1;

            loadDataByPage(targetPage);

        } else {    // case by case: last read position case

            TUtil.log(TAG, "load data by last read position");

            // The result can be 0 or negative when there is no read position; see the clamp below.
            targetPage = PostListUtil.getTargetPageByPosition(mLastReadPos);

            String tid = getTid();
            boolean hasInteractWithSharedLastReadPos = false;

            // logged-in member: request the reading progress from the server before loading the post list

            if (getLifecycleActivity() != null && AppUtil.isValidStr(tid) && MemberManager.getInstance(getLifecycleActivity()).isLogin()) {

                TMember tMember = MemberManager.getInstance(getLifecycleActivity()).getMember();

                TUtil.log(TAG, "getReadingProgress_beforeGetPostList passed ");

                // Fallback load of targetPage. It is posted 3,000 ms later so the list still loads
                // if the reading progress request has not finished. It is removed in
                // onDestroyView.
                mGetReadingProgress_beforeGetPostList_initAction = new PostListLoadPageTask(this, targetPage);

                TPhoneService.newInstance(TAG).get_reading_progress(
                        new ReadingProgressSuccessListener(this, tid, targetPage),
                        new ReadingProgressErrorListener(this),
                        tMember.getUid(),
                        tid
                );

                TUtil.log(TAG, "getReadingProgress_beforeGetPostList START... ");

                // mHandler is null once onDestroy has run.
                if (mGetReadingProgress_beforeGetPostList_initAction != null && mHandler != null)
                    mHandler.postDelayed(mGetReadingProgress_beforeGetPostList_initAction, 3_000);

                // Skips the immediate load below; loading is left to the progress listeners and
                // the delayed fallback.
                hasInteractWithSharedLastReadPos = true;
            }

            if (!hasInteractWithSharedLastReadPos) {
                TUtil.log(TAG, "getReadingProgress_beforeGetPostList original case ");
                // A non-positive target page is clamped to page 1.
                loadDataByPage(targetPage > 0 ? targetPage : 1);
            }
        }

        TUtil.log(TAG, String.format(">>> onActivityCreated() mTotalPosts: %s, mDataset: %s, targetPage: %s, mLastReadPos: %s, mSelectedFloor: %s, lastScrolledY: %s, paramPid: %s, paramAuthorId: %s", mTotalPosts, mDataset.size(), targetPage, mLastReadPos, mSelectedFloor, lastScrolledY, paramPid, paramAuthorId));

        TUtil.log("general", "onActivityCreated() :: PostListFragment");
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStart(AB_GeneralLog.LOC_POSTLIST, null);

        updateExtendedReadingListViews();

        // Hot live seen state is recorded only when the thread was opened from "live".
        if ("live".equals(GAHelper.getGa_from())) {
            if (mThreadSelection != null && mThreadSelection.thread != null) {
                TuneHomeHotliveManager.getInstance(getLifecycleActivity()).recordSeen(mThreadSelection.thread);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        updateAdPostListScreenTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is set on every view creation, including recreations.
        isFragFirstCreated = true;

        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    @Override
    public void onDestroy() {

        MyImageGetter.clearCache();
        VideoHelper.getInstance().closeVideoView();
        RatingManager.newInstance().onBackPress();

        if (getABTestExtendedThreadListSessionCode() != null) {
            // Drops the extra thread list entry stored under this fragment's session code.
            ThreadsBankViewModel.removeExtra(getABTestExtendedThreadListSessionCode());
        }

        // Nulling the handler makes the null checks elsewhere skip any further posts or removals.
        mHandler = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // pending requests
        TPhoneServiceBase.getRequestQueue().cancelAll(TAG);

        // event bus
        EventBus.getDefault().unregister(this);
        SettingManager.getTextSizeEventBus().unregister(this);

        // tasks & callbacks
        if (mHandler != null) {

            if (mGetReadingProgress_beforeGetPostList_initAction != null)
                mHandler.removeCallbacks(mGetReadingProgress_beforeGetPostList_initAction);

            if (mSyncViewThreadProgressActionRunnable != null) {
                mHandler.removeCallbacks(mSyncViewThreadProgressActionRunnable);
                // The sync is removed from the queue, then run once now so the pending progress is
                // not lost.
                mSyncViewThreadProgressActionRunnable.run();    // run the pending sync once before dropping it
                mSyncViewThreadProgressActionRunnable = null;
            }

            if (mUpdatePostPopularViewRunnable != null) {
                mHandler.removeCallbacks(mUpdatePostPopularViewRunnable);
                mUpdatePostPopularViewRunnable = null;
            }

            if (mPrepareExitSplashAdRunnable != null) {
                mHandler.removeCallbacks(mPrepareExitSplashAdRunnable);
                mPrepareExitSplashAdRunnable = null;
            }
        }

        // These runnables were posted on the root view, so they must be removed from it while
        // getView() is still non-null, before super.onDestroyView().
        if (getView() != null) {
            if (mStartTutorialForPostListRunnable != null) {
                getView().removeCallbacks(mStartTutorialForPostListRunnable);
                mStartTutorialForPostListRunnable = null;
            }

            if (mStartTutorialForPostQuoteEntryRunnable != null) {
                getView().removeCallbacks(mStartTutorialForPostQuoteEntryRunnable);
                mStartTutorialForPostQuoteEntryRunnable = null;
            }

            if (mShowAlertForThreadClosedRunnable != null) {
                getView().removeCallbacks(mShowAlertForThreadClosedRunnable);
                mShowAlertForThreadClosedRunnable = null;
            }
        }

        // adapters
        if (mListAdapter != null) {
            mListAdapter.destroy();
            mListAdapter = null;
        }

        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.destory();
            mHeaderViewAdpater = null;
        }

        // views & layouts
        if (furtherActionView != null) {
            if (furtherActionView instanceof ExtendedReadingListView) {
                ((ExtendedReadingListView) furtherActionView).destroy();
            }
        }

        // Nulled whether or not it was an ExtendedReadingListView.
        furtherActionView = null;

        destroyFooterAd();
        mFooterAdContainer = null;

        if (mOverlaySubject != null) {

            if (mOverlaySubjectOnGlobalLayoutListener != null) {

                // The listener must be removed from the same observer before the views are
                // cleared.
                mOverlaySubject.getViewTreeObserver().removeOnGlobalLayoutListener(mOverlaySubjectOnGlobalLayoutListener);
                mOverlaySubjectOnGlobalLayoutListener = null;
            }

            View rootPostSubject = mOverlaySubject.findViewById(R.id.rootPostSubject);

            if (rootPostSubject != null) {
                rootPostSubject.setOnClickListener(null);
            }

            View lyBookmarks = mOverlaySubject.findViewById(R.id.lyBookmarks);

            if (lyBookmarks != null) {
                lyBookmarks.setOnClickListener(null);
            }

            View lyShares = mOverlaySubject.findViewById(R.id.lyShares);

            if (lyShares != null) {
                lyShares.setOnClickListener(null);
            }

            ImageView lyRate = mOverlaySubject.findViewById(R.id.lyRate);

            if (lyRate != null) {
                lyRate.setOnClickListener(null);
            }

            View lyModInfo = mOverlaySubject.findViewById(R.id.lyModInfo);

            if (lyModInfo != null) {
                lyModInfo.setOnClickListener(null);
            }

            // Click listeners are cleared before the children are removed, so no removed child
            // keeps a listener.
            mOverlaySubject.removeAllViews();
            mOverlaySubject = null;
        }

        if (mFabPageControl != null) {

            if (mHideFabPageControlRunnable != null) {
                mFabPageControl.removeCallbacks(mHideFabPageControlRunnable);
                mHideFabPageControlRunnable = null;
            }

            mFabPageControl.setOnClickListener(null);
            mFabPageControl = null;
        }

        if (mLoPageControl != null) {
            mLoPageControl.setOnQuickReplyViewStateListener(null);
            mLoPageControl.removeAllViews();
            mLoPageControl = null;
        }

        if (mSwipeLayout != null) {

            mSwipeLayout.setOnRefreshListener(null);
            mSwipeLayout = null;
        }

        // Must run before mToolbar is nulled, because it is passed the toolbar.
        AppUtil.setToolbarAndStatusBarBgColor(getLifecycleActivity(), mToolbar, false);

        if (mToolbar != null) {
            mToolbar.getMenu().clear();
            mToolbar.setOnMenuItemClickListener(null);
            mToolbar.setOnClickListener(null);
            mToolbar.setNavigationOnClickListener(null);
            mToolbar = null;
        }

        AppUtil.restartClick();

        mBtnFollow = null;

        if (mPendingEngageBarView != null) {
            mPendingEngageBarView.setCallbacks(null);
            mPendingEngageBarView = null;
        }

        mPendingEngageBarViewActionType = null;
        mPendingEngageBarViewPid = null;

        // The text is cleared first, because the view reference is nulled a few lines later.
        if (mFooterQuickReply != null)
            mFooterQuickReply.clearText();
        if (mFooterQuickReplyContainer != null) {
            mFooterQuickReplyContainer.removeAllViews();
            mFooterQuickReplyContainer = null;
        }
        if (mFooterQuickReply != null) {
            mFooterQuickReply.setOnQuickReplyViewStateListener(null);
            mFooterQuickReply.setOnViewDismissListener(null);
            mFooterQuickReply = null;
        }
        if (mBtnReplyNew != null) {
            mBtnReplyNew.setOnClickListener(null);
            mBtnReplyNew = null;
        }
        if (mBtnReplySend != null) {
            mBtnReplySend.setOnClickListener(null);
            mBtnReplySend = null;
        }

        if (mFastScroller != null) {
            // Detaches the scroller from the list before lvPost itself is released below.
            mFastScroller.setRecyclerView(null);
            mFastScroller.setFastScrollerListener(null);
            mFastScroller = null;
        }

        if (lvPost != null) {
            lvPost.setOnTouchListener(null);
            lvPost.clearOnScrollListeners();
            lvPost.setAdapter(null);
            lvPost = null;
        }

        mGestureDetector = null;

        // base
        super.onDestroyView();
    }

    /** EventBus ***************************************************************************************************/

    public void onEventMainThread(RefreshListByPageActionMsg msg) {

        TUtil.logError(TAG, "onEventMainThread(RefreshListByPageActionMsg)");

        // Removing the sticky event stops it from being delivered again the next time this
        // subscriber registers.
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg != null) {
            // The reply path keeps the current author filter and passes floor -1 with the quote
            // pid. The other path resets the filter to null when msg.filterUserId is not valid.
            if (msg.showSnackBar) {

                refreshPostListByPage(msg.page, -1, msg.quotePid);
                showAlertMsgForPostReply(msg.floor);

            } else {

                mFilterUserId = AppUtil.isValidStr(msg.filterUserId) ? msg.filterUserId : null;
                refreshPostListByPage(msg.page, msg.floor);
            }
        }
    }

    /** OnKeyDown ***************************************************************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press is handled, not key repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            TUtil.logError(TAG, "onKeyDown BACK");

            // Admin selection mode takes priority; back leaves that mode and consumes the key.
            if (isAdminSelectionMode()) {
                EventBus.getDefault().post(new EnableAdminSelectionViewModeActionMsg(false));
                return true;
            }

            if (mFooterQuickReply != null && mFooterQuickReply.onBackPressed()) {
                return true;

            } else if (mBottomSheet != null && mBottomSheet.isShown()) {
                mBottomSheet.dismiss();
                return true;

            } else if (mVoteView != null) {
                // When mVoteView exists, its result is returned directly, so the reset and exit ad
                // below are not reached on back.
                return mVoteView.exitSelectMode();
            }
        }

        // Reached by any key not consumed above, not only back.
        if (mPostListLastReadPositionManager != null)
            mPostListLastReadPositionManager.resetLastVisitedTid();

        startExitSplashAd();
        // Returning false leaves the key to the host.
        return false;
    }
}
