/*
 * Shows one forum thread as a paged RecyclerView of posts. Pages of NUM_POSTS_PER_PAGE load on
 * demand through loadDataByPage, which keeps retrievingPages and retrievedPages so a page is asked
 * for once until a refresh clears them. onViewCreated builds the toolbar, list, wrapping adapter
 * and footers; onActivityCreated picks the first page from a pid, a page or the last read
 * position; onResume wires the quick reply and screenshot observers; onStop saves the reading
 * position and schedules a progress sync; onDestroyView releases views, listeners and pending
 * callbacks. Other screens reach it through EventBus messages, many of them sticky and removed by
 * the onEventMainThread handler that takes them. Delayed work (popular-post polling, progress
 * sync, suggestion popups, tutorials) runs through mHandler or view posts, with the runnables kept
 * in fields so they can be cancelled.
 */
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
import androidx.viewpager.widget.ViewPager;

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
import soldelia.forum.dto.TQuoteWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TUserNameTag;
import soldelia.forum.keyboard.Emoticons;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.keyboard.QuickReplyView.DismissReasonEnum;
import soldelia.forum.interfaces.MenuManager;
import soldelia.forum.service.ToastErrorSwipeRefreshListener;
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

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.onesignal.OneSignal;
import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.app.sns.SNS;
import soldelia.forum.app.sns.SocialShareDialog;
import soldelia.forum.app.sns.SocialShareTool;
import soldelia.forum.app.stylepage.StylePageConstant;
import soldelia.forum.app.stylepage.vm.StylePageBaseViewModel;
import soldelia.forum.bbcode.BBCodeUtil;
import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TAuthor;
import soldelia.forum.dto.TExtendReadingWrapper;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TModRateListWrapper;
import soldelia.forum.dto.TMultipleReadingProgress;
import soldelia.forum.dto.TPhoneResponse;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TShareAddedWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThreadFigures;
import soldelia.forum.dto.TTutorialSpotItem;
import soldelia.forum.dto.TTypes;
import soldelia.forum.dto.TWrapper;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.TPhoneServiceBase;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.tune_home_hotlive.TuneHomeHotliveManager;
import soldelia.forum.ui.DetectHorSwipeContainer;
import soldelia.forum.ui.ExtendedReadingListView;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.SnappingLinearLayoutManager;
import soldelia.forum.ui.behavior.PostListFooterBehaviorDependsOnAppBar;
import soldelia.forum.ui.simple_webview.MyImageGetter;
import soldelia.forum.util.AdhocFix;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FAHelper;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HomeLatestThreadReadManager;
import soldelia.forum.util.MediaContentObserver;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.ThreadReadingProgressHelper;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.VideoHelper;
import soldelia.forum.util.VisitedThreadManager;
import soldelia.forum.util.VolleyErrorHelper;
import soldelia.forum.util.WaterPostFilterManager;
import unnamed.ExtendedReadingCollapsedClickListener;
import unnamed.PostListBottomSheetAnimRunnable;
import unnamed.ExtendedReadingHideRunnable;
import unnamed.ExtendedReadingSheetItemClickListener;
import unnamed.ExtendedReadingFooterItemClickListener;
import unnamed.ExtendedReadingSuggestCloseListener;
import unnamed.ExtendedReadingToggleClickListener;
import unnamed.FavoriteToggleClickListener;
import unnamed.HideSuggestionRunnable;
import unnamed.PostListLoadPageTask;
import unnamed.PostListPopularFlagResetRunnable;
import unnamed.PostListResponseListener;
import unnamed.PostListShareClickListener;
import unnamed.StylepageThreadOpener;
import unnamed.ReadingSuggestionCollapseRunnable;
import unnamed.ShowExtendedReadingRunnable;
import unnamed.SyncViewThreadProgressAction;
import unnamed.WaterPostFilterClickListener;

import static soldelia.forum.ab_test.ABTest_Discuss.AB_18_C;
import static soldelia.forum.ab_test.ABTest_Discuss.AB_18_D;
import static soldelia.forum.app.PostReactBaseFragment.getNumOfUserTag;
import static soldelia.forum.util.AppUtil.isDiscussApp;
import static soldelia.forum.util.AppUtil.isUwantsApp;
import static soldelia.forum.util.AppUtil.isValidStr;
import static soldelia.forum.util.GAHelper.getGa_from;
import static soldelia.forum.util.GAHelper.log_Post_List_Screen_View;
import static soldelia.forum.util.GAHelper.log_Submit_New_Thread_event;
import static soldelia.forum.util.GAHelper.log_Successfully_Create_New_Thread_event;
import static soldelia.forum.util.GAHelper.log_Unsuccessfully_Create_New_Thread_event;
import static soldelia.forum.util.GAHelper.log_WedPoll_Screen_View;
import static soldelia.forum.util.TUtil.Null2Str;
import static soldelia.forum.util.TUtil.log;
import static soldelia.forum.util.TUtil.logError;
import static unnamed.ForumHelper.appendFormatted;
import static unnamed.ForumHelper.concatIntString;
import static unnamed.ForumHelper.concatStrings;
import static unnamed.ForumHelper.forumFidOrEmpty;
import static unnamed.ForumHelper.groupGidOrEmpty;
import static unnamed.ForumHelper.newBuilderFromString;

/**
 * Fragment for post list
 *
 * Post list screen for one thread. It picks the first page to load from an explicit pid, an
 * explicit page, or a last read position, and tears down its views, listeners and pending
 * callbacks in onDestroyView.
 *
 * Thread post list screen: polls the thread for popular-post updates, jumps between first and last
 * page, and keeps the bookmark icons and count in step with the thread info.
 *
 * Post list screen for a single thread. It handles bookmarking, swiping to the next or previous
 * thread, reading progress, the moderator console, toolbar state, reply-count sync,
 * extended-reading suggestions and the water-post filter.
 *
 * Shows one thread's posts page by page and reacts to EventBus messages on the main thread. An
 * action a user started before logging in is kept in mPendingActionRunnable.
 */
public class PostListFragment extends PostListBaseFragment implements PostListAdapter.OnItemClickListener {

    /**
     * Wraps the post adapter so footer rows (ad container, hashtags, refresh button, extended
     * reading list) can follow the posts. add and clear go to the fragment's mListAdapter, which
     * onViewCreated also passes in as the wrapped adapter, and then redraw the whole list with
     * notifyDataSetChanged.
     */
    public class HeaderPostListAdapter extends HeaderViewAdpater implements BubbleTextGetter {

        public HeaderPostListAdapter(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        /**
         * Inserts one page's posts at the given list position. Once onDestroyView has nulled
         * mListAdapter the call does nothing.
         */
        public void add(int position, int page, ArrayList<TPost> postList) {
            if (mListAdapter != null) {
                mListAdapter.add(position, page, postList);
                notifyDataSetChanged();
            }
        }

        /**
         * Empties the posts held by mListAdapter; the footer views added to this wrapper are not
         * touched.
         */
        public void clear() {
            if (mListAdapter != null) {
                mListAdapter.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public String getTextToShowInBubble(int pos) {
            // The fast-scroll bubble shows a 1-based floor capped at the post count, so footer
            // rows never show a floor past the last post. With 42 posts, positions 41, 42 and 43
            // all show 42.
            return String.valueOf(Math.min(pos + 1, getTotalPosts()));
        }
    }

    /**
     * Passed to each TPhoneService.newInstance call here, and onDestroyView cancels the request
     * queue's entries tagged with it. It is also the prefix that
     * ExtendedReadingLinkClickedActionMsg.from is checked for.
     */
    public static final String TAG = PostListFragment.class.getSimpleName();

    /**
     * Same text as the "violation_post" login action, which the RequestLoginDoneActionMsg handler
     * resumes by opening the report screen for the post.
     */
    public static final String ACTION_TAG_VIOLATION_POST = "violation_post";

    /**
     * Static, so the value last set by any post list is the one sent with every getPostList
     * request. It comes from the thread selection in onActivityCreated and is saved and restored
     * with the other view-model state.
     */
    public static String utm_param = "";

    /**
     * Static and also stored under KEY_POST_LIST_ERS_LAST_SHOWN_TIME, so the suggestion cooldown
     * spans every post list. -1 means never shown, which passes the cooldown check at once.
     */
    public static long mERSLastShownTime = -1L;

    public LlmFastScroller mFastScroller;
    public HeaderPostListAdapter mHeaderViewAdpater;
    /**
     * Set back to -1 each time refreshPostListByPage reloads a page.
     */
    public int mLastFooterAdPos = -1;
    /**
     * The ExtendedReadingListView footer row. checkIfExtendedReadingSuggestionViewShouldShow
     * compares the list's last laid-out child with it to tell that the reader has reached the
     * footer.
     */
    public View furtherActionView;

    /**
     * Width handed to PostListAdapter when it is created. It is measured once in onViewCreated,
     * with the screen width (halved in two-pane mode) as fallback.
     */
    public int mContainerWidth;
    /**
     * Set from the last read position, a page parameter, gotoPage, scrollToBottom or a reload.
     * checkIfScrollToSelectedFloor scrolls to the floor minus one and then resets this to -1.
     */
    public int mSelectedFloor = -1; //Always assume a positive integer means the actual selected floor

    public SwipeRefreshLayout mSwipeLayout;
    /**
     * Created on first use by getRecyclerViewHelper, around lvPost.
     */
    public RecyclerViewPositionHelper mRecyclerViewHelper;

    /**
     * Both observers are made and registered in onResume, on the internal and external MediaStore
     * image URIs. onPause unregisters and nulls them under the same lock.
     */
    public ContentObserver mInternalObserver;
    public ContentObserver mExternalObserver;
    public Toolbar mToolbar;
    /**
     * The toolbar's own item views, looked up so the tutorial can spotlight them.
     */
    public View mMenuShare;
    public View mMenuFav;
    public View mMenuCreatePost;
    public View mBtnFollow;
    /**
     * The quick reply's input, taken from mFooterQuickReply in onResume. Reply text, user tags and
     * the submitted message are read from it.
     */
    public NeoEditText_SimpleWebView mEtInputReply;
    /**
     * Page indicator on the floating page button; the current page is shown 1-based.
     */
    public TextView mTvFabCurrentPage, mTvFabTotalPage;
    public View mFabPageControl;
    public VoteView mVoteView;
    public PostPopularManager mPostPopularManager;
    public PostPopularView mPostPopularView;
    public LinearLayout mFooterAdContainer;
    public LinearLayout mFooterQuickReplyContainer;
    public long mTimePostListApiFinish; // the time when get post list api finish receiving post result
    /**
     * Stores, per thread, the first visible position and its top offset in onStop.
     * onActivityCreated reads them back when the thread is opened without a pid or page.
     */
    public PostListLastReadPositionManager mPostListLastReadPositionManager;
    /**
     * The list's SnappingLinearLayoutManager, used for the programmatic scrolls.
     */
    public LinearLayoutManager mLayoutManager;
    /**
     * True from onCreateView until the first onStop. onResume re-notifies the adapters only when
     * it is false, meaning the view came back from a stop, and closing the quick reply closes the
     * pane only while it is true.
     */
    public boolean isFragFirstCreated = false;
    /**
     * True when onViewCreated found no posts loaded yet; reported to analytics as
     * dmp_isfirstapicall.
     */
    public boolean isFirstDataApiCall = true;
    public boolean isFirstDataApiCalled = true;
    /**
     * Full-screen progress indicator, shown for button and refresh loads and hidden by
     * setRefreshing.
     */
    public View mProgressView;
    /**
     * Set by onForumLikeBarButtonClicked so that likePost can fire the reaction later, including
     * after a login. onDestroyView clears it along with its callbacks.
     */
    public ForumLikeBarView mPendingEngageBarView;
    public String mPendingEngageBarViewPid;
    public String mPendingEngageBarViewActionType;
    /**
     * Set by the RequestLoginDoneActionMsg handler to the action the user had started before
     * logging in.
     */
    public Runnable mPendingActionRunnable;
    /**
     * A pending draft-save task on mHandler. Sending or closing the quick reply removes it and
     * clears isPendingToSaveQuickReplyDraft.
     */
    public Runnable popImplRunnable = null;
    public boolean isPendingToSaveQuickReplyDraft = false;
    /**
     * Kept so the scroll listener can put the title back on the toolbar while the popular view is
     * disabled.
     */
    public String mThreadTitle = null;
    /**
     * Reset to an empty Bundle by the ban-member handler. getSavedThreadInfo takes the thread from
     * it only when it holds one under BUNDLE_KEY_THREAD_INFO.
     */
    public Bundle savedState = null;
    /**
     * Why the post list's input is locked (PostViewModel.CONST_REASON_*), set under
     * PostViewModel.CONST_REASON_LOCKER.
     */
    public int mLockedReason = PostViewModel.CONST_REASON_NONE;
    /**
     * The topic post while the thread has a poll; set by refreshVoteViews.
     */
    public TPost mVotePost = null;
    /**
     * Saved and restored under KEY_SCROLLED_Y.
     */
    public int scrolledY = -1;
    /**
     * Last measured height of the overlay subject header, set by decoSubjectHeader's layout
     * listener.
     */
    public int overlaySubHeight = 0;
    public int scrollState = -1;

    /**
     * Set in onViewCreated from PostPopularManager.isFeatureOn. Without it no popular view is made
     * and no polling is scheduled.
     */
    public boolean isPostPopularEnabled = false;
    /**
     * Quoted pid to land on. It is taken from the thread selection only on a fresh start, not when
     * the activity is recreated.
     */
    public String mPendingQuotePid = null;
    /**
     * The admin control panel sheet; the back key and hideAdminControlPanel dismiss it.
     */
    public BottomSheet mBottomSheet;
    /**
     * Time of the last toast from showToast; a toast closer than TOAST_INTERVAL to it is dropped.
     */
    public long lastToastSwipeEndTime;
    /**
     * Pixel offset of the first visible row to restore. 0 means none, and
     * checkIfScrollToSelectedFloor resets it after use.
     */
    public int lastScrolledY = 0;
    /**
     * Makes the plain extended-list log run once per fragment. It is saved and restored, so
     * recreation does not log again.
     */
    public boolean is_generalLog_ExtendedThreadList_done = false;
    public boolean isTuneHotLiveClickRecorded;
    /**
     * Filled by handleExtendingReadingList, which appends to it. refreshPostList and the footer
     * refresh button replace both lists with empty ones, and both are saved for recreation.
     */
    public ArrayList<TThread> mExtendedReadingList = new ArrayList<>();
    public ArrayList<TThread> mExtendedReadingRelatedList = new ArrayList<>(0);
    /**
     * The footer suggestion view, rebuilt by updateExtendedReadingListViews only while
     * isUsingUIExtendedReadingSuggestion is true.
     */
    public ExtendedReadingSuggestionView mExtendedReadingSuggestionView;
    public View mBottomSheetExtendedReadingSuggestion;
    public ViewGroup mBottomSheetERSContainerCollapsed;
    public ViewGroup mBottomSheetERSContainerExpanded;
    public View mBottomSheetERSLoHandler;
    /**
     * The single thread picked at random for the collapsed bottom sheet.
     */
    public TThread mBottomSheetERSTargetThread;
    public ViewGroup loExtendedReadingSuggestion;
    /**
     * A/B variant read in onViewCreated when isDiscussApp(). Variants C and D also take the
     * related extended-reading list.
     */
    public String mABTestDiscussExpt18Variant = ABTest_Discuss.AB_18_A;
    public PostPageControlView mLoPageControl;
    public NeoBottomSheetBehavior mBottomSheetBehaviorExtendedReadingSuggestion;
    /**
     * Runs the delayed tasks kept in the fields below. onDestroy sets it to null, which is why
     * callers test it before posting.
     */
    public Handler mHandler = new Handler();
    /**
     * Bound to the main looper; handed to the screenshot observers made in onResume.
     */
    public final Handler mUiHandler = new Handler(Looper.getMainLooper());
    public ThreadHashTagsView footerHashTagsView;
    /**
     * Set when the suggestion is shown. While it stays true,
     * checkIfExtendedReadingSuggestionViewShouldShow shows nothing more.
     */
    public boolean hasExtendedReadingSuggestionViewShown = false;
    /**
     * List index at which the suggestion first became due. It is -1 until
     * checkIfScrollToSelectedFloor or the suggestion check sets it.
     */
    public int initExtendedReadingSuggestionStartIndex = -1;
    public Runnable mExtendedReadingSuggestionViewRunnable = null;
    /**
     * For this many ms after a ThreadUpdateEvent is applied, further ones are ignored.
     */
    public static final Long UPDATE_POPULAR_VIEW_DELAYED = 3000L;
    public String video_url;
    /**
     * Chooses, in the suggestion code paths, the footer suggestion view (true) over the bottom
     * sheet (false).
     */
    public Boolean isUsingUIExtendedReadingSuggestion = false;
    /**
     * Referrer details from the opening thread, sent with each getPostList request.
     */
    public String mRefererFrom = null;
    public String mRefererFid = null;
    public String mRefererSrchtxt = null;
    public Runnable mHideFabPageControlRunnable = null;
    public int mFastScrollerTargetPosition = -1;
    /**
     * Mirrors the bookmark icon's state; toggleBtnFavorite uses it to choose between removing and
     * adding.
     */
    public boolean isBtnFavoriteSelected = false;
    /**
     * Set while an add or remove bookmark request is running. toggleBtnFavorite ignores taps until
     * the response or error clears it.
     */
    public boolean isFavoriteCallInProgress = false;
    public boolean bFavoriteChanged = false;
    /**
     * When the list was opened from the current forum's pager, removing a bookmark asks the
     * sub-forum page at mViewPager's current item to refresh.
     */
    public boolean from_current_forum = false;
    public ViewPager mViewPager = null;
    public ArrayList <String> mThreadHashTags = null;
    /**
     * Keeps a second admin rate-list request from starting while one is running.
     */
    public boolean isAdminRateListCallInProgress = false;
    public View mBtnReplySend, mBtnReplyNew;
    /**
     * One-shot guards: each tutorial is considered at most once per fragment.
     */
    public boolean isTutorialPostListChecked = false;
    public boolean isTutorialQuickReplyChecked = false;
    /**
     * Delayed tutorial starter, kept so onDestroyView can remove it from the view's queue.
     */
    public Runnable mStartTutorialForPostListRunnable = null;
    /**
     * Floating copy of the subject header over the list; the list's first row holds another copy.
     */
    public ViewGroup mOverlaySubject;
    /**
     * The layout listener that decoSubjectHeader attaches to the overlay; at most one is attached
     * at a time.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mOverlaySubjectOnGlobalLayoutListener;
    public Runnable mStartTutorialForPostQuoteEntryRunnable = null;
    /**
     * Minimum gap, in ms, between toasts from showToast.
     */
    public int TOAST_INTERVAL = 2000;
    public GestureDetectorCompat mGestureDetector;
    /**
     * Next polling delay in ms, and the index into the thread's interval list that
     * getNextUpdatePostPopularIntervalTime advances.
     */
    public long mNextUpdatePostPopularDelayTime = -1L;
    public int mNextUpdatePostPopularDelayTimeCount = 0;

    /**
     * The pending poll. It is replaced on each schedule and removed by
     * cancelScheduleToUpdatePostPopularView.
     */
    public Runnable mUpdatePostPopularViewRunnable = null;

    /**
     * Time of the last accepted quote tap; taps within 3000 ms of it are ignored.
     */
    public long lastClickPostQuote = -1L;
    /**
     * Every user tag inserted into the reply so far, handed to the input so it can keep them.
     */
    public ArrayList<TUserNameTag> userTagList = new ArrayList<>();
    /**
     * Progress sync scheduled by onStop; onStart cancels it and onDestroyView runs it at once.
     */
    public Runnable mSyncViewThreadProgressActionRunnable = null;
    /**
     * Fallback page load posted 3 s after the reading-progress request, kept so onDestroyView can
     * remove it.
     */
    public Runnable mGetReadingProgress_beforeGetPostList_initAction = null;

    /**
     * When the screenshot observers were registered; -1 while paused.
     */
    public long mContentObserverStartTimeMillis = -1L;

    public WeakReference<CreateScreenShotTask> mCreateScreenShotTaskRef;
    public ForumDetailsManager mForumDetailsManager;

    public ArrayList<String> mPostPopularIntervals;
    /**
     * The footer wrapper. With the larger content view, its behavior makes it follow the app bar.
     */
    public ViewGroup mWrapperFooter;
    /**
     * Height of the in-list subject header still on screen. updateVisibleHeaderHeight keeps it,
     * and clickOnShareBtn uses it to crop share screenshots.
     */
    public int mVisivbleHeaderHeight = 0;
    /**
     * Holder of the hashtag footer row, made only when isDiscussApp().
     */
    public ViewGroup wrapperThreadHashTags;

    /**
     * True during the window after a ThreadUpdateEvent was applied.
     * PostListPopularFlagResetRunnable and updatePopularViewIfNeeded clear it.
     */
    public Boolean hasPostPopularViewFromPushTaskRunning = false;

    /**
     * The exit splash ad. showExitSplashAdNow shows it when ready and drops it either way.
     */
    public NWSplashAd mNWSplashAd = null;
    /**
     * Armed by startExitSplashAd on a back press; onPause shows the ad and disarms it.
     */
    public boolean isPendingToShowExitSplashAd = false;
    /**
     * When the fragment was attached: the start of the ad's minimum screen time.
     */
    public long mAdPostListScreenTimeStarted = -1L;
    public Runnable mPrepareExitSplashAdRunnable = null;
    /**
     * Remote feature flag and user setting together. When false, no suggestion popup is shown or
     * scheduled for dismissal.
     */
    public boolean isEnabledExtendedReadingSuggestionPopup = false;
    /**
     * Pending hide of the bottom sheet, kept so that a new schedule can cancel the old one.
     */
    public Runnable mBottomSheetERSViewRunnable = null;
    public boolean isBottomSheetERSTargetThreadWithCover = false;
    /**
     * Logged as the bottom-sheet mode; generalLog_ExtendedThreadList replaces it when given a
     * mode.
     */
    public String mBottomSheetERSMode = AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_SINGLE;
    /**
     * The suggestion is due only on floors that are multiples of this value.
     */
    public final int mERSTargetFloorTrigger = ConfigSettingManager.EXTENDEDREADING_MULTI_FLOOR;
    /**
     * Cooldown between suggestions, converted from seconds to ms.
     */
    public final long mERSCoolDownTime = ConfigSettingManager.EXTENDEDREADING_COOLDOWN_SECS * 1000L;
    /**
     * Floor seen on the previous check, used to tell upward scrolls and repeats apart.
     */
    public int mERSLastScrolledFloor = -1;
    /**
     * Starts true. While true, the suggestion check only clears the two jump flags and returns.
     */
    public boolean pauseERSShowing = true;

    /**
     * Marks how the reader moved. isUsingQuotedPostJump is set when jumping to a pid, and the
     * paused suggestion check clears the two jump flags.
     */
    public boolean isUsingFastScroller = false;
    public boolean isUsingPostReplyJump = false;
    public boolean isUsingQuotedPostJump = false;
    /**
     * Views reported through getVponCoveredViews. The list is made on the first call, and each
     * later call appends to it.
     */
    public ArrayList <View> mVponCoveredViews = null;

    // Fragments need a public no-argument constructor.
    public PostListFragment() {
    }

    /**
     * Opens the page control. The stored preference makes onViewCreated reopen it a second after
     * the next view is made. The control gets the current 0-based page and the last page index
     * (total - 1) / NUM_POSTS_PER_PAGE: with 42 posts and, say, 20 per page, (42 - 1) / 20 = 2,
     * the third page. The view is set INVISIBLE here, and PageControlPreDrawListener is left to
     * act at its next draw.
     */
    public static void showPostPageControl(PostListFragment fragment) {
        if (fragment.getLifecycleActivity() != null && fragment.getView() != null) {
            RelativeLayout pageControl = fragment.mLoPageControl;
            if (pageControl != null && fragment.mFabPageControl != null
                    && pageControl.getViewTreeObserver() != null) {
                PrefUtil.setBoolean(fragment.getLifecycleActivity(), "PREF_POST_PAGE_CONTROL_OPEN", true);
                // The app bar and footer are brought back before the control is set up.
                fragment.showAppBarAndFooter(true);
                fragment.mLoPageControl.setup(fragment.getCurrentPage(),
                        (fragment.getTotalPosts() - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE);
                fragment.mLoPageControl.getViewTreeObserver()
                        .addOnPreDrawListener(new PageControlPreDrawListener(fragment));
                fragment.mLoPageControl.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Height of the subject header that is still visible at the top of the list.
    public static void updateVisibleHeaderHeight(PostListFragment fragment) {
        RecyclerViewPositionHelper recyclerViewHelper = fragment.mRecyclerViewHelper;
        int visibleHeight = 0;
        // Counted only when the first visible row is position 0 and its rootSubject is showing.
        // That row's Y is 0 or negative once scrolled, so the visible part is overlaySubHeight
        // minus |y|: 300 - |-120| = 180 px. In every other case the height is 0.
        if (recyclerViewHelper != null && recyclerViewHelper.findFirstVisibleItemPosition() == 0
                && fragment.mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true) != null) {
            View rootSubject = fragment.mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true)
                    .findViewById(R.id.rootSubject);
            if (rootSubject != null && rootSubject.getVisibility() == View.VISIBLE) {
                visibleHeight = (int) (fragment.overlaySubHeight
                        - Math.abs(fragment.mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true).getY()));
            }
        }
        fragment.mVisivbleHeaderHeight = visibleHeight;
    }

    public static void createPost(PostListFragment fragment) {
        // A user banned in this forum only gets the unban message. Otherwise, with
        // RESTRICT_ACCESS_BY_FID on, a member whose info marks them banned here gets the
        // disabled-reply notice instead of the create screen.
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
            // The create screen gets the fid when valid, and a TForum holding the navigation's
            // forum name and fid (left empty without navigation). "newThread_postList" is also the
            // action the login handler resumes by opening the quick reply.
            String gaScreenName = fragment.getString(R.string.xd_ga_postList);
            if (fragment.getLifecycleActivity() != null) {
                Intent intent = new Intent();
                if (AppUtil.isValidStr(fragment.getFid())) {
                    intent.putExtra("fid", fragment.getFid());
                }
                TForum forum = new TForum();
                if (fragment.getNavigation() != null) {
                    forum.setName(fragment.getNavigation().getForum().getName());
                    forum.setFid(fragment.getNavigation().getForum().getFid());
                }
                NaviManager.viewPostCreate(fragment.getLifecycleActivity(), intent, gaScreenName, fragment.getFid(),
                        forum, ForumDetailsManager.PostType.Post, "newThread_postList",
                        new PostListNewPostForumDetailsCallbacks(fragment), PostCreateActivity.class);
            }
        }
    }

    public static void showForumRulesReminderBar(PostListFragment fragment, TForum forum) {
        // Nothing happens for a null forum or before the quick reply exists. Links in the rule
        // text go to ForumRuleLinkHandler.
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
        // Needs the view, the thread info and the quick reply, since the sheet is made against
        // mFooterQuickReply. It is kept in mBottomSheet so the back key and hideAdminControlPanel
        // can close it.
        if (fragment.getLifecycleActivity() != null && fragment.getView() != null && fragment.mThreadInfo != null
                && fragment.mFooterQuickReply != null) {
            FragmentActivity activity = fragment.getLifecycleActivity();
            TThread threadInfo = fragment.mThreadInfo;
            View panel = ForumAdminUtil.makeAdminControlPanel(activity,
                    new PostListAdminPanelItemClickListener(fragment, threadInfo), threadInfo);
            BottomSheet sheet = BottomSheet.make(fragment.mFooterQuickReply, panel).setClickThrough(false)
                    .setBackgroundColor(R.color.bottomSheetTranslucentWhite);
            fragment.mBottomSheet = sheet;
            if (sheet != null) {
                sheet.show();
            }
        }
    }

    public static void followPostAuthor(PostListFragment fragment, TPost post, boolean isFollowing) {
        // The forum id is sent empty without navigation or forum. "follow_user_profile_postlist"
        // also names the login action whose resume refreshes the follow button.
        if (post != null) {
            TNavigation navigation = fragment.mNavigation;
            String forumId = navigation != null && navigation.getForum() != null
                    ? ForumHelper.forumFidOrEmpty(fragment.mNavigation) : "";
            String tid = TUtil.Null2Str(fragment.getTid());
            UserFollowingManager.getInstance(fragment.getLifecycleActivity())
                    .followBtnClick(fragment.getLifecycleActivity(), post.getAuthor().getUid(),
                    post.getAuthor().getUsername(), isFollowing, "Post List", fragment.mBtnFollow, forumId, tid,
                    "follow_user_profile_postlist");
        }
    }

    /**
     * Static entry point for helper classes; it does the same as the instance method.
     */
    public static void refreshPostList(PostListFragment fragment) {
        fragment.refreshPostList();
    }

    // Shows the follow button as following or not. The button is the one the list adapter binds
    // on the topic starter's cell.
    public static void updateFollowState(PostListFragment fragment, TPost post, boolean isFollowed) {
        if (post != null && fragment.mBtnFollow != null && fragment.getLifecycleActivity() != null) {
            UserFollowingManager.getInstance(fragment.getLifecycleActivity())
                    .followUserBtnHandlingSmall(fragment.getLifecycleActivity(), fragment.mBtnFollow, isFollowed);
        }
    }

    public static void showToast(PostListFragment fragment, String message) {
        // Toasts are throttled: one shown at time t lets the next through only from t +
        // TOAST_INTERVAL (2000 ms). A dropped toast does not move the timestamp.
        if (System.currentTimeMillis() - fragment.lastToastSwipeEndTime >= fragment.TOAST_INTERVAL) {
            Toast.makeText(fragment.getContext(), message, Toast.LENGTH_SHORT).show();
            fragment.lastToastSwipeEndTime = System.currentTimeMillis();
        }
    }

    public static void handleActionPostQuote(PostListFragment fragment, TPost post, String quoteMessage) {
        // Synchronized on the fragment. A tap within 3000 ms of the last accepted one is only
        // logged: taps at 0, 1500 and 3200 ms accept the first and the third.
        synchronized (fragment) {
            if (fragment.getLifecycleActivity() != null && fragment.getView() != null && post != null) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - fragment.lastClickPostQuote < 3000L) {
                    TUtil.logError(TAG, "handleActionPostQuote, crazy click detected! Ignore action!");
                } else {
                    fragment.lastClickPostQuote = currentTimeMillis;
                    // With ENABLE_QUICK_REPLY_QUOTE the quote goes into the quick reply, and any
                    // suggestion views are dismissed quickly through
                    // HideExtendedReadingSuggestionViewsActionMsg. Without it the separate quote
                    // form opens.
                    if (Feature.ENABLE_QUICK_REPLY_QUOTE) {
                        fragment.showAppBarAndFooter(true);
                        fragment.mFooterQuickReply.showQuoteMessage(post, quoteMessage);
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
        // All four values stay null without navigation; the event is still logged with them.
        String fid;
        String gid;
        String groupName;
        String forumName;
        if (fragment.getNavigation() != null) {
            gid = fragment.getNavigation().getGroup().getGid();
            fid = ForumHelper.getForumFid(fragment);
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
        // The selection goes into the arguments Bundle, which the fragment manager keeps across
        // recreation.
        PostListFragment fragment = new PostListFragment();

        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_THREAD_SELECTION", threadSelection);
        fragment.setArguments(args);

        return fragment;
    }

    //--------------------------------------------------------------------------------------------------
    //  Post cell callbacks (called by PostListAdapter)
    //--------------------------------------------------------------------------------------------------

    public void onAvatarClicked(TPost post) {
        // Ignored before attach or for a post without an author, since the profile needs the
        // author's uid and avatar.
        if (getLifecycleActivity() == null || post == null || post.getAuthor() == null) {
            return;
        }
        GAHelper.log_click_on_view_member_info_event(getLifecycleActivity(), "Post List", getString(R.string.xd_ga_postList));
        // fid stays empty when there is no navigation or no forum.
        String fid = "";
        if (mNavigation != null && mNavigation.getForum() != null)
            fid = ForumHelper.forumFidOrEmpty(mNavigation);
        NaviManager.viewUserProfile(getLifecycleActivity(), post.getAuthor().getUid(),
                post.getAuthor().getAvatarThumb(), null, fid, TUtil.Null2Str(getTid()));
    }

    // The reaction is kept as pending and fired by likePost(). When a login is asked for first,
    // "post_reaction" is the action resumed after it, which calls likePost() again.
    public void onForumLikeBarButtonClicked(ForumLikeBarView v, String postReactionId, TPost post) {
        if (v == null || post == null) {
            return;
        }
        mPendingEngageBarView = v;
        mPendingEngageBarViewPid = post.getPid();
        mPendingEngageBarViewActionType = postReactionId;
        // When checkIfForumLikeAllowed returns false nothing fires now. The fields set above are
        // what likePost reads when the resumed "post_reaction" action calls it.
        if (checkIfForumLikeAllowed("post_reaction", post)) {
            likePost();
        }
    }

    public void likePost() {
        // Posted to the view's queue, so the reaction fires after the current click handling;
        // without a view it is dropped.
        if (getView() != null) {
            getView().post(new PostListPendingLikeFireRunnable(this));
        }
    }

    public void onHashTagPicked(String tag) {
        // Opens a tag search with the source "tid_hashtag" and this tid; empty tags are ignored.
        if (getLifecycleActivity() != null && AppUtil.isValidStr(tag)) {
            NaviManager.viewSearch(getLifecycleActivity(), tag, "tid_hashtag", getTid(), null, null, null);
        }
    }

    public void followUserClickHandler(TPost post, boolean isFollowed) {
        followPostAuthor(this, post, isFollowed);
    }

    public void onQuotedClicked(TPost post) {
        if (getLifecycleActivity() == null || post == null) {
            return;
        }
        // Sets the analytics source before the quote list opens.
        GAHelper.setGa_from(getString(R.string.xd_ga_postList));
        viewQuoteList(getTid(), post.getPid());
    }

    public void quoteForReply(View v, TPost post) {
        // The view argument is not used. Quoting goes through the same 3-second guard as the
        // toolbar quote.
        handleActionPostQuote(this, post, getString(R.string.xd_ga_post_content_quote_btn));
    }

    // A buy/sale thread takes no replies: the buyer contacts the seller by private message.
    public void showBuySaleList(TPost post) {
        if (post == null || post.getAuthor() == null) {
            return;
        }
        // The label ends in " - pm", the suffix the login handler matches for this action.
        gotoPmSend(post, String.format("%s - pm", getString(R.string.xd_ga_postList)));
    }

    // isHidden true collapses the violation post again; false shows it (PostListViolationPostShowRunnable).
    public void onShowViolationButtonClick(TPost post, int position, boolean isHidden) {
        if (post == null || getView() == null || mHeaderViewAdpater == null) {
            return;
        }
        if (!isHidden) {
            new PostListViolationPostShowRunnable(this, post).run();
            return;
        }
        // Hiding again marks the post and rebinds the row at number - 1, so floor 7 is list index
        // 6.
        post.setIsViolationHidden("1");
        updateSpecificPost(post, NumberUtil.parseInt(post.getNumber()) - 1);
        mHeaderViewAdpater.notifyDataSetChanged();
    }

    // In admin selection mode a tap adds the post to the selection, or removes it when it is
    // already selected.
    public void updateAdminPost(TPost post) {
        if (post == null || !isAdminSelectionMode() || mListAdapter == null) {
            return;
        }
        // The message toggles the post: the AddRemoveAdminSelectedPostActionMsg handler removes a
        // selected post and adds any other.
        boolean isSelected = mListAdapter.isAdminPostSelected(post.getPid());
        EventBus.getDefault().post(new AddRemoveAdminSelectedPostActionMsg(!isSelected, post));
    }

    //--------------------------------------------------------------------------------------------------
    //  Quick reply, page control and resumed actions
    //--------------------------------------------------------------------------------------------------

    // The send button's handler (PostListQuickReplySendClickListener) checks the login and the draft, then submits.
    public void doReply() {
        new PostListQuickReplySendClickListener(this).onClick(mBtnReplySend);
    }

    // Opens the quick reply with the keyboard a second later, when replying is allowed.
    public void openQuickReply() {
        new PostListQuickReplyOpenRunnable(this).run();
    }

    // The new-reply button's handler (PostListNewReplyClickListener) opens the reply screen with the draft.
    public void reply() {
        new PostListNewReplyClickListener(this).onClick(mBtnReplyNew);
    }

    public void openPostPaging() {
        showPostPageControl(this);
    }

    // Runs after a login, once the thread info is reloaded: the button shows whether this member
    // has bookmarked the thread, then the bookmark asked for is made (PostListBookmarkThreadRunnable).
    public void refreshBookmarkStatus_ifLoginUserLikesIt() {
        if (getThreadInfo() != null) {
            setBtnFavoriteSelected("1".equals(getThreadInfo().getIsBookmarked()), true);
        }
        new PostListBookmarkThreadRunnable(this).run();
    }

    // Runs after a login: syncs the follow button with the topic starter's follow flag.
    public void refreshFollowButton_ifLoginUserFollowIt() {
        if (getView() != null) {
            getView().post(new PostListFollowButtonSyncRunnable(this));
        }
    }

    // The poll sits on the topic post's cell, so mVotePost is that post while the thread has a
    // poll, and null otherwise.
    public void refreshVoteViews() {
        mVotePost = null;
        if (mThreadInfo != null && mThreadInfo.getPoll() != null && mDataset != null) {
            mVotePost = PostListUtil.getPostByPosition(0, mTotalPosts, mDataset);
        }
    }

    // Starts the vote on the poll's view 300 ms later (PostListJoinVoteRunnable).
    public void joinVote() {
        new PostListJoinVoteRunnable(this).run();
    }

    // The toolbar's quote item quotes the topic post.
    public void onQuoteHeader() {
        if (mDataset == null) {
            return;
        }
        handleActionPostQuote(this, PostListUtil.getPostByPosition(0, mTotalPosts, mDataset),
                getString(R.string.xd_ga_post_more_quote_btn));
    }

    // Enters admin selection mode from the footer's admin button, for moderators with an active
    // admin session; otherwise the admin password is asked for first.
    public void switchToAdminPostSelectionMode() {
        if (getLifecycleActivity() == null || !PostListUtil.isModerator(getThreadInfo()) || !isNormalBrowseMode()) {
            return;
        }
        // The message handed over carries the action "adminBanPost". Selection mode is entered
        // here only when the admin session is still active.
        if (ForumAdminUtil.checkIfAdminSessionActive(getLifecycleActivity(),
                new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("adminBanPost"))) {
            EventBus.getDefault().post(new EnableAdminSelectionViewModeActionMsg(true));
        }
    }

    public String getBoardId() {
        return getFid();
    }

    public String getThreadId() {
        return getTid();
    }

    public TAuthor getSavedThreadAuthorInfo() {
        return mThreadInfo != null ? mThreadInfo.getAuthor() : null;
    }

    public void cancelScheduleToUpdatePostPopularView() {
        // Removes the pending poll and resets the interval index, so the next schedule starts
        // again from the first interval.
        if (mHandler != null) {
            if (mUpdatePostPopularViewRunnable != null) {
                mHandler.removeCallbacks(mUpdatePostPopularViewRunnable);
                mUpdatePostPopularViewRunnable = null;
            }
            resetNextUpdatePostPopularDelayTimeCount();
            TUtil.logError(TAG, "cancelScheduleToUpdatePostPopularView");
        }
    }

    public final void cancelScheduledHideBottomSheetExtendedReadingSuggestion() {
        // Removes the pending hide of the bottom sheet; the field still holds the runnable.
        if (getLifecycleActivity() != null) {
            if (mBottomSheetExtendedReadingSuggestion != null) {
                if (mBottomSheetERSViewRunnable != null) {
                    mBottomSheetExtendedReadingSuggestion.removeCallbacks(mBottomSheetERSViewRunnable);
                }
                TUtil.logError(TAG, "cancelScheduledHideBottomSheetExtendedReadingSuggestion()");
            }
        }
    }


    /**
     * Decides, on each scroll update, whether to show the extended reading suggestion. It returns
     * early, in this order, when the feature is off, the footer list is reached (dismissing soon),
     * showing is paused, the suggestion was already shown, a keyboard is up, or the last visible
     * index is out of range. Otherwise the floor must be a multiple of mERSTargetFloorTrigger, the
     * cooldown must be over, and the reader must be scrolling down.
     */
    public final synchronized void checkIfExtendedReadingSuggestionViewShouldShow()
    {
        final String FUNC = "checkIfExtendedReadingSuggestionViewShouldShow()";
        if (getLifecycleActivity() == null || lvPost == null || getRecyclerViewHelper() == null) {
            return;
        }

        if (!isEnabledExtendedReadingSuggestionPopup) {
            TUtil.logError(TAG, FUNC + " This feature is not applicable!");
            return;
        }
        RecyclerView.LayoutManager layoutManager = lvPost.getLayoutManager();
        if (layoutManager != null) {
            // The last attached child is the bottom row on screen. When it is furtherActionView
            // the reader has reached the footer list, so the suggestion views are dismissed after
            // 250 ms.
            View lastListItem = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
            if (lastListItem != null && lastListItem == furtherActionView) {
                TUtil.logError(TAG, FUNC + " reach the footer extended reading section, hide the suggestion view!");
                scheduleToDismissExtendedReadingSuggestionViews(true);
                return;
            }
        }
        if (pauseERSShowing) {
            TUtil.logError(TAG, FUNC + " PAUSE !!!!");
            // The two jump flags are cleared on every paused check.
            isUsingPostReplyJump = false;
            isUsingQuotedPostJump = false;
            return;
        }
        // Shown at most once while the flag stays set; in footer mode the view must also exist.
        if (hasExtendedReadingSuggestionViewShown || (isUsingUIExtendedReadingSuggestion && mExtendedReadingSuggestionView == null)) {
            return;
        }

        // No suggestion while the system or emoticon keyboard is up.
        if (mFooterQuickReply != null && (mFooterQuickReply.isAndroidKeyboardShowing() || mFooterQuickReply.isEmoticonKeyboardShowing())) {
            TUtil.logError(TAG, FUNC + " Keyboard is showing! Ignore action!");
            return;
        }

        final int lastListIndex = getRecyclerViewHelper().findLastVisibleItemPosition();
        // Index 0 is the topic post alone, and an index at or past getTotalPosts() is a footer
        // row; neither counts.
        if (lastListIndex <= 0 || lastListIndex >= getTotalPosts()) {
            return;
        }

        // Check1: target floor reached and cool down over?
        boolean isReadyToShowPopup = false;
        boolean isExtendedReadingSuggestionCoolDownReady = false;
        final int currentFloor = lastListIndex + 1;
        // With a trigger of, say, 10: last visible index 19 is floor 20, and 20 % 10 == 0, so the
        // cooldown is checked. Index 20 (floor 21) is not a trigger floor and leaves the popup
        // off.
        if (currentFloor % mERSTargetFloorTrigger == 0) {
            // A stored time of -1 means never shown, so the first trigger floor passes.
            isExtendedReadingSuggestionCoolDownReady =
                    mERSLastShownTime == -1 || ((System.currentTimeMillis() - mERSLastShownTime) >= mERSCoolDownTime);
            if (isExtendedReadingSuggestionCoolDownReady) {
                TUtil.logError(TAG, "isExtendedReadingSuggestionCoolDownReady? YES");
            }
            isReadyToShowPopup = isExtendedReadingSuggestionCoolDownReady;
        }

        final int scrolledOffset = -1;
        // Check2: scrolling upwards cancels the popup
        if (currentFloor <= mERSLastScrolledFloor) {
            isReadyToShowPopup = false;

            if (currentFloor != mERSLastScrolledFloor) {
                TUtil.logError(TAG, String.format(FUNC + " scrolling UPWARDS!!!! Cancel to show the popup.... currentFloor[%s] lastScrolledFloor[%s]"
                        , currentFloor, mERSLastScrolledFloor));
            }
        }
        // Remembered for the next call's direction test.
        mERSLastScrolledFloor = currentFloor;

        TUtil.log(TAG, String.format(FUNC + " initExtendedReadingSuggestionStartIndex[%s], lastListIndex[%s], scrolledOffset[%s], isReadyToShowPopup: %s"
                , initExtendedReadingSuggestionStartIndex, lastListIndex, scrolledOffset, isReadyToShowPopup));
        if (isReadyToShowPopup) {
            // Marked shown, and the index recorded, before anything is displayed.
            hasExtendedReadingSuggestionViewShown = true;
            initExtendedReadingSuggestionStartIndex = lastListIndex;

            // Footer mode shows the view a second later through ShowExtendedReadingRunnable,
            // unless it is already visible. Bottom-sheet mode shows the sheet now and schedules
            // its normal dismiss.
            if (isUsingUIExtendedReadingSuggestion) {
                if (mExtendedReadingSuggestionView != null && mExtendedReadingSuggestionView.getVisibility() != View.VISIBLE) {
                    mExtendedReadingSuggestionView.postDelayed(new ShowExtendedReadingRunnable(this), 1000);
                    TUtil.log(TAG, FUNC + " scheduled to show the popup!");
                }
            }
            if (!isUsingUIExtendedReadingSuggestion) {
                showBottomSheetExtendedReadingSuggestion();
                scheduleToDismissExtendedReadingSuggestionViews(false);
            }
        }
    }

    public final boolean checkIfReplyAllowed()
    {
        final String FUNC = "checkIfReplyAllowed";
        boolean isAllowedToReply = false;
        // Without a quick reply the answer is false. Otherwise the quick reply decides, given the
        // hint from msgHint_checkIfPostReplyAllowed and, when isDiscussApp(), a click listener for
        // its prompt.
        if (mFooterQuickReply != null) {
            String msg = msgHint_checkIfPostReplyAllowed();
            View.OnClickListener okListener = AppUtil.isDiscussApp() ? viewOnClickListener_checkIfPostReplyAllowed() : null;
            ForumHelper.logTuConcat(FUNC + " msg ", msg, TAG);
            isAllowedToReply = mFooterQuickReply.checkIfThisPost_IsAllowedToReply(getLifecycleActivity(), msg, okListener);
        }

        return isAllowedToReply;
    }

    public void checkIfScrollToSelectedFloor()
    {
        // Without a pid, the saved pixel offset lastScrolledY may still be restored.
        checkIfScrollToSelectedFloor(null);
    }


    public void clickOnShareBtn()
    {
        // Without an activity or thread info, only the click is logged and the share counted.
        if (getLifecycleActivity() == null || mThreadInfo == null) {
            GAHelper.log_click_on_share_btn_event(getLifecycleActivity());
            fireAddShare();
            return;
        }
        final String subject = mThreadInfo.getSubject();
        // Will be replaced by the first post message if possible
        String message = mThreadInfo.getMessage();

        try {
            // When present, the first post's HTML, flattened to text by Jsoup, replaces the thread
            // message. A parsing error leaves the thread message in place.
            TPost post = PostListUtil.getPostByPosition(0, mTotalPosts, mDataset);
            if (post != null && AppUtil.isValidStr(post.getContent())) {
                Document doc = Jsoup.parse(post.getContent());
                message = doc.text();

                // Cut to 1024 characters: a 2000-character text keeps 1021 and gains "...", 1024
                // in all.
                if (message.length() > 1024) {
                    message = String.format("%s...", message.substring(0, 1021));
                }
            }
        } catch (Exception e) {
            TUtil.printException(e);
        }

        // The link carries the thread's page and tid as query parameters.
        String link = ForumHelper.newBuilderFromString("https://www.forum.example/viewthread.php?page=")
                .append(mThreadInfo.getPage())
                .append("&tid=")
                .append(mThreadInfo.getTid())
                .toString()
        ;
        String picUrl = TUtil.Null2Str(mThreadInfo.getCoverimage());
        String postTid = mThreadInfo.getTid();

        final SNS.ShareDataForPost shareDataFormat = new SNS.ShareDataForPost(subject, message, link, picUrl, postTid, mTotalPosts, mThreadInfo.getNavigation());

        SocialShareDialog shareDialog = new SocialShareDialog(getLifecycleActivity(), "MODE_POST_LIST");
        SocialShareTool shareTool = shareDialog.getSocialShareTool();
        shareTool.setShareDataObj("post", shareDataFormat);
        // The dialog may screenshot the list. The header height still visible is handed over as
        // the crop, and the field is set to 0 after being copied.
        shareTool.setScreenshotView(lvPost);
        shareTool.setScreenShotListener(createShareScreenShotListener());
        int tempVisivbleHeaderHeight = mVisivbleHeaderHeight;
        mVisivbleHeaderHeight = 0;
        shareTool.setScreencap_shouldCropHeight(tempVisivbleHeaderHeight);
        shareDialog.show();

        // Logged and counted after the dialog opens. A screenshot taken of the thread also reaches
        // this method through the media observers.
        GAHelper.log_click_on_share_btn_event(getLifecycleActivity());
        fireAddShare();
    }

    /**
     * Sets up the overlay subject header and the subject header inside the given root view,
     * keeping the root's height in line with the measured overlay.
     */
    public final void decoSubjectHeader(ViewGroup rootSubject)
    {
        final String FUNC = "decoSubjectHeader";

        TUtil.log(TAG, String.format(FUNC + " mSelectedFloor: %s, mThreadInfo: %s, rootSubject@%s", mSelectedFloor, mThreadInfo,
                rootSubject != null ? rootSubject.hashCode() : null));

        if (getLifecycleActivity() == null || getView() == null || mThreadInfo == null) {
            return;
        }
        // Looked up once and kept.
        if (mOverlaySubject == null) {
            mOverlaySubject = (ViewGroup) getView().findViewById(R.id.overlaySubject);
        }
        if (mOverlaySubject == null) {
            TUtil.logError(TAG, FUNC + " mOverlaySubject is NULL");
            return;
        } else if (mOverlaySubjectOnGlobalLayoutListener != null) {
            mOverlaySubject.getViewTreeObserver().removeOnGlobalLayoutListener(mOverlaySubjectOnGlobalLayoutListener);
            mOverlaySubjectOnGlobalLayoutListener = null;
        }

        // A listener is needed only while the in-list header's height differs from the overlay's
        // measured height; otherwise the overlay is simply shown.
        if (rootSubject != null 
            && mOverlaySubject != null 
            && mOverlaySubject.getMeasuredHeight() != rootSubject.getLayoutParams().height) {

            mOverlaySubjectOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The listener can fire after the view is gone.
                    if (getLifecycleActivity() == null || getView() == null
                            || mOverlaySubject == null || rootSubject == null) {
                        return;
                    }

                    // Stop listening once the overlay has been measured
                    int overlayMeasuredHeight = mOverlaySubject.getMeasuredHeight();
                    // While the overlay still measures 0, the listener stays attached and the root
                    // height is set to 0 for now. It is removed on the first positive height. The
                    // subject cell is added to the overlay while the list binds, inside a layout
                    // pass, which drops the overlay's own layout request: it is asked again here.
                    if (overlayMeasuredHeight > 0) {
                        mOverlaySubject.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mOverlaySubject.requestLayout();
                    }

                    // The in-list header takes the overlay's measured height so both copies match,
                    // and updateVisibleHeaderHeight then uses the new value.
                    overlaySubHeight = overlayMeasuredHeight;
                    rootSubject.getLayoutParams().height = overlaySubHeight;

                    PostListFragment.updateVisibleHeaderHeight(PostListFragment.this);

                    // Both copies are bound again once the measured size is in place.
                    if (mOverlaySubject != null
                            && mOverlaySubject.findViewById(R.id.rootPostSubject) != null) {
                        View subjectView = mOverlaySubject.findViewById(R.id.rootPostSubject);
                        setupSubjectView(subjectView);
                    }
                    if (rootSubject != null 
                            && rootSubject.findViewById(R.id.rootPostSubject) != null) {
                        setupSubjectView(rootSubject.findViewById(R.id.rootPostSubject));
                    }
                }
            };

            if (mOverlaySubject != null) {
                mOverlaySubject.getViewTreeObserver().addOnGlobalLayoutListener(mOverlaySubjectOnGlobalLayoutListener);
            }
        } else {
            if (mOverlaySubject != null) {
                mOverlaySubject.setVisibility(View.VISIBLE);
            }
        }

        if (mOverlaySubject != null) {


            View subjectView = null;
            TUtil.log(TAG, FUNC + " mOverlaySubject.getChildCount() " + mOverlaySubject.getChildCount());
            // The overlay gets its header cell only once; later calls just refresh its admin
            // console.
            if (mOverlaySubject.findViewById(R.id.rootPostSubject) == null) {
                mOverlaySubject.removeAllViews();
                mOverlaySubject.setVisibility(View.GONE);
                subjectView = LayoutInflater.from(getLifecycleActivity())
                        .inflate(R.layout.cell_post_subject
                                , null);
                mOverlaySubject.addView(subjectView);

                // Kept invisible while being created
                mOverlaySubject.setVisibility(View.INVISIBLE);

                setupSubjectView(subjectView);
            } else {
                updateAdminConsoleView(mOverlaySubject.findViewById(R.id.rootPostSubject));
            }
        }

        // The in-list header gets its own cell when missing. With a null root, as in
        // decoSubjectHeader(null), only the overlay is handled.
        if (rootSubject != null
                && rootSubject.findViewById(R.id.rootPostSubject) == null) {
            rootSubject.removeAllViews();
            View subjectView = LayoutInflater.from(getLifecycleActivity())
                    .inflate(R.layout.cell_post_subject
                            , null);
            rootSubject.addView(subjectView);
            setupSubjectView(subjectView);

        }
        // The in-list header's water-filter and admin buttons are refreshed on every call.
        if (rootSubject != null
                && rootSubject.findViewById(R.id.rootPostSubject) != null) {
            View subjectView = rootSubject.findViewById(R.id.rootPostSubject);
            updateWaterPostFilterView(subjectView);
            updateAdminConsoleView(subjectView);
        }
    }

    public final void destroyFooterAd()
    {
        // The ad view is recycled before the container's children are removed.
        if (mFooterAdContainer != null) {
            NWAdManager.recycleAdView(mFooterAdContainer);
            mFooterAdContainer.removeAllViews();
            TUtil.logError(TAG, "destroyFooterAd()");
        }
    }

    /**
     * Adds the thread to the user's bookmarks. On success, the "1" or "0" flag is stored on the
     * thread as its subscribe-author-only value. isFavoriteCallInProgress is set for the request
     * and cleared by either callback, which keeps toggleBtnFavorite from sending a second request
     * meanwhile.
     */
    public final void fireAddFavorite(final boolean subscribeAuthorOnly)
    {
        final String TAG = PostListFragment.TAG;
        final String FUNC = "fireAddFavorite()";
        TUtil.log(TAG, FUNC);
        isFavoriteCallInProgress = true;
        try {
            final String tid = getTid();
            final String paramSubscribeAuthorOnly = subscribeAuthorOnly ? "1" : "0";
            TPhoneService.newInstance(TAG)
                    .addMyBookmark(new Response.Listener()
                                   {
                                       @Override
                                       public void onResponse(Object response)
                                       {
                                           TStatusWrapper result = (TStatusWrapper) response;
                                           isFavoriteCallInProgress = false;
                                           // The flag is cleared even when the fragment is
                                           // detached; the UI work and the "UPDATE_BOOKMARK"
                                           // broadcast need the activity.
                                           if (getLifecycleActivity() != null) {
                                               Toast.makeText(getLifecycleActivity()
                                                       , R.string.xd_bookmark_addSuccess
                                                       , Toast.LENGTH_LONG).show();
                                               mThreadInfo.setIsSubscribeAuthorOnly(paramSubscribeAuthorOnly);
                                               setBtnFavoriteSelected(true, true);
                                               SettingManager.getInstance(getLifecycleActivity())
                                                       .checkIfEnableNotificationSettingNeeded(getLifecycleActivity()
                                                               , "NOTIFICATION_TYPE_FAV"
                                                               , getString(R.string.xd_ga_screen_postlist));
                                               logFabric_SubscribeContent(getLifecycleActivity().getApplicationContext());
                                               EventBus.getDefault().post("UPDATE_BOOKMARK");
                                           }
                                       }
                                   }
                            , new ToastErrorListener(getLifecycleActivity())
                            {
                                @Override
                                public boolean handleErrorResponse(VolleyError error)
                                {
                                    // On failure the icon goes back to not bookmarked and the
                                    // error is shown in a dialog; returning true reports it as
                                    // handled.
                                    isFavoriteCallInProgress = false;
                                    setBtnFavoriteSelected(false, true);
                                    AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                    return true;
                                }
                            }
                            , "thread"
                            , tid
                            , ""
                            , ""
                            , paramSubscribeAuthorOnly
                    );
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Tells the server that a share happened. The count in the reply is shown only when
     * isUwantsApp().
     */
    @Override
    public void fireAddShare()
    {
        final TPhoneService service = TPhoneService.newInstance(TAG);
        Response.Listener<TShareAddedWrapper> responseListener = new Response.Listener<TShareAddedWrapper>()
        {
            @Override
            public void onResponse(TShareAddedWrapper response)
            {
                if (response != null
                    && AppUtil.isUwantsApp()) {
                    String sharesCountString
                            = String.format("%s", response.getData().getShare_count());
                    if (mThreadInfo != null) {
                        mThreadInfo.setNumOfShares(sharesCountString);
                    }

                    // Show the share count on both subject headers
                    boolean hasShares = NumberUtil.parseInt(sharesCountString) > 0;
                    // A count of 0 hides both the number and its row: "0" parses to 0, giving
                    // GONE.
                    int visibility = hasShares ? View.VISIBLE : View.GONE;
                    if (mOverlaySubject != null && mOverlaySubject.findViewById(R.id.rootPostSubject) != null) {
                        View subjectView = mOverlaySubject.findViewById(R.id.rootPostSubject);
                        View lyShares = subjectView.findViewById(R.id.lyShares);
                        if (lyShares != null) {
                            lyShares.setVisibility(visibility);
                        }
                        View tvShares = subjectView.findViewById(R.id.tvShares);
                        if (tvShares instanceof TextView) {
                            tvShares.setVisibility(visibility);
                            ((TextView) tvShares).setText(sharesCountString);
                        }
                    }
                    // The in-list header is updated only while visible; setupSubjectView reads the
                    // new count from mThreadInfo later.
                    View firstCellHeader = getFirstCellHeader_ifVisible();
                    if (firstCellHeader != null) {
                        View lyShares = firstCellHeader.findViewById(R.id.lyShares);
                        if (lyShares != null) {
                            lyShares.setVisibility(visibility);
                        }
                        View tvShares = firstCellHeader.findViewById(R.id.tvShares);
                        if (tvShares instanceof TextView) {
                            tvShares.setVisibility(visibility);
                            ((TextView) tvShares).setText(sharesCountString);
                        }
                    }
                }
            }
        };
        service.calculate_share(responseListener, new ToastErrorListener(getLifecycleActivity()), "thread", getTid(), "");
    }

    /**
     * Sends a reply. tid, message and title must all be non-empty, or only an error is logged. A
     * wait dialog covers the request, and each callback closes it.
     */
    public final void fireReplyPostApi(final String tid
                                  , final String paramPid
                                  , final String message
                                  , final String title
                                  , final boolean isSubscribe) throws FileNotFoundException
    {
        final String TAG = PostListFragment.TAG;
        final String FUNC = "fireReplyPostApi";
        if (AppUtil.isValidStr(tid) && AppUtil.isValidStr(message) && AppUtil.isValidStr(title)) {
            AppUtil.showWaitDialog(getLifecycleActivity());
            TPhoneService service = TPhoneService.newInstance(TAG);
            Response.Listener<TReplyPostWrapper> response = new Response.Listener<TReplyPostWrapper>()
            {
                @Override
                public void onResponse(TReplyPostWrapper replyResult)
                {
                    if (getLifecycleActivity() != null) {
                        AppUtil.closeWaitDialog();

                        // On success the keyboard closes, the input and stored draft are cleared,
                        // and the page named by the response is reloaded. A missing page parses to
                        // -1, which refreshPostListByPage ignores.
                        hideQuickReplyAndKeyboard();
                        if (mEtInputReply != null) {
                            mEtInputReply.setText("");
                        }
                        if (mFooterQuickReply != null) {
                            mFooterQuickReply.removeDraft();
                            mFooterQuickReply.reCalculateDisplayHeight(true);
                        }

                        int page = NumberUtil.parseInt(replyResult.getPage(), -1);
                        int floor = NumberUtil.parseInt(replyResult.getFloor(), -1);
                        refreshPostListByPage(page, -1);
                        // The floor alert runs a second later through PostReplyAlertRunnable.
                        showAlertMsgForPostReply(floor);

                        // Whether a pid was given is passed along with the logged result.
                        final boolean isPostReplyToSpecificPost = AppUtil.isValidStr(paramPid);
                        logGAScreenAndSubmit(true, false, true, null, isPostReplyToSpecificPost);
                    }
                }

            };

            Response.ErrorListener errorListener = new ToastErrorListener(getLifecycleActivity())
            {

                /**
                 * Shows the error message in a dialog when the default handling does not take it.
                 */
                @Override
                public boolean handleErrorResponse(VolleyError error)
                {
                    AppUtil.closeWaitDialog();
                    String errMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());

                    final boolean isPostReplyToSpecificPost = AppUtil.isValidStr(paramPid);
                    logGAScreenAndSubmit(true, false, false, errMsg, isPostReplyToSpecificPost);

                    // The default listener goes first; only errors it leaves unhandled are shown
                    // in a dialog. The method returns true either way.
                    if (super.handleErrorResponse(error)) {
                        // Handled by the default listener
                    } else if (getLifecycleActivity() != null) {
                        AppUtil.showDlg(getLifecycleActivity(), errMsg);
                    }

                    return true;
                }
            };

            service.replyPost(response, errorListener, null, message, "", title, isSubscribe, tid, paramPid);
        } else {
            TUtil.logError(TAG, FUNC + " empty input!");
        }
    }

    //Neworld API : REPLY POST
    public void fireSubmitQuickReply()
    {
        // Builds the reply from the input, preferring BBCode made from the editable text over the
        // trimmed plain text. With a quoted post open, the quote is closed, its text fetched, and
        // QuotePostListener sends the reply; without one the reply is sent at once. Any exception
        // is only logged.
        if(getLifecycleActivity() != null && mEtInputReply != null)
        {
            TPost quote = null;
            TUtil.log(TAG, "fireSubmitQuickReply()");
            try
            {
                String fid = (getNavigation() != null && getNavigation().getForum() != null) ? TUtil.Null2Str(getNavigation().getForum().getFid()) : "";
                String tid = getTid();
                String message = mEtInputReply.getText().toString().trim();
                PostDraft postDraft = BBCodeUtil.saveBBCodeIntoPostDraft(mEtInputReply.getEditableText(), new PostDraft(), true,
                        true);
                message = TUtil.Null2Str(
                        postDraft != null && AppUtil.isValidStr(postDraft.getContent())
                        ? postDraft.getContent()
                        : message);
                quote = mFooterQuickReply.getQuotePost();
                message = message.trim();
                if(quote != null)
                {
                    String pid = quote.getPid();
                    if (mFooterQuickReply != null)
                        mFooterQuickReply.closeQuote();
                    // The wait dialog stays up until QuotePostListener or its error listener
                    // responds.
                    AppUtil.showWaitDialog(getContext());
                    QuotePostListener quoteListener = new QuotePostListener(message, fid, pid, tid, false);
                    TPhoneService.newInstance(TAG)
                            .quotePost( quoteListener, new QuotePostErrorListener(getLifecycleActivity()), tid, pid);
                }
                else
                {
                    fireReplyPostApi(fid, "", tid, message, false);
                }
            }
            catch (Exception e)
            {
                TUtil.printException(e);
            }
        }
    }

    /**
     * Logs a thread's A/B cover photo at most once per thread object, flagged on the thread
     * itself, and only for isUwantsApp() and threads carrying an image variant. The description is
     * the VALUE_TR_DES_HP text with the session code, followed by the VALUE_TR_ABP text.
     */
    public final synchronized void generalLog_AB_Cover_Photo(TThread thread, String gid, String fid)
    {
        if(!AppUtil.isUwantsApp()
                || thread == null
                || thread.getImageAB() == null
                || thread.isLoggedAbCover())
            return;
        thread.setLoggedAbCover(true);
        TUtil.log(String.format("jordan >>>> generalLog_AB_Cover_Photo fid %s , gid %s ", fid, gid));
        Bundle abLog = new Bundle();
        abLog.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_POSTLIST);
        abLog.putString(AB_GeneralLog.PARAM_TR_GID, gid);
        abLog.putString(AB_GeneralLog.PARAM_TR_FID, fid);
        abLog.putString(AB_GeneralLog.PARAM_TR_TID, thread.getTid());
        String des = String.format(AB_GeneralLog.VALUE_TR_DES_HP, getABTestExtendedThreadListSessionCode());

        String showcasePriority = String.format(AB_GeneralLog.VALUE_TR_ABP, thread.getImageAB());
        des = des + showcasePriority;
        TUtil.log(String.format("jordan >>>> generalLog_AB_Cover_Photo extend reading des %s ", des));
        abLog.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_CoverPhoto(abLog);
    }

    /**
     * A/B testing: logs the extended reading thread list once (or every time when a bottom sheet mode is given).
     */
    public final synchronized void generalLog_ExtendedThreadList(String mode)
    {
        // With a null mode the log runs once. A mode, given by the bottom sheet, logs every time
        // and is kept in mBottomSheetERSMode.
        if ((mode == null && is_generalLog_ExtendedThreadList_done)
                || getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null)
            return;
        String h = getABTestExtendedThreadListSessionCode();
        List<TThread> list = mExtendedReadingList;
        // Without a session code or threads nothing is logged and the once-flag stays clear, so a
        // later call can try again.
        if (h == null
                || list == null
                || list.isEmpty())
        {
            TUtil.logError("general", "generalLog_ExtendedThreadList EMPTY LIST! Ignore actions!");
            return;
        }
        if(mode == null)
            is_generalLog_ExtendedThreadList_done = true;

        if(mode != null)
            mBottomSheetERSMode = mode;

        String gid = "";
        String fid = "";
        if (mNavigation != null)
        {
            gid = mNavigation.getGroup() != null ? TUtil.Null2Str(mNavigation.getGroup().getGid()) : "";
            fid = mNavigation.getForum() != null ? TUtil.Null2Str(mNavigation.getForum().getFid()) : "";
        }

        Bundle abLog = new Bundle();
        abLog.putString("tr_gid", TUtil.Null2Str(gid));
        abLog.putString("tr_fid", TUtil.Null2Str(fid));
        abLog.putString("tr_tid", TUtil.Null2Str(getTid()));
        abLog.putString("tr_h", TUtil.Null2Str(h));

        StringBuilder sb = new StringBuilder();
        int countMedium = 0;
        int countHigh = 0;
        // Threads from both lists are counted by their "h" or "m" exposure marker; other threads
        // are not counted.
        for (TThread t : list)
        {
            if ("h".equalsIgnoreCase(t.getAB_exo()))
                countHigh++;
            else if ("m".equalsIgnoreCase(t.getAB_exo()))
                countMedium++;
        }

        if (mExtendedReadingRelatedList != null && mExtendedReadingRelatedList.size() > 0)
        {
            for (TThread t : mExtendedReadingRelatedList)
            {
                if ("h".equalsIgnoreCase(t.getAB_exo()))
                    countHigh++;
                else if ("m".equalsIgnoreCase(t.getAB_exo()))
                    countMedium++;
            }
        }
        // 2 medium and 3 high give the EXNM text for 2, "|", then the EXNH text for 3; a mode adds
        // "|" and the mode.
        if (countMedium > 0)
            sb.append(String.format(AB_GeneralLog.VALUE_TR_DES_EXNM, countMedium));
        if (sb.length() > 0)
            sb.append("|");
        if (countHigh > 0)
            sb.append(String.format(AB_GeneralLog.VALUE_TR_DES_EXNH, countHigh));

        if(AppUtil.isValidStr(mode))
            sb.append(String.format("%s%s", "|", TUtil.Null2Str(mode)));

        abLog.putString("tr_des", sb.toString());
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ExtendedThreadList(abLog);


        // Cover photos are logged for the main list only.
        for ( TThread t : list)
        {
            generalLog_AB_Cover_Photo(t , gid, fid);
        }
    }

    /**
     * A/B testing: logs a thread viewed by swiping to it from the post list.
     */
    public void generalLog_ViewThread_by_swiping(TThread t)
    {
        if(getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null
                || t == null
                || t.getTid() == null)
            return;
        Bundle abLog = new Bundle();
        ForumHelper.putThreadFid(t, abLog, AB_GeneralLog.PARAM_TR_FID);
        abLog.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(t.getGid()));
        ForumHelper.putThreadTid(t, abLog, AB_GeneralLog.PARAM_TR_TID);
        abLog.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_POSTLIST_SWIPE);
        // The click position is the thread's place in the threads bank.
        if(getThreadsBankViewModel() != null)
        {
            int index = getThreadsBankViewModel().getPosition(t.getTid());
            abLog.putString(AB_GeneralLog.PARAM_TR_CP, AB_GeneralLog.getClickPos(index));
        }
        // The thread itself is tagged as reached by swipe.
        t.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_POSTLIST_SWIPE);

        // The session part is left out without a session code; the image variant is added only for
        // isUwantsApp().
        String des = AppUtil.isValidStr(t.getAB_sessionCode()) ? String.format(AB_GeneralLog.VALUE_TR_DES_HP, t.getAB_sessionCode()) : "";
        if(AppUtil.isUwantsApp() && t.getImageAB() != null)
        {
            des = des + String.format(AB_GeneralLog.VALUE_TR_ABP, t.getImageAB());
        }
        abLog.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(abLog);
    }

    /**
     * Logs a tap on the water-post filter button as on or off, with the forum ids, referrer and
     * home session code. Needs the view, thread info and tid.
     */
    public void generalLog_WaterPostButtonClick(boolean turnOn)
    {
        if(getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null
                || getThreadInfo() == null
                || getTid() == null)
            return;

        String fid = "";
        String gid = "";
        if (mNavigation != null)
        {
            gid = mNavigation.getGroup() != null ? ForumHelper.groupGidOrEmpty(mNavigation) : "";
            fid = mNavigation.getForum() != null ? ForumHelper.forumFidOrEmpty(mNavigation) : "";
        }

        Bundle abLog = new Bundle();
        abLog.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(fid));
        abLog.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
        abLog.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(getTid()));
        abLog.putString(AB_GeneralLog.PARAM_TR_REF, TUtil.Null2Str(mAB_tr_ref));
        String action = (turnOn) ? AB_GeneralLog.VALUE_TR_ACTION_WBON : AB_GeneralLog.VALUE_TR_ACTION_WBOFF;
        abLog.putString(AB_GeneralLog.PARAM_TR_ACTION, TUtil.Null2Str(action));

        String des = AppUtil.isValidStr(mAB_hp_session_code) ? String.format(AB_GeneralLog.VALUE_TR_DES_HP, mAB_hp_session_code) : "";
        abLog.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_WaterPostButtonClick(abLog);
    }

    public void generalLog_WaterPostTotal()
    {
        if(getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null
                || getThreadInfo() == null
                || getTid() == null)
            return;

        String fid = "";
        String gid = "";
        if (mNavigation != null)
        {
            gid = mNavigation.getGroup() != null ? ForumHelper.groupGidOrEmpty(mNavigation) : "";
            fid = mNavigation.getForum() != null ? ForumHelper.forumFidOrEmpty(mNavigation) : "";
        }

        Bundle abLog = new Bundle();
        abLog.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(fid));
        abLog.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
        abLog.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(getTid()));
        abLog.putString(AB_GeneralLog.PARAM_TR_REF, TUtil.Null2Str(mAB_tr_ref));

        // With a session code the text is the HP part, "|", then the water-post total; without one
        // it is only the total part. The total is parsed from the thread info.
        String abs = AppUtil.isValidStr(mAB_hp_session_code) ? String.format(AB_GeneralLog.VALUE_TR_DES_HP, mAB_hp_session_code) : "";
        StringBuilder sb  = ForumHelper.newBuilderFromString(abs.length() > 0 ? ForumHelper.concatStrings(abs, "|") : abs);
        String des = ForumHelper.appendFormatted(AB_GeneralLog.VALUE_TR_DES_WATER, new Object[]{NumberUtil.parseInt(getThreadInfo().getWaterPostTotal())},
                sb);

        abLog.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_WaterPostTotal(abLog);

    }

    public final int getCurrentPage()
    {
        // 0-based page of the last visible row, clamped to the last post so footer rows count as
        // the last page. With, say, 20 per page and 42 posts, a last visible index of 45 is
        // clamped to 41, giving page 41 / 20 = 2. An empty list clamps to 0 and gives page 0.
        int lastVisibleFloorPosition = Math.min(getRecyclerViewHelper().findLastVisibleItemPosition(), Math.max(getTotalPosts()-1, 0));
        return lastVisibleFloorPosition / NUM_POSTS_PER_PAGE;
    }

    /**
     *
     * @return the header view if it is the first item and it is visible, "null" value for else-cases
     */
    public final @Nullable View getFirstCellHeader_ifVisible()
    {
        View outView = null;
        View rootView;
        // Same test as updateVisibleHeaderHeight, but the header view itself is returned.
        if (mRecyclerViewHelper != null
                && mRecyclerViewHelper.findFirstVisibleItemPosition() == 0
                && mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true) != null
                && (rootView = mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true).findViewById(R.id.rootSubject)) != null
                && rootView.getVisibility() == View.VISIBLE)
        {
            outView = rootView;
        }
        return outView;
    }

    public final View getListFooterViewRefresh()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getLifecycleActivity());
        View view = layoutInflater.inflate(R.layout.view_post_list_footer_refresh, lvPost, false);

        View btnFooterRefresh = view.findViewById(R.id.btnFooterRefresh);
        if (btnFooterRefresh != null)
        {
            btnFooterRefresh.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (getLifecycleActivity() != null)
                    {
                        // Reloads the page holding the last known post, or page 1 when that
                        // position gives no page (an empty thread gives position -1). Both reading
                        // lists are emptied first.
                        mProgressView.setVisibility(View.VISIBLE);
                        mExtendedReadingList = new ArrayList<>();
                        mExtendedReadingRelatedList = new ArrayList<>();
                        int targetPage = PostListUtil.getTargetPageByPosition(getTotalPosts() - 1);
                        refreshPostListByPage(targetPage > 0 ? targetPage : 1, -1);
                        TUtil.log(TAG, "getListFooterViewRefresh() btnFooterRefresh onClicked!!! targetPage: " + targetPage);
                    }
                }
            });
        }

        return view;
    }

    public final TThread getNextThread()
    {
        TThread nextThreadInfo = null;
        // null without a threads bank.
        if(getThreadsBankViewModel() != null)
            nextThreadInfo = getThreadsBankViewModel().getNextThread(getTid());
        return nextThreadInfo;
    }

    public final TThread getPrevThread()
    {
        TThread prevThreadInfo = null;
        if(getThreadsBankViewModel() != null)
            prevThreadInfo = getThreadsBankViewModel().getPreviousThread(getTid());
        return prevThreadInfo;
    }

    /**
     * Intervals come in seconds from the thread info; they are used in turn, then the last one repeats.
     * Falls back to 15 seconds when none are given.
     */
    public long getNextUpdatePostPopularIntervalTime()
    {
        long ret = 15000L;

        String[] intervalArray = null;
        if (getThreadInfo() != null
                && getThreadInfo().getPostPopularIntervals() != null)
        {
            intervalArray = getThreadInfo().getPostPopularIntervals().toArray(new String[0]);
        }

        if (intervalArray != null && intervalArray.length > 0)
        {
            // With intervals "5", "10" and "30", calls give 5000, 10000 and 30000 ms, then 30000
            // ms on every later call, since the index stops at 3.
            // resetNextUpdatePostPopularDelayTimeCount sets the index back to 0.
            if(mNextUpdatePostPopularDelayTimeCount >= intervalArray.length)
            {
                ret = NumberUtil.parseInt(intervalArray[intervalArray.length - 1])* 1000L;
            }
            else
            {
                int pos = mNextUpdatePostPopularDelayTimeCount % intervalArray.length;
                ret = NumberUtil.parseInt(intervalArray[pos]) * 1000L; //譯 ms 單位
                mNextUpdatePostPopularDelayTimeCount = mNextUpdatePostPopularDelayTimeCount + 1;

            }
        }

        return ret;
    }

    public final synchronized RecyclerViewPositionHelper getRecyclerViewHelper()
    {
        // Created on first use around lvPost and kept.
        if (mRecyclerViewHelper == null)
        {
            mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(lvPost);
        }
        return mRecyclerViewHelper;
    }
    @Override
    public ArrayList<View> getVponCoveredViews()
    {
        // null before the view exists or when detached. Each call adds the current overlay,
        // header, popular view, scroller, progress, page button, footer and suggestion views to
        // the kept list; an entry can be null when its view is missing.
        if (getView() == null || !isAdded())
            return null;
        if(mVponCoveredViews == null)
            mVponCoveredViews = new ArrayList<View>(0);
        mVponCoveredViews.add(getLifecycleActivity().findViewById(R.id.post_container_overlay));
        mVponCoveredViews.add(getLifecycleActivity().findViewById(R.id.consent_message_container));
        mVponCoveredViews.add(getView().findViewById(R.id.overlaySubject));
        mVponCoveredViews.add(getView().findViewById(R.id.wrapperPopularView));
        mVponCoveredViews.add(mFastScroller);
        mVponCoveredViews.add(mProgressView);
        mVponCoveredViews.add(mFabPageControl);
        mVponCoveredViews.add(mWrapperFooter);
        mVponCoveredViews.add(loExtendedReadingSuggestion);
        mVponCoveredViews.add(mBottomSheetExtendedReadingSuggestion);
        return mVponCoveredViews;
    }

    /**
     * Jumps to a page in the numbering getCurrentPage uses: its first row is NUM_POSTS_PER_PAGE *
     * targetPage, clamped to the last post. With, say, 20 per page and 100 posts, page 2 gives
     * dataSize 41 and row 40. The page PostListUtil.getTargetPageByPosition gives for that row (at
     * least 1) is loaded; when it is not loaded yet the floor goes into mSelectedFloor. The
     * suggestion is checked again 500 ms later.
     */
    public final void gotoPage(int targetPage)
    {
        if (mListAdapter != null && mLayoutManager != null)
        {
            int dataSize = NUM_POSTS_PER_PAGE * targetPage + 1;
            int lastFloor = Math.min(getTotalPosts(), dataSize);
            int floorToScroll = -1;
            // A target before the first page gives lastFloor <= 0: no scroll, row -1, and page 1
            // is loaded.
            if(lastFloor > 0)
            {
                floorToScroll = lastFloor - 1;
                mLayoutManager.scrollToPositionWithOffset(floorToScroll, /* offset= */0);
            }
            targetPage = PostListUtil.getTargetPageByPosition(floorToScroll);
            targetPage = (targetPage > 0) ? targetPage : 1;
            if(!retrievedPages.contains(targetPage))
            {
                if(lastFloor > 0)
                {
                    mSelectedFloor = lastFloor;
                    TUtil.log(TAG, String.format("gotoPage() retrievedPages(%s) not found, set selected floor: %s)", targetPage, mSelectedFloor));
                }
            }
            // Load Data by page.
            loadDataByPage(targetPage);
            TUtil.log(TAG, String.format("gotoPage() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
                    floorToScroll, dataSize, getTotalPosts(), targetPage));

            mHandler.postDelayed(this::checkIfExtendedReadingSuggestionViewShouldShow, 500);
        }
    }

    /**
     * A/B test: logs the extended reading thread list once its view is attached to the window.
     */
    public final synchronized void handleABTest_generalLog_Extended_ThreadList()
    {
        // Logged only once the footer list is attached to the window, which for a RecyclerView row
        // means it is laid out.
        if(  is_generalLog_ExtendedThreadList_done
                || getLifecycleActivity() == null
                || getView() == null
                || furtherActionView == null)
            return;
        if(!ViewCompat.isAttachedToWindow(furtherActionView))
            return;
        generalLog_ExtendedThreadList(null);

    }

    /**
     * Opens a thread picked from an extended reading list. The thread is tagged with this list's
     * session code and the post-list referrer, then logged to analytics and A/B. With swiping on,
     * the whole list is stored in ThreadsBankViewModel under that same code, which
     * onActivityCreated of the opened post list reads back when its bank is empty.
     */
    public final void handleClicksOnExtendedReading(int position, List<? extends TThread> data, String ssCode) {
        if (getLifecycleActivity() == null || data == null
                || position < 0 || position >= data.size()) {
            TUtil.logError(TAG, "handleClicksOnExtendedReading invalid list data or position, ignore action!");
            return;
        }

        // An open quote is closed before leaving.
        if (mFooterQuickReply != null && mFooterQuickReply.getQuotePost() != null) {
            mFooterQuickReply.closeQuote();
        }

        final TThread thread = data.get(position);
        if (thread == null) {
            return;
        }

        // assign AB_sessionCode
        thread.setAB_sessionCode(getABTestExtendedThreadListSessionCode());

        thread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_POSTLIST);

        // GA Log
        String fid = thread.getFid();
        String fname = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), thread.getFid());
        String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), fid);
        String gname = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), fid);
        String tid = thread.getTid();
        String title = thread.getSubject();
        GAHelper.log_click_on_extended_reading_thread(getLifecycleActivity(), fid, fname, gid, gname, tid, title);

        Bundle bundle = new Bundle();
        bundle.putString(AB_GeneralLog.PARAM_TR_GID, gid);
        bundle.putString(AB_GeneralLog.PARAM_TR_FID, fid);
        bundle.putString(AB_GeneralLog.PARAM_TR_TID, tid);
        bundle.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_POSTLIST);
        bundle.putString(AB_GeneralLog.PARAM_TR_CP, AB_GeneralLog.getClickPos(position));
        String hash = null;

        StringBuilder desSb = new StringBuilder();
        String sessionCode = Null2Str(thread.getAB_sessionCode());

        if (isValidStr(sessionCode)) {
            hash = sessionCode;
        }

        // The description is the HP text with the session code, "|", then the high or medium
        // exposure text, followed by ssCode and the image variant when present. Without a session
        // code the exposure text stands alone.
        if (hash != null) {
            desSb.append(String.format(AB_GeneralLog.VALUE_TR_DES_HP, hash));
        }

        if (desSb.toString().length() > 0) {
            desSb.append("|");
        }

        if ("h".equalsIgnoreCase(thread.getAB_exo())) {
            desSb.append(AB_GeneralLog.VALUE_TR_DES_EXOH);
        } else {
            desSb.append(AB_GeneralLog.VALUE_TR_DES_EXOM);
        }

        String existingDesc = desSb.toString();
        String abValueDesForViewThreadFromExtendedReading = existingDesc;

        log("general", String.format("getABValueDesForViewThreadFromExtendedReading retval: %s [H: %s]", abValueDesForViewThreadFromExtendedReading, hash));
        if (isValidStr(ssCode)) {
            abValueDesForViewThreadFromExtendedReading = String.format("%1$s|%2$s", abValueDesForViewThreadFromExtendedReading, ssCode);
        }

        if (isUwantsApp() && thread.getImageAB() != null) {
            abValueDesForViewThreadFromExtendedReading = String.format("%1$s%2$s", abValueDesForViewThreadFromExtendedReading, String.format(AB_GeneralLog.VALUE_TR_ABP, thread.getImageAB()));
        }

        bundle.putString(AB_GeneralLog.PARAM_TR_DES, Null2Str(abValueDesForViewThreadFromExtendedReading));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(bundle);

        // Set extra threads data for swipe.
        if (ThreadsBankViewModel.isFeatureOn(getLifecycleActivity())
                && SettingManager.getInstance(getContext()).isSwipePostListEnabled()
        ) {
            ThreadsBankViewModel.addExtra(getABTestExtendedThreadListSessionCode(), data);
        }

        NaviManager.viewExtendedReadingThreads(getLifecycleActivity(), thread);
    }

    /**
     * Appends the received lists to the kept ones rather than replacing them. The related list is
     * taken only when isDiscussApp() and the experiment variant is C or D. The views are then
     * rebuilt and the A/B list log is tried.
     */
    public final void handleExtendingReadingList(final TExtendReadingWrapper extendReadingWrapper) {
        if (extendReadingWrapper == null || getLifecycleActivity() == null) {
            return;
        }

        if (extendReadingWrapper.getListExtendedReading() != null
                && extendReadingWrapper.getListExtendedReading().size() > 0) {
            mExtendedReadingList.addAll(extendReadingWrapper.getListExtendedReading());
            logError(String.format("getListExtendedReading added data size: %s", mExtendedReadingList.size()));
        }

        if (isDiscussApp()
                && (AB_18_C.equals(mABTestDiscussExpt18Variant) || AB_18_D.equals(mABTestDiscussExpt18Variant))
                && extendReadingWrapper.getListRelatedExtendedReading() != null
                && extendReadingWrapper.getListRelatedExtendedReading().size() > 0) {
            mExtendedReadingRelatedList.addAll(extendReadingWrapper.getListRelatedExtendedReading());
            logError(String.format("getListRelatedExtendedReading added data size: %s", mExtendedReadingRelatedList.size()));
        }

        updateExtendedReadingListViews();
        handleABTest_generalLog_Extended_ThreadList();
    }

    public boolean isReadyToShowExitSplashAd() {
        // Ready when the ad manager can show a splash and the minimum screen time has passed.
        boolean isReady = NWAdManager.getInstance(getLifecycleActivity()).canShowSplashAd()
                && isAdPostListScreenTimeMatched();
        log(TAG, String.format("isReadyToShowExitSplashAd: %s", isReady));
        return isReady;
    }

    public synchronized boolean isAdPostListScreenTimeMatched() {
        // The configured time is in seconds. With 10 s configured and attachment at t, at t + 4000
        // ms the ad is not ready and the log says 6000 ms remain; 0 or less means always ready.
        long adPostListScreenTime = NWAdManager.getInstance(getLifecycleActivity()).getAdPostListScreenTime() * 1000;
        long timestampNow = System.currentTimeMillis();

        boolean isAdUnitReady = true;
        if (adPostListScreenTime > 0 && timestampNow < mAdPostListScreenTimeStarted + adPostListScreenTime) {
            isAdUnitReady = false;
            Log.w(TAG, String.format("isAdPostListScreenTimeMatched AD will be ready after %s ms", (mAdPostListScreenTimeStarted + adPostListScreenTime - timestampNow)));
        }
        return isAdUnitReady;
    }

    public void handleThreadForBuySaleIfNeeded() {
        if (isUwantsApp()) {
            TUtil.logError(TAG, "handleThreadForBuySaleIfNeeded() This feature is for Discuss only.");
            return;
        }
        PostListUtil.isThreadForBuySale(getThreadInfo());
    }

    public void handleThreadClosedIfNeeded() {
        // A closed, auto-closed or archived thread gets the closed alert; this is skipped for
        // isUwantsApp().
        if (isUwantsApp()) {
            TUtil.logError(TAG, "handleThreadClosedIfNeeded() This feature is for Discuss only.");
            return;
        }
        if (PostListUtil.isThreadClosed(getThreadInfo())
                || PostListUtil.isAutoClosed(getThreadInfo())
                || PostListUtil.isArchived(getThreadInfo())) {
            showAlertForThreadClosedIfApplicable();
        }
    }

    public final boolean hideAdminControlPanel() {
        // Returns whether a shown panel was dismissed, and forgets the panel.
        if (mBottomSheet != null && mBottomSheet.isShown()) {
            mBottomSheet.dismiss();
            mBottomSheet = null;
            return true;
        }
        return false;
    }

    public final void hideBottomSheetExtendedReadingSuggestion() {
        // Needs the sheet behavior, which showBottomSheetExtendedReadingSuggestion creates; the
        // collapse itself is posted to the view.
        if (!isAdded() || getView() == null || mBottomSheetBehaviorExtendedReadingSuggestion == null) {
            return;
        }

        getView().post(new ReadingSuggestionCollapseRunnable(this));
    }

    public final void hideOverlaySubject() {
        // Skipped when already gone, and also when the visible in-list header height equals the
        // overlay's height, the header then being fully in view.
        if (mOverlaySubject == null || mOverlaySubject.getVisibility() == View.GONE || getLifecycleActivity() == null) {
            return;
        }
        if (mVisivbleHeaderHeight == mOverlaySubject.getHeight()) {
            return;
        }
        // Slides up, then is set GONE 100 ms later.
        Animation anim = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_up);
        mOverlaySubject.startAnimation(anim);

        mOverlaySubject.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOverlaySubject != null) {
                    mOverlaySubject.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    public final boolean hidePageControl(boolean hideKB, boolean animate) {
        // Returns false when there is no control or it is not shown. Hiding clears the stored
        // preference, so the control does not reopen with the next view.
        if (mLoPageControl == null) {
            return false;
        }
        if (!mLoPageControl.isShown()) {
            return false;
        }

        PrefUtil.setBoolean(getLifecycleActivity(), "PREF_POST_PAGE_CONTROL_OPEN", false);

        if (hideKB) {
            TUtil.hideKeyboard(getLifecycleActivity());
        }
        // The reveal circle is centred at x 0 and half the height above the bottom edge. It
        // shrinks from the view's width to 0 in 250 ms before the view goes GONE.
        int x = 0;
        int y = mLoPageControl.getBottom() - (mLoPageControl.getHeight() / 2);

        if (animate) {
            SupportAnimator cicularAnimator = ViewAnimationUtils.createCircularReveal(
                    mLoPageControl, x, y,
                    mLoPageControl.getWidth(), 0);
            cicularAnimator.addListener(new SupportAnimator.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd() {
                    super.onAnimationEnd();
                    if (mLoPageControl == null) {
                        return;
                    }
                    mLoPageControl.setVisibility(View.GONE);
                }
            });
            cicularAnimator.setInterpolator(new AccelerateInterpolator());
            cicularAnimator.setDuration(250);
            cicularAnimator.start();
        } else {
            mLoPageControl.setVisibility(View.GONE);
        }

        return true;
    }

    public final void hideQuickReplyAndKeyboard() {
        // Closes the system keyboard for the quick reply and hides the quick reply's own
        // keyboards.
        if (getLifecycleActivity() == null || mFooterQuickReply == null) {
            return;
        }
        TUtil.closeKeyboard(getLifecycleActivity(), mFooterQuickReply);

        mFooterQuickReply.hideAllKeyboards();
    }

    /**
     * Builds the data-management extras for analytics from the forum tree and the thread types;
     * needs navigation and thread info. With a parent forum (fup), the parent's name becomes the
     * forum name and the current forum becomes the sub-forum.
     */
    public final void initDmpExtrasForGTM() {
        if (getContext() == null
                || getNavigation() == null
                || mThreadInfo == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        TNavigation navigation = getNavigation();

        /** gid */
        String gname = null;
        /** fid */
        String fname = null;
        /** subfid */
        String subfname = null;
        if (navigation != null) {
            fname = Null2Str(navigation.getForum() != null ? navigation.getForum().getName() : null);
            // With a parent forum, the parent is reported as the forum and the current forum as the sub-forum
            if (navigation.getFup() != null && isValidStr(navigation.getFup().getFid()) && isValidStr(navigation.getFup().getName())) {
                subfname = fname;
                fname = Null2Str(navigation.getFup().getName());
            }

            String gid = Null2Str(navigation.getGroup() != null ? navigation.getGroup().getGid() : null);
            gname = Null2Str(navigation.getGroup() != null ? navigation.getGroup().getName() : null);
            String fid = Null2Str(navigation.getForum() != null ? navigation.getForum().getFid() : null);
            String subfid = Null2Str(navigation.getFup() != null ? navigation.getFup().getFid() : null);
        }
        String types = "";

        if (mThreadInfo != null) {
            if (mThreadInfo.getTypes() != null && mThreadInfo.getTypes().size() > 0) {
                int size = mThreadInfo.getTypes().size();
                // Types are joined with commas and the last comma is cut: "A" and "B" give "A,B,"
                // and then "A,B". A thread without a type list uses its single type.
                for (int i = 0; i < size; i++) {
                    TTypes type = mThreadInfo.getTypes().get(i);
                    if (type != null && isValidStr(type.getValue())) {
                        StringBuilder builder = newBuilderFromString(types);
                        types = appendFormatted("%s,", new Object[]{type.getValue()}, builder);
                    }
                }


                if (types != null && types.length() > 0) {
                    types = types.substring(0, types.length() - 1);
                }
            } else if (mThreadInfo.getType() != null
                    && isValidStr(mThreadInfo.getType().getValue())) {
                types = mThreadInfo.getType().getValue();
            }
        }

        if (isValidStr(gname)) {
            // The group name loses its ":: " and " ::" marks before conversion.
            map.put("dmp_gid_name", FAHelper.convertBehaviorValueForDmpLotame(gname.replace(":: ", "").replace(" ::", "")));
        }
        if (isValidStr(fname)) {
            map.put("dmp_fid_name", FAHelper.convertBehaviorValueForDmpLotame(fname));
        }
        if (isValidStr(subfname)) {
            map.put("dmp_subfid_name", FAHelper.convertBehaviorValueForDmpLotame(subfname));
        }
        if (isValidStr(types)) {
            map.put("dmp_types", FAHelper.convertBehaviorValueForDmpLotame(types));
        }
        // "1" when no posts were loaded at view creation.
        map.put("dmp_isfirstapicall", this.isFirstDataApiCall ? "1" : "0");
        GAHelper.setPostListDmpExtras(map);
    }

    public final boolean isEnabledSubscriptionChannel() {
        // True when update notifications are switched on and allowed, or power save mode is on.
        // Popular polling is then cancelled, and the thread id is sent as a OneSignal tag while
        // resumed.
        return (FeatureManager.shouldFeatureOn(getContext(), "notification_update")
                && SettingManager.getInstance(getContext()).areNotificationsEnabled())
                || (Feature.ENABLE_POWER_SAVE_MODE
                && SettingManager.getInstance(getLifecycleActivity()).isPowerSaveModeEnabled());
    }

    public synchronized boolean isPostListFragmentActive() {
        // True when the fragment in post_container is any PostListFragment, not necessarily this
        // one.
        boolean isActive = false;
        Fragment topFrag = null;
        if (getLifecycleActivity() != null && getLifecycleActivity().getSupportFragmentManager() != null) {
            topFrag = getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.post_container);
            if (topFrag != null && topFrag instanceof PostListFragment) {
                isActive = true;
            }
        }
        log(TAG, String.format("isPostListFragmentActive: %s [%s]", isActive, topFrag != null ? topFrag.getClass().getSimpleName() : null));
        return isActive;
    }

    public void loadDataByPage(int page) {
        loadDataByPage(page, null, null);
    }

    public void loadDataByPid(String pid) {
        // Loads by pid alone; index -1 keeps it out of the page bookkeeping.
        loadDataByPage(-1, pid, null);
    }

    public void loadUserNameTagIntoViews(int position, TUserNameTag tag) {
        // The quick reply is shown first. Without a tag only the cursor moves, clamped to the text
        // length.
        setQuickReplyView(true, false);
        if (mEtInputReply == null) {
            return;
        }
        String editTextTrim = mEtInputReply.getEditableText().toString();
        if (tag == null) {
            mEtInputReply.setSelection(position > mEtInputReply.getText().length() ? mEtInputReply.getText().length() : position);
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        userTagList.add(tag);
        stringBuilder.append(mEtInputReply.getEditableText().toString());
        int length = editTextTrim.length();
        // Find where the '@' that starts the tag sits
        int tagStart = position;
        // The '@' is the one at position, or else the first one after position that follows a
        // space or newline. When none does, tagStart stays at position.
        if (editTextTrim.charAt(position) != '@') {
            for (int i = position; i < length; i++) {
                log(TAG, String.format("loadUserNameTagIntoViews postStr.charAt(i) %s , i %s",
                        editTextTrim.charAt(i), i));
                if ((editTextTrim.charAt(i) == ' ' || editTextTrim.charAt(i) == '\n')
                        && (i + 1) < length && editTextTrim.charAt(i + 1) == '@') {
                    tagStart = i + 1;
                    break;
                }
            }
        }
        // The '@' is replaced by the tag markup and a space. "hi @" with position 3 and a tag for
        // uid 5 named Jo becomes "hi [taguid=5]Jo[/taguid] ", and the cursor moves to 3 plus the
        // markup's length.
        stringBuilder.deleteCharAt(tagStart);
        String str = String.format("[taguid=%1$s]%2$s[/taguid] ", tag.getUid(), tag.getName());
        stringBuilder.insert(tagStart, String.format("[taguid=%1$s]%2$s[/taguid] ", tag.getUid(), tag.getName()));
        mEtInputReply.loadData(stringBuilder.toString(), null, null, null, null, userTagList, position + str.length());
    }

    /**
     * Logs a reply submission (quick reply opened, success or failure) when isSubmit is true, and
     * a screen view otherwise. Group and forum ids come from navigation when present; the
     * tagged-user count comes from the input text.
     */
    public void logGAScreenAndSubmit(boolean isSubmit, boolean isQuickReplyView, boolean isLogSuccess, String errorMsg, boolean isAdGuard) {
        TNavigation navigation = getNavigation();
        String gid = null;
        String gname = null;
        String fid = null;
        String fname = null;
        if (navigation != null) {
            if (navigation.getGroup() != null) {
                gid = groupGidOrEmpty(navigation);
                gname = Null2Str(navigation.getGroup().getName());
            }
            if (navigation.getForum() != null) {
                fid = forumFidOrEmpty(navigation);
                fname = Null2Str(navigation.getForum().getName());
            }
        }

        int numOfTaggedUser = 0;
        if (mEtInputReply != null && mEtInputReply.getEditableText() != null) {
            numOfTaggedUser = getNumOfUserTag(mEtInputReply.getEditableText().toString());
        }

        if (isSubmit) {
            if (isQuickReplyView) {
                log_Submit_New_Thread_event(getLifecycleActivity(), "quick_reply", "Quick Reply",
                        gid, gname, fid, fname, gid, fid, "0", "n", "n", "n", "n", "n", "n",
                        "0", "0", "0", "0", concatIntString(numOfTaggedUser, ""));
            } else if (isLogSuccess) {
                log_Successfully_Create_New_Thread_event(getLifecycleActivity(), "Submit Reply Success",
                        "quick_reply", gid, gname, fid, fname, "0", "n", "n", "n", "n", "n", "n", "n",
                        "0", "0", "0", "0", concatIntString(numOfTaggedUser, ""));
                // The success also goes to FabricHelper.logPostReply, with the last argument
                // passed on.
                FabricHelper.logPostReply(getLifecycleActivity(), concatStrings(gid, gname), fid + fname, isAdGuard);
            } else {
                log_Unsuccessfully_Create_New_Thread_event(getLifecycleActivity(), "quick_reply",
                        gid, gname, fid, fname, "0", errorMsg);
            }
        } else {
            // A screen view needs the thread's navigation with forum, group and parent forum. A
            // poll in the web-poll forum logs the poll screen with whether the user voted.
            if (getLifecycleActivity() != null && mThreadInfo != null && mThreadInfo.getNavigation() != null && mThreadInfo.getNavigation().getForum() != null
                    && mThreadInfo.getNavigation().getGroup() != null && mThreadInfo.getNavigation().getFup() != null) {
                boolean hasPoll = mThreadInfo.getPoll() != null;
                if (hasPoll && getString(R.string.xd_ga_webPollFid).equals(mThreadInfo.getNavigation().getForum().getFid())) {
                    // 這是網投票頁來的
                    String isVote = "1".equals(mThreadInfo.getPoll().getVoted()) ? "y" : "n";
                    log_WedPoll_Screen_View(getLifecycleActivity(), gid, gname, fid, fname, getGa_from(), isVote);
                } else {
                    // This argument gets the opening thread's fid, or null.
                    String isAdguardTurnOn = mThreadSelection != null ? mThreadSelection.thread != null ? mThreadSelection.thread.getFid() : null : null;
                    log_Post_List_Screen_View(getLifecycleActivity(), gid, gname, fid, fname, getGa_from(), hasPoll, isAdguardTurnOn, null);
                }
            }
        }
    }

    /** lifecycle *****************************************************************************************************/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the view-model bundle written by onSaveInstanceState before anything reads
        // those fields.
        initBundleViewModel(this);
        restoreStates(getSavedBundleFromViewModel());

        // Load extra thread list
        if (ThreadsBankViewModel.isFeatureOn(getContext()) && SettingManager.getInstance(getContext()).isSwipePostListEnabled()) {

            // An empty threads bank is filled from the list that handleClicksOnExtendedReading
            // saved under the opening thread's session code.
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

            // The popup needs both the remote flag and the user's setting.
            isEnabledExtendedReadingSuggestionPopup = FeatureManager.shouldFeatureOn(getLifecycleActivity(), "extendedreading_popup")
                    && SettingManager.getInstance(getLifecycleActivity()).isExtendedReadingPopupEnabled();

        }

        String paramPid = null;
        String paramPage = null;
        String paramAuthorId = null;

        // scroll gesture
        mGestureDetector = new GestureDetectorCompat(getLifecycleActivity(), new PostListGestureListener(this));

        mPostListLastReadPositionManager = PostListLastReadPositionManager.newInstance(getLifecycleActivity());

        // data init
        if (mThreadSelection != null) { // incoming thread selection info

            // Start parameters are read only while no last read position is set.
            if (mLastReadPos < 0) {

                utm_param = mThreadSelection.utm_param;
                TUtil.log(TAG, String.format("onActivityCreated utm_param %s", utm_param));

                // A quoted pid is taken only on a fresh start.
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
                    // An author filter always starts from page 1.
                    paramPage = "1";
                }

                if (mPostListLastReadPositionManager != null) {
                    // The stored position and offset are used only when neither a pid nor a page
                    // was asked for.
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

        // Stored positions are 0-based and floors 1-based: position 40 selects floor 41.
        if (mLastReadPos >= 0)
            mSelectedFloor = mLastReadPos + 1;


        // A pid wins over a page, and a page over the stored position.
        if (paramPid != null) {

            TUtil.log(TAG, "load data by param pid");

            loadDataByPid(paramPid);

        } else if (paramPage != null) {

            TUtil.log(TAG, "load data by param page");

            targetPage = NumberUtil.parseInt(paramPage, 1);
            // Page 3 with, say, 20 per page selects floor (3 - 1) * 20 + 1 = 41, the page's first
            // post.
            mSelectedFloor = (targetPage - 1) * NUM_POSTS_PER_PAGE + 1;

            loadDataByPage(targetPage);

        } else {    // case by case: last read position case

            TUtil.log(TAG, "load data by last read position");

            targetPage = PostListUtil.getTargetPageByPosition(mLastReadPos);

            String tid = getTid();
            boolean hasInteractWithSharedLastReadPos = false;

            // logged-in member: request the reading progress from the server before loading the post list

            if (getLifecycleActivity() != null && AppUtil.isValidStr(tid) && MemberManager.getInstance(getLifecycleActivity()).isLogin()) {

                TMember tMember = MemberManager.getInstance(getLifecycleActivity()).getMember();

                TUtil.log(TAG, "getReadingProgress_beforeGetPostList passed ");

                // PostListLoadPageTask for the stored page is also posted 3 s later as a fallback;
                // onDestroyView removes it.
                mGetReadingProgress_beforeGetPostList_initAction = new PostListLoadPageTask(this, targetPage);

                TPhoneService.newInstance(TAG).get_reading_progress(
                        new PostListReadingProgressResponseListener(this, tid, targetPage),
                        new PostListReadingProgressErrorListener(this),
                        tMember.getUid(),
                        tid
                );

                TUtil.log(TAG, "getReadingProgress_beforeGetPostList START... ");

                if (mGetReadingProgress_beforeGetPostList_initAction != null && mHandler != null)
                    mHandler.postDelayed(mGetReadingProgress_beforeGetPostList_initAction, 3_000);

                hasInteractWithSharedLastReadPos = true;
            }

            if (!hasInteractWithSharedLastReadPos) {
                TUtil.log(TAG, "getReadingProgress_beforeGetPostList original case ");
                // Page 1 is used when the stored position gives no page.
                loadDataByPage(targetPage > 0 ? targetPage : 1);
            }
        }

        TUtil.log(TAG, String.format(">>> onActivityCreated() mTotalPosts: %s, mDataset: %s, targetPage: %s, mLastReadPos: %s, mSelectedFloor: %s, lastScrolledY: %s, paramPid: %s, paramAuthorId: %s", mTotalPosts, mDataset.size(), targetPage, mLastReadPos, mSelectedFloor, lastScrolledY, paramPid, paramAuthorId));

        TUtil.log("general", "onActivityCreated() :: PostListFragment");
        // Logs the start of reading for A/B.
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStart(AB_GeneralLog.LOC_POSTLIST, null);

        updateExtendedReadingListViews();

        // A thread opened from the "live" source is recorded as seen.
        if ("live".equals(GAHelper.getGa_from())) {
            if (mThreadSelection != null && mThreadSelection.thread != null) {
                TuneHomeHotliveManager.getInstance(getLifecycleActivity()).recordSeen(mThreadSelection.thread);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The exit ad's screen time counts from attachment.
        updateAdPostListScreenTime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the first creation for onResume and the quick-reply close handler; onStop clears
        // it.
        isFragFirstCreated = true;

        return inflater.inflate(R.layout.fragment_post_list, container, false);
    }

    @Override
    public void onDestroy() {

        // Clears the image cache, any open video and the rating state along with the fragment.
        MyImageGetter.clearCache();
        VideoHelper.getInstance().closeVideoView();
        RatingManager.newInstance().onBackPress();

        // The threads bank extras stored under this list's session code are removed.
        if (getABTestExtendedThreadListSessionCode() != null) {
            ThreadsBankViewModel.removeExtra(getABTestExtendedThreadListSessionCode());
        }

        // mHandler is dropped; code that tests it for null stops posting.
        mHandler = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // pending requests
        TPhoneServiceBase.getRequestQueue().cancelAll(TAG);

        // event bus
        EventBus.getDefault().unregister(this);
        // The fragment leaves both buses here; onStart registers with both again.
        SettingManager.getTextSizeEventBus().unregister(this);

        // tasks & callbacks
        if (mHandler != null) {

            // The reading-progress fallback is removed along with the view.
            if (mGetReadingProgress_beforeGetPostList_initAction != null)
                mHandler.removeCallbacks(mGetReadingProgress_beforeGetPostList_initAction);

            if (mSyncViewThreadProgressActionRunnable != null) {
                mHandler.removeCallbacks(mSyncViewThreadProgressActionRunnable);
                mSyncViewThreadProgressActionRunnable.run();    // run the pending sync once before dropping it
                mSyncViewThreadProgressActionRunnable = null;
            }

            // The poll and the exit-ad preparation are removed too.
            if (mUpdatePostPopularViewRunnable != null) {
                mHandler.removeCallbacks(mUpdatePostPopularViewRunnable);
                mUpdatePostPopularViewRunnable = null;
            }

            if (mPrepareExitSplashAdRunnable != null) {
                mHandler.removeCallbacks(mPrepareExitSplashAdRunnable);
                mPrepareExitSplashAdRunnable = null;
            }
        }

        // Tutorial starters and the closed-thread alert were posted to the view and are removed
        // from its queue.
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
            // The adapters release their resources and are dropped; onViewCreated makes new ones.
            mListAdapter.destroy();
            mListAdapter = null;
        }

        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.destory();
            mHeaderViewAdpater = null;
        }

        // views & layouts
        if (furtherActionView != null) {
            // The footer list is destroyed only when it is an ExtendedReadingListView.
            if (furtherActionView instanceof ExtendedReadingListView) {
                ((ExtendedReadingListView) furtherActionView).destroy();
            }
        }

        furtherActionView = null;

        // The ad is recycled and its container is dropped.
        destroyFooterAd();
        mFooterAdContainer = null;

        if (mOverlaySubject != null) {

            // The overlay loses its layout listener and the click listeners on its header parts
            // before its children are removed.
            if (mOverlaySubjectOnGlobalLayoutListener != null) {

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

            mOverlaySubject.removeAllViews();
            mOverlaySubject = null;
        }

        // The page button's pending hide is removed before its listener.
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

        // The toolbar and status bar get their normal colors back before the toolbar is dropped.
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

        // The text is cleared and the view detached from its container. The view stays in the view
        // cache, where onResume looks first.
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
            mFastScroller.setRecyclerView(null);
            mFastScroller.setFastScrollerListener(null);
            mFastScroller = null;
        }

        if (lvPost != null) {
            // The list loses its touch and scroll listeners and its adapter.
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

        // The sticky copy is removed first, so it is not delivered again.
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg != null) {
            // With showSnackBar the page is reloaded for the quoted pid and the reply floor alert
            // follows. Otherwise the author filter is set from the message (null when empty) and
            // the page is reloaded to the given floor.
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

        // A first back press is taken, in order, by admin selection mode, the quick reply, the
        // admin sheet, and then the vote view, whose exitSelectMode result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            TUtil.logError(TAG, "onKeyDown BACK");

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
                return mVoteView.exitSelectMode();
            }
        }

        // Any key press not returned above clears the last visited tid and arms the exit ad;
        // returning false lets the activity go on.
        if (mPostListLastReadPositionManager != null)
            mPostListLastReadPositionManager.resetLastVisitedTid();

        startExitSplashAd();
        return false;
    }

    public void onPause() {

        // Same lock as the registration in onResume. Each unregister may throw, and the exception
        // is only logged.
        synchronized (this) {
            if (mInternalObserver != null) {
                try {
                    getContext().getContentResolver().unregisterContentObserver(mInternalObserver);
                } catch (Exception ex) {
                    TUtil.printException(ex);
                }
                mInternalObserver = null;
            }
            if (mExternalObserver != null) {
                try {
                    getContext().getContentResolver().unregisterContentObserver(mExternalObserver);
                } catch (Exception ex) {
                    TUtil.printException(ex);
                }
                mExternalObserver = null;
            }
            mContentObserverStartTimeMillis = -1;
            TUtil.logError(TAG, "stopContentObserver screencap STOPPED!");
        }

        super.onPause();

        // The thread tag set in onResume is removed.
        if (isEnabledSubscriptionChannel()){
            OneSignal.deleteTag("current_viewing_tid");
        }
        TUtil.log("general", "onPause() :: " + PostListFragment.class.getSimpleName());

        // Logs the end of reading for A/B with the thread's ids.
        Bundle pms = new Bundle();
        pms.putString(AB_GeneralLog.GID, getGid());
        pms.putString(AB_GeneralLog.FID, getFid());
        pms.putString(AB_GeneralLog.TID, getTid());
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStop(AB_GeneralLog.LOC_POSTLIST, pms);

        // An exit ad armed by the back press is shown now, and then the password reminder is
        // checked.
        if (isPendingToShowExitSplashAd) {
            showExitSplashAdNow();
            isPendingToShowExitSplashAd = false;
            MemberManager.getInstance(getLifecycleActivity()).checkIfShouldShowQuickGenSetPasswordReminderDialog(getLifecycleActivity());
        }

    }

    public void onResume() {

        super.onResume();

        // ==== ContentObserver ====
        synchronized (this) {
            // Registration happens under the lock onPause takes, and the start time is kept.
            mContentObserverStartTimeMillis = System.currentTimeMillis();
            mInternalObserver = new MediaContentObserver(getLifecycleActivity(), MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler, new MediaContentObserver.ScreenCapObserverCallBack() {
                @Override
                public void onScreenCapture() {
                    String logUtmSource = String.format("screencap_%s_%s_%s", getGid(), getFid(), getTid());
                    // A screenshot of the thread opens the thread's share dialog.
                    TUtil.log(TAG, "onScreenCapture " + logUtmSource);
                    clickOnShareBtn();
                }
            });
            mExternalObserver = new MediaContentObserver(getLifecycleActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUiHandler, new MediaContentObserver.ScreenCapObserverCallBack() {
                @Override
                public void onScreenCapture() {
                    String logUtmSource = String.format("screencap_%s_%s_%s", getGid(), getFid(), getTid());
                    // A screenshot of the thread opens the thread's share dialog.
                    TUtil.log(TAG, "onScreenCapture " + logUtmSource);
                    clickOnShareBtn();
                }
            });
            // Both observers are registered without descendant URIs.
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
            TUtil.logError(TAG, "setupContentObserver screencap STARTED!");
        }

        // The viewed thread id is sent as a tag while the list is resumed.
        if (isEnabledSubscriptionChannel()){
            OneSignal.sendTag("current_viewing_tid", getTid());
        }

        TUtil.log(TAG, "setupQuickReplyViews "); {

            // Restore from ViewCache
            if (mFooterQuickReplyContainer != null) {
                // The quick reply is kept in the view cache across view recreation. A cached one
                // is detached from its old parent and rebound to the activity; otherwise a new one
                // is made and cached.
                mFooterQuickReply = (QuickReplyView) getViewCache().get("footer_quick_reply");
                if (mFooterQuickReply != null) {
                    AppUtil.detachParent(mFooterQuickReply);
                    TUtil.log(TAG, String.format("\t>>> ViewCache found! [%s]", "footer_quick_reply"));
                    mFooterQuickReply.setActivity(getLifecycleActivity());
                } else {
                    mFooterQuickReply = new QuickReplyView(getLifecycleActivity());
                    mFooterQuickReply.setId(R.id.footerQuickReply);
                    addViewCache("footer_quick_reply", mFooterQuickReply);
                }

                if (mFooterQuickReply != null) {
                    // ==== Find Ids ====
                    mEtInputReply = mFooterQuickReply.getInput();
                    mBtnReplyNew = mFooterQuickReply.getBtnReplyNew();
                    mBtnReplySend = mFooterQuickReply.getBtnReplySend();

                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);


                    // It is added only to an empty container.
                    if (mFooterQuickReplyContainer.getChildCount() < 1) {
                        mFooterQuickReplyContainer.addView(mFooterQuickReply, llParams);
                    }

                    // Keyboard detection starts, and the rules reminder bar starts hidden.
                    mFooterQuickReply.detectSoftKeyboardVisibility();
                    mFooterQuickReply.hideForumRuleReminderBar();

                    mFooterQuickReply.setCustomEditTextInputOnTouchListener(new QuickReplyView.CustomEditTextInputOnTouchListener() {
                        @Override
                        public void onTouch(View v) {
                            String logUtmSource = String.format("smartreply_turnOnEmotion_%s_%s", getGid(), getTid());
                            // Touching the input opens the emotion list with the input locked for
                            // a reply. The lock is set under PostViewModel.CONST_REASON_LOCKER and
                            // released when the list closes; a picked image goes into the reply as
                            // [img] BBCode.
                            synchronized (PostViewModel.CONST_REASON_LOCKER){
                                mLockedReason = PostViewModel.CONST_REASON_REPLY;
                                showEmotionListDialog(PostViewModel.CONST_REASON_REPLY, false, new EmotionListDialogListener() {
                                    @Override
                                    public void onImageSelected(int position, String imageCode) {
                                        String code = String.format("[img]%s[/img]", imageCode);
                                        mFooterQuickReply.loadDataIntoViews(code);
                                    }

                                    @Override
                                    public void onDismiss() {
                                        mLockedReason = PostViewModel.CONST_REASON_NONE;
                                    }
                                }, logUtmSource);
                            }
                        }
                    });

                    mFooterQuickReply.setFeatureGifKeyboardEnabled(FeatureManager.shouldFeatureOn(getContext(), "gif_keyboard"));
                }
            }
        }

        // The quick reply is shown without its keyboard.
        setQuickReplyView(true, true);

        if (mBtnReplyNew != null && mBtnReplySend != null && lvPost != null && mFooterQuickReply != null) {
            mBtnReplyNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new-reply button toggles the quick reply.
                    setQuickReplyView(!mFooterQuickReply.isShow(), true);
                }
            });
            mBtnReplySend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The send button first opens a hidden quick reply. When it is open, the
                    // button cancels a pending draft save and sends.
                    if (!mFooterQuickReply.isShow()) {
                        setQuickReplyView(true, true);
                        return;
                    }
                    if (popImplRunnable != null) {
                        isPendingToSaveQuickReplyDraft = false;
                        mHandler.removeCallbacks(popImplRunnable);
                    }
                    TUtil.log(TAG, "mBtnReplySend.click => doReply");
                    doReply();
                }
            });

            lvPost.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the list hides the quick reply and feeds the gesture detector.
                    // Returning false leaves the touch to the list.
                    setQuickReplyView(false, true);
                    if (mGestureDetector != null) mGestureDetector.onTouchEvent(event);
                    return false;
                }
            });

            mFooterQuickReply.setOnViewDismissListener(new QuickReplyView.OnViewDismissListener() {
                @Override
                public boolean onDismiss(QuickReplyView quickReplyView, DismissReasonEnum dismissReason) {

                    // Only the close button is handled; the other reasons fall through to return
                    // true.
                    switch (dismissReason) {
                        case switchAnimation:
                            break;
                        case softKeyboardDown:
                            break;
                        case pressingBackKey:
                            break;
                        case pressingSendBtn:
                            break;
                        case pressingReplyBtn:
                            break;
                        case pressingCloseBtn:

                            // Text in the input asks for confirmation before discarding it. Either
                            // way the quick reply closes and a pending draft save is cancelled; on
                            // the first creation, outside two-pane mode, the sliding pane closes
                            // too.
                            if (mFooterQuickReply != null && mFooterQuickReply.isShow()) {
                                long delay = 200;
                                if (AppUtil.isValidStr(mFooterQuickReply.getInputText())) {
                                    new CustomDialogBuilder(getLifecycleActivity())
                                            .setTitle(R.string.promptInfo)
                                            .setMessage(R.string.dialog_clear_before_close_quick_reply_message)
                                            .setPositiveButton(R.string.dialog_discard, new CustomDialogBuilder.OnClickListener() {
                                                public void onClickListener(DialogInterface dialog, int which) {

                                                    mFooterQuickReply.close();
                                                    if (popImplRunnable != null) {
                                                        isPendingToSaveQuickReplyDraft = false;
                                                        mHandler.removeCallbacks(popImplRunnable);
                                                    }

                                                    if (isFragFirstCreated
                                                            && isEnabledViewToDismiss() && getLifecycleActivity() != null) {
                                                        if (getLifecycleActivity() instanceof BaseACA && ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension() != null) {
                                                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension().interceptPressingBackKey = true;
                                                                    ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension().closePane();
                                                                    MemberManager.getInstance(getLifecycleActivity()).checkIfShouldShowQuickGenSetPasswordReminderDialog(getLifecycleActivity());
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                } else {
                                    mFooterQuickReply.close();
                                    if (popImplRunnable != null) {
                                        isPendingToSaveQuickReplyDraft = false;
                                        mHandler.removeCallbacks(popImplRunnable);
                                    }

                                    if (isFragFirstCreated
                                            && isEnabledViewToDismiss() && getLifecycleActivity() != null) {
                                        if (getLifecycleActivity() instanceof BaseACA && ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension() != null) {
                                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension().interceptPressingBackKey = true;
                                                    ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension().closePane();
                                                    MemberManager.getInstance(getLifecycleActivity()).checkIfShouldShowQuickGenSetPasswordReminderDialog(getLifecycleActivity());
                                                }
                                            });
                                        }
                                    }
                                }
                                return true;
                            }
                            break;
                    }
                    return true;
                }
            });

            mFooterQuickReply.setOnQuickReplyViewStateListener(new QuickReplyView.OnQuickReplyViewStateListener() {
                @Override
                public void onViewState(boolean isShow) {
                }
            });
        }

        // Reply permission is checked on each resume.
        checkIfReplyAllowed();

        if (mToolbar != null) {
            // The toolbar's favorite and more views are looked up again.
            MenuItem btnFav = mToolbar.getMenu().findItem(R.id.action_favorite);
            if (btnFav != null) {
                View v = mToolbar.findViewById(btnFav.getItemId());
                if (v != null) {
                    mMenuFav = v;
                }
            }

            MenuItem btnShare = mToolbar.getMenu().findItem(R.id.action_more);
            if (btnShare != null) {
                View v = mToolbar.findViewById(btnShare.getItemId());
                if (v != null) {
                    mMenuShare = v;
                }
            }
        }

        // A sticky reload request for this thread still on the bus is removed without acting on
        // it.
        RefreshListByPageActionMsg refreshListByPageActionMsg = EventBus.getDefault().getStickyEvent(RefreshListByPageActionMsg.class);
        if (refreshListByPageActionMsg != null) {
            if (refreshListByPageActionMsg.tid != null && refreshListByPageActionMsg.tid.equals(getTid())) {
                TUtil.log(TAG, "onResume() EventBus StickyEvent found: RefreshListByPageActionMsg");
                EventBus.getDefault().removeStickyEvent(refreshListByPageActionMsg);
            }
        }

        // After a stop the adapters are re-notified.
        if (!isFragFirstCreated && mListAdapter != null) { mListAdapter.notifyDataSetChanged(); }
        if (!isFragFirstCreated && mHeaderViewAdpater != null) { mHeaderViewAdpater.notifyDataSetChanged(); }

        VideoHelper.getInstance().refresh_videoView(getLifecycleActivity(), getView(), video_url);
        // Polling starts again.
        scheduleToUpdatePostPopularView();
        TUtil.log("general", "onResume() :: " + PostListFragment.class.getSimpleName());
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStart(AB_GeneralLog.LOC_POSTLIST, null);

        updateBannedUserUI();

    }

    /**
     * The state goes into the view-model bundle, not outState; restoreStates reads it back in
     * onActivityCreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        Bundle m = new Bundle();
        m.putInt("KEY_SCROLLED_Y", scrolledY);
        m.putString("KEY_VIDEO_URL", video_url);
        m.putString("KEY_UTM_PARAM", utm_param);
        m.putSerializable("KEY_EXTENDED_TOPICS", mExtendedReadingList);
        m.putBoolean("KEY_AB_LOG_EXTENDED_TOPICS_DONE", is_generalLog_ExtendedThreadList_done);
        m.putSerializable("KEY_EXTENDED_TOPICS_RELATED", mExtendedReadingRelatedList);
        saveBundleViewModel(m);
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        super.onStart();

        initDmpExtrasForGTM();
        // Registered as sticky, so sticky messages already posted are delivered now.
        if (!EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().registerSticky(this); }
        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) { SettingManager.getTextSizeEventBus().register(this); }
        updateLastVisitedSession();

        // Coming back within 5 s cancels the progress sync that onStop scheduled.
        if (mHandler != null && mSyncViewThreadProgressActionRunnable != null) {
            mHandler.removeCallbacks(mSyncViewThreadProgressActionRunnable);
            mSyncViewThreadProgressActionRunnable = null;
            TUtil.logError(TAG, "scheduleToSyncViewThreadProgress pending action has been canceled!");
        }
    }

    public void onStop() {
        // Polling stops while the list is not visible.
        cancelScheduleToUpdatePostPopularView();
        // Without an author filter, the first visible position and its top offset are saved. The
        // server sync is also scheduled under a filter when
        // ENABLE_DISCUSS_CONTROL_PANEL_AUTHOR_ONLY is on.
        if ((!AppUtil.isValidStr(mFilterUserId) || Feature.ENABLE_DISCUSS_CONTROL_PANEL_AUTHOR_ONLY)
                && mPostListLastReadPositionManager != null) {
            if (lvPost != null && lvPost.getLayoutManager() != null) {

                int lastReadPos = getRecyclerViewHelper().findFirstVisibleItemPosition();
                if (!AppUtil.isValidStr(mFilterUserId)) {
                    mPostListLastReadPositionManager.save(getTid(), lastReadPos);

                    View firstVisibleView = getRecyclerViewHelper().findOneVisibleChild(0, lvPost.getAdapter().getItemCount(), false, true);
                    if (firstVisibleView != null) {
                        int top = firstVisibleView.getTop();
                        mPostListLastReadPositionManager.saveScrolledY(getTid(), top);
                    } else {
                        // Offset 0 when no row is visible.
                        mPostListLastReadPositionManager.saveScrolledY(getTid(), 0);
                    }
                }

                // The previous sync is replaced by one for the new position, run 5 s later.
                synchronized (this) {
                    if (mSyncViewThreadProgressActionRunnable != null && mHandler != null) {
                        mHandler.removeCallbacks(mSyncViewThreadProgressActionRunnable);
                    }
                    mSyncViewThreadProgressActionRunnable = new SyncViewThreadProgressAction(this, lastReadPos);
                    if (mHandler != null) {
                        mHandler.postDelayed(mSyncViewThreadProgressActionRunnable, TimeUnit.SECONDS.toMillis(5));
                    }
                    TUtil.log(TAG, String.format("scheduleToSyncViewThreadProgress for TID:[%s]@#%s scheduled after %s ms...", getTid(), lastReadPos, TimeUnit.SECONDS.toMillis(5)));
                }

                TUtil.logError(TAG, "onStop lastReadPos: " + lastReadPos);
            }
        }

        super.onStop();

        // Later resumes no longer count as the first.
        isFragFirstCreated = false;
    }

    //--------------------------------------------------------------------------------------------------
    //  Override(s)
    //--------------------------------------------------------------------------------------------------
    /**
     * The post list adapter's listener is this fragment: the adapter calls back into it (subject header, avatar, quote,
     * follow, vote...).
     */
    @Override
    public void onTouched(TPost selectedPost, String action) {
        if (selectedPost != null) {
            // An empty username is logged as an empty string; -1 fills the last value.
            AnalyticsHelper.logPostListAction(selectedPost.getPid(), action, TextUtils.isEmpty(selectedPost.getUsername()) ? "" : selectedPost.getUsername(), selectedPost.getSubject(), -1);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Set stored A/B variant
        if (getLifecycleActivity() != null && AppUtil.isDiscussApp()) {
            // Read once per view, only when isDiscussApp().
            mABTestDiscussExpt18Variant = ABTestManager.getInstance(getLifecycleActivity()).getShowPattern(ABTest_Discuss.EXPT18);
            TUtil.log("FA", String.format("initABTest mABTestDiscussExpt18Variant [%s]",
                    mABTestDiscussExpt18Variant));
        }


        // An empty dataset at view creation means this is the first data request.
        isFirstDataApiCall = (mDataset.size() == 0);

        // Cooldown start shared by every post list.
        mERSLastShownTime = PrefUtil.getLong(getContext(), "KEY_POST_LIST_ERS_LAST_SHOWN_TIME", -1);

        new AdhocFix().fixPostListFragmentAnimation(getView());

        mProgressView = v.findViewById(R.id.progressView);

        mAppbar = (AppBarLayout) v.findViewById(R.id.appbar);
        mWrapperFooter = (ViewGroup) v.findViewById(R.id.wrapperFooter);


        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null) {
            if (mToolbar != null) {
                mToolbar.setNavigationOnClickListener(new PostListToolbarNavigationClickListener(this));

                // With back navigation enabled the full menu is used; otherwise a
                // SimpleContentActivity host gets the menu without the profile item.
                if (isFeaturePostListBackNavEnabled()) {
                    mToolbar.inflateMenu(R.menu.viewthread);
                } else {
                    mToolbar.inflateMenu(getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.viewthread_no_profile : R.menu.viewthread);
                }

                mToolbar.setOnMenuItemClickListener(new PostListToolbarMenuItemClickListener(this));


                // The toolbar shows the forum's name; a tap opens the forum.
                mToolbar.setOnClickListener(new PostListToolbarOpenForumClickListener(this));

                updateToolbarMenuIcon();
            }
        }

        if (!Feature.ENABLE_POST_LIST_LARGER_CONTENT_VIEW) {
            TUtil.logError(TAG, "setupLargerContentAreaIfApplicable is not supported!");
        } else {
            if (mToolbar != null) {
                // With the larger content view, the toolbar scrolls away and comes back on any
                // upward scroll, and the footer follows the app bar.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                mToolbar.setLayoutParams(params);
            }
            if (mWrapperFooter != null) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mWrapperFooter.getLayoutParams();
                params.setBehavior(new PostListFooterBehaviorDependsOnAppBar());
                mWrapperFooter.requestLayout();
            }
        }

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes only while visible, and the swipe spinner is stopped right
                // after the reload starts.
                if (isVisible()) {
                    bindDataWhenFragIsVisible();
                    refreshPostList();
                }
                mSwipeLayout.setRefreshing(false);
            }
        });

        lvPost = (PagingRecyclerView) v.findViewById(R.id.lvPost);
        lvPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (!isPostPopularEnabled) {
                    // Without the popular view the title is put back on every scroll.
                    if (mToolbar != null) mToolbar.setTitle(mThreadTitle);
                } else {
                    // Every scroll callback requests a popular-view update.
                    scheduleToUpdatePostPopularView();
                }

                // The page indicator and the suggestion check follow every scroll.
                if (isUpdateViewCountEnable()) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        updateViewCount((LinearLayoutManager) layoutManager);
                    }
                }
            }
        });

        // A second scroll listener handles loading pages as the reader scrolls.
        lvPost.addOnScrollListener(new PostListPageLoadScrollListener(this));

        AppUtil.fixNestedScrolling(lvPost, mSwipeLayout, mAppbar);

        mLayoutManager = new SnappingLinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
        // Item prefetch is off for this list.
        mLayoutManager.setItemPrefetchEnabled(false);
        lvPost.setLayoutManager(mLayoutManager);

        mFastScroller = (LlmFastScroller) v.findViewById(R.id.fastscroller);
        mFastScroller.setAutoHideHandle(false);
        mFastScroller.setRecyclerView(lvPost);
        mFastScroller.setFastScrollerListener(new FastScrollerListener() {
            @Override
            public void onFastScrollStart() {
            }

            @Override
            public void onFastScrollStop() {
            }
        });

        // The adapter is made once. The width is the view's, else its measured width, else the
        // screen's.
        if (mListAdapter == null) {

            int containerWidth = 0;
            if (getView() != null) {
                if (getView().getWidth() > 0) {
                    containerWidth = getView().getWidth();
                } else {
                    getView().measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.UNSPECIFIED);
                    containerWidth = getView().getMeasuredWidth();
                }
            }

            // Fall back to the screen width when no width could be measured
            if (containerWidth ==0) {
                containerWidth = DeviceUtil.getScreenWidthPx(BaseApplication.getAppContext());

                //If the device is working in two panes, the real width is 1/2
                if (isTwoPane()) {
                    containerWidth /= 2;
                }
            }
            mContainerWidth = containerWidth;

            // The adapter shares the fragment's dataset, image map and admin selection list, and
            // calls back into this fragment.
            mListAdapter = new PostListAdapter(getLifecycleActivity(), mDataset, mPostListImageMap, mAdminPostSelectedList, mContainerWidth, this);

            // Stable ids are switched on for the posts.
            mListAdapter.setHasStableIds(true);

            // Auto load images setting
            if (Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING) {
                isImageLoadingAllowed = SettingManager.getInstance(getContext()).isAutoLoadImageModeEnabled();
                mListAdapter.setImageLoadingAllowed(isImageLoadingAllowed);
            }
            mListAdapter.setPostCellOnCustomLinkTouchedListener(createPostCellOnCustomLinkTouchedListener());
        }

        mHeaderViewAdpater = new HeaderPostListAdapter(mListAdapter);

        // Made when missing; an existing one only has its ad destroyed. It starts GONE.
        if (mFooterAdContainer == null) {
            mFooterAdContainer = new LinearLayout(v.getContext());
            mFooterAdContainer.setGravity(Gravity.CENTER);
            mFooterAdContainer.setOrientation(LinearLayout.VERTICAL);
            mFooterAdContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackground));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFooterAdContainer.setLayoutParams(params);
        } else {
            destroyFooterAd();
        }
        mFooterAdContainer.setVisibility(View.GONE);

        // Footer order: ad container; then, for isDiscussApp(), the hashtags and the refresh
        // button; then the extended reading list; then, for isUwantsApp(), the refresh button.
        if (mFooterAdContainer != null) {
            mHeaderViewAdpater.addFooterView(mFooterAdContainer);
        }

        // Thread HashTag List
        if (AppUtil.isDiscussApp()) {
            View threadHashTagsView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_post_list_footer_thread_hashtags, lvPost, false);
            wrapperThreadHashTags = (ViewGroup) threadHashTagsView.findViewById(R.id.wrapperThreadHashTags);
            footerHashTagsView = (ThreadHashTagsView) threadHashTagsView.findViewById(R.id.threadHashTags);
            mHeaderViewAdpater.addFooterView(threadHashTagsView);
        }

        if (AppUtil.isDiscussApp()) {
            mHeaderViewAdpater.addFooterView(getListFooterViewRefresh());
        }

        ExtendedReadingListView rvExtendedReadingList;
        if (getLifecycleActivity() == null) {
           rvExtendedReadingList = null;
        } else {
            rvExtendedReadingList = new ExtendedReadingListView(getLifecycleActivity());
            rvExtendedReadingList.setOnItemClickListener(new ExtendedReadingFooterItemClickListener(this));
        }
        furtherActionView = ((rvExtendedReadingList != null) ? rvExtendedReadingList : null);
        if (furtherActionView != null) {
            mHeaderViewAdpater.addFooterView(furtherActionView);
        }

        if (AppUtil.isUwantsApp()) {
            mHeaderViewAdpater.addFooterView(getListFooterViewRefresh());
        }

        lvPost.setAdapter(mHeaderViewAdpater);

        mFooterQuickReplyContainer = (LinearLayout) v.findViewById(R.id.footerQuickReplyContainer);

        // Tells the host activity which screen is showing.
        EventBus.getDefault().post(new ContentActivity.ScreenName("PostList"));

        mFabPageControl = getView().findViewById(R.id.fabPageControl);
        mTvFabCurrentPage = (TextView) getView().findViewById(R.id.tvCurrentPage);
        mTvFabTotalPage = (TextView) getView().findViewById(R.id.tvTotalPage);
        mLoPageControl = (PostPageControlView) getView().findViewById(R.id.loPageControl);

        mFabPageControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostPaging();
            }
        });

        // A page control left open reopens a second after the view is made.
        boolean open_page_control = PrefUtil.getBoolean(getLifecycleActivity(), "PREF_POST_PAGE_CONTROL_OPEN", false);
        if (open_page_control) {
            mLoPageControl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openPostPaging();
                }
            }, 1 * 1000);
        }

        // Focus in the page control tells the quick reply that a keyboard switch is under way.
        mLoPageControl.setOnQuickReplyViewStateListener(new PostPageControlView.OnPagingFocusChangeListener() {
            @Override
            public void OnPagingFocusChange(boolean hasFocus) {
                if (mFooterQuickReply != null) {
                    mFooterQuickReply.setSwitchingKeyboard(hasFocus);
                }
            }
        });

        loExtendedReadingSuggestion = (ViewGroup) getView().findViewById(R.id.loExtendedReadingSuggestion);

        // The popular view is made only with its feature on.
        isPostPopularEnabled = PostPopularManager.isFeatureOn(getLifecycleActivity());
        if (isPostPopularEnabled) {
            mPostPopularManager = PostPopularManager.newInstance(getLifecycleActivity());
            ViewGroup wrapperPostPopularView = getView().findViewById(R.id.wrapperPopularView);
            mPostPopularView = new PostPopularView(getContext());
            wrapperPostPopularView.addView(mPostPopularView);
        }

        //Set PostList View Swipe Behavior
        final View view_horswipe_overlay_shadow = getLifecycleActivity().findViewById(R.id.horSwipeOverlay);
        // The swipe overlay belongs to the activity; the mod and rate marks are hidden in its
        // preview.
        if (view_horswipe_overlay_shadow != null) {
            final TextView tvOverlayShadowTitle = view_horswipe_overlay_shadow.findViewById(R.id.tvSubject);
            view_horswipe_overlay_shadow.findViewById(R.id.lyModInfo).setVisibility(View.GONE);
            view_horswipe_overlay_shadow.findViewById(R.id.lyRate).setVisibility(View.GONE);


            final View shadowLeft = view_horswipe_overlay_shadow.findViewById(R.id.shadowLeft);
            final View shadowRight = view_horswipe_overlay_shadow.findViewById(R.id.shadowRight);
            final DetectHorSwipeContainer detectHorSwipe = (DetectHorSwipeContainer) getView().findViewById(R.id.detectHorSwipeContainer);

            // Swiping is off without the threads bank feature or the user setting.
            if (!ThreadsBankViewModel.isFeatureOn(getContext()) || !SettingManager.getInstance(getContext()).isSwipePostListEnabled()) {
                detectHorSwipe.setEnabled(false);
            } else {
                // The overlay previews the previous or next thread of the threads bank and opens it
                // once the swipe completes.
                detectHorSwipe.setmOnHorizontalSlideListener(new PostListThreadSwipeListener(this, tvOverlayShadowTitle,
                        shadowLeft, shadowRight, view_horswipe_overlay_shadow, detectHorSwipe));
            }
        }

        if (isAdded() && getView() != null) {
            // The suggestion sheet starts hidden.
            mBottomSheetExtendedReadingSuggestion = getView().findViewById(R.id.bottom_sheet_extended_reading_suggestion);
            if (mBottomSheetExtendedReadingSuggestion != null) {
                mBottomSheetExtendedReadingSuggestion.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the post-list tutorial 800 ms later. The starter re-posts itself every second while
     * another fragment is on top or a tutorial is showing. A new call replaces the pending
     * starter, and onDestroyView removes it.
     */
    public void processStartTutorial() {
        if (getView() == null) {
            return;
        }

        if (this.mStartTutorialForPostListRunnable != null) {
            getView().removeCallbacks(this.mStartTutorialForPostListRunnable);
            this.mStartTutorialForPostListRunnable = null;
        }
        int delay = 800;
        this.mStartTutorialForPostListRunnable = new Runnable() {

            public void run() {
                if (PostListFragment.this.getView() == null) {
                    return;
                }

                if (PostListFragment.this.isPostListFragmentActive()
                        && !TutorialShowcaseManager.getInstance(PostListFragment.this.getView().getContext()).isTutorialShowing()) {
                    PostListFragment.this.getView().removeCallbacks(this);
                    PostListFragment.this.showTutorialForPostList();
                } else {
                    int delay = 1000;
                    TUtil.log(TAG, String.format("tutorial showcase is showing and check after %s ms again...", Integer.valueOf(delay)));
                    PostListFragment.this.getView().postDelayed(this, (long) delay);
                }

            }
        };
        getView().postDelayed(mStartTutorialForPostListRunnable, (long) delay);
    }

    /**
     * Reloads from page 1: page bookkeeping is cleared, floor 1 selected, the vote view and
     * reading lists dropped, the scroll offset reset, and polling cancelled. The progress view is
     * shown unless a pull-to-refresh spinner already is.
     */
    public void refreshPostList() {

        cancelScheduleToUpdatePostPopularView();

        retrievedPages.clear();
        retrievingPages.clear();
        mSelectedFloor = 1;
        mVoteView = null;

        if (!mSwipeLayout.isRefreshing()) {
            mProgressView.setVisibility(View.VISIBLE);
        }

        // Reset Extended Reading Suggestion variables before refresing the post list
        mExtendedReadingList = new ArrayList<>();
        mExtendedReadingRelatedList = new ArrayList<>();
        updateExtendedReadingListViews();
        lastScrolledY = 0;

        loadDataByPage(1);
    }

    public void refreshPostListByPage(int pageNo, int target_post) {
        refreshPostListByPage(pageNo, target_post, null);
    }

    public void resetNextUpdatePostPopularDelayTimeCount() {
        mNextUpdatePostPopularDelayTimeCount = 0;
    }

    /**
     * Re-posts the admin mode as a sticky message so the toolbar and list match it, then restores
     * the fields that onSaveInstanceState saved.
     */
    @Override
    public void restoreStates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            //Need to refresh the state of admin in UI
            EventBus.getDefault().postSticky(new EnableAdminSelectionViewModeActionMsg(isAdminSelectionMode()));


            if (savedInstanceState.containsKey("KEY_SCROLLED_Y")) {
                scrolledY = savedInstanceState.getInt("KEY_SCROLLED_Y");
            }
            if (savedInstanceState.containsKey("KEY_UTM_PARAM")) {
                utm_param = savedInstanceState.getString("KEY_UTM_PARAM");
            }
            if (savedInstanceState.containsKey("KEY_VIDEO_URL")) {
                video_url = savedInstanceState.getString("KEY_VIDEO_URL");
            }

            if (savedInstanceState.containsKey("KEY_EXTENDED_TOPICS")) {
                mExtendedReadingList = (ArrayList) savedInstanceState.getSerializable("KEY_EXTENDED_TOPICS");
            }
            if (savedInstanceState.containsKey("KEY_AB_LOG_EXTENDED_TOPICS_DONE")) {
                is_generalLog_ExtendedThreadList_done = savedInstanceState.getBoolean("KEY_AB_LOG_EXTENDED_TOPICS_DONE");
            }
            if (savedInstanceState.containsKey("KEY_EXTENDED_TOPICS_RELATED")) {
                mExtendedReadingRelatedList = (ArrayList) savedInstanceState.getSerializable("KEY_EXTENDED_TOPICS_RELATED");
            }
        }
    }

    /**
     * Cancels any pending hide and hides the sheet after 250 ms, or after
     * EXTENDEDREADING_DISMISS_SECS.
     */
    public final void scheduleToDismissBottomSheetExtendedReadingSuggestion(boolean isShortDelay) {
        if (getLifecycleActivity() != null && mBottomSheetExtendedReadingSuggestion != null) {
            cancelScheduledHideBottomSheetExtendedReadingSuggestion();
            mBottomSheetERSViewRunnable = new HideSuggestionRunnable(this);
            int delayMillis = isShortDelay ? 250 : ConfigSettingManager.EXTENDEDREADING_DISMISS_SECS * 1000;
            mBottomSheetExtendedReadingSuggestion.postDelayed(mBottomSheetERSViewRunnable, delayMillis);
            TUtil.logError(TAG, String.format("scheduleToDismissBottomSheetExtendedReadingSuggestion() scheduled to dismiss after %s ms!",
                    delayMillis));

        }
    }

    /**
     * Schedule to dismiss UI views:
     *      1. BottomSheetExtendedReadingSuggestion
     *      2. mExtendedReadingSuggestionView (Footer)
     */
    public final synchronized void scheduleToDismissExtendedReadingSuggestionViews(boolean isShortDelay) {
        if (getLifecycleActivity() == null) {
            return;
        }

        if (!isEnabledExtendedReadingSuggestionPopup) {
            TUtil.logError(TAG, "scheduleToDismissExtendedReadingSuggestionViews() This feature is not applicable!");
        } else {
            // 1. BottomSheetExtendedReadingSuggestion
            scheduleToDismissBottomSheetExtendedReadingSuggestion(isShortDelay);


            // 2. mExtendedReadingSuggestionView (Footer)
            scheduleToDismissFooterExtendedReadingSuggestion(isShortDelay);
        }
    }

    /**
     * Acts only in footer mode and while the view is shown; it replaces any pending hide.
     */
    public final void scheduleToDismissFooterExtendedReadingSuggestion(boolean isShortDelay) {
        if (!isUsingUIExtendedReadingSuggestion) {
            return;
        }

        if (mExtendedReadingSuggestionView != null && mExtendedReadingSuggestionView.getVisibility() == View.VISIBLE) {
            if (mExtendedReadingSuggestionViewRunnable != null) {
                mExtendedReadingSuggestionView.removeCallbacks(mExtendedReadingSuggestionViewRunnable);
            }
            mExtendedReadingSuggestionViewRunnable = new ExtendedReadingHideRunnable(this);
            int delayMillis = isShortDelay ? 250 : ConfigSettingManager.EXTENDEDREADING_DISMISS_SECS * 1000;
            mExtendedReadingSuggestionView.postDelayed(mExtendedReadingSuggestionViewRunnable, delayMillis);
            TUtil.logError(TAG, String.format("scheduleToDismissFooterExtendedReadingSuggestion() scheduled to dismiss after %s ms!",
                    delayMillis));

        }
    }



        /**
         * Schedules the next popular-post poll after the next interval from
         * getNextUpdatePostPopularIntervalTime. Each call replaces the pending poll and moves the
         * interval index on, so repeated scrolling walks through the list to its last value. With
         * isEnabledSubscriptionChannel true, polling is cancelled instead. Nothing is scheduled
         * before posts are loaded.
         */
        public void scheduleToUpdatePostPopularView() {
            if (getLifecycleActivity() == null || getView() == null || !isPostPopularEnabled) {
                return;
            }

            final boolean isEnabledSubscriptionChannel = isEnabledSubscriptionChannel();
            if (isEnabledSubscriptionChannel) {
                TUtil.logError(TAG, "disable post popular polling");
                cancelScheduleToUpdatePostPopularView();

            } else {
                if (mHandler != null && mDataset != null && mDataset.size() > 0) {

                    mNextUpdatePostPopularDelayTime = getNextUpdatePostPopularIntervalTime();
                    if (mUpdatePostPopularViewRunnable != null) {
                        mHandler.removeCallbacks(mUpdatePostPopularViewRunnable);
                        mUpdatePostPopularViewRunnable = null;
                    }
                    mUpdatePostPopularViewRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The poll needs the view, the adapters and the layout manager.
                            if ((getLifecycleActivity() == null || getView() == null) ||
                                    (mListAdapter == null || mHeaderViewAdpater == null || mLayoutManager == null)) {
                                return;
                            }

                            // Check if current page is post list visible. If current page is not post list, do not post polling api
                            if (getLifecycleActivity().getSupportFragmentManager() != null) {
                                // When another fragment covers post_container, the poll is skipped
                                // and a new one scheduled.
                                Fragment postContainer = getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.post_container);
                                if (postContainer != null && !(postContainer instanceof PostListFragment)) {
                                    TUtil.logError(TAG, "mUpdatePostPopularViewRunnable post list is inactive, ignore this action and schedule next update!");
                                    scheduleToUpdatePostPopularView();
                                    return;
                                }
                            }

                            // The last page is worked out from the larger of the post count and
                            // the adapter's item count, only for the log; the poll sends the tid
                            // and the author filter.
                            int dataSize = mListAdapter.getItemCount();
                            int totalPost = Math.max(getTotalPosts(), dataSize);
                            int listIndex = totalPost > 0 ? totalPost - 1 : -1;
                            int targetPage = PostListUtil.getTargetPageByPosition(listIndex);
                            if (targetPage <= 0) {
                                targetPage = 1;
                            }
                            // Poll the thread info of the last page
                            if (targetPage >= 0 && getThreadInfo() != null) {
                                TUtil.log(TAG, String.format("firePostListThreadInfoByPage(%s)", String.valueOf(targetPage)));
                                if (targetPage > 0) {
                                    String.valueOf(targetPage);
                                }
                                TPhoneService.newInstance(TAG).getViewThreadPolling(
                                        new PostListThreadPollingResponseListener(PostListFragment.this),
                                        new PostListThreadPollingErrorListener(PostListFragment.this, getLifecycleActivity()),
                                        getTid(),
                                        mFilterUserId);
                            } else {
                                TUtil.logError(TAG, String.format("firePostListThreadInfoByPage(%s) invalid input, ignore actions!", String.valueOf(targetPage)));
                            }
                            TUtil.log(TAG, String.format("mUpdatePostPopularViewRunnable listIndex: %s (data size: %s, total posts: %s, targetPage: %s)",
                                    String.valueOf(listIndex),
                                    String.valueOf(dataSize),
                                    String.valueOf(getTotalPosts()),
                                    String.valueOf(targetPage)));
                        }
                    };
                    mHandler.postDelayed(mUpdatePostPopularViewRunnable, mNextUpdatePostPopularDelayTime);
                    TUtil.log(TAG, String.format("scheduleToUpdatePostPopularView() will be started after %s seconds", String.valueOf(mNextUpdatePostPopularDelayTime / 1000)));
                }
            }

        }




        /**
         * Scrolls to the last row of the larger of the post count and the item count (which
         * includes footer rows) and loads the page holding it. When that page is not loaded yet,
         * the last floor is kept in mSelectedFloor.
         */
        public void scrollToBottom() {
            if (mListAdapter == null || mLayoutManager == null) {
                return;
            }

            int dataSize = mListAdapter.getItemCount();
            int totalPost = Math.max(getTotalPosts(), dataSize);

            int listIndex = -1;
            if (totalPost > 0) {
                listIndex = totalPost - 1;
                mLayoutManager.scrollToPositionWithOffset(listIndex, 0);
            }
            int targetPage = PostListUtil.getTargetPageByPosition(listIndex);
            if (targetPage <= 0) {
                targetPage = 1;
            }
            if (!retrievedPages.contains(targetPage) && totalPost > 0) {
                mSelectedFloor = totalPost;
                TUtil.log(TAG, String.format("scrollToBottom() retrievedPages(%s) not found, set selected floor: %s)",
                        String.valueOf(targetPage),
                        String.valueOf(mSelectedFloor)));
            }
            loadDataByPage(targetPage);

            TUtil.log(TAG, String.format("scrollToBottom() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
                    String.valueOf(listIndex),
                    String.valueOf(dataSize),
                    String.valueOf(getTotalPosts()),
                    String.valueOf(targetPage)));
        }

        /**
         * Jumps to row 1 and, 100 ms later, smooth-scrolls to row 0, so the animation covers one
         * row; then loads page 1.
         */
        public void scrollToTop() {
            if (mListAdapter == null || mLayoutManager == null) {
                return;
            }

            final int dataSize = mListAdapter.getItemCount();
            int listIndex = 0;
            mLayoutManager.scrollToPositionWithOffset(listIndex + 1, 0);
            lvPost.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayoutManager.smoothScrollToPosition(lvPost, null, 0);
                }
            }, 100);
            final int targetPage = 1;
            loadDataByPage(targetPage);
            TUtil.log(TAG, String.format("scrollToTop() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
                    String.valueOf(listIndex),
                    String.valueOf(dataSize),
                    String.valueOf(getTotalPosts()),
                    String.valueOf(targetPage)));
        }

    /**
     * Shows the thread as bookmarked or not: the thread flag, the toolbar icon (for
     * isDiscussApp(), an author-only icon when subscribed to the author only) and, with the header
     * feature flag below, the header icons and count. Does nothing before the toolbar or thread
     * info exist.
     */
    public final void setBtnFavoriteSelected(final boolean isSelected, boolean isUpdateHeader) {
        if (mToolbar == null || mToolbar.getMenu() == null ||
                getThreadInfo() == null) {
            return;
        }
        if (isSelected) {
            getThreadInfo().setIsBookmarked("1");
        }else {
            getThreadInfo().setIsBookmarked("0");
        }
        if (AppUtil.isDiscussApp()) {
            MenuItem bookmarkItem =  mToolbar.getMenu().findItem(R.id.action_favorite);
            if (bookmarkItem != null) {
                if (isSelected) {
                    isBtnFavoriteSelected = true;
                    if ("1".equals(mThreadInfo.getIsSubscribeAuthorOnly())) {
                        bookmarkItem.setIcon(R.drawable.ico_newbookmark_authoronly);
                    } else {
                        bookmarkItem.setIcon(R.drawable.ico_newbookmark_on);
                    }
                } else {
                    isBtnFavoriteSelected = false;
                    bookmarkItem.setIcon(R.drawable.ico_newbookmark_off);
                }
            }
        } else {
            MenuItem bookmarkItem =  mToolbar.getMenu().findItem(R.id.action_favorite);
            if (bookmarkItem != null) {
                if (isSelected) {
                    isBtnFavoriteSelected = true;
                    bookmarkItem.setIcon(R.drawable.btn_bookmark_on);
                } else {
                    isBtnFavoriteSelected = false;
                    bookmarkItem.setIcon(R.drawable.btn_bookmark_off);
                }
            }
        }





        if (Feature.UWANTS_SP25_NEW_CREATE_POST_UI_UX) {
            int numOfBookmarksInt;
            String numOfBookmarksStr;
            {
                // The shown count moves by one from the stored value: 12 becomes 13 on select and
                // 11 on deselect. With isUpdateHeader the overlay branch writes it back to the
                // thread info.
                int oldInput = NumberUtil.parseInt(getThreadInfo().getNumOfBookmarks());
                int newInput;
                if (isSelected) { // add bookmark
                    newInput = oldInput + 1;
                } else { // remove bookmark
                    newInput = oldInput - 1;
                }
                numOfBookmarksInt = newInput;
                numOfBookmarksStr = String.format("%s", String.valueOf(numOfBookmarksInt));
            }



            if (mOverlaySubject != null) {

                ImageView imgHeaderBookmark = (ImageView) mOverlaySubject.findViewById(R.id.imgHeaderBookmark);
                if (imgHeaderBookmark != null) {
                    if (isSelected) {
                        isBtnFavoriteSelected = true;
                        imgHeaderBookmark.setImageResource(R.drawable.header_bookmark_on);
                    } else {
                        isBtnFavoriteSelected = false;
                        imgHeaderBookmark.setImageResource(R.drawable.header_bookmark_off);
                    }
                }

                if (isUpdateHeader) {
                    LinearLayout lyBookmarks = (LinearLayout) mOverlaySubject.findViewById(R.id.lyBookmarks);
                    TextView tvBookmarks = (TextView) mOverlaySubject.findViewById(R.id.tvBookmarks);
                    if (lyBookmarks != null) {
                        if (NumberUtil.parseInt(numOfBookmarksStr) <= 0) {
                            lyBookmarks.setVisibility(View.GONE);
                        } else {
                            lyBookmarks.setVisibility(View.VISIBLE);
                        }
                    }
                    if (tvBookmarks != null) {
                        tvBookmarks.setText(numOfBookmarksStr);
                        getThreadInfo().setNumOfBookmarks(numOfBookmarksStr);
                    }
                    // The overlay header is rebuilt after the count changes.
                    decoSubjectHeader(null);
                }
            }


            // The in-list header is updated only while visible.
            if (isUpdateHeader && getFirstCellHeader_ifVisible() != null) {

                ImageView imgHeaderBookmark = (ImageView) getFirstCellHeader_ifVisible().findViewById(R.id.imgHeaderBookmark);
                LinearLayout lyBookmarks = (LinearLayout) getFirstCellHeader_ifVisible().findViewById(R.id.lyBookmarks);
                TextView tvBookmarks = (TextView) getFirstCellHeader_ifVisible().findViewById(R.id.tvBookmarks);


                if (imgHeaderBookmark != null) {
                    imgHeaderBookmark.setImageResource(isSelected ? R.drawable.header_bookmark_on : R.drawable.header_bookmark_off);
                }

                if (lyBookmarks != null) {
                    if (NumberUtil.parseInt(numOfBookmarksStr) <= 0) {
                        lyBookmarks.setVisibility(View.GONE);
                    } else {
                        lyBookmarks.setVisibility(View.VISIBLE);
                    }
                }
                if (tvBookmarks != null) {
                    tvBookmarks.setText(numOfBookmarksStr);
                }


            }
        }


    }

    /**
     * Shows or hides the quick reply, handing over the forum id for analytics first. Showing makes
     * it visible, opens the keyboard 200 ms later unless isInit, and checks the quick-reply
     * tutorial 400 ms later; hiding closes the keyboards.
     */
    public final void setQuickReplyView(boolean isShow, boolean isInit) {
        TUtil.log(TAG, String.format("setQuickReplyView show: %s, isInit: %s", String.valueOf(isShow), String.valueOf(isInit)));
        if (getLifecycleActivity() == null || mFooterQuickReply == null) {
            return;
        }

        // GA Tracking
        if (getNavigation() != null && getNavigation().getForum() != null) {
            mFooterQuickReply.setGa_fid(getNavigation().getForum().getFid());
        }

        if (isShow) {
            if (mFooterQuickReply != null && mFooterQuickReply.getVisibility() != View.VISIBLE) {
                mFooterQuickReply.setVisibility(View.VISIBLE);
            }

            if (!isInit) {

                mFooterQuickReply.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFooterQuickReply != null) {
                            mFooterQuickReply.showKeyBoard();
                        }
                    }
                }, 200);
            }

            mFooterQuickReply.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTutorialForQuickReply();
                }
            }, 400);

        } else {
            hideQuickReplyAndKeyboard();
        }
    }



        /**
         * Brings the swipe spinner to the asked state and always hides the progress view.
         */
        public final void setRefreshing(boolean isRefreshing) {
            if (mSwipeLayout != null) {
                if (isRefreshing) {
                    if (!mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(true);
                    }
                } else {
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            }

            if (mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
            }
        }



    public final void setTitle (String title) {
        // Kept for the scroll listener.
        mThreadTitle = title;
        if(mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }



    /**
     * Mode 1 is admin selection and 0 is normal, as the admin-mode handler sets them; the adapter
     * follows.
     */
    @Override
    public void setViewMode(int mode) {
        super.setViewMode(mode);

        if (mListAdapter != null) {
            mListAdapter.setViewMode(mode);
        }
    }

    /**
     * Binds a subject header cell, overlay or in-list, to mThreadInfo: subject with type prefixes,
     * counts, admin and water buttons, mod and rate marks, style-page entry, bookmark and share
     * icons, and a breadcrumb. Taps on the cell are swallowed. Binding also adds the thread to, or
     * updates it in, the visited list.
     */
    public final void setupSubjectView (View subjectView) {
        if (getLifecycleActivity() == null || getView() == null || subjectView == null ||
                mThreadInfo == null) {
            return;
        }

        subjectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TUtil.log(TAG, "setupSubjectView eatClick");
            }
        });

        String subject = "";
        String viewStr = "";
        String repliesStr = "";
        String sharesStr = "";
        String bookmarksStr = "";

        String breadcrumbText = null;

        if (mThreadInfo != null) {

            // Add thread into RecentVisitor
            VisitedThreadManager.addVisitedThread(getLifecycleActivity(), mThreadInfo);

            // update visited thread if existing
            VisitedThreadManager.updateExistingVisitedThread(getLifecycleActivity(), mThreadInfo.getTid(), mThreadInfo);

            // Each type adds its template text before the subject: types A and B give template(A),
            // template(B), then the subject.
            if(mThreadInfo.getTypes() != null && mThreadInfo.getTypes().size() > 0) {
                final int typeSize = mThreadInfo.getTypes().size();
                for(int i = 0; i < typeSize; i++) {
                    TTypes type = mThreadInfo.getTypes().get(i);
                    if (type != null && AppUtil.isValidStr(type.getValue())) {
                        subject = ForumHelper.newBuilderFromString(subject).append(getString(R.string.xd_postList_typeTemplate, type.getValue())).toString();
                    }
                }
            } else if(mThreadInfo.getType() != null && AppUtil.isValidStr(mThreadInfo.getType().getValue())) {
                subject = getString(R.string.xd_postList_typeTemplate, mThreadInfo.getType().getValue());
            }
            subject = ForumHelper.newBuilderFromString(subject).append(TUtil.Null2Str(mThreadInfo.getSubject())).toString();

            viewStr = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getViews());
            repliesStr = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getReplies());
            sharesStr = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getNumOfShares());
            bookmarksStr = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getNumOfBookmarks());



            // Breadcrumb keywork
            if (mThreadSelection.thread != null && mThreadSelection.thread.getFid() != null &&
                    getNavigation() != null && getNavigation().getForum() != null &&
                    ForumHelper.getForumFid(this) != null &&
                    !mThreadSelection.thread.getFid().equals(getNavigation().getForum().getFid())) {
                // A breadcrumb is made when the opening thread's fid differs from the navigation
                // forum, in the form "opening forum > navigation forum".
                String topFormName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mThreadSelection.thread.getFid());
                String bottomFormName = getNavigation().getForum().getName();
                if (AppUtil.isValidStr(topFormName) && AppUtil.isValidStr(bottomFormName)) {
                    breadcrumbText = String.format("%1$s > %2$s", topFormName, bottomFormName);
                }
            }

        }

        subjectView.setVisibility(View.VISIBLE);
        TextView tvSubject = (TextView) subjectView.findViewById(R.id.tvSubject);
        TextView tvViews = (TextView) subjectView.findViewById(R.id.tvViews);
        TextView tvReplies = (TextView) subjectView.findViewById(R.id.tvReplies);
        TextView tvShares = (TextView) subjectView.findViewById(R.id.tvShares);
        TextView tvBookmarks = (TextView) subjectView.findViewById(R.id.tvBookmarks);

        LinearLayout lyViews = (LinearLayout) subjectView.findViewById(R.id.lyViews);
        LinearLayout lyReplies = (LinearLayout) subjectView.findViewById(R.id.lyReplies);
        LinearLayout lyBookmarks = (LinearLayout) subjectView.findViewById(R.id.lyBookmarks);
        LinearLayout lyShares = (LinearLayout) subjectView.findViewById(R.id.lyShares);
        lyBookmarks.setOnClickListener(new FavoriteToggleClickListener(this));
        lyShares.setOnClickListener(new PostListShareClickListener(this));
        View lySummary = subjectView.findViewById(R.id.lySummary);

        View lineView = subjectView.findViewById(R.id.lineView);
        ImageView imgRate = (ImageView) subjectView.findViewById(R.id.lyRate);
        View lyMod = subjectView.findViewById(R.id.lyModInfo);
        View lyStylepage = subjectView.findViewById(R.id.lyStylepage);

        ImageView imgHeaderBookmark = (ImageView) subjectView.findViewById(R.id.imgHeaderBookmark);
        ImageView imgHeaderShare = (ImageView) subjectView.findViewById(R.id.imgHeaderShare);

        LinearLayout wrapperBreadcrumb = (LinearLayout) subjectView.findViewById(R.id.wrapperBreadcrumb);
        TextView tvBreadcrumb = (TextView) subjectView.findViewById(R.id.tvBreadcrumb);

        tvSubject.setText(PostListUtil.getDisplaySubject(mThreadInfo, subject));
        tvViews.setText(viewStr);
        tvReplies.setText(repliesStr);
        tvShares.setText(sharesStr);
        tvBookmarks.setText(bookmarksStr);

        // A count that formats to "0" hides its row. With all four at "0" the summary and line are
        // hidden too, unless the feature flag is on.
        if(viewStr.equals("0")) {
            lyViews.setVisibility(View.GONE);
        } else {
            lyViews.setVisibility(View.VISIBLE);
        }
        if(repliesStr.equals("0")) {
            lyReplies.setVisibility(View.GONE);
        } else {
            lyReplies.setVisibility(View.VISIBLE);
        }
        if(bookmarksStr.equals("0")) {
            lyBookmarks.setVisibility(View.GONE);
        } else {
            lyBookmarks.setVisibility(View.VISIBLE);
        }
        if(sharesStr.equals("0")) {
            lyShares.setVisibility(View.GONE);
        } else {
            lyShares.setVisibility(View.VISIBLE);
        }
        if(!Feature.UWANTS_SP25_NEW_CREATE_POST_UI_UX &&
                viewStr.equals("0") &&
                repliesStr.equals("0") &&
                bookmarksStr.equals("0") &&
                sharesStr.equals("0")) {
            lineView.setVisibility(View.GONE);
            lySummary.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            lySummary.setVisibility(View.VISIBLE);
        }


        updateAdminConsoleView(subjectView);
        updateWaterPostFilterView(subjectView);


        {
            // A rate shows the good or bad icon, bad only for a negative score. A mod or a rate
            // shows the mod info row and forces the summary visible.
            boolean isMod = "1".equals(mThreadInfo.getHasMod());
            boolean isRate = "1".equals(mThreadInfo.getHasRate());
            boolean isShowGoodBad = isRate;
            boolean isShowMod = isMod || isRate;

            if (imgRate != null) {
                int rateScore = isRate ? NumberUtil.parseInt(mThreadInfo.getRate()) : 0;
                int iconID;
                if (rateScore < 0) {
                    iconID = R.drawable.icon_bad;
                } else {
                    iconID = R.drawable.icon_good;
                }
                imgRate.setImageResource(iconID);
                imgRate.setVisibility(isShowGoodBad ? View.VISIBLE : View.GONE);
                imgRate.setOnClickListener(isShowGoodBad ? new ModInfoClickListener(this) : null);
            }

            if (lyMod != null) {
                lyMod.setVisibility(isShowMod ? View.VISIBLE : View.GONE);
                lyMod.setOnClickListener(isShowMod ? new ModInfoClickListener(this) : null);
            }
            if (isMod || isRate) {
                lineView.setVisibility(View.VISIBLE);
                lySummary.setVisibility(View.VISIBLE);
            }
        }

        // Stylepage
        if (lyStylepage != null) {
            if (getThreadInfo() != null && getNavigation() != null) {
                // The style-page entry shows only with its feature on and for a style-page thread.
                if (StylePageConstant.isFeatureOn(getLifecycleActivity()) && StylePageBaseViewModel.isStylepageThread(getThreadInfo())) {
                    lyStylepage.setOnClickListener(new StylepageThreadOpener(this));
                    lyStylepage.setVisibility(View.VISIBLE);
                } else {
                    // Disable this feature
                    lyStylepage.setOnClickListener(null);
                    lyStylepage.setVisibility(View.GONE);
                }
            }
        }

        if (Feature.UWANTS_SP25_NEW_CREATE_POST_UI_UX) {
            // Set Bookmark Icon
            if (mThreadInfo != null) {
                // The header bookmark icon follows the thread's bookmarked flag; the bookmark and
                // share icons share one listener.
                boolean isBookmarked = "1".equals(mThreadInfo.getIsBookmarked());
                if (isBookmarked) {
                    imgHeaderBookmark.setImageResource(R.drawable.header_bookmark_on);
                } else {
                    imgHeaderBookmark.setImageResource(R.drawable.header_bookmark_off);
                }

                if (imgHeaderBookmark != null && imgHeaderShare != null) {
                    imgHeaderBookmark.setOnClickListener(new PostListHeaderShareBookmarkClickListener(this));
                    imgHeaderShare.setOnClickListener(new PostListHeaderShareBookmarkClickListener(this));
                }

            }





        }

        if (wrapperBreadcrumb != null && tvBreadcrumb != null) {
            // The breadcrumb needs its feature flag and some text.
            if (Feature.UWANTS_SP27_SELECTED_THREAD_TO_FID_4 && AppUtil.isValidStr(breadcrumbText)) {
                wrapperBreadcrumb.setVisibility(View.VISIBLE);
                tvBreadcrumb.setText(breadcrumbText);

            } else {
                wrapperBreadcrumb.setVisibility(View.GONE);
            }
        }

    }

    public final void showAlertMsgForPostReply(int originalPossibleFloor) {
        // The reply floor alert runs a second after the reload starts.
        mHandler.postDelayed(new PostReplyAlertRunnable(this, originalPossibleFloor), 1000);
    }
    // ----- Tutorial Spot ----- //

    /**
     * Show Bottom Sheet - Extended Reading Suggestion
     */
    public final void showBottomSheetExtendedReadingSuggestion() {
        // The cooldown clock starts even when one of the checks below stops the sheet.
        updateERSLastShownTime();

        if (!isAdded())
            return;

        if (getView() == null)
            return;

        if (mThreadInfo == null)
            return;

        if (mExtendedReadingList == null || mExtendedReadingList.isEmpty())
            return;

        // Looked up once when missing.
        if (mBottomSheetExtendedReadingSuggestion == null)
            mBottomSheetExtendedReadingSuggestion = getView().findViewById(R.id.bottom_sheet_extended_reading_suggestion);

        if (mBottomSheetExtendedReadingSuggestion != null) {
            mBottomSheetERSContainerCollapsed = mBottomSheetExtendedReadingSuggestion.findViewById(R.id.loContainerCollapsed);
            mBottomSheetERSContainerExpanded = mBottomSheetExtendedReadingSuggestion.findViewById(R.id.loContainerExpanded);
            mBottomSheetERSLoHandler = mBottomSheetExtendedReadingSuggestion.findViewById(R.id.loHandler);

            // Reset
            mBottomSheetExtendedReadingSuggestion.findViewById(R.id.btnCancel).setOnClickListener(new ExtendedReadingSuggestCloseListener(this));
            if (mBottomSheetERSContainerExpanded != null)
                mBottomSheetERSContainerExpanded.setVisibility(View.INVISIBLE);

            // The expanded part is hidden and the sheet collapsed before being filled.
            mBottomSheetBehaviorExtendedReadingSuggestion = NeoBottomSheetBehavior.from(mBottomSheetExtendedReadingSuggestion);

            hideBottomSheetExtendedReadingSuggestion();

            // Fill the bottom sheet body
            if (getLifecycleActivity() != null && mBottomSheetExtendedReadingSuggestion != null && mThreadInfo != null
                    && mExtendedReadingList != null && !mExtendedReadingList.isEmpty()) {
                // Collapsed: one randomly picked thread
                if (getLifecycleActivity() != null && mBottomSheetERSContainerCollapsed != null
                        && mExtendedReadingList != null && !mExtendedReadingList.isEmpty()) {
                    ImageView imgIcon = mBottomSheetERSContainerCollapsed.findViewById(R.id.imgIcon);
                    final ImageView imgCoverThumb = mBottomSheetERSContainerCollapsed.findViewById(R.id.imgCoverThumb);
                    TextView tvSubject = mBottomSheetERSContainerCollapsed.findViewById(R.id.tvSubject);
                    final ViewGroup loCoverThumb = mBottomSheetERSContainerCollapsed.findViewById(R.id.loCoverThumb);

                    if (imgIcon != null && imgCoverThumb != null && loCoverThumb != null && tvSubject != null) {
                        if (mExtendedReadingList != null && mExtendedReadingList.size() > 0) {
                            // One thread is picked at random for the collapsed view. Glide loads
                            // its cover when it has one, and isBottomSheetERSTargetThreadWithCover
                            // follows the result.
                            int index = new Random().nextInt(mExtendedReadingList.size());
                            mBottomSheetERSTargetThread = mExtendedReadingList.get(index);
                        }

                        if (mBottomSheetERSTargetThread != null) {
                            if (AppUtil.isValidStr(mBottomSheetERSTargetThread.getThumbCoverimage())) {
                                loCoverThumb.setVisibility(View.VISIBLE);
                                Glide.with(getLifecycleActivity().getApplicationContext())
                                        .load(mBottomSheetERSTargetThread.getThumbCoverimage())
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                        .into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                imgCoverThumb.setImageDrawable(resource);
                                                isBottomSheetERSTargetThreadWithCover = true;
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                loCoverThumb.setVisibility(View.GONE);
                                                isBottomSheetERSTargetThreadWithCover = false;
                                            }
                                        });
                            } else {
                                loCoverThumb.setVisibility(View.GONE);
                                isBottomSheetERSTargetThreadWithCover = false;
                            }

                            tvSubject.setText(TUtil.Null2Str(mBottomSheetERSTargetThread.getSubject()));

                            Random random = new Random();
                            int[] iconResIds = ExtendedReadingSuggestionView.iconResIds;
                            // A random icon from ExtendedReadingSuggestionView.iconResIds.
                            imgIcon.setImageResource(iconResIds[random.nextInt(iconResIds.length)]);

                            mBottomSheetERSContainerCollapsed.setOnClickListener(new ExtendedReadingCollapsedClickListener(this));
                        }
                    }
                }

                // Expanded: the whole list
                if (getLifecycleActivity() != null && mBottomSheetERSContainerExpanded != null
                        && mExtendedReadingList != null && !mExtendedReadingList.isEmpty()) {
                    // The expanded part shows the whole main list, without ads or the related
                    // list, on a transparent background.
                    mBottomSheetERSContainerExpanded.removeAllViews();

                    ExtendedReadingListView extendedReadingListView = new ExtendedReadingListView(getLifecycleActivity());
                    extendedReadingListView.setShowAd(false);
                    extendedReadingListView.setRootBackgroundColor(ContextCompat.getColor(getLifecycleActivity(), R.color.transparent));
                    extendedReadingListView.setOnItemClickListener(new ExtendedReadingSheetItemClickListener(this));
                    mBottomSheetERSContainerExpanded.addView(extendedReadingListView);
                    extendedReadingListView.setThread(mThreadInfo);
                    extendedReadingListView.setData(mExtendedReadingList, new ArrayList<>(0));

                    ((TextView) extendedReadingListView.findViewById(R.id.tvFurtherTopicsTitle))
                            .setText(R.string.xd_postList_extendedReading_suggestion_title);

                    View divider = extendedReadingListView.findViewById(R.id.divider);
                    if (divider != null)
                        divider.setVisibility(View.GONE);
                }

                TUtil.log(TAG, "updateBottomSheetExtendedReadingSuggestionBody() added!");
            }

            // The sheet's animation starts 750 ms later; the handle toggles the sheet.
            getView().postDelayed(new PostListBottomSheetAnimRunnable(this), 750);

            mBottomSheetERSLoHandler.setOnClickListener(new ExtendedReadingToggleClickListener(this));
        }
    }

    /**
     * ads: exit splash
     */
    public void showExitSplashAdNow() {
        // The ad is shown only when ready, and dropped either way.
        if (mNWSplashAd != null) {
            // ----- Exit Ads ----- //
            // since feature flag is checked in startExitSplashAd()
            if (isReadyToShowExitSplashAd()) {
                mNWSplashAd.show();
            }
        }

        mNWSplashAd = null;
    }

    public void showTutorialForNewPostQuoteEntry() {
        if (getLifecycleActivity() == null)
            return;

        if (getView() == null)
            return;

        if (!isPostListFragmentActive())
            return;

        TUtil.log(TAG, "showTutorialForNewPostQuoteEntry()");

        try {
            // The quote-entry tutorial is added over post_container with fades and a back-stack
            // entry, then marked fired.
            getLifecycleActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .add(R.id.post_container, TutorialPostQuoteEntryFragment.newInstance(), TutorialPostQuoteEntryFragment.class.getName())
                    .addToBackStack(null)
                    .commit();

            TutorialShowcaseManager.setFired(getLifecycleActivity(), "ViewThreadPostQuoteEntry");
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Chooses one tutorial, once per fragment. When the view-thread and following tutorials are
     * done, the quote-entry tutorial runs a second later if it is not done; otherwise the
     * author-only dialog, the swipe dialog or the rating bubble follows, in that order. When they
     * are not done, a spotlight sequence is built from the toolbar, overlay and first row.
     */
    public void showTutorialForPostList() {
        if (getLifecycleActivity() == null)
            return;

        if (getView() == null)
            return;

        if (getLifecycleActivity().isFinishing() || isTutorialPostListChecked)
            return;

        if (!isPostListFragmentActive())
            return;

        isTutorialPostListChecked = true;

        Context appContext = getLifecycleActivity().getApplicationContext();

        boolean isTSViewThreadAlreadyFinished = TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThread");

        // For Following
        boolean isTutorialFollowingAlreadyFinished = AppUtil.isUwantsApp()
                || !UserFollowingManager.getInstance(appContext).setFollowingFeatureOn()
                || TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadFollowing");

        // For Subscribe Author Only
        boolean isTutorialSubscribeAuthorOnlyAlreadyFinished = AppUtil.isUwantsApp()
                || TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadSubscribeAuthorOnly");

        // For Swipe PostRelated TIDs
        final boolean isTutorialSwipePostRelatedAlreadyFinished = !(ThreadsBankViewModel.isFeatureOn(appContext))
                || !SettingManager.getInstance(appContext).isSwipePostListEnabled()
                || TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadSwipeTids");

        boolean isTutorialPostQuoteEntryAlreadyFinished = TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadPostQuoteEntry");

        // The author of the first post is not shown the following tutorial
        if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
            // The topic post's author is not shown the following tutorial.
            TMember me = MemberManager.getInstance(getLifecycleActivity()).getMember();

            if (me != null) {
                String myId = TUtil.Null2Str(me.getUid());
                TPost topPost = PostListUtil.getPostByPosition(0, mTotalPosts, mDataset);

                if (myId != null && topPost != null && topPost.getAuthor() != null && myId.equals(topPost.getAuthor().getUid()))
                    isTutorialFollowingAlreadyFinished = true;
            }
        }

        if (isTSViewThreadAlreadyFinished && isTutorialFollowingAlreadyFinished) {
            if (isTSViewThreadAlreadyFinished
                    && isTutorialFollowingAlreadyFinished
                    && !isTutorialPostQuoteEntryAlreadyFinished) {
                if (!isTutorialPostQuoteEntryAlreadyFinished) {
                    if (getView() != null) {
                        mStartTutorialForPostQuoteEntryRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showTutorialForNewPostQuoteEntry();
                            }
                        };

                        getView().postDelayed(mStartTutorialForPostQuoteEntryRunnable, 1000);
                    }
                } else {
                    RatingManager.newInstance().readyToShowPendingBubble(getLifecycleActivity(), 1000, true);
                }
            } else if (isTSViewThreadAlreadyFinished
                    && isTutorialFollowingAlreadyFinished
                    && isTutorialPostQuoteEntryAlreadyFinished
                    && !isTutorialSubscribeAuthorOnlyAlreadyFinished) {
                new DlgIntroAuthorOnlyNotification(getLifecycleActivity()).show();
            } else if (isTSViewThreadAlreadyFinished
                    && isTutorialFollowingAlreadyFinished
                    && isTutorialPostQuoteEntryAlreadyFinished
                    && isTutorialSubscribeAuthorOnlyAlreadyFinished
                    && !isTutorialSwipePostRelatedAlreadyFinished) {
                new DlgIntroPostListSwipe(getLifecycleActivity()).show();
            } else {
                RatingManager.newInstance().readyToShowPendingBubble(getLifecycleActivity(), 1000, true);
            }
        } else {
            // Rating bubbles are disabled while the spotlight runs.
            ArrayList<TTutorialSpotItem> tutorialSpotItemArrayList = new ArrayList<>();

            /*
             * Disable all rating bubbles when tutorial is invoked
             */
            RatingManager.newInstance().disableAllBubble();

            if (!isTSViewThreadAlreadyFinished) {
                // Tutorial Spotlight: Title Bar
                // Forum name
                if (mToolbar != null) {
                    TextView tvForumName = AppUtil.getToolbarTitle(mToolbar);

                    if (tvForumName != null) {
                        TTutorialSpotItem item = new TTutorialSpotItem(tvForumName, getString(R.string.xd_tutorial_postList_forumName));
                        item.setShapeType(3);
                        item.setShapePadding(35);
                        if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()) && DeviceUtil.isPortraitMode(getLifecycleActivity().getApplicationContext()))
                            item.setDescriptionTextGravity(3);
                        tutorialSpotItemArrayList.add(item);
                    }
                }

                // Create Post
                if (mToolbar != null) {
                    MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_create_post);
                    if (menuItem != null) {
                        View v = mToolbar.findViewById(menuItem.getItemId());
                        if (v != null) {
                            mMenuCreatePost = v;
                            TTutorialSpotItem item = new TTutorialSpotItem(v, getString(R.string.xd_tutorial_home_createPost));
                            item.setShapePadding(10);

                            if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()))
                                item.setDescriptionTextGravity(Gravity.RIGHT);
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }

                // Bookmark
                if (mToolbar != null) {
                    MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_favorite);
                    if (menuItem != null) {
                        View v = mToolbar.findViewById(menuItem.getItemId());
                        if (v != null) {
                            mMenuFav = v;
                            TTutorialSpotItem item = new TTutorialSpotItem(v, getString(R.string.xd_tutorial_postList_fav));
                            item.setShapePadding(10);

                            if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()))
                                item.setDescriptionTextGravity(Gravity.RIGHT);
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }

                // Share
                if (mToolbar != null) {
                    MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_more);
                    if (menuItem != null) {
                        View v = mToolbar.findViewById(menuItem.getItemId());
                        if (v != null) {
                            mMenuShare = v;
                            TTutorialSpotItem item = new TTutorialSpotItem(v, getString(R.string.xd_tutorial_postList_share));
                            item.setShapePadding(10);
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }

                // Tutorial Spotlight: Overlay
                if (mOverlaySubject != null) {
                    // Bookmark
                    View v = mOverlaySubject.findViewById(R.id.imgHeaderBookmark);
                    if (v != null) {
                        TTutorialSpotItem item = new TTutorialSpotItem(v, getString(R.string.xd_tutorial_postList_fav));
                        item.setShapePadding(10);

                        if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()))
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                        tutorialSpotItemArrayList.add(item);
                    }

                    // Share
                    View vShare = mOverlaySubject.findViewById(R.id.imgHeaderShare);
                    if (vShare != null) {
                        TTutorialSpotItem item = new TTutorialSpotItem(vShare, getString(R.string.xd_tutorial_postList_share));
                        item.setShapePadding(10);

                        if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()))
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                        tutorialSpotItemArrayList.add(item);
                    }
                }

                // Tutorial Spotlight: Content
                if (mLayoutManager != null) {
                    View v0 = mLayoutManager.getChildAt(0);

                    if (v0 != null) {
                        // Avatar
                        View vPostAvatar = v0.findViewById(R.id.imgUser);
                        if (vPostAvatar != null) {
                            TTutorialSpotItem item = new TTutorialSpotItem(vPostAvatar, getString(R.string.xd_tutorial_postList_postAvatar));
                            item.setShapePadding(20);

                            if (TutorialShowcaseManager.isTabletLandscape(getLifecycleActivity().getApplicationContext())) {
                                item.setDescriptionTextGravity(Gravity.CENTER);
                            } else {
                                item.setDescriptionTextGravity(Gravity.LEFT);
                            }
                            tutorialSpotItemArrayList.add(item);
                        }

                        // Pull Down
                        View vPullDown = v0.findViewById(R.id.btnPullDownRight);
                        if (vPullDown != null) {
                            TTutorialSpotItem item = new TTutorialSpotItem(vPullDown, getString(R.string.xd_tutorial_postList_postMore));
                            item.setShapePadding(10);
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }
            }

            // Tutorial Spotlight: Topic Following
            if (!isTutorialFollowingAlreadyFinished) {
                if (mLayoutManager != null) {
                    View v0 = mLayoutManager.getChildAt(0);

                    if (v0 != null) {
                        // Follow
                        View vFollow = v0.findViewById(R.id.tvFollow);
                        if (vFollow != null) {
                            TTutorialSpotItem item = new TTutorialSpotItem(vFollow, "");
                            item.setShapePadding(10);
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                            item.setExtraTitle(getString(R.string.xd_tutorial_following_intro_title));
                            item.setExtraDescription(getString(R.string.xd_tutorial_following_intro_details));
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }
                // The following tutorial is marked fired even when no follow view was found.
                TutorialShowcaseManager.setFired(appContext, "ViewThreadFollowing");
            }

            // Nothing is shown when there are no targets.
            if (!tutorialSpotItemArrayList.isEmpty())
                TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(getLifecycleActivity(), "ViewThread", tutorialSpotItemArrayList);
        }
    }

    /**
     * Checks the quick-reply tutorial once per fragment, and only while the quick reply is
     * visible. Its two spots put the skip button at the top right.
     */
    public void showTutorialForQuickReply() {
        TUtil.log(TAG, "showTutorialForQuickReply");
        if (getLifecycleActivity() == null)
            return;

        if (getView() == null)
            return;

        if (getLifecycleActivity().isFinishing() || isTutorialQuickReplyChecked)
            return;

        isTutorialQuickReplyChecked = true;

        Context appContext = getLifecycleActivity().getApplicationContext();

        // For Post Quick Reply
        boolean isTutorialQuickReplyAlreadyFinished = TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadQuickReply");

        if (!isTutorialQuickReplyAlreadyFinished) {
            if (mFooterQuickReply != null && mFooterQuickReply.getVisibility() == View.VISIBLE) {
                ArrayList<TTutorialSpotItem> tutorialSpotItemArrayList = new ArrayList<>();

                // Tutorial Spotlight: Quick Reply - New
                if (mBtnReplyNew != null) {
                    TTutorialSpotItem item = new TTutorialSpotItem(mBtnReplyNew, getString(R.string.xd_tutorial_postList_quickReply_new));
                    item.setShapePadding(10);

                    RelativeLayout.LayoutParams skipAlllayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    skipAlllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    skipAlllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    item.setSkipAllButtonRelativeLayoutLayoutParams(skipAlllayoutParams);

                    tutorialSpotItemArrayList.add(item);
                }

                // Tutorial Spotlight: Quick Reply - Input
                if (mEtInputReply != null) {
                    TTutorialSpotItem item = new TTutorialSpotItem(mEtInputReply, getString(R.string.xd_tutorial_postList_quickReply_input));
                    item.setShapeType(3);
                    item.setShapePadding(20);

                    RelativeLayout.LayoutParams skipAlllayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    skipAlllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    skipAlllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    item.setSkipAllButtonRelativeLayoutLayoutParams(skipAlllayoutParams);

                    tutorialSpotItemArrayList.add(item);
                }

                if (!tutorialSpotItemArrayList.isEmpty()) {
                    TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(getLifecycleActivity(), "ViewThreadQuickReply", tutorialSpotItemArrayList);
                }
            }
        }
    }

    /**
     * Arms the exit splash ad for the next onPause, only with the feature on, this list on top and
     * the post container not expanded.
     */
    public synchronized void startExitSplashAd() {
        // feature flag
        if (!Feature.ENABLE_POST_LIST_EXIT_SPLASH_AD)
            return;

        if (!isPostListFragmentActive())
            return;

        // Screen condition
        if (isPostContainerExpanded())
            return;

        isPendingToShowExitSplashAd = true;
    }

    //////////////////////////////////////////////////////////////
    // Methods - handle event

    public final void toggleBtnFavorite ()
    {
        // Adds or removes the thread bookmark. Permission and inactive-user checks run first, and
        // taps during a running request are ignored. Removing sends deleteMyBookmark and, when
        // opened from the current forum, asks its page to refresh. Adding goes straight through
        // for isUwantsApp() or the thread's author; for others a dialog offers two subscribe
        // choices. The analytics action is "y" or "n", and stays null when the dialog is shown.
        if (!checkIfBookmarkAllowed ("bookmark")) return;
        if (MemberManager.getInstance (getLifecycleActivity ()).isInactiveUser (getLifecycleActivity (), "bookmark")) return;

        if ((getNavigation () != null) &&
            (getThreadInfo () != null))
        {
            if (isFavoriteCallInProgress) return;

            String isTidBookmarked  = null;
            String gid              = null;
            String fid              = null;
            String groupName        = null;
            String forumName        = null;

            if (getNavigation () != null)
            {
                gid         = getNavigation ().getGroup ().getGid ();
                fid         = ForumHelper.getForumFid (this);
                groupName   = ForumTreeManager.getGroupNameByGidOrFid (getLifecycleActivity (), gid);
                forumName   = ForumTreeManager.getForumNameByFid (getLifecycleActivity (), fid);
            }

            if (isBtnFavoriteSelected) // Remove bookmark
            {
                TUtil.log (TAG, "fireDelFavorite()");
                isFavoriteCallInProgress = true;

                try
                {
                    ArrayList<String> topicList = new ArrayList<> ();
                    topicList.add (getTid ());

                    Response.Listener<TWrapper> listener = new Response.Listener<TWrapper> ()
                    {
                        @Override
                        public void onResponse (TWrapper response)
                        {
                            // The remove callbacks clear the in-progress flag; the success toast
                            // shows the server's info text.
                            isFavoriteCallInProgress = false;
                            if ((getLifecycleActivity () != null) &&
                                from_current_forum &&
                                (mViewPager != null))
                            {
                                EventBus.getDefault ().post (new SubForumFragment.NoticeRefreshThreadListEvent (
                                        mViewPager.getCurrentItem ()));
                            }
                            else
                            {
                                TUtil.logError (TAG, "unknown error - mViewPager is null!");
                            }
                            bFavoriteChanged = false;

                            if ((getLifecycleActivity () != null) && response != null)
                            {
                                AppUtil.showToastStatusMsg (getLifecycleActivity (), response.getInfo (), null);
                            }
                        }
                    };

                    Response.ErrorListener error = new ToastErrorListener (getLifecycleActivity ())
                    {
                        @Override
                        public void onErrorResponse (VolleyError t)
                        {
                            isFavoriteCallInProgress = false;
                            bFavoriteChanged = false;
                            super.onErrorResponse (t);
                        }
                    };

                    TPhoneService.newInstance (TAG).deleteMyBookmark (listener, error,
                                                                      "thread", topicList);
                }
                catch (Exception ex)
                {
                    TUtil.printException (ex);
                }

                if (getNavigation () != null)
                {
                    isTidBookmarked = "n";
                }
            }
            else // Add Bookmark
            {
                if (AppUtil.isUwantsApp ())
                {
                    fireAddFavorite (false);
                    isTidBookmarked = "y";
                }
                else
                {
                    boolean isOwner = false;

                    if (mThreadInfo != null)
                    {
                        MemberManager mMemberManager = MemberManager.getInstance (getLifecycleActivity ());

                        if ( mMemberManager.isLogin () &&
                            (mMemberManager.getMember () != null) &&
                            (mMemberManager.getMember ().getUid () != null) &&
                            (mThreadInfo.getAuthor () != null) &&
                            (mThreadInfo.getAuthor ().getUid () != null))
                        {
                            isOwner = MemberManager.getInstance (getLifecycleActivity ()).
                                    getMember ().getUid ().equals (mThreadInfo.getAuthor ().getUid ());
                        }
                    }

                    if (isOwner) // The thread author bookmarks directly, without the subscribe dialog
                    {
                        fireAddFavorite (false);
                        isTidBookmarked = "y";
                    }
                    else
                    {
                        // Two buttons, each calling fireAddFavorite with its own flag and closing
                        // the dialog; a tap outside cancels it.
                        final Dialog dialog = new Dialog (getLifecycleActivity (), R.style.TransparentDialog);
                        dialog.setCanceledOnTouchOutside (true);
                        dialog.setCancelable (true);

                        LayoutInflater inflater = LayoutInflater.from (getLifecycleActivity ());
                        View view               = inflater.inflate (R.layout.dlg_bookmark, null);

                        dialog.setContentView (view);

                        view.findViewById (R.id.btnSubscribeAll).setOnClickListener (new View.OnClickListener ()
                        {
                            @Override
                            public void onClick (View v)
                            {
                                fireAddFavorite (true);
                                dialog.dismiss ();
                            }
                        });

                        view.findViewById (R.id.btnSubscribeAuthorOnly).setOnClickListener (new View.OnClickListener ()
                        {
                            @Override
                            public void onClick (View v)
                            {
                                fireAddFavorite (false);
                                dialog.dismiss ();
                            }
                        });

                        dialog.show ();
                    }
                }
            }

            GAHelper.log_click_on_add_remove_bookmark_thread_event (getLifecycleActivity (), "Post List",
                                                                    gid, groupName, fid, forumName,
                                                                    getTid (), isTidBookmarked);

        }
        else
        {
            TUtil.logError (TAG, String.format ("toggleBtnFavorite state not init"));
        }
    }

    /**
     * Start of the exit ad's minimum screen time; set on attach.
     */
    public synchronized void updateAdPostListScreenTime ()
    {
        mAdPostListScreenTimeStarted = System.currentTimeMillis ();

        String.format ("updateAdPostListScreenTime --> %s",
                       mAdPostListScreenTimeStarted);
    }

    /**
     * Opens a neighbouring thread from the threads bank after a swipe; the thread inherits this
     * list's A/B session code and referrer when it has none. For isUwantsApp() its fid becomes
     * this list's fid when it has a from-fid, and null otherwise. After analytics, a
     * ThreadSelection message with -1 opens it.
     */
    public final void startViewThread (@NonNull TThread thread,
                                       String swipe)
    {
        if (AppUtil.isValidStr (thread.getTid ()))
        {
            if (!AppUtil.isValidStr (thread.getAB_sessionCode ()))
            {
                thread.setAB_sessionCode (mThreadSelection.thread.getAB_sessionCode ());
            }

            if (!AppUtil.isValidStr (thread.getAB_tr_ref ()))
            {
                thread.setAB_tr_ref (mThreadSelection.thread.getAB_tr_ref ());
            }

            if (AppUtil.isUwantsApp ())
            {
                thread.setFid (AppUtil.isValidStr (thread.getFromFid ()) ?
                                       getFid () :
                                       null);
            }

            TUtil.log (TAG, String.format (">>>>> ThreadsBank startViewThread tid: %s (swipe: %s), thread: %s",
                                           thread.getTid (), swipe, GsonHelper.getGson ().toJson (thread)));
            String swipeActionName = ("next".equals (swipe) ?
                    "swipe_next" :
                    "swipe_prev");

            String ga_from = GAHelper.getGa_from ();
            if (getLifecycleActivity () != null)
            {
                String gid          = null;
                String fid          = null;
                String groupName    = null;
                String forumName    = null;

                if (getNavigation () != null)
                {
                    gid         = getNavigation ().getGroup ().getGid ();
                    fid         = ForumHelper.getForumFid (this);
                    groupName   = ForumTreeManager.getGroupNameByGidOrFid (getLifecycleActivity (), gid);
                    forumName   = ForumTreeManager.getForumNameByFid (getLifecycleActivity (), fid);
                }

                GAHelper.log_swipe_tids_on_post_list_event (getLifecycleActivity (),
                                                            gid, groupName, fid, forumName,
                                                            getTid (),
                                                            swipeActionName, ga_from);
            }

            generalLog_ViewThread_by_swiping (thread);
            EventBus.getDefault ().post (new ContentActivity.ThreadSelection (-1, thread));
        }
    }

    //////////////////////////////////////////////////////////////
    // Methods

    public final void storeViewThreadProgress_to_server (int firstItemPosition)
    {
        // Stores reading progress for a logged-in user. The post at the position is sent with its
        // 1-based floor, or added to the batched multi-progress helper when that feature is on. A
        // position past the post count is first moved to the last post: 50 with 42 posts becomes
        // 41.
        if (getLifecycleActivity () == null) return;
        if (!MemberManager.getInstance (getLifecycleActivity ()).isLogin ()) return;

        if (firstItemPosition > mTotalPosts)
        {
            firstItemPosition = mTotalPosts - 1; // to fix index out of bound
        }

        TPost post = PostListUtil.getPostByPosition (firstItemPosition, mTotalPosts, mDataset);

        if ((post != null) &&
            (post.getPid () != null) &&
            (mThreadInfo != null))
        {
            if (FeatureManager.shouldFeatureOn (getLifecycleActivity (), "usesetmultiprogress"))
            {
                TMultipleReadingProgress newProgress
                                = new TMultipleReadingProgress (mThreadInfo.getTid (), post.getPid ());
                ThreadReadingProgressHelper readingProgressHelper
                                = ThreadReadingProgressHelper.newInstance (getLifecycleActivity ());
                readingProgressHelper.addProgress (newProgress);
            }
            else
            {
                Response.Listener<TStatusWrapper> viewThreadStoreProgressListener
                        = new Response.Listener<TStatusWrapper> ()
                {
                    @Override
                    public void onResponse (TStatusWrapper response)
                    {

                    }
                };

                TPhoneService.newInstance (TAG).viewthread_store_progress (viewThreadStoreProgressListener,
                        new ToastErrorListener (getLifecycleActivity ()),
                        mThreadInfo.getTid (), post.getPid (),
                        String.format ("%s", firstItemPosition + 1));
            }
        }
    } // end: storeViewThreadProgress_to_server

    /**
     * The create-post icon shows as blocked for a user banned in this forum.
     */
    public final void updateMenuCreatePostIcon1 ()
    {
        if (mToolbar != null)
        {
            MenuItem mCreatePostItem    = mToolbar.getMenu ().findItem (R.id.action_create_post);

            if (mCreatePostItem != null)
            {
                boolean isBanned    = MyInfoManager.getInstance (getContext ()).isUserBanned (getFid ());

                int res             = isBanned ? R.drawable.header_createpost_blocked : R.drawable.header_createpost;
                mCreatePostItem.setIcon (res);
            }
        }
    }

    /**
     * Saved in memory and in preferences, so the cooldown also spans new post lists.
     */
    public final void updateERSLastShownTime ()
    {
        mERSLastShownTime = System.currentTimeMillis ();

        if (getContext () != null)
        {
            PrefUtil.setLong (getContext (), "KEY_POST_LIST_ERS_LAST_SHOWN_TIME", mERSLastShownTime);
        }

        return;
    }

    /**
     * Moderators get the admin button: greyed and without a listener during selection, otherwise
     * entering selection mode and logging the tap. For others only the button is hidden; loAdmin
     * is left as it is for the water filter.
     */
    public final void updateAdminConsoleView (View rootView)
    {
        if ((getLifecycleActivity () != null) && (rootView != null))
        {
            final View      loAdmin     = rootView.findViewById (R.id.loAdmin);
            final TextView  btnAdmin    = (TextView) rootView.findViewById (R.id.btnAdmin);

            if (PostListUtil.isModerator (getThreadInfo ()))
            {
                loAdmin.setVisibility (View.VISIBLE);
                btnAdmin.setVisibility (View.VISIBLE);

                if (isAdminSelectionMode ())
                {
                    btnAdmin.setBackgroundResource (R.drawable.bg_poll_btn_disable);
                    btnAdmin.setOnClickListener (null);
                }
                else
                {
                    btnAdmin.setBackgroundResource (R.drawable.bg_poll_btn);
                    btnAdmin.setOnClickListener (new View.OnClickListener ()
                    {
                        @Override
                        public void onClick (View view)
                        {
                            switchToAdminPostSelectionMode ();

                            AppUtil.log_PostList_Clicked_Event (getContext (),
                                                                "Overflow_Menu_Enabled_From_Footer",
                                                                mThreadInfo);
                        }
                    });
                }
            }
            else
            {
                btnAdmin.setVisibility (View.GONE);
            }
        }
    }

    /**
     * Admin selection mode shows a cross and only the confirm item, enabled when at least one post
     * is selected. Otherwise the navigation icon depends on two-pane mode, back navigation and the
     * host activity, and the normal items show. The feature flag at the end hides favorite, more
     * and control panel in both modes.
     */
    public final void updateToolbarMenuIcon ()
    {
        TUtil.log (TAG, "updateToolbarMenuIcon() isAdminSelectionMode: " +
                                isAdminSelectionMode ());

        if (mToolbar != null)
        {
            MenuItem favoriteItem       = mToolbar.getMenu ().findItem (R.id.action_favorite);
            MenuItem actionMoreItem     = mToolbar.getMenu ().findItem (R.id.action_more);
            MenuItem overflowMenuItem   = mToolbar.getMenu ().findItem (R.id.action_app_menu);
            MenuItem adminConfirmItem   = mToolbar.getMenu ().findItem (R.id.action_admin_confirm);
            MenuItem controlPanelItem   = mToolbar.getMenu ().findItem (R.id.action_control_panel);
            MenuItem createPostItem     = mToolbar.getMenu ().findItem (R.id.action_create_post);

            if (isAdminSelectionMode ())
            {
                mToolbar.setNavigationIcon (R.drawable.btn_cross);

                if (favoriteItem != null)
                {
                    favoriteItem.setVisible (false);
                }
                if (actionMoreItem != null)
                {
                    actionMoreItem.setVisible (false);
                }
                if (overflowMenuItem != null)
                {
                    overflowMenuItem.setVisible (false);
                }
                if (controlPanelItem != null)
                {
                    controlPanelItem.setVisible (false);
                }
                if (adminConfirmItem != null)
                {
                    adminConfirmItem.setVisible (true);

                    if (mAdminPostSelectedList != null &&
                        mAdminPostSelectedList.size () > 0)
                    {
                        adminConfirmItem.setEnabled (true);
                    }
                    else
                    {
                        adminConfirmItem.setEnabled (false);
                    }
                }
                if (createPostItem != null)
                {
                    createPostItem.setVisible (false);
                }
            }
            else // default menu icons
            {
               if (isTwoPane ())
                {
                    mToolbar.setNavigationIcon (R.drawable.extend);
                }
                else
                {
                    if (isFeaturePostListBackNavEnabled ())
                    {
                        mToolbar.setNavigationIcon (R.drawable.gid);
                    }
                    else
                    {
                        mToolbar.setNavigationIcon (
                                getLifecycleActivity () instanceof SimpleContentActivity ?
                                        R.drawable.btn_back :
                                        R.drawable.gid);
                    }
                }

                if (favoriteItem != null)
                {
                    favoriteItem.setVisible (true);
                }
                if (actionMoreItem != null)
                {
                    actionMoreItem.setVisible (true);
                }
                if (overflowMenuItem != null)
                {
                    overflowMenuItem.setVisible (true);
                }
                if (controlPanelItem != null)
                {
                    controlPanelItem.setVisible (true);
                }
                if (adminConfirmItem != null)
                {
                    adminConfirmItem.setVisible (false);
                }
                if (createPostItem != null)
                {
                    createPostItem.setVisible (true);
                }
            }

            if (Feature.UWANTS_SP25_NEW_CREATE_POST_UI_UX)
            {
                if (favoriteItem != null) favoriteItem.setVisible (false);
                if (actionMoreItem != null) actionMoreItem.setVisible (false);
                if (controlPanelItem != null) controlPanelItem.setVisible (false);
            }
        } // end: if (mToolbar != null)
    }

    /**
     * Records the thread's reply count and read state for the home latest-threads list.
     */
    public final void updateViewThread_To_HomeLatestThreads (TThread thread)
    {
        if ((thread != null) &&
            (getLifecycleActivity () != null))
        {
            if (thread.getTid () != null)
            {
                if (thread.getReplies () != null)
                {
                    HomeLatestThreadReadManager.
                            getInstance (getLifecycleActivity ()).
                            saveLastReplyCount (thread.getTid (),
                                                NumberUtil.parseInt (thread.getReplies ()));
                }

                HomeLatestThreadReadManager.getInstance (getLifecycleActivity ()).
                        saveThreadRead (thread.getTid ());
            }
        }
    }

    /**
     * Saves the tid with the thread subject, or "" without thread info.
     */
    public final void updateLastVisitedSession ()
    {
        if (mPostListLastReadPositionManager != null &&
            getTid () != null)
        {
            String threadName = (getThreadInfo () != null ?
                    getThreadInfo ().getSubject () :
                    "");
            mPostListLastReadPositionManager.saveLastVisitedTid (getTid (), threadName);
        }
    }

    /**
     * Only for isUwantsApp(): member info is reloaded, and on success the create-post icon and the
     * quick reply follow the banned state.
     */
    public final void updateBannedUserUI ()
    {
        String TAG = PostListFragment.TAG;
        MyInfoManager.Callbacks callbacks;

        if (!AppUtil.isUwantsApp ())
        {
            TUtil.logError (TAG, "updateBannedUserUI This feature is not available. Ignore action!");
            return;
        }

        callbacks = new MyInfoManager.Callbacks ()
        {
            @Override
            public void onSyncDone (boolean isSuccess, TMemberWrapper tMemberWrapper, VolleyError error)
            {
                if (isSuccess)
                {
                    if (tMemberWrapper != null &&
                        tMemberWrapper.getMember () != null)
                    {
                        MyInfoManager.getInstance (getContext ()).setMemberInfo (tMemberWrapper.getMember ());
                    }

                    updateMenuCreatePostIcon1 ();

                    if (mFooterQuickReply != null)
                    {
                        mFooterQuickReply.handleIfIsBannedUser ();
                    }
                }
            }
        };

        MyInfoManager.getInstance (getContext ()).reload (getContext (), callbacks, TAG);
    } // end: updateBannedUserUI

    /**
     * Applies a newer post total from the thread info; all of it needs the adapter. 40 posts shown
     * and a total of 43 make the total 43, and the page holding the last row known before the
     * update is reloaded. With an author filter the total is not changed and nothing is reloaded.
     * Bookmark reply counts, home read state, the header and the popular push view are updated,
     * and the push flag is cleared.
     */
    public final void updatePopularViewIfNeeded ()
    {
        if ((getLifecycleActivity () == null) ||
            (getView () == null)) return;

        if (mListAdapter != null)
        {
            boolean isUpdated               = false;
            int currentTotalPost            = mListAdapter.getItemCount ();
            int itemCount                   = Math.max (getTotalPosts (), currentTotalPost);
            int lastPostPosition            = (itemCount > 0 ? itemCount - 1 : -1);
            int targetPage                  = PostListUtil.getTargetPageByPosition (lastPostPosition);

            if (targetPage <= 0)
            {
                targetPage = 1;
            }

            int oldTotalReply               = getTotalPosts ();
            int viewThread_totalReply       = NumberUtil.parseInt (getThreadInfo ().getTotal ());
            boolean isFromAimThisUser       = AppUtil.isValidStr (mFilterUserId);

        if (viewThread_totalReply > 0 &&
            viewThread_totalReply > getTotalPosts ())
        {
            isUpdated = viewThread_totalReply > oldTotalReply;

            if (!isFromAimThisUser)
            {   // total reply is not updated while the aim this user feature is on
                setTotalPosts (viewThread_totalReply);
            }
        }

        // Should update forum 'Total Replies' by TID if needed
        updateTotalRepliesByTidIfNeeded ();
        updateViewThread_To_HomeLatestThreads (getThreadInfo ());
        updateStickySubjectHeaderAfterApiCalled ();

        if (!isFromAimThisUser)
        {
            updatePopularPushView (getThreadInfo ());
        }

        if (isUpdated &&
                !isFromAimThisUser) // Not needed to refresh list if using aim this user feature!
            {
                refreshPostListByPage (targetPage, -1);
            }

            hasPostPopularViewFromPushTaskRunning = false;
        }
    } // end: updatePopularViewIfNeeded

    /**
     * Hands the new thread info and author filter to the popular view.
     */
    public synchronized void updatePopularPushView (TThread newThreadInfo)
    {
        if ((getLifecycleActivity () != null) &&
            (mPostPopularManager != null) &&
            (mPostPopularView != null) &&
            (newThreadInfo != null))
        {
            mPostPopularManager.showPopularPush (mPostPopularView,
                                                 newThreadInfo,
                                                 mFilterUserId,
                                                 false);
        }
    } // end: updatePopularPushView

    /**
     * For a bookmarked thread outside author-filter mode, the notification center gets the reply
     * count: posts minus the topic post, so 43 posts give 42.
     */
    public final void updateTotalRepliesByTidIfNeeded ()
    {
     if ((getLifecycleActivity () == null) ||
         (getThreadInfo () == null) ||
         (!"1".equals (getThreadInfo ().getIsBookmarked ())))
     {
         return;
     }

     if (mFilterUserId != null)
     {
         TUtil.logError (TAG, "Using \"Aim this user\" mode, ignore to update on Total Replies by TID for the Notification Center");
         return;
     }

     NotificationCenterManager mgr = NotificationCenterManager.newInstance (getLifecycleActivity ());

     if ( (getTid () != null) &&
          (mgr != null) &&
          (getTotalPosts () > 0))
     {
         mgr.updateTotalRepliesByTid (getTid (), getTotalPosts () - 1);
     }
    }

    /**
     * Landing below floor 1 before the overlay exists builds it; otherwise the overlay header is
     * rebound.
     */
    public final void updateStickySubjectHeaderAfterApiCalled ()
    {
        if (mSelectedFloor > 1 && mOverlaySubject == null)
        {
            decoSubjectHeader (null);
        }

        else if (mOverlaySubject != null)
        {
            View subjectRoot = mOverlaySubject.findViewById (R.id.rootPostSubject);
            if (subjectRoot != null)
            {
                setupSubjectView (subjectRoot);
            }
        }
    }

    /**
     * Gives the footer list the thread, ad exclusion, covered views and both reading lists. In
     * footer-suggestion mode it also rebuilds the suggestion view, GONE until shown: a tap on a
     * thread opens it with the single-item source, and "more" opens the full-list dialog.
     */
    public final void updateExtendedReadingListViews ()
    {
        final String TAG = PostListFragment.TAG;
        TUtil.log (TAG, String.format ("updateExtendedReadingListViews [mExtendedReadingList size: %s]" +
                                               "[mExtendedReadingRelatedList size: %s]",
                                        mExtendedReadingList.size (),
                                        mExtendedReadingRelatedList.size ()));

        if ((furtherActionView != null) &&
            (furtherActionView instanceof ExtendedReadingListView))
        {
            ((ExtendedReadingListView) furtherActionView).setThread (mThreadInfo);
            ((ExtendedReadingListView) furtherActionView).setGoogleAdExcluded (isGoogleAdExcluded (1));
            ((ExtendedReadingListView) furtherActionView).setVponCoveredViews (getVponCoveredViews ());
            ((ExtendedReadingListView) furtherActionView).setData (mExtendedReadingList, mExtendedReadingRelatedList);
            TUtil.log (TAG, "updateExtendedReadingListViews setData done!");

            if ((getLifecycleActivity () != null) && isUsingUIExtendedReadingSuggestion)
            {
                if (!isEnabledExtendedReadingSuggestionPopup)
                {
                    TUtil.logError (TAG, "updateFooterExtendedReadingSuggestionViews() This feature is not applicable!");
                    return;
                }

                if ((loExtendedReadingSuggestion == null) ||
                    (getThreadInfo () == null)           ||
                    mExtendedReadingList == null || mExtendedReadingList.isEmpty ())
                {
                    return;
                }

                loExtendedReadingSuggestion.removeAllViews ();
                mExtendedReadingSuggestionView = new ExtendedReadingSuggestionView (getLifecycleActivity ());
                mExtendedReadingSuggestionView.setData (getThreadInfo (), mExtendedReadingList);
                mExtendedReadingSuggestionView.setExtendedReadingSuggestionViewListener (new ExtendedReadingSuggestionView.ExtendedReadingSuggestionViewListener ()
                {
                    @Override
                    public void onThreadClicked (int position, List<? extends TThread> dataSet)
                    {
                        handleClicksOnExtendedReading (position, dataSet, AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_SINGLE);
                    }

                    // "More" opens the whole reading list; its clicks come back as
                    // ExtendedReadingLinkClickedActionMsg.
                    @Override
                    public void onButtonMoreClicked ()
                    {
                        if (getLifecycleActivity () != null && getThreadInfo () != null)
                        {
                            ExtendedReadingSuggestionMoreDialogFragment.newInstance (getThreadInfo (), mExtendedReadingList)
                                    .show (getLifecycleActivity ().getSupportFragmentManager (), ExtendedReadingSuggestionMoreDialogFragment.TAG);
                        }
                    }
                });

                loExtendedReadingSuggestion.addView (mExtendedReadingSuggestionView);
                mExtendedReadingSuggestionView.setVisibility (View.GONE);

                TUtil.log (TAG, "updateFooterExtendedReadingSuggestionViews setData done!");
            }
        }
    } // end: updateExtendedReadingListViews

    /**
     * @param isFilterOn            if true, water posts are hidden.
     */
    public final void updateWaterPostFilterStatus (boolean isFilterOn)
    {
        // Saves the choice for this tid, rebuilds the header and list, logs the tap and shows an
        // on or off message.
        if (getLifecycleActivity () == null) return;

        WaterPostFilterManager.getInstance (getLifecycleActivity ()).save (getTid (), isFilterOn);
        updateStickySubjectHeaderAfterApiCalled ();

        if (mHeaderViewAdpater != null)
        {
            mHeaderViewAdpater.notifyDataSetChanged ();
        }

        String      msg     = null;

        generalLog_WaterPostButtonClick (isFilterOn);
        msg = getString (isFilterOn ?
                R.string.xd_postList_hidewater_on_message :
                R.string.xd_postList_hidewater_off_message);
        AppUtil.showToastStatusMsg (getLifecycleActivity (), msg, null);
    }

    /**
     * ==============================================================================================================
     * ====================================================== View ======================================================
     * ==============================================================================================================
     */
    public final void updateWaterPostFilterView(View v) {
        if (getLifecycleActivity() == null || v == null) {
            return;
        }
        View loAdmin = v.findViewById(R.id.loAdmin);
        TextView btnAdmin = v.findViewById(R.id.btnAdmin);
        TextView btnWaterPostFilter = v.findViewById(R.id.btnWaterPostFilter);
        if (loAdmin == null || btnAdmin == null || btnWaterPostFilter == null) {
            return;
        }
        // The filter button shows only for threads with water posts; a stored filter state of 1
        // shows the show-all label.
        if (PostListUtil.hasWaterPost(getThreadInfo())) {
            loAdmin.setVisibility(View.VISIBLE);
            btnWaterPostFilter.setVisibility(View.VISIBLE);
            if (1 == WaterPostFilterManager.getInstance(getLifecycleActivity()).isFilterEnabled(getTid())) {
                btnWaterPostFilter.setText(R.string.xd_postList_hidewater_showall);
            } else {
                btnWaterPostFilter.setText(R.string.xd_postList_hidewater);
            }
            btnWaterPostFilter.setOnClickListener(new WaterPostFilterClickListener(this));
        } else {
            btnWaterPostFilter.setVisibility(View.GONE);
            btnWaterPostFilter.setOnClickListener(null);
        }
    }

    /**
     * The quoted post arrived: its text goes in front of the reply, which is then sent as a reply
     * to that post, in the form the reply without a quote is sent.
     */
    public class QuotePostListener implements Response.Listener<TQuoteWrapper> {
        /**
         * Values for the reply, kept until the quote arrives.
         */
        public final String message;
        public final String fid;
        public final String pid;
        public final String tid;
        public final boolean isSubscribe;

        public QuotePostListener(String message, String fid, String pid, String tid, boolean isSubscribe) {
            this.message = message;
            this.fid = fid;
            this.pid = pid;
            this.tid = tid;
            this.isSubscribe = isSubscribe;
        }

        @Override
        public void onResponse(TQuoteWrapper wrapper) {
            // The wait dialog is closed before the fragment check; a null response quotes nothing.
            AppUtil.closeWaitDialog();
            if (getLifecycleActivity() == null) {
                return;
            }
            String quoteMsg = wrapper != null ? TUtil.Null2Str(wrapper.getMessage()) : "";
            try {
                // The quote's text goes first, then the typed message.
                fireReplyPostApi(fid, pid, tid, quoteMsg + message, isSubscribe);
            } catch (FileNotFoundException e) {
                TUtil.printException(e);
            }
        }
    }

    /**
     * Sticky message carrying the new bookmark state; its handler also clears the author-only
     * flag.
     */
    public static class RefreshBookmark {
        public boolean isBookmarked;

        public RefreshBookmark(boolean isBookmarked) {
            this.isBookmarked = isBookmarked;
        }
    }

    // Scrolls to the selected floor, if one is set
    public void checkIfScrollToSelectedFloor(String pid) {
        // Scroll to selected floor
        final int listIndex = mSelectedFloor - 1;
        TUtil.log(TAG, String.format("checkIfScrollToSelectedFloor(pid: %s) scroll to floor: %s (pos: %s)" +
                "(lastScrolledY: %s)", pid, mSelectedFloor, listIndex, lastScrolledY));

        // Scrolls only for a floor between 1 and the item count, footers included. The row is
        // placed at the top at once. With a saved offset and no pid, a wait dialog covers the list
        // and 500 ms later the same row is placed at that offset; a pid drops the saved offset.
        // Floor 41 scrolls to row 40.
        if (mListAdapter != null && mLayoutManager != null && getLifecycleActivity() != null) {
            final int maxPosition = mListAdapter.getItemCount();
            if (mSelectedFloor > 0 && maxPosition > 0 && mSelectedFloor <= maxPosition) {
                if (lastScrolledY == 0 || pid != null) {
                    lastScrolledY = 0;
                } else {
                    if (getLifecycleActivity() != null) {
                        AppUtil.showWaitDialog(getLifecycleActivity(), R.style.FullScreenTransparentWithoutDimDialog);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.closeWaitDialog();
                            mLayoutManager.scrollToPositionWithOffset(listIndex, lastScrolledY);
                            lastScrolledY = 0;
                        }
                    }, 500);
                }

                // Below the topic post the overlay header is hidden.
                if (listIndex > 0) {
                    hideOverlaySubject();
                }
                mLayoutManager.scrollToPositionWithOffset(listIndex, 0);
                mSelectedFloor = -1;
            }
        }

        // The suggestion start index is set once, to at least 0.
        if (initExtendedReadingSuggestionStartIndex < 0) {
            initExtendedReadingSuggestionStartIndex = Math.max(listIndex, 0);
        }
    }

    /** Hears the emotion list: the emotion picked, then the list's closing. */
    public interface EmotionListDialogListener {
        void onImageSelected(int position, String imageCode);

        void onDismiss();
    }

    /**
     * Lists the emoticons (Emoticons.emoticonList) by their tags; a pick hands the emoticon's image
     * URL to the listener, which hears onDismiss whenever the list closes, also when there is
     * nothing to list.
     */
    public void showEmotionListDialog(int reason, boolean isCancelable, final EmotionListDialogListener listener, String logUtmSource) {
        TUtil.log(TAG, String.format("showEmotionListDialog reason: %s, from: %s", reason, logUtmSource));
        final ArrayList<Emoticons.Smiley> emoticons = new ArrayList<>(Emoticons.emoticonList);
        if (getLifecycleActivity() == null || emoticons.isEmpty()) {
            listener.onDismiss();
            return;
        }
        // Tags are the item labels. A pick passes the index and URL; the dialog then closes, so
        // onDismiss follows. reason is only logged.
        String[] tags = new String[emoticons.size()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = emoticons.get(i).tag;
        }
        new AlertDialog.Builder(getLifecycleActivity())
                .setItems(tags, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onImageSelected(which, emoticons.get(which).url);
                    }
                })
                .setNegativeButton(R.string.xd_general_cancel, null)
                .setCancelable(isCancelable)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                })
                .show();
    }

    /**
     * Re-reads, before a pull-to-refresh reloads the visible list, the image setting that the
     * adapter took when the view was made: it may have changed on another screen.
     */
    public void bindDataWhenFragIsVisible() {
        if (Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING && mListAdapter != null) {
            isImageLoadingAllowed = SettingManager.getInstance(getContext()).isAutoLoadImageModeEnabled();
            mListAdapter.setImageLoadingAllowed(isImageLoadingAllowed);
        }
    }

    /** Scrolling counts the floors viewed while the list and its page button are there. */
    public boolean isUpdateViewCountEnable() {
        return getLifecycleActivity() != null && mTvFabCurrentPage != null;
    }

    /**
     * The floors viewed so far: the page button shows the page of the last visible floor, and the
     * extended reading suggestion is checked against it.
     */
    public void updateViewCount(LinearLayoutManager layoutManager) {
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (lastVisible < 0) {
            return;
        }
        // The 0-based page from getCurrentPage is shown plus one.
        mTvFabCurrentPage.setText(getCurrentPage() + 1 + "");
        checkIfExtendedReadingSuggestionViewShouldShow();
    }

    /**
     * The thread as the post that the admin actions take: its topic post when loaded, else a post
     * holding the thread's ids, subject and author. The thread is the one kept in savedState when
     * it holds one, else the one shown.
     */
    public TPost getSavedThreadInfo(Bundle savedState) {
        TThread thread = mThreadInfo;
        if (savedState != null && savedState.getSerializable(BUNDLE_KEY_THREAD_INFO) instanceof TThread) {
            thread = (TThread) savedState.getSerializable(BUNDLE_KEY_THREAD_INFO);
        }
        TPost topicPost = mDataset != null ? PostListUtil.getPostByPosition(0, mTotalPosts, mDataset) : null;
        // The topic post is used when it belongs to the same thread or no thread is known.
        if (topicPost != null && (thread == null || TextUtils.equals(thread.getTid(), topicPost.getTid()))) {
            return topicPost;
        }
        TPost post = new TPost();
        if (thread != null) {
            post.setTid(thread.getTid());
            post.setFid(thread.getFid());
            post.setSubject(thread.getSubject());
            post.setAuthor(thread.getAuthor());
        }
        return post;
    }

    /** Enables or locks the host activity's drawer menu, when the host has one. */
    public void setEnableDrawerMenu(boolean isEnabled) {
        if (getLifecycleActivity() instanceof MenuManager) {
            ((MenuManager) getLifecycleActivity()).setEnableMenu(isEnabled);
        }
    }

    /**
     * Whether closing the quick reply may also close the post list's pane: not in two-pane mode,
     * where the list stays beside the thread list.
     */
    public boolean isEnabledViewToDismiss() {
        return !isTwoPane();
    }

    /**
     * Asks the server for one page, or for the page holding a pid when index is not positive; with
     * neither it does nothing. A page already loaded only stops the spinner and progress view, and
     * one being loaded is skipped. Positive pages are marked as being loaded, and ErrorListener
     * takes them out on failure so they can be asked for again. loadDataByPid passes -1 and
     * RefreshByPidMsg passes 0; both send an empty page.
     */
    public void loadDataByPage(final int index, String pid, final String from) {
        if (index < 0 && pid == null) return;

        if (retrievedPages.contains(index) || retrievingPages.contains(index)) {
            if (retrievedPages.contains(index)) {
                setRefreshing(false);
            }
            return;
        }

        TUtil.log(TAG, String.format("loadDataByPage(%s) pid: %s, isFirstDataApiCall: %s", index, pid, isFirstDataApiCall));
        if (index > 0) {
            retrievingPages.add(index);

        }
        String page = (index > 0) ? String.valueOf(index) : "";
        TUtil.log(TAG, "utm param " + utm_param);
        // The request also carries the page size, author filter, utm parameter and referrer;
        // PostListResponseListener takes the result along with the source and pid.
        TPhoneService.newInstance(TAG).getPostList(new PostListResponseListener(this, from, pid), new ErrorListener(this, getLifecycleActivity(), mSwipeLayout, index), getTid(), page, "", String.valueOf(NUM_POSTS_PER_PAGE), mFilterUserId, pid, utm_param, "", mRefererFrom, mRefererFid, mRefererSrchtxt);
    }

    /**
     * Reloads one page; pages of 0 or less are ignored. Page 1 to floor 1 clears everything
     * through refreshPostList. Any other page is removed from the loaded set so loadDataByPage
     * fetches it again, with the floor selected or -1.
     */
    public void refreshPostListByPage(int page, int selectedFloor, String from) {
        if (page > 0) {
            cancelScheduleToUpdatePostPopularView();
            mLastFooterAdPos = -1;
            if (page == 1 && selectedFloor == 1) {
                setTotalPosts(0);
                if (mListAdapter != null) {
                    mListAdapter.clear();
                    if (mHeaderViewAdpater != null) {
                        mHeaderViewAdpater.notifyDataSetChanged();
                    }
                }
                refreshPostList();
            } else {
                mSelectedFloor = selectedFloor > 0 ? selectedFloor : -1;
                retrievedPages.remove(page);
                loadDataByPage(page, null, from);
            }
        }
    }

    // Event
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg) {
        // After a login the visible page is reloaded, and the action started before the login is
        // kept in mPendingActionRunnable. Sticky messages for this screen's actions are removed;
        // others stay.
        if (getLifecycleActivity() == null || msg == null) {
            return;
        }

        String from = TUtil.Null2Str(msg.action);
        if (from.equals("bookmark")
                || from.equals("post_reply")
                || from.equals("quick_reply")
                || from.equals("quick_reply_send")
                || from.equals("join_vote")
                || from.equals(getString(R.string.xd_ga_quotePostForm))
                || from.equals(getString(R.string.xd_ga_quickReply))
                || from.endsWith(" - report")
                || from.contains(getString(R.string.xd_ga_postList))
                || from.contains("follow_user_profile_postlist")
                || from.contains("post_reaction")
                || from.contains("bookmark_post")
                || from.contains("violation_post")
                || from.contains("newThread_postList")
        ) {
            EventBus.getDefault().removeStickyEvent(msg);
        }

        // The page of the first visible row, or page 1.
        int currentPage = -1;
        if (lvPost != null) {
            currentPage = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
        }
        if (currentPage <= 0) {
            currentPage = 1;
        }

        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) from: %s, refreshPostListByPage(%s)", from, currentPage));
        refreshPostListByPage(currentPage, -1);
        synchronized (this) {
            TUtil.log(TAG, String.format("addPendingAction(%s)", msg.action));

            String action = TUtil.Null2Str(msg.action);

            TUtil.log(TAG, String.format("addPendingAction MyInfoManager.getInstance(getContext()).getMemberInfo() : %s", GsonHelper.getGson().toJson(MyInfoManager.getInstance(getContext()).getMemberInfo())));
            // Each action maps to the call that finishes it: bookmark, post bookmark, vote,
            // follow, reaction, report, quick reply or new reply.
            if (action.equals("bookmark")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshBookmarkStatus_ifLoginUserLikesIt();
                    }
                };
            } else if (action.equals("bookmark_post")) {
                final TPost data = (TPost) msg.data;
                final int position = msg.position;
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        bookmarkPost(data, position);
                    }
                };
            } else if (action.equals("join_vote")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshVoteViews();
                        if (mVotePost != null) {
                            joinVote();
                        }
                    }
                };
            } else if (action.equals(getString(R.string.xd_ga_quotePostForm))) {
                if (msg.data != null && msg.data instanceof TPost) {
                    final TPost data = (TPost) msg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }
            } else if (action.endsWith(" - report")) {
                if (msg.data != null && msg.data instanceof TPost) {
                    final TPost data = (TPost) msg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }
            } else if (action.equals("follow_user_profile_postlist")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshFollowButton_ifLoginUserFollowIt();
                    }
                };
            } else if (action.equals("post_reaction")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        likePost();
                    }
                };
            } else if (action.equals("violation_post")) {
                if (msg.data != null && msg.data instanceof TPost) {
                    final TPost data = (TPost) msg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                            gotoReportPost(data);
                        }
                    };
                }
            } else if (action.endsWith(" - pm")) {
                if (msg.data != null && msg.data instanceof TPost) {
                    final TPost data = (TPost) msg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }
            } else if (action.equals("quick_reply_send")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
            } else if (action.equals("quick_reply")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        openQuickReply();
                    }
                };
            } else if (action.equals("post_reply")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        reply();
                    }
                };
            } else if (action.equals("newThread_postList")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        openQuickReply();
                    }
                };
            }
        }
    }

    public void onEventMainThread(ContentActivity.FavoriteChangeMsg msg) {
        if (msg == null) {
            return;
        }

        // Acts only for this tid.
        if (getTid() != null && getTid().equals(msg.tid)) {
            boolean isLike = msg.isFavorite;
            setBtnFavoriteSelected(isLike, true);
        }
    }

    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        if (msg != null) {
            // Only the post content text size rebinds the list.
            if (msg.type == SettingManager.TextSizeType.POST_LIST_CONTENT) {
                mHeaderViewAdpater.notifyDataSetChanged();
            }
        }
    }

    // If user click on a post link to jump to to the post with its related pid.
    public void onEventMainThread(RefreshByPidMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(RefreshByPidMsg) msg: %s", GsonHelper.getGson().toJson(msg)));
        EventBus.getDefault().removeStickyEvent(msg);

        // A fragment covering post_container that is not a post list is removed. 200 ms later the
        // page holding the pid is loaded, with page 0.
        if (getLifecycleActivity() != null && getLifecycleActivity().getSupportFragmentManager() != null
                && getView() != null && msg != null && msg.pid != null) {
            if(msg.isFromImageViewer && mThreadInfo != null) {
                GAHelper.log_click_on_land_to_post_event(getLifecycleActivity(), "Content", "Image Viewer", mThreadInfo.getTid(), msg.pid);
            }
            try {
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                Fragment f = fragmentManager.findFragmentById(R.id.post_container);

                if (f != null && !(f instanceof PostListFragment)) {
                    fragmentManager.beginTransaction().remove(f).commit();
                }

                isUsingQuotedPostJump = true;
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getLifecycleActivity() != null && getView() != null) {
                            loadDataByPage(0, msg.pid, null);
                        }
                    }
                }, 200);
            } catch (Exception e) {
                TUtil.printException(e);
            }
        }
    }

    public void onEventMainThread(BookmarkPostdMsg msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        if (msg != null) {
            // The post at the message's position gets the new bookmark flag, and the list is
            // rebound.
            TPost post = PostListUtil.getPostByPosition(msg.position, mTotalPosts, mDataset);
            post.setIsBookmarked(msg.isBookmarked ? "1" : "0");
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(HiddenReplyPostdMsg msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        if (msg != null) {
            // The post at the message's position gets the new hidden-reply flag, and the list is
            // rebound.
            TPost post = PostListUtil.getPostByPosition(msg.position, mTotalPosts, mDataset);
            post.setHiddenReply(msg.isHidden ? "1" : "0");
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(RefreshBookmarkPostStatus msg) {
        // Removed by class, so any sticky copy goes. Only posts of this thread are refreshed, by
        // pid.
        EventBus.getDefault().removeStickyEvent(RefreshBookmarkPostStatus.class);
        if (msg != null && msg.post != null) {
            int N = msg.post.size();
            for (int i = 0; i < N; i++) {
                if (msg.post.get(i) != null && msg.post.get(i).getTid() != null && msg.post.get(i).getPid() != null
                        && msg.post.get(i).getTid().equals(getTid())) {
                    refreshBookmarkPostStatus_ifPidExistInPost(msg.post.get(i).getPid());
                }
            }
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(RefreshWaterPostFilterStatus msg) {
        // let the sticky message in bus to be removed
        EventBus.getDefault().removeStickyEvent(RefreshWaterPostFilterStatus.class);
        if (msg == null) {
            return;
        }

        updateWaterPostFilterStatus(msg.enabled);
    }

    public void onEventMainThread(RefreshImageReactionStatus msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        // Not handled for isUwantsApp(). The first visible row and its top are taken before the
        // rebind; the row is restored at once and its offset 500 ms later.
        if(AppUtil.isUwantsApp()){
            return;
        }
        if (msg != null && msg.imgList != null) {
            TUtil.log(TAG, "onEventMainThread(RefreshImageReactionStatus " + GsonHelper.getGson().toJson(msg.imgList));
            for (TImage img : msg.imgList) {
                refreshImageReactionStatus(img);
            }
        }

        final int scroll_to_Y = getRecyclerViewHelper().findOneVisibleChild(0, lvPost.getAdapter().getItemCount(), false, true).getTop();
        final int scroll_to_floor = getRecyclerViewHelper().findFirstVisibleItemPosition();

        TUtil.log(TAG, "RefreshImageReactionStatus scroll_to_Y " + scroll_to_Y);
        TUtil.log(TAG, "RefreshImageReactionStatus scroll_to_floor " + scroll_to_floor);
        mHeaderViewAdpater.notifyDataSetChanged();
        mLayoutManager.scrollToPosition(scroll_to_floor);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPositionWithOffset(scroll_to_floor, scroll_to_Y);
            }
        }, 500);
    }

    public void onEventMainThread(RefreshBookmark msg) {
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg == null) {
            return;
        }

        // A bookmark change made elsewhere is shown as a plain bookmark.
        mThreadInfo.setIsSubscribeAuthorOnly("0");

        boolean isLike = msg.isBookmarked;
        setBtnFavoriteSelected(isLike, true);
    }

    public void onEventMainThread(ReloadQuickReplyEvent msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        if (mFooterQuickReply != null) {
            mFooterQuickReply.reload();
        }
    }

    public void onEventMainThread(AddRemoveAdminSelectedPostActionMsg msg) {
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg == null || msg.post == null) {
            return;
        }

        // Remove the same post
        for (TPost p : mAdminPostSelectedList) {
            // Leaving the loop right after the removal avoids a ConcurrentModificationException
            // from the for-each iterator.
            if (p != null && msg.post.getPid().equals(p.getPid())) {
                mAdminPostSelectedList.remove(p);
                break;
            }
        }

        // The post is added back only when asked, so the list holds a pid at most once.
        if (msg.isAdded) {
            mAdminPostSelectedList.add(msg.post);
        }

        updateToolbarMenuIcon();

        // The title shows how many posts are selected.
        setTitle(String.format("%s %s", getString(R.string.xd_postList_ban_post), getString(R.string.xd_admin_num_selected_item, mAdminPostSelectedList.size())));

        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.notifyDataSetChanged();
        }

        TUtil.log(TAG, String.format("onEventMainThread(AddRemoveAdminSelectedPostActionMsg) %s selected post for Admin function use! Post #%s",
                msg.isAdded ? "added" : "removed", msg.post.getNumber()));

        // The selected pids are logged.
        List<String> pidList = new ArrayList<>();
        for (TPost p: mAdminPostSelectedList) {
            pidList.add(p.getPid());
        }

        TUtil.logError(TAG, String.format("AddRemoveAdminSelectedPostActionMsg >>> size: %s, pid: %s", mAdminPostSelectedList.size(), pidList));
    }

    // Event bus messages
    public void onEventMainThread(EnableAdminSelectionViewModeActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(EnableAdminSelectionViewModeActionMsg)");
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg == null) {
            return;
        }

        String title;
        // Entering selection sets mode 1 and a title with the count. Leaving sets mode 0, the
        // forum name as title, and empties the selection. The toolbar colors, menu, list and
        // header follow; in two-pane mode the dim-layer message goes out 300 ms later.
        final boolean isEnabled = msg.enable;
        if (isEnabled) {
            setViewMode(1);
            title = String.format("%s %s", getString(R.string.xd_postList_ban_post), getString(R.string.xd_admin_num_selected_item, mAdminPostSelectedList.size()));
        } else {
            setViewMode(0);
            title = "";
            if (getNavigation() != null) {
                TForum forum = getNavigation().getForum();
                if (forum != null) {
                    title = TUtil.Null2Str(forum.getName());
                }
            }
            mAdminPostSelectedList.clear();
        }

        AppUtil.setToolbarAndStatusBarBgColor(getLifecycleActivity(), mToolbar, isEnabled);

        setTitle(title);

        updateToolbarMenuIcon();

        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.notifyDataSetChanged();
        }

        decoSubjectHeader(null);

        if (isTwoPane() && getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ContentActivity.AdminDimLayerActionMsg(isEnabled));
                }
            }, 300);
        }
    }

	//EventBus
	public void onEventMainThread(EventBusMsg.AdminPasswordVerifiedDoneActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminPasswordVerifiedDoneActionMsg) action: " + msg.action);
		// Sticky copies are removed except for the six control-panel admin actions listed.
		if (!TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_Highlight") && !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_MoveAway") && !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_Remove")
				&& !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_MoveThread") && !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_Bump") && !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_Close")) {
			EventBus.getDefault().removeStickyEvent(msg);
		}

		if (getLifecycleActivity() == null)
			return;

		// The verified password refreshes the admin session.
		ForumAdminUtil.updateAdminSession();
		// Each verified action runs its admin flow; the thread panel opens 2 s later.
		if ("adminBanPost".equals(msg.action)) {
			if (msg.data != null && msg.data instanceof TPost) {
				startAdminSelectionMode((TPost) msg.data);
			}
		} else if ("adminThread".equals(msg.action)) {
			if (getView() != null)
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						PostListFragment.showAdminControlPanel(PostListFragment.this);
					}
				}, 2000);
		} else if ("adminBanMember".equals(msg.action)) {
			if (msg.data != null && msg.data instanceof TPost) {
				startAdminBanMember((TPost) msg.data);
			}
		} else if ("adminRatePost".equals(msg.action)) {
			if (msg.data != null && msg.data instanceof TPost) {
				startAdminRatePost((TPost) msg.data);
			}
		} else if ("adminHideReply".equals(msg.action)) {
			if (msg.data != null && msg.data instanceof TPost) {
				startAdminHideReply((TPost) msg.data, ((TPost) msg.data).getPosition());
			}
		} else if ("adminCloseThread".equals(msg.action)) {
			// Closing the thread: after 2 s and 250 ms more, the admin menu for the thread post is
			// built. Its "adminCloseThread" item, when found, is posted sticky with the post as
			// ReasonSelectorActionMsg.
			if (getView() != null)
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getView() != null)
							getView().postDelayed(new Runnable() {
								@Override
								public void run() {
									TPost threadInfo = getSavedThreadInfo(savedState);
									List<TPost> data = new ArrayList<TPost>();
									data.add(threadInfo);
									PostListUtil.constructAdminMenuConfigOfHideReply(data, getLifecycleActivity(), threadInfo);

									AdminActionMenu moveAwayMenuItem = null;
									for (int i = 0; i < data.size(); i++) {
										if ("adminCloseThread".equals(data.get(i).getSId())) {
											moveAwayMenuItem = (AdminActionMenu) data.get(i).getAction();
											break;
										}
									}

									if (moveAwayMenuItem != null) {
										EventBus.getDefault().postSticky(new ReasonSelectorActionMsg(threadInfo, moveAwayMenuItem));
									}

								}
							}, 250);

					}
				}, 2000);
		}
	}

	public void onEventMainThread(EventBusMsg.AdminReasonDoneActionMsg msg) {

		TUtil.log(TAG, "onEventMainThread(AdminReasonDoneActionMsg) action: " + msg.action + ", from: " + msg.from);
		EventBus.getDefault().removeStickyEvent(msg);
		if (getLifecycleActivity() == null)
			return;

		// Post-level actions and closing leave selection mode. 500 ms later the page of the first
		// visible row is reloaded with the page sets and list cleared; closing also lets the
		// closed alert show again.
		if ("adminBanPost".equals(msg.action) || "adminRatePost".equals(msg.action) || "adminBanMember".equals(msg.action) || "adminCloseThread".equals(msg.action)) {

			ForumAdminUtil.updateAdminSession();
			EventBus.getDefault().post(new PostListBaseFragment.EnableAdminSelectionViewModeActionMsg(false));
			if ("adminCloseThread".equals(msg.action)) {
				isThreadClosedAlertShown = false;
			}

			if (lvPost != null) {
				lvPost.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getView() != null && lvPost != null) {
							int page = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
							page = page > 0 ? page : 1;
							TUtil.log(TAG, String.format("onEventMainThread(AdminReasonDoneActionMsg) refreshPostListByPage(%s)", page));
							retrievedPages.clear();
							retrievingPages.clear();
							mHeaderViewAdpater.clear();
							mVoteView = null;
							refreshPostListByPage(page, -1);
						}
					}
				}, 500);
			}
		} else if ("adminRemoveThread".equals(msg.action) || "adminMoveFocsuThread".equals(msg.action)) {
			// Removing or moving the thread asks the container to remove the post content 500 ms
			// later.
			if (getView() != null)
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getLifecycleActivity() != null && getView() != null) {
							EventBus.getDefault().post(new ContentActivity.RemovePostFragmentActionMsg(null));
							TUtil.log(TAG, "onEventMainThread(AdminReasonDoneActionMsg) ADMIN_ACTION_REMOVE_THREAD, Runnable sends event to remove post content!");
						}
					}
				}, 500);
		}
	}

	public void onEventMainThread(final PostPageControlView.PostPageControlMsg msg) {
		if (msg == null)
			return;
		// After any message the page control and page button show the current page. getCurrentPage
		// is 0-based, so next and previous are one above and one below it.
		switch (msg.type) {
			case 0: // to top
				if (getRecyclerViewHelper().findFirstVisibleItemPosition() > 0) {
					scrollToTop();
				}
				break;
			case 1: // to bottom
				scrollToBottom();
				break;
			case 5: // entered page
				gotoPage(msg.page);
				break;
			case 3: // next page
				gotoPage(getCurrentPage() + 1);
				break;
			case 2: // previous page
				gotoPage(getCurrentPage() - 1);
				break;
			case 4: // fade out
				hidePageControl(true, true);
				break;
		}
		mLoPageControl.setup(getCurrentPage(), -1);
		mTvFabCurrentPage.setText(getCurrentPage() + 1 + "");
	}

	public void onEventMainThread(PostListBaseFragment.AdminBanMemberActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminBanMemberActionMsg)");
		if (msg != null && msg.post != null && getView() != null) {
			final TPost post = msg.post;

			// 250 ms later a post holding the pid, board, thread and author is posted sticky as
			// AdminBanMemberSubmitActionMsg, and savedState is reset to empty.
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					savedState = new Bundle();
					TPost threadInput = new TPost();
					threadInput.setPid(post.getPid());
					threadInput.setFid(getBoardId());
					threadInput.setTid(getThreadId());
					threadInput.setAuthor(getSavedThreadAuthorInfo());
					EventBus.getDefault().postSticky(new AdminBanMemberSubmitActionMsg(threadInput));
				}
			}, 250);
		}
	}

	public void onEventMainThread(AdminBanMemberSubmitActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminBanMemberSubmitActionMsg)");
		EventBus.getDefault().removeStickyEvent(msg);
		// Runs the ban at once with the post from the message.
		new PostListAdminBanMemberRunnable(this, msg.post).run();
	}

	public void onEventMainThread(PostListBaseFragment.AdminRatePostActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminRatePostActionMsg)");
		if (msg == null || msg.post == null)
			return;

		final TPost sourcePost = msg.post;
		// Only one rate-list request runs at a time. The flag is cleared after the dialog is
		// shown, or on either failure.
		synchronized (this) {
			if (!isAdminRateListCallInProgress && getView() != null) {
				isAdminRateListCallInProgress = true;
				AppUtil.showWaitDialog(getLifecycleActivity());
				TPhoneService.newInstance(TAG).getAdminRateList(new TPhoneService.ActionSuccess<TModRateListWrapper>() {
					@Override
					public void onSuccess(final TModRateListWrapper ret) {
						String str = getString(R.string.admin_action_anonymous);

						// A confirm dialog: accept posts ShowAdminRateInputDialogActionMsg sticky
						// with the list, and cancel closes it and the wait dialog.
						final PostListDialogBuilder dialog = new PostListDialogBuilder(getLifecycleActivity()).setTextHeading(getString(R.string.str_admin_action_post_rate_dialog_title)).setTextMessage(str).setTwoButtons("", getString(R.string.label_button_accept), getString(R.string.label_button_cancel), true);
						final AlertDialog dialogAlert = dialog.create();
						dialog.setTi5mOnClicks(new PostListAdapter.TimeoutOnclick(dialogAlert, false) {
							@Override
							public void onClick(View v) {
								super.onClick(v);
								if (!v.isEnabled())
									return;

								switch (v.getId()) {
									case R.id.btn_negative:
										dialogAlert.dismiss();
										AppUtil.dismissWaitDialog();
										break;
									case R.id.btn_positive:
										dialogAlert.dismiss();
										EventBus.getDefault().postSticky(new ShowAdminRateInputDialogActionMsg(sourcePost, ret));
										break;
								}
							}
						});
						dialogAlert.show();
						isAdminRateListCallInProgress = false;

						// The two-button layout fix runs on SDK versions above JELLY_BEAN_MR1.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
							ForumHelper.fixDialogTwoButtonsLayout(dialogAlert);
						}
					}
				}, new TPhoneService.ActionFail(getLifecycleActivity()) {

					@Override
					public void onFail(TPhoneResponse ret) {
						isAdminRateListCallInProgress = false;
						super.onFail(ret);
					}

					@Override
					public void onConnectionError(boolean showErrorMsg) {
						isAdminRateListCallInProgress = false;
						super.onConnectionError(showErrorMsg);
					}
				});
			}
		}
	}

	public void onEventMainThread(ShowAdminRateInputDialogActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(ShowAdminRateInputDialogActionMsg)");
		EventBus.getDefault().removeStickyEvent(msg);
		// The rate list goes through the same listener a direct response would.
		new PostListAdminRateListResponseListener(this, msg.post).onResponse(msg.rateList);
	}

	public void onEventMainThread(PostListBaseFragment.AdminHideReplyActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminHideReplyActionMsg)");
		if (msg == null || msg.post == null)
			return;

		hideReply(msg.post, msg.position);
	}

	public void onEventMainThread(RefreshFollowBtn msg) {
		EventBus.getDefault().removeStickyEvent(RefreshFollowBtn.class);
		TUtil.log(TAG, "onEventMainThread(RefreshFollowBtn) msg.isFollowed " + msg.isFollowed);
		// The topic post's author gets the follow flag, and the list is rebound.
		PostListUtil.getPostByPosition(0, mTotalPosts, mDataset).getAuthor().setHasFollow(msg.isFollowed ? "1" : "0");
		mHeaderViewAdpater.notifyDataSetChanged();

	}

	// 攫取url
	public void onEventMainThread(PostListHeaderVideo msg) {
		EventBus.getDefault().removeStickyEvent(msg);
		// The url is kept for onResume; the player is set up only for a video from the post list.
		if (msg != null && msg.url != null) {
			TUtil.log(TAG, "onEventMainThread msg.url = " + msg.url);
			video_url = msg.url;
			if (msg.isFrom_postlist) {
				VideoHelper.getInstance().setupVideoView(this.getLifecycleActivity(), getView(), msg.url);
			}
		}
	}

	public void onEventMainThread(RefreshPostListAfterBlockUserAction msg) {
		if (getLifecycleActivity() == null || msg == null)
			return;

		EventBus.getDefault().removeStickyEvent(msg);
		// Reloads the page of the first visible row, at least page 1, with the page sets cleared.
		int page = -1;
		if (lvPost != null) {
			page = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
		}
		page = page > 0 ? page : 1;
		TUtil.log(TAG, String.format("onEventMainThread(RefreshPostListAfterBlockUserAction) from: %s, refreshPostListByPage(%s)", msg.from, page));
		retrievedPages.clear();
		retrievingPages.clear();
		refreshPostListByPage(page, -1);

	}

	public void onEventMainThread(RefreshPostListInOnePage msg) {
		TUtil.log(TAG, "onEventMainThread(RefreshPostListInOnePage) ");
		if (getLifecycleActivity() == null || msg == null)
			return;

		EventBus.getDefault().removeStickyEvent(msg);
		int page = -1;
		if (lvPost != null) {
			// Reloads the page of the first visible row, at least page 1, with the page sets
			// cleared.
			page = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
		}
		page = page > 0 ? page : 1;
		retrievedPages.clear();
		retrievingPages.clear();
		refreshPostListByPage(page, -1);
	}

	public void onEventMainThread(PostReactBaseFragment.ReplaceUserNameTagMsg msg) {
		TUtil.log(TAG, "onEventMainThread(ReplaceUserNameTagMsg) ");
		EventBus.getDefault().removeStickyEvent(msg);
		if (msg != null) {

			// Inserts the picked tag at the cursor start.
			loadUserNameTagIntoViews(msg.cursorStart, msg.userTag);
		}
	}

	public void onEventMainThread(RefreshHeaderViewMsg msg) {
		TUtil.logError(TAG, "onEventMainThread(RefreshHeaderViewMsg)");
		EventBus.getDefault().removeStickyEvent(msg);
		if (msg != null) {
			// Refreshes the share count through fireAddShare.
			fireAddShare();
		}
	}

	public void onEventMainThread(MyInfoManager.UpdateBannedUserUI msg) {
		TUtil.log(TAG, "onEventMainThread(UpdateBannedUserUI) ");
		if (msg != null) {
			EventBus.getDefault().removeStickyEvent(msg);
		}
		updateBannedUserUI();
	}

	public void onEventMainThread(ThreadUpdateEvent threadUpdateEvent) {
		EventBus.getDefault().removeStickyEvent(threadUpdateEvent);
		// Ignored for UPDATE_POPULAR_VIEW_DELAYED after one was applied. The new shares,
		// bookmarks, total and replies go into the thread info before the update.
		if (hasPostPopularViewFromPushTaskRunning) return;
		if (threadUpdateEvent.threadFigures != null
                && getThreadInfo() != null) {
            getThreadInfo().setNumOfShares(threadUpdateEvent.threadFigures.getShares());
            getThreadInfo().setBookmarks(threadUpdateEvent.threadFigures.getBookmarks());
            getThreadInfo().setTotal(threadUpdateEvent.threadFigures.getTotal());
            getThreadInfo().setReplies(threadUpdateEvent.threadFigures.getReplies());
            if (mHandler != null && getView() != null) {
				updatePopularViewIfNeeded();
				hasPostPopularViewFromPushTaskRunning = true;
                // The flag is set after the update, which clears it, and
                // PostListPopularFlagResetRunnable clears it again after the delay.
                mHandler.postDelayed(new PostListPopularFlagResetRunnable(this), UPDATE_POPULAR_VIEW_DELAYED);
            }
        }
	}

	public void onEventMainThread(final ExtendedReadingLinkClickedActionMsg msg) {
		TUtil.log(TAG, String.format("onEventMainThread(ExtendedReadingLinkClickedActionMsg) from: %s", msg.from));
		if (getLifecycleActivity() == null || msg.dataset == null || msg.dataset.isEmpty())
			return;

		// A source starting with TAG must carry this fragment's hashCode after "||", so only the
		// list that opened the dialog acts. "PostListFragment||1234" splits into two parts, and
		// the second is compared with hashCode(). Other sources are accepted.
		if (msg.from.startsWith(TAG)) {
			// check valid
			String[] splitFrom = msg.from.split("\\|\\|");
			boolean isValid = splitFrom.length >= 2 && hashCode() == NumberUtil.parseInt(splitFrom[1], -1);
			if (!isValid) {
				TUtil.logError(TAG, String.format("onEventMainThread(ExtendedReadingLinkClickedActionMsg) from: %s, request is not for this fragment[%s], ignore action!", msg.from, hashCode()));
				return;
			}
		}

		EventBus.getDefault().removeStickyEvent(ExtendedReadingLinkClickedActionMsg.class);
		handleClicksOnExtendedReading(msg.itemPos, msg.dataset, AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_FULL);
	}

	public void onEventMainThread(PostListBaseFragment.HideExtendedReadingSuggestionViewsActionMsg msg) {
		TUtil.log(TAG, String.format("onEventMainThread(HideExtendedReadingSuggestionViewsActionMsg) from: %s", msg.from));
		if (getLifecycleActivity() == null)
			return;

		EventBus.getDefault().removeStickyEvent(HideExtendedReadingSuggestionViewsActionMsg.class);
		// Any pending hide is replaced by a quick one.
		scheduleToDismissExtendedReadingSuggestionViews(true);
	}

	public void onEventMainThread(final PostListBaseFragment.ShowImagesByPidMsg msg) {
		TUtil.log(TAG, String.format("onEventMainThread(ShowImagesByPidMsg) fromPid: %s, isSettingUpdated: %s", msg.pid, msg.isSettingUpdated));
		EventBus.getDefault().removeStickyEvent(msg);

		if (!Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING) {
			TUtil.logError(TAG, "onEventMainThread(ShowImagesByPidMsg) This feature is not supported!");
			return;
		}

		// A changed setting is re-read first; then the pid's images are allowed and the list is
		// rebound.
		if (msg.isSettingUpdated) {
			isImageLoadingAllowed = SettingManager.getInstance(getContext()).isAutoLoadImageModeEnabled();
			if (mListAdapter != null) {
				mListAdapter.setImageLoadingAllowed(isImageLoadingAllowed);
			}
		}

		if (mListAdapter != null && msg.pid != null) {
			mListAdapter.addPidForImageLoadingAllowed(msg.pid);
		}

		if (mHeaderViewAdpater != null) {
			mHeaderViewAdpater.notifyDataSetChanged();
		}
	}

	/**
	 * Error listener of one page's post list request: besides the toast and the refresh spinner
	 * (ToastErrorSwipeRefreshListener), it takes the page out of the pages being loaded, so the page
	 * can be asked for again.
	 */
	public static class ErrorListener extends ToastErrorSwipeRefreshListener {
		public final PostListFragment fragment;
		public final int page;

		public ErrorListener(PostListFragment fragment, Context context, SwipeRefreshLayout swipeRefreshLayout, int page) {
			super(context, swipeRefreshLayout);
			this.fragment = fragment;
			this.page = page;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			fragment.retrievingPages.remove(page);
		}
	}

	/**
	 * Hides the page button: it fades out in 300 ms, then moves below the root's bottom edge with
	 * alpha back at 1, so it is hidden by position. The references are dropped afterwards, so a
	 * second run does nothing.
	 */
	public static class HideFabPageControlRunnable implements Runnable {
		public View fabPageControl;
		public View rootView;

		public HideFabPageControlRunnable(View parentView, View fabPageControl) {
			this.fabPageControl = fabPageControl;
			this.rootView = parentView;
		}

		@Override
		public void run() {
			if (fabPageControl == null || rootView == null) {
				fabPageControl = null;
				rootView = null;
				return;
			}

			fabPageControl.animate().alpha(0.0f).setDuration(300).setInterpolator(new AccelerateInterpolator()).setListener(new UserProfileFragment.SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					if (rootView == null) {
						TUtil.log(TAG, "fabPageControl getView=null");

						if (fabPageControl != null)
							fabPageControl.clearAnimation();
						fabPageControl = null;
						rootView = null;
					} else {
						if (fabPageControl != null) {
							fabPageControl.setTranslationY(rootView.getBottom() - fabPageControl.getTop());
							fabPageControl.setAlpha(1f);
						}
						fabPageControl.clearAnimation();
						fabPageControl = null;
						rootView = null;
					}
				}
			}).start();
		}
	}

	/**
	 * Sticky message with the topic author's follow state.
	 */
	public static class RefreshFollowBtn {
		public boolean isFollowed;

		public RefreshFollowBtn(boolean isFollowed) {
			this.isFollowed = isFollowed;
		}
	}

	/**
	 * Video url message; the one-argument constructor leaves isFrom_postlist false.
	 */
	public static class PostListHeaderVideo {
		public String url;
		public boolean isFrom_postlist;

		public PostListHeaderVideo(String url, boolean isFrom_postlist) {
			this.url = url;
			this.isFrom_postlist = isFrom_postlist;
		}

		public PostListHeaderVideo(String url) {
			this.url = url;
		}
	}

	/**
	 * Carries no data; its handler reloads the quick reply.
	 */
	public static class ReloadQuickReplyEvent {
	}

	/**
	 * Asks for the visible page to be reloaded after a block; from is only logged.
	 */
	public static class RefreshPostListAfterBlockUserAction {
		public String from;

		public RefreshPostListAfterBlockUserAction(String from) {
			this.from = from;
		}
	}

	/**
	 * Asks for the page of the first visible row to be reloaded.
	 */
	public static class RefreshPostListInOnePage {
	}

	/**
	 * Asks for the share count to be fetched again.
	 */
	public static class RefreshHeaderViewMsg {
	}

	/**
	 * Figures copied into the thread info by the ThreadUpdateEvent handler.
	 */
	public static class ThreadUpdateEvent {
		public TThreadFigures threadFigures;

		public ThreadUpdateEvent(TThreadFigures threadFigures) {
			this.threadFigures = threadFigures;
		}
	}

	/**
	 * from is either another source, or TAG, "||" and the fragment's hashCode; itemPos indexes
	 * dataset.
	 */
	public static class ExtendedReadingLinkClickedActionMsg {
		public String from;
		public int itemPos;
		public ArrayList<TThread> dataset;

		public ExtendedReadingLinkClickedActionMsg(String from, int itemPos, ArrayList<TThread> dataset) {
			this.from = from;
			this.itemPos = itemPos;
			this.dataset = dataset;
		}
	}
}
