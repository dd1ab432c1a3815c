package soldelia.forum.app;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWSplashAd;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TUserNameTag;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.BottomSheet;
import soldelia.forum.ui.BubbleTextGetter;
import soldelia.forum.ui.ExtendedReadingSuggestionView;
import soldelia.forum.ui.ForumLikeBarView;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.LlmFastScroller;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.ui.PostPageControlView;
import soldelia.forum.ui.PostPopularView;
import soldelia.forum.ui.ThreadHashTagsView;
import soldelia.forum.ui.VoteView;
import soldelia.forum.ui.behavior.NeoBottomSheetBehavior;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.CreateScreenShotTask;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.PostListLastReadPositionManager;
import soldelia.forum.util.PostPopularManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.UserFollowingManager;

import unnamed.ForumRuleLinkHandler;
import unnamed.ForumHelper;

public class PostListFragment extends PostListBaseFragment  {

    public class HeaderPostListAdapter extends HeaderViewAdpater implements BubbleTextGetter {

        public HeaderPostListAdapter(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        /**
         * Does nothing while there is no inner list adapter. Otherwise it refreshes the wrapper as
         * a whole, so header and footer positions are recomputed along with the posts.
         */
        public void add(int position, int page, ArrayList<TPost> postList) {
            if (mListAdapter != null) {
                mListAdapter.add(position, page, postList);
                notifyDataSetChanged();
            }
        }

        /**
         * Does nothing while there is no inner list adapter.
         */
        public void clear() {
            if (mListAdapter != null) {
                mListAdapter.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public String getTextToShowInBubble(int pos) {
            // Positions count from zero but the bubble shows floors from one. The value is capped
            // at the total, so header or footer rows past the last post still read as the last
            // floor. With 25 posts, pos 0 shows "1" and pos 30 shows "25".
            return String.valueOf(Math.min(pos + 1, getTotalPosts()));
        }
    }

    public static final String TAG = PostListFragment.class.getSimpleName();

    public static final String ACTION_TAG_VIOLATION_POST = "violation_post";

    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static String utm_param = "";

    /**
     * Static, so the value is shared by every instance of this fragment and lasts as long as the
     * class. It starts at -1.
     */
    public static long mERSLastShownTime = -1L;

    public LlmFastScroller mFastScroller;
    public HeaderPostListAdapter mHeaderViewAdpater;
    public int mLastFooterAdPos = -1;
    public View furtherActionView;

    public int mContainerWidth;
    public int mSelectedFloor = -1; //Always assume a positive integer means the actual selected floor

    public SwipeRefreshLayout mSwipeLayout;
    public RecyclerViewPositionHelper mRecyclerViewHelper;

    public ContentObserver mInternalObserver;
    public ContentObserver mExternalObserver;
    public Toolbar mToolbar;
    public View mMenuShare;
    public View mMenuFav;
    public View mMenuCreatePost;
    public View mBtnFollow;
    public NeoEditText_SimpleWebView mEtInputReply;
    public TextView mTvFabCurrentPage, mTvFabTotalPage;
    public View mFabPageControl;
    public VoteView mVoteView;
    public PostPopularManager mPostPopularManager;
    public PostPopularView mPostPopularView;
    public LinearLayout mFooterAdContainer;
    public LinearLayout mFooterQuickReplyContainer;
    public long mTimePostListApiFinish; // the time when get post list api finish receiving post result
    public PostListLastReadPositionManager mPostListLastReadPositionManager;
    public LinearLayoutManager mLayoutManager;
    public boolean isFragFirstCreated = false;
    public boolean isFirstDataApiCall = true;
    public boolean isFirstDataApiCalled = true;
    public View mProgressView;
    public ForumLikeBarView mPendingEngageBarView;
    public String mPendingEngageBarViewPid;
    public String mPendingEngageBarViewActionType;
    public Runnable mPendingActionRunnable;
    public int scrolledY = -1;
    public int overlaySubHeight = 0;
    public int scrollState = -1;

    public boolean isPostPopularEnabled = false;
    public String mPendingQuotePid = null;
    public BottomSheet mBottomSheet;
    public long lastToastSwipeEndTime;
    public int lastScrolledY = 0;
    public boolean is_generalLog_ExtendedThreadList_done = false;
    public boolean isTuneHotLiveClickRecorded;
    public ArrayList<TThread> mExtendedReadingList = new ArrayList<>();
    public ArrayList<TThread> mExtendedReadingRelatedList = new ArrayList<>(0);
    public ExtendedReadingSuggestionView mExtendedReadingSuggestionView;
    public View mBottomSheetExtendedReadingSuggestion;
    public ViewGroup mBottomSheetERSContainerCollapsed;
    public ViewGroup mBottomSheetERSContainerExpanded;
    public View mBottomSheetERSLoHandler;
    public TThread mBottomSheetERSTargetThread;
    public ViewGroup loExtendedReadingSuggestion;
    public String mABTestDiscussExpt18Variant = ABTest_Discuss.AB_18_A;
    public PostPageControlView mLoPageControl;
    public NeoBottomSheetBehavior mBottomSheetBehaviorExtendedReadingSuggestion;
    /**
     * new Handler() binds to the looper of the thread that creates the fragment. mUiHandler below
     * always uses the main looper.
     */
    public Handler mHandler = new Handler();
    public final Handler mUiHandler = new Handler(Looper.getMainLooper());
    public ThreadHashTagsView footerHashTagsView;
    public boolean hasExtendedReadingSuggestionViewShown = false;
    public int initExtendedReadingSuggestionStartIndex = -1;
    public Runnable mExtendedReadingSuggestionViewRunnable = null;
    /**
     * Delay in milliseconds (3 seconds).
     */
    public static final Long UPDATE_POPULAR_VIEW_DELAYED = 3000L;
    public String video_url;
    public Boolean isUsingUIExtendedReadingSuggestion = false;
    public String mRefererFrom = null;
    public String mRefererFid = null;
    public String mRefererSrchtxt = null;
    public Runnable mHideFabPageControlRunnable = null;
    public int mFastScrollerTargetPosition = -1;
    public boolean isBtnFavoriteSelected = false;
    public boolean isFavoriteCallInProgress = false;
    public ArrayList <String> mThreadHashTags = null;
    public boolean isAdminRateListCallInProgress = false;
    public View mBtnReplySend, mBtnReplyNew;
    public boolean isTutorialPostListChecked = false;
    public boolean isTutorialQuickReplyChecked = false;
    public Runnable mStartTutorialForPostListRunnable = null;
    public ViewGroup mOverlaySubject;
    public ViewTreeObserver.OnGlobalLayoutListener mOverlaySubjectOnGlobalLayoutListener;
    public Runnable mStartTutorialForPostQuoteEntryRunnable = null;
    public int TOAST_INTERVAL = 2000;
    public GestureDetectorCompat mGestureDetector;
    public long mNextUpdatePostPopularDelayTime = -1L;
    public int mNextUpdatePostPopularDelayTimeCount = 0;

    public Runnable mUpdatePostPopularViewRunnable = null;

    public long lastClickPostQuote = -1L;
    public ArrayList<TUserNameTag> userTagList = new ArrayList<>();
    public Runnable mSyncViewThreadProgressActionRunnable = null;
    public Runnable mGetReadingProgress_beforeGetPostList_initAction = null;

    public long mContentObserverStartTimeMillis = -1L;

    public WeakReference<CreateScreenShotTask> mCreateScreenShotTaskRef;
    public ForumDetailsManager mForumDetailsManager;

    public ArrayList<String> mPostPopularIntervals;
    public ViewGroup mWrapperFooter;
    public int mVisivbleHeaderHeight = 0;
    public ViewGroup wrapperThreadHashTags;

    public Boolean hasPostPopularViewFromPushTaskRunning = false;

    public NWSplashAd mNWSplashAd = null;
    public boolean isPendingToShowExitSplashAd = false;
    public long mAdPostListScreenTimeStarted = -1L;
    public Runnable mPrepareExitSplashAdRunnable = null;
    public boolean isEnabledExtendedReadingSuggestionPopup = false;
    public Runnable mBottomSheetERSViewRunnable = null;
    public boolean isBottomSheetERSTargetThreadWithCover = false;
    public String mBottomSheetERSMode = AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_SINGLE;
    /**
     * Fixed when the fragment is created, so later config changes do not affect this instance.
     */
    public final int mERSTargetFloorTrigger = ConfigSettingManager.EXTENDEDREADING_MULTI_FLOOR;
    /**
     * The config value is in seconds and is converted to milliseconds here.
     */
    public final long mERSCoolDownTime = ConfigSettingManager.EXTENDEDREADING_COOLDOWN_SECS * 1000L;
    public int mERSLastScrolledFloor = -1;
    public boolean pauseERSShowing = true;

    public boolean isUsingFastScroller = false;
    public boolean isUsingPostReplyJump = false;
    public boolean isUsingQuotedPostJump = false;
    public ArrayList <View> mVponCoveredViews = null;

    // Fragments need a public no-argument constructor.
    public PostListFragment() {
    }

    public static void showPostPageControl(PostListFragment fragment) {
        // Does nothing unless the fragment is attached to an activity and has a view.
        if (fragment.getLifecycleActivity() != null && fragment.getView() != null) {
            RelativeLayout pageControl = fragment.mLoPageControl;
            if (pageControl != null && fragment.mFabPageControl != null
                    && pageControl.getViewTreeObserver() != null) {
                // The open state is stored before the control is set up and shown.
                PrefUtil.setBoolean(fragment.getLifecycleActivity(), "PREF_POST_PAGE_CONTROL_OPEN", true);
                fragment.showAppBarAndFooter(true);
                fragment.mLoPageControl.setup(fragment.getCurrentPage(),
                        (fragment.getTotalPosts() - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE);
                fragment.mLoPageControl.getViewTreeObserver()
                        .addOnPreDrawListener(new PageControlPreDrawListener(fragment));
                // The control is laid out but not shown here. What happens next is left to the
                // pre-draw listener registered just above, which runs on the next draw pass.
                fragment.mLoPageControl.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Height of the subject header that is still visible at the top of the list.
    public static void updateVisibleHeaderHeight(PostListFragment fragment) {
        RecyclerViewPositionHelper recyclerViewHelper = fragment.mRecyclerViewHelper;
        int visibleHeight = 0;
        // The height is only computed while the first row (the subject header) is on screen.
        // Otherwise it stays 0.
        if (recyclerViewHelper != null && recyclerViewHelper.findFirstVisibleItemPosition() == 0
                && fragment.mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true) != null) {
            View rootSubject = fragment.mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true)
                    .findViewById(R.id.rootSubject);
            if (rootSubject != null && rootSubject.getVisibility() == View.VISIBLE) {
                // The visible part is the header height minus how far the row has scrolled up.
                // With overlaySubHeight 300 and a row Y of -120, the result is 180.
                visibleHeight = (int) (fragment.overlaySubHeight
                        - Math.abs(fragment.mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true).getY()));
            }
        }
        fragment.mVisivbleHeaderHeight = visibleHeight;
    }

    public static void openPostCreate(PostListFragment fragment) {
        // A ban reported by MyInfoManager shows the remaining-days message. The member-info ban
        // check below only applies when RESTRICT_ACCESS_BY_FID is on, and it shows a different
        // message.
        if (MyInfoManager.getInstance(fragment.getContext()).isUserBanned(fragment.getFid())) {
            String unbanMsg = TUtil.Null2Str(MyInfoManager.getInstance(fragment.getContext())
                    .getRemainingUnbanDaysMsg(fragment.getFid(), false));
            AppUtil.showDlgWithOneCenterBtn(fragment.getContext(), unbanMsg, "MenuBtn");
        } else if (fragment.getLifecycleActivity() != null) {
            if (Feature.RESTRICT_ACCESS_BY_FID) {
                TMember memberInfo = MyInfoManager.getInstance(fragment.getContext()).getMemberInfo();
                if (memberInfo != null && memberInfo.isBanned(fragment.getFid())) {
                    ForumUserRightManager.showUserDisabledReply(fragment.getLifecycleActivity());
                    return;
                }
            }
            String gaScreenName = fragment.getString(R.string.xd_ga_postList);
            if (fragment.getLifecycleActivity() != null) {
                Intent intent = new Intent();
                if (AppUtil.isValidStr(fragment.getFid())) {
                    intent.putExtra("fid", fragment.getFid());
                }
                TForum forum = new TForum();
                // Without navigation the forum passed on is a new TForum with no name or fid set.
                if (fragment.getNavigation() != null) {
                    forum.setName(fragment.getNavigation().getForum().getName());
                    forum.setFid(fragment.getNavigation().getForum().getFid());
                }
                NaviManager.viewPostCreate(fragment.getLifecycleActivity(), intent, gaScreenName, fragment.getFid(),
                        forum, ForumDetailsManager.PostType.Post, "newThread_postList",
                        new NewThreadCallback(fragment), PostCreateActivity.class);
            }
        }
    }

    public static void showForumRulesReminderBar(PostListFragment fragment, TForum forum) {
        if (forum != null) {
            QuickReplyView footerQuickReply = fragment.mFooterQuickReply;
            if (footerQuickReply != null) {
                footerQuickReply.setForumRuleReminderBar(forum,
                        CustomLinkMovementMethod.newInstance(new ForumRuleLinkHandler(fragment), null));
                TUtil.log(TAG, "showForumRulesReminderBar DONE!");
            }
        }
    }

    public static void showAdminControlPanel(PostListFragment fragment) {
        if (fragment.getLifecycleActivity() != null && fragment.getView() != null && fragment.mThreadInfo != null
                && fragment.mFooterQuickReply != null) {
            FragmentActivity activity = fragment.getLifecycleActivity();
            TThread threadInfo = fragment.mThreadInfo;
            View panel = ForumAdminUtil.makeAdminControlPanel(activity,
                    new AdminControlPanelListener(fragment, threadInfo), threadInfo);
            // The sheet is stored even when make returns null, so mBottomSheet can be null
            // afterwards.
            BottomSheet sheet = BottomSheet.make(fragment.mFooterQuickReply, panel).setClickThrough(false)
                    .setBackgroundColor(R.color.bottomSheetTranslucentWhite);
            fragment.mBottomSheet = sheet;
            if (sheet != null) {
                sheet.show();
            }
        }
    }

    public static void followPostAuthor(PostListFragment fragment, TPost post, boolean isFollowing) {
        if (post != null) {
            TNavigation navigation = fragment.mNavigation;
            // Falls back to an empty forum id when there is no navigation or no forum on it.
            String forumId = navigation != null && navigation.getForum() != null
                    ? ForumHelper.getNavigationForumId(fragment.mNavigation) : "";
            String tid = TUtil.Null2Str(fragment.getTid());
            UserFollowingManager.getInstance(fragment.getLifecycleActivity())
                    .followBtnClick(fragment.getLifecycleActivity(), post.getAuthor().getUid(),
                    post.getAuthor().getUsername(), isFollowing, "Post List", fragment.mBtnFollow, forumId, tid,
                    "follow_user_profile_postlist");
        }
    }

    public static void showSwipeEndToast(PostListFragment fragment, String message) {
        // At most one toast per TOAST_INTERVAL ms. A toast at t=10000 blocks further toasts until
        // t=12000. lastToastSwipeEndTime starts at 0, so the first toast always shows.
        if (System.currentTimeMillis() - fragment.lastToastSwipeEndTime >= fragment.TOAST_INTERVAL) {
            Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
            fragment.lastToastSwipeEndTime = System.currentTimeMillis();
        }
    }

    public static void handleActionPostQuote(PostListFragment fragment, TPost post, String quoteMessage) {
        // Locks on the fragment so two quote actions cannot both pass the time check and update
        // lastClickPostQuote together.
        synchronized (fragment) {
            if (fragment.getLifecycleActivity() != null && fragment.getView() != null && post != null) {
                long currentTimeMillis = System.currentTimeMillis();
                // Clicks within 3000 ms of the last accepted one are dropped. The timestamp only
                // moves on accepted clicks, so dropped clicks do not extend the window. With an
                // accepted click at 1000, a click at 3500 is ignored and one at 4000 is accepted.
                if (currentTimeMillis - fragment.lastClickPostQuote < 3000L) {
                    TUtil.logError(TAG, "handleActionPostQuote, crazy click detected! Ignore action!");
                } else {
                    fragment.lastClickPostQuote = currentTimeMillis;
                    if (Feature.ENABLE_QUICK_REPLY_QUOTE) {
                        // The footer is shown first so the quick-reply view receiving the quote is
                        // on screen.
                        fragment.showAppBarAndFooter(true);
                        fragment.mFooterQuickReply.showQuoteMessage(post, quoteMessage);
                        // Quoting inline hides the extended-reading views through EventBus.
                        EventBus.getDefault()
                                .post(new PostListBaseFragment.HideExtendedReadingSuggestionViewsActionMsg("handleActionPostQuote"));
                    } else {
                        fragment.gotoPostQuote(post, quoteMessage);
                    }
                }
            }
        }
    }

    public static void logBookmarkThreadEvent(PostListFragment fragment, String actionType, String eventLabel) {
        String fid;
        String gid;
        String groupName;
        String forumName;
        // Without navigation, all four ids and names are logged as null.
        if (fragment.getNavigation() != null) {
            gid = fragment.getNavigation().getGroup().getGid();
            fid = ForumHelper.getFragmentForumId(fragment);
            groupName = ForumTreeManager.getGroupNameByGidOrFid(fragment.getLifecycleActivity(), gid);
            forumName = ForumTreeManager.getForumNameByFid(fragment.getLifecycleActivity(), fid);
        } else {
            gid = null;
            groupName = null;
            fid = null;
            forumName = null;
        }
        GAHelper.log_click_on_add_remove_bookmark_thread_event(fragment.getLifecycleActivity(), "Post List", gid,
                groupName, fid, forumName, fragment.getTid(), actionType, eventLabel);
    }

    public static PostListFragment newInstance(ContentActivity.ThreadSelection threadSelection) {
        PostListFragment fragment = new PostListFragment();

        Bundle args = new Bundle();
        // The selection travels as a Serializable under this key. It is read back from the
        // arguments under the same key.
        args.putSerializable("BUNDLE_KEY_THREAD_SELECTION", threadSelection);
        fragment.setArguments(args);

        return fragment;
    }

    public void cancelScheduleToUpdatePostPopularView() {
        // Nothing happens without a handler. With one, the delay count is reset even when no
        // update was scheduled.
        if (mHandler != null) {
            if (mUpdatePostPopularViewRunnable != null) {
                mHandler.removeCallbacks(mUpdatePostPopularViewRunnable);
                // The field is cleared so a later schedule starts from a null runnable.
                mUpdatePostPopularViewRunnable = null;
            }
            resetNextUpdatePostPopularDelayTimeCount();
            TUtil.logError(TAG, "cancelScheduleToUpdatePostPopularView");
        }
    }

    public final void cancelScheduledHideBottomSheetExtendedReadingSuggestion() {
        // Does nothing while the fragment is not attached to an activity.
        if (getLifecycleActivity() != null) {
            if (mBottomSheetExtendedReadingSuggestion != null) {
                if (mBottomSheetERSViewRunnable != null) {
                    // Only the pending callback is removed. mBottomSheetERSViewRunnable itself is
                    // kept.
                    mBottomSheetExtendedReadingSuggestion.removeCallbacks(mBottomSheetERSViewRunnable);
                }
                TUtil.logError(TAG, "cancelScheduledHideBottomSheetExtendedReadingSuggestion()");
            }
        }
    }
}
