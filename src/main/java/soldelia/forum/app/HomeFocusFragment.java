/*
 * Shows a home-tab list whose first row is a looping carousel of featured topics. The rows after
 * it are sectioned live topics that load page by page as the user scrolls, with an optional
 * festival strip, inline ads and a personalize menu on each thread. updateFragmentView builds the
 * list once. reload then resets paging state and calls loadNextPage, whose first request fills
 * mFocusTopics, mLiveTopics and the banner fields and calls notifyAdapter; later pages append new
 * sections to mLiveTopics. notifyAdapter creates a ThreadAdapter and waits for the root view to
 * have a width before wrapHeaderAdapter wraps it with the carousel header and the loading footer.
 * EventBus messages either trigger a reload or patch follow and bookmark flags in place, and list
 * state is kept across recreation in a view-model bundle.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ads.NWAd;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.NWAd_WebAd;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TAd;
import soldelia.forum.dto.TFestival;
import soldelia.forum.dto.TFocusTopic;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.dto.THomeGidHotTopics;
import soldelia.forum.dto.THomeTopics;
import soldelia.forum.dto.TLiveTopic;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorSwipeRefreshListener;
import soldelia.forum.tune_home_hotlive.ScoreReport;
import soldelia.forum.tune_home_hotlive.TuneHomeHotliveManager;
import soldelia.forum.ui.AspectRatioImageView;
import soldelia.forum.ui.CoverView;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.ItemClickSupport;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.SimpleIndicator;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigCheckManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.FestivalThreadClickListener;
import unnamed.HomeFocusScrollRunnable;
import unnamed.HomeRefreshClickListener;
import unnamed.LoginDonePersonalizeRunnable;
import unnamed.PersonalizeMenuClickListener;
import unnamed.UndoPersonalizeClickListener;

/**
 * mVponCoveredViews and mABTestSessionCode come from the superclass. onStart registers the
 * fragment for sticky EventBus delivery, so each onEventMainThread handler can receive messages
 * that were posted before registration, and it removes them so they are not delivered again.
 */
public class HomeFocusFragment extends HomeListBaseFragment
{
    //--------------------------------------------------------------------------------------------->
    // Class Definition
    //--------------------------------------------------------------------------------------------->
    public static class RefreshListViewMsg {
        /**
         * Label of the sender, used only in the handler's log line.
         */
        public String from;

        public RefreshListViewMsg(String from) {
            this.from = from;
        }
    }

    /**
     * Posted to flip the followed flag on every listed thread whose author uid matches. When from
     * equals "Home", the change is also sent to analytics.
     */
    public static class RefreshDataListForFollowedAuthor {
        public boolean isFollowed;
        /**
         * Compared through uid.equals in the handler, so it must not be null.
         */
        public String uid;
        public String from;

        public RefreshDataListForFollowedAuthor(boolean isFollowed, String uid, String from) {
            this.isFollowed = isFollowed;
            this.uid = uid;
            this.from = from;
        }
    }

    /**
     * Posted to flip the subscribed flag on the listed thread with this tid. When from equals
     * "Home", the change is also logged.
     */
    public static class RefreshDataListForBookmarked {
        public boolean isBookmarked;
        /**
         * Compared through tid.equals in the handler, so it must not be null.
         */
        public String tid;
        public String from;

        public RefreshDataListForBookmarked(boolean isBookmarked, String tid, String from) {
            this.isBookmarked = isBookmarked;
            this.tid = tid;
            this.from = from;
        }
    }

    //--------------------------------------------------------------------------------------------->
    // Class Variables
    //--------------------------------------------------------------------------------------------->

    public static final String TAG = HomeFocusFragment.class.getSimpleName();
    /**
     * Action tag in the RequestLoginDoneActionMsg built by showPersonalizeMenuDialog. When a
     * login-done message carrying this tag arrives, the handler recognises it as the personalize
     * flow and resumes it after reloading.
     */
    public static final String  ACTION_TAG_PESONALIZE_THREAD    = "home_live_personalize_thread";
    /**
     * Action tag passed to followUser when the follow option is picked from the personalize menu.
     */
    public static final String  ACTION_TAG_FOLLOW_AUTHOR        = "home_live_follow_author";
    public static long           mLastReportJsonParseErrorCalled = -1;

    //--------------------------------------------------------------------------------------------->
    // Instance Variables
    //--------------------------------------------------------------------------------------------->

    public SwipeRefreshLayout mSwipeLayout;
    /**
     * Set through setAppbar and handed to AppUtil.fixNestedScrolling together with the list and
     * the swipe layout, so it must be assigned before updateFragmentView runs.
     */
    public AppBarLayout        mAppbar;
    /**
     * Adapter position 0 of this list is always the carousel header, so a data index is the
     * adapter position minus one. The field is nulled in onDestroyView, which is why every use
     * checks it first.
     */
    public PagingRecyclerView lvHomeFocus;
    /**
     * Replaced with a new instance every time notifyAdapter rebuilds the list. scrollToTop and
     * wrapHeaderAdapter scroll through it.
     */
    public LinearLayoutManager mLayoutManager;

    /**
     * Festival data from the first-page response. When it is not null, the row bound at position 4
     * shows the festival strip.
     */
    public TFestival mFestivals;

    /**
     * Inflated in wrapHeaderAdapter. Until then setLoadingFooterView has nothing to toggle.
     */
    public View mLoadingFooterView;
    /**
     * Shown when the first-page request fails and hidden by reload. It is also reported to ad code
     * as a covered view.
     */
    public View loRetry;
    public View btnRety;
    public View mProgressView;
    /**
     * Carousel items. They stay null until the first load or a restore. When both topic lists are
     * present, updateFragmentView shows them without a network request.
     */
    public ArrayList<TFocusTopic> mFocusTopics;
    /**
     * Data list given to the ThreadAdapter in notifyAdapter. Each later page appends its section
     * topics to this same list and then redraws.
     */
    public ArrayList<TLiveTopic> mLiveTopics;
    /**
     * In the uwants app, a non-empty value becomes the key of a web ad placed in the header's ad
     * space.
     */
    public String mPromotionUrl;
    /**
     * In the discuss app, a non-empty value is loaded as a URL in a WebView inside the header. An
     * empty value places an NWAdManager ad container there instead.
     */
    public String mZhwBanner;
    public String mPageTitle;

    /**
     * Restored list selection. wrapHeaderAdapter applies it only when it is zero or more; -1 means
     * none.
     */
    public int     mListSelection           = -1;
    /**
     * Carousel position to restore. -1 makes the carousel start at mFocusTopics.size() * 100
     * instead. It is reset to -1 after one use, so later rebuilds start fresh.
     */
    public int     mFocusSlideSelection    = -1;
    /**
     * First visible adapter position, recorded in onPause and restored in wrapHeaderAdapter when
     * above 0. reload resets it to -1.
     */
    public int     mLiveTopicsLastPos       = -1;
    /**
     * Looping carousel inside the header. It is only assigned when there are focus topics, and it
     * is nulled in onDestroyView.
     */
    public CoverView mGalleryFeature;
    /**
     * Time of the last auto-advance or finger release on the carousel. mGalleryAutoRun skips a
     * tick while less than one pause has passed since this time.
     */
    public long     mFocusSlideLastScrollTime = 0L;
    /**
     * Auto-advance interval, read in onViewCreated from ConfigCheckManager. It stays 0 when no
     * activity was available then.
     */
    public long     mFocusSlidePauseMilli;
    /**
     * Header view. The sticky section listener compares the first visible child with it to decide
     * whether the sticky header should hide.
     */
    public View    mFocusSlide;
    public ThreadFragment.DividerItemDecoration mDivider;
    public ThreadAdapter mLayoutAdapter;
    public HeaderViewAdpater mHeaderViewAdpater;
    /**
     * Defaults to 1. 0 selects the plain list divider drawable and a 3-pixel festival divider; any
     * other value selects the gallery variants.
     */
    public int mViewMode = 1;

    /**
     * True once first-page data is present. The first-page branch of loadNextPage does nothing
     * while it is true, which is why reload clears it.
     */
    public boolean isHottopicDataLoaded = false;
    /**
     * Prevents overlapping requests. It is set inside synchronized(this) and cleared in every
     * response and error callback.
     */
    public boolean isDataLoading = false;
    /**
     * Updated on each row bind: it becomes true when the bound position is within 10 of the end of
     * mLiveTopics. It is saved and restored with the state bundle.
     */
    public boolean shouldSetupFbBtn = false;

    /**
     * Overlay above the list that shows the current section's icon and name. Its tag holds the
     * TForumGroup it last drew.
     */
    public View mStickyLiveSection;

    //--------------------------------------------------------------------------------------------->
    // Public Methods
    //--------------------------------------------------------------------------------------------->

    public static HomeFocusFragment newInstance()
    {
        return new HomeFocusFragment();
    }

    //--------------------------------------------------------------------------------------------->
    // Inherited Methods
    //--------------------------------------------------------------------------------------------->

    @Override
    public String getScreenName() {

        return null;

    }

    @Override
    public String getTabType() {

        // Tab type key. It is also used for the read-start log, the go-to-top log and the tracking
        // reference passed when a carousel item opens.
        return "hottopic";
    }

    /**
     * Maps a personalize action to a tr_reason value (for example "unbookmark" becomes "unbk_tid")
     * and sends it with the info string to ABTestManager. Nothing is logged when there is no app
     * context or when either argument fails AppUtil.isValidStr. An unknown type is still logged,
     * but without tr_reason.
     */
    public final void generalLog_HomeLivePersonalizeUserOptionTracking(String type, String info) {
        if (null != BaseApplication.getAppContext()
              && AppUtil.isValidStr(type)
              && AppUtil.isValidStr(info)) {
            Bundle bundle = new Bundle();
            switch (type) {
                case "hide_fid": {
                    bundle.putString("tr_reason", "hide_fid");
                }   break;
                case "hide_user": {
                    bundle.putString("tr_reason", "hide_user");
                }   break;
                case "hide_tid": {
                    bundle.putString("tr_reason", "hide_tid");
                }   break;
                case "unbookmark": {
                    bundle.putString("tr_reason", "unbk_tid");
                }   break;
                case "unfollow": {
                    bundle.putString("tr_reason", "unfollow_user");
                }   break;
                case "bookmark": {
                    bundle.putString("tr_reason", "bk_tid");
                }   break;
                case "follow": {
                    bundle.putString("tr_reason", "follow_user");
                }   break;
            }

            bundle.putString("tr_info", TUtil.Null2Str(info));

            ABTestManager.getInstance(BaseApplication.getAppContext())
                  .generalLog_HomeLivePersonalizeUserOptionTracking(bundle);
        }
    }

    @Override
    public int getLastVisibleListContentPos() {
        // Delegates to AppUtil, which works out the content position from the list itself, so the
        // header row is handled there.
        return AppUtil.getActualContentPosForThreadList(lvHomeFocus);
    }

    @Override
    public List<? extends TThread> getListDataSet() {
        // Null until notifyAdapter has created the ThreadAdapter, and null again after
        // onDestroyView.
        return (mLayoutAdapter != null) ? mLayoutAdapter.getItems() : null;
    }

    @Override
    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Adds the sticky section header and the retry layout to the list built by the superclass.
     * ThreadAdapter passes this list to the ad parameters for every bound row.
     */
    @Override
    public ArrayList<View> getVponCoveredViews() {
        super.getVponCoveredViews();

        mVponCoveredViews.add(mStickyLiveSection);
        mVponCoveredViews.add(loRetry);

        return mVponCoveredViews;
    }

    //--------------------------------------------------------------------------------------------->
    // Event Bus Methods
    //--------------------------------------------------------------------------------------------->


    public void onEventMainThread(EventBusMsg.NetworkStateMsg msg) {
        // When the connection comes back, OpeningFragment is asked to dismiss its error dialog. A
        // disconnect message does nothing here.
        if (null == msg) return;

        if (msg.isConnected) {
            EventBus.getDefault().post(new OpeningFragment.DismissOpeningErrorDlgMsg());
        }
    }

    /**
     * The sticky event is removed first; otherwise the next registerSticky in onStart would
     * deliver it again and trigger another reload.
     */
    public void onEventMainThread(final RefreshListViewMsg msg) {
        TUtil.log(TAG, "onEventMainThread(RefreshListViewMsg) msg: " + msg.from);
        EventBus.getDefault().removeStickyEvent(msg);

        if (mSwipeLayout != null) {
            // reload does not start the spinner itself, so it is started here to show that a
            // refresh is in progress.
            mSwipeLayout.setRefreshing(true);
        }
        reload();
    }

    /**
     * Only messages tagged ACTION_TAG_PESONALIZE_THREAD are handled and removed. Other login-done
     * messages stay sticky for their own subscribers.
     */
    public void onEventMainThread(final MemberManager.RequestLoginDoneActionMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));
        if (msg != null && msg.action.equals(ACTION_TAG_PESONALIZE_THREAD)) {
            EventBus.getDefault().removeStickyEvent(msg);

            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(true);
            }
            reload();

            if (null != msg.data
                && msg.data instanceof TThread
                && lvHomeFocus != null) {
                // Posted 3000 ms after the reload starts, carrying this fragment and the original
                // message, and only when the message holds a TThread.
                lvHomeFocus.postDelayed(new LoginDonePersonalizeRunnable(HomeFocusFragment.this, msg), 3000);
            }
        }
    }

    /**
     * Updates rows in place instead of reloading. Every thread by the given uid gets "1" or "0",
     * so several rows by one author change together, and then the header adapter redraws all rows.
     */
    public void onEventMainThread(final RefreshDataListForFollowedAuthor msg) {
        EventBus.getDefault().removeStickyEvent(msg);

        TUtil.log(TAG, String.format("onEventMainThread(RefreshDataListForFollowedAuthor) msg.isFollowed: %s, from: %s", msg.isFollowed, msg.from));
        if (mLayoutAdapter != null) {
            List<? extends TThread> tslItems = mLayoutAdapter.getItems();
            for (TThread thread : tslItems) {
                if (thread.getAuthor() != null && msg.uid.equals(thread.getAuthor().getUid())) {
                    thread.setFollowed(msg.isFollowed ? "1" : "0");
                }
            }
        }

        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.notifyDataSetChanged();
        }

        // Shows a status toast whose text depends on whether the author is now followed.
        AppUtil.showToastStatusMsg(getContext(), msg.isFollowed ? "已追蹤" : "追蹤已解除", null);

        // Only changes that started from the home list are logged. For example, a follow from
        // "Home" logs the tag "follow" both to GA and to the personalize tracking, with the uid as
        // info.
        if ("Home".equals(msg.from)) {
            String tag = msg.isFollowed ? "follow" : "unfollow";

            if (getContext() != null) {
                GAHelper.log_home_live_removelist_menu_item_click_event(getContext(), tag);
            }

            generalLog_HomeLivePersonalizeUserOptionTracking(tag, msg.uid);
        }
    }

    /**
     * Same in-place update as the follow handler, but matched by tid and applied to the subscribed
     * flag.
     */
    public void onEventMainThread(final RefreshDataListForBookmarked msg) {
        EventBus.getDefault().removeStickyEvent(msg);

        TUtil.log(TAG, String.format("onEventMainThread(RefreshDataListForBookmarked) msg.isBookmarked: %s, from: %s", msg.isBookmarked, msg.from));
        if (mLayoutAdapter != null) {
            List<? extends TThread> tslItems = mLayoutAdapter.getItems();
            for (TThread thread : tslItems) {
                if (msg.tid.equals(thread.getTid())) {
                    thread.setSubscribed(msg.isBookmarked ? "1" : "0");
                }
            }
        }
        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.notifyDataSetChanged();
        }

        // Logs "bookmark" or "unbookmark" with the tid, and only for changes that started from
        // "Home".
        if ("Home".equals(msg.from)) {
            String tag = msg.isBookmarked ? "bookmark" : "unbookmark";

            if (getContext() != null) {
                GAHelper.log_home_live_removelist_menu_item_click_event(getContext(), tag);
            }

            generalLog_HomeLivePersonalizeUserOptionTracking(tag, msg.tid);
        }
    }

    //--------------------------------------------------------------------------------------------->
    // Lifecycle Methods
    //--------------------------------------------------------------------------------------------->

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the Facebook callback manager. For an OK result that carries the
        // Facebook platform result bundle, the like fields are only logged; no fragment state
        // changes.
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Bundle result = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
            if (result != null) {
                TUtil.log(TAG, "onActivityResult setupFBLike");
                boolean isLiked = result.getBoolean("object_is_liked");
                int didComplete = result.getInt("didComplete");
                int likeCount = result.getInt("like_count");
                String likeCountStr = result.getString("like_count_string");
                String socialSentence = result.getString("social_sentence");
                String completionGesture = result.getString("completionGesture");
                TUtil.log(TAG, "onActivityResult isliked " + isLiked);
                TUtil.log(TAG, "onActivityResult didComplete " + didComplete);
                TUtil.log(TAG, "onActivityResult likecount " + likeCount);
                TUtil.log(TAG, "onActivityResult likeCountStr " + likeCountStr);
                TUtil.log(TAG, "onActivityResult socialSentance " + socialSentence);
                TUtil.log(TAG, "onActivityResult completionGesture " + completionGesture);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the content as not built, so the next updateFragmentView call builds views for
        // this freshly inflated layout.
        setIsContentViewInitialized(false);
        return inflater.inflate(R.layout.fragment_home_focus, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Restores the state written by onSaveInstanceState key by key, so a missing key leaves
        // the field at its default. Afterwards it reads the carousel pause interval and logs a
        // read start for this tab.
        super.onViewCreated(view, savedInstanceState);
        //restore session states
        initBundleViewModel(this);
        Bundle savedState = getSavedBundleFromViewModel();
        if (savedState != null) {
            if (savedState.containsKey("focus_list")) {
                // The unchecked casts rely on the bundle having been written by
                // onSaveInstanceState with the same keys.
                mFocusTopics = (ArrayList<TFocusTopic>) savedState.getSerializable("focus_list");
            }
            if (savedState.containsKey("live_list")) {
                mLiveTopics = (ArrayList<TLiveTopic>) savedState.getSerializable("live_list");
            }
            if (savedState.containsKey("festival_list")) {
                mFestivals = (TFestival) savedState.getSerializable("festival_list");
            }
            if (savedState.containsKey("promotion_url")) {
                mPromotionUrl = savedState.getString("promotion_url");
            }
            if (savedState.containsKey("zhw_banner")) {
                mZhwBanner = savedState.getString("zhw_banner");
            }
            if (savedState.containsKey("page_title")) {
                mPageTitle = savedState.getString("page_title");
            }
            if (savedState.containsKey("list_selection")) {
                mListSelection = savedState.getInt("list_selection", -1);
            }
            if (savedState.containsKey("focus_slide_selection")) {
                mFocusSlideSelection = savedState.getInt("focus_slide_selection", -1);
            }
            if (savedState.containsKey("isAtFront")) {
                setIsAtFront(savedState.getBoolean("isAtFront"));
            }
            if (savedState.containsKey("live_list_last_pos")) {
                mLiveTopicsLastPos = savedState.getInt("live_list_last_pos");
            }
            if (savedState.containsKey("SAVED_ISEND")) {
                this.mIsEndOfList = savedState.getBoolean("SAVED_ISEND");
            }
            if (savedState.containsKey("SAVED_PAGE_NUM")) {
                this.mPageNum = savedState.getInt("SAVED_PAGE_NUM");
            }
            if (savedState.containsKey("section_list_map")) {
                this.mHomeSectionListMap = (HashMap<Integer, THomeGidHotTopics>)savedState.getSerializable("section_list_map");
            }
            if (savedState.containsKey("SAVED_SHOULD_FACEBOOK_SETUP")) {
                this.shouldSetupFbBtn = savedState.getBoolean("SAVED_SHOULD_FACEBOOK_SETUP");
            }
            if (savedState.containsKey("KEY_RESTORE_SESSION_SEEN_SET")) {
                this.mSessionSeenByTid = (HashSet<String>) savedState.getSerializable("KEY_RESTORE_SESSION_SEEN_SET");
            }
            if (savedState.containsKey("KEY_RESTORE_SESSION_CLICK_SET")) {
                this.mSessionClickByTid = (HashSet<String>) savedState.getSerializable("KEY_RESTORE_SESSION_CLICK_SET");
            }
        }

        // Without an activity the pause interval stays 0, and then every auto-run tick finds its
        // wait already over.
        if (getLifecycleActivity() != null) {
            mFocusSlidePauseMilli = ConfigCheckManager.getFocusPauseMilli(getLifecycleActivity());
        }

        ABTestManager
              .getInstance(getLifecycleActivity())
              .generalLog_ReadStart("hottopic", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State goes into the view-model bundle rather than outState. Keys must match those read
        // in onViewCreated, and the serializable values must match the casts there.
        Bundle bundle = new Bundle();
        bundle.putSerializable("focus_list", mFocusTopics);
        bundle.putSerializable("live_list", mLiveTopics);
        bundle.putString("promotion_url", mPromotionUrl);
        bundle.putString("zhw_banner", mZhwBanner);
        bundle.putString("page_title", mPageTitle);
        bundle.putInt("list_selection", mListSelection);
        // Saves the carousel's current position. With no carousel, 0 is saved, so after a restore
        // setSelection(0) is used instead of the size * 100 start.
        bundle.putInt("focus_slide_selection", (mGalleryFeature != null) ? mGalleryFeature.getSelectedItemPosition() : 0);
        bundle.putInt("live_list_last_pos", mLiveTopicsLastPos);
        bundle.putBoolean("isAtFront", isAtFront());
        bundle.putBoolean("SAVED_ISEND", mIsEndOfList);
        bundle.putInt("SAVED_PAGE_NUM", mPageNum);
        bundle.putSerializable("section_list_map", mHomeSectionListMap);
        bundle.putBoolean("SAVED_SHOULD_FACEBOOK_SETUP", shouldSetupFbBtn);
        bundle.putSerializable("KEY_RESTORE_SESSION_SEEN_SET", mSessionSeenByTid);
        bundle.putSerializable("KEY_RESTORE_SESSION_CLICK_SET", mSessionClickByTid);
        bundle.putSerializable("festival_list", mFestivals);
        saveBundleViewModel(bundle);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky delivers pending sticky messages right away. onStart can run many times
        // before onDestroy unregisters the text-size bus, so that registration is checked first to
        // avoid registering twice.
        EventBus.getDefault().registerSticky(this);
        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) {
            SettingManager.getTextSizeEventBus().register(this);
        }
    }

    @Override
    public void onDestroyView() {

        // Cancels a running list task with interruption, so it does not outlive the views it would
        // touch.
        if (mUpdateListTask != null) {
            mUpdateListTask.cancel(true);
            mUpdateListTask = null;
        }

        // Release objects to destroy references.
        if (mGalleryFeature != null) {
            // Removes pending auto-advance callbacks and detaches the adapter and all listeners,
            // so the carousel, the FocusAdapter and the detach queues no longer reference this
            // fragment's views.
            mGalleryFeature.removeCallbacks(mGalleryAutoRun);
            mGalleryFeature.setAdapter(null);
            mGalleryFeature.setOnTouchListener(null);
            mGalleryFeature.setDetachViewListener(null);
            mGalleryFeature.setOnItemClickListener(null);
            mGalleryFeature = null;
        }
        if (lvHomeFocus != null) {
            if (mDivider != null) {
                lvHomeFocus.removeItemDecoration(mDivider);
                mDivider = null;
            }

            ItemClickSupport.removeFrom(lvHomeFocus);
            lvHomeFocus.clearOnScrollListeners();
            lvHomeFocus.setAdapter(null);
        }
        if (mLayoutAdapter != null) {
            // evictAll runs entryRemoved for every cached ad container, which hands each one to
            // NWAdManager.recycleAdView.
            mLayoutAdapter.adViewCache.evictAll();
        }
        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.destory();
        }
        // Clearing these makes late callbacks, such as network responses, return early at their
        // null checks.
        mLayoutAdapter = null;
        mHeaderViewAdpater = null;
        lvHomeFocus = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The text-size bus registration lives from the first onStart until here, unlike the view
        // fields cleared in onDestroyView.
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    @Override
    public void onPause() {
        // Records the first visible adapter position, header included, so wrapHeaderAdapter can
        // scroll back to it when the list is rebuilt.
        if (lvHomeFocus != null) {
            RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(lvHomeFocus);
            int lastPos = helper.findFirstVisibleItemPosition();
            TUtil.log("HomeFocusFragment", "last read pos: " + lastPos);
            mLiveTopicsLastPos = lastPos;
        }
        super.onPause();
    }

    //--------------------------------------------------------------------------------------------->
    // Callback Methods
    //--------------------------------------------------------------------------------------------->

    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        // Only subject and content text-size changes matter. Rows are redrawn, and the carousel
        // gets a new FocusAdapter so its cells are inflated again with the new subject size.
        if (getLifecycleActivity() == null) {
            return;
        }
        if (null != msg && (msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT || msg.type == SettingManager.TextSizeType.THREAD_LIST_CONTENT)) {
            if (mHeaderViewAdpater != null) {
                mHeaderViewAdpater.notifyDataSetChanged();
            }
            if (mGalleryFeature != null && mFocusTopics != null && mFocusTopics.size() > 0) {
                mGalleryFeature.setAdapter(new FocusAdapter(getLifecycleActivity(), mFocusTopics));
                // The selection is posted so it applies after the new adapter is attached. A
                // pending restore position is used once; otherwise the carousel starts at size *
                // 100, for example 400 for 4 topics, which maps to item 0 and leaves many
                // positions to swipe back through.
                mGalleryFeature.post(new Runnable() {
                    @Override
                    public void run() {
                        mGalleryFeature.setSelection(mFocusSlideSelection < 0 ? (mFocusTopics.size() * 100) : mFocusSlideSelection);
                        mFocusSlideSelection = -1;
                    }
                });
            }
        }
    }

    //--------------------------------------------------------------------------------------------->
    // Public Methods
    //--------------------------------------------------------------------------------------------->

    public HomeFocusFragment setPageTitle(String pageTitle) {
        // Only stored here and saved with the state. Returns this so calls can be chained.
        mPageTitle = pageTitle;
        return this;
    }

    /**
     * Clears paging, the section map, the session seen and click sets and the last scroll
     * position, starts a new AB session code and requests page 0. It does nothing when the
     * fragment has no activity or view.
     */
    public void reload() {
        if (getLifecycleActivity() == null || getView() == null) {
            return;
        }

        // Must be cleared, because the first-page branch of loadNextPage skips its request while
        // this flag is true.
        isHottopicDataLoaded = false;

        // Reset pagination-related vars when auto reloading thread list.
        mPageNum = 0;
        mIsEndOfList = false;
        if (lvHomeFocus != null) {
            lvHomeFocus.enablePaging(true);
        }
        if(mHomeSectionListMap != null) {
            // Clearing the map restarts section ids at 0, because populateSectionedListItems uses
            // the map size as the next id.
            mHomeSectionListMap.clear();
        }
        mLiveTopicsLastPos = -1;
        if (mSessionSeenByTid != null) {
            mSessionSeenByTid.clear();
        }
        if (mSessionClickByTid != null) {
            mSessionClickByTid.clear();
        }

        // Start a new A/B test session.
        setABTestSessionCode(ABTestManager.genSessionCode(getLifecycleActivity()));

        if (loRetry != null) {
            loRetry.setVisibility(View.GONE);
        }
        // mPageNum was just set to 0, so this always takes the first-page branch.
        loadNextPage();
    }

    /**
     * Loads the first page (focus slide and live topics) or the next page of sectioned hot topics.
     */
    public final void loadNextPage() {
        // Page 0 fetches the home topics, which fill the carousel, the first section and the
        // banners. Each later page fetches one sectioned group of hot topics, with mPageNum sent
        // as the page argument.
        TUtil.log(TAG, String.format("load() page: %s", mPageNum));
        if (mPageNum > 0) {
            // The discuss app has no pages after the first, so the list is marked ended and paging
            // is turned off instead of sending a request.
            if (AppUtil.isDiscussApp()) {
                mIsEndOfList = true;
                if (lvHomeFocus != null) {
                    lvHomeFocus.enablePaging(false);
                    lvHomeFocus.completeLoadingPage();
                }
                setLoadingFooterView(false);
                return;
            }

            setLoadingFooterView(true);
            // Checking and setting isDataLoading happen under the fragment's lock, so two paging
            // triggers cannot both start a request. A trigger that arrives while a request is
            // running is dropped.
            synchronized (this) {
                if (getLifecycleActivity() != null && !isDataLoading && isContentViewInitialized()) {
                    isDataLoading = true;
                    // Remembers which page was requested, so the response can tell whether a
                    // reload moved mPageNum in the meantime.
                    final int requestPageNum = mPageNum;
                    TPhoneService.newInstance(this).getHomeGidHotTopicsList(new Response.Listener<THomeGidHotTopics>() {
                        @Override
                        public void onResponse(THomeGidHotTopics response) {
                            isDataLoading = false;
                            // A reload while this request was running moved mPageNum, so this
                            // page is dropped and the current page is requested instead.
                            if (requestPageNum != mPageNum) {
                                loadNextPage();
                                return;
                            }
                            if (getLifecycleActivity() == null || lvHomeFocus == null) {
                                return;
                            }

                            // Each response becomes one new section. An empty topic list means
                            // there are no more pages, so paging is turned off and the footer
                            // hidden.
                            ArrayList<TLiveTopic> items = populateSectionedListItems(response);
                            if (items.isEmpty()) {
                                mIsEndOfList = true;
                                lvHomeFocus.enablePaging(false);
                                setLoadingFooterView(false);
                            } else {
                                // mPageNum only advances on success. For example, after page 0 it
                                // is 1, and a non-empty page 1 response moves it to 2.
                                mPageNum++;
                                if (mLiveTopics != null) {
                                    // Appends to the list given to the ThreadAdapter in
                                    // notifyAdapter, then redraws through the header adapter.
                                    mLiveTopics.addAll(items);
                                }
                                if (mHeaderViewAdpater != null) {
                                    mHeaderViewAdpater.notifyDataSetChanged();
                                }
                            }
                            lvHomeFocus.completeLoadingPage();
                        }
                    }, new ToastErrorSwipeRefreshListener(getLifecycleActivity(), mSwipeLayout) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The base listener handles the error first. mPageNum is not advanced,
                            // so the next paging trigger asks for the same page again.
                            super.onErrorResponse(error);
                            isDataLoading = false;
                            setLoadingFooterView(false);
                            if (lvHomeFocus != null) {
                                lvHomeFocus.completeLoadingPage();
                            }
                        }
                    }, "" + mPageNum);
                }
            }
        } else {
            synchronized (this) {
                // Runs only when first-page data is missing and no request is active; otherwise
                // this branch does nothing.
                if (getLifecycleActivity() != null && !isHottopicDataLoaded && !isDataLoading && isContentViewInitialized()) {
                    isDataLoading = true;
                    TPhoneService.newInstance(this).gethomeTopicsList(new Response.Listener<THomeTopics>() {
                        @Override
                        public void onResponse(THomeTopics response) {
                            isDataLoading = false;
                            // A null response leaves isHottopicDataLoaded false, so the next
                            // reload requests the first page again.
                            if (getLifecycleActivity() == null || response == null) {
                                return;
                            }

                            isHottopicDataLoaded = true;
                            // A missing focus list becomes an empty one, so wrapHeaderAdapter
                            // skips the carousel instead of failing on null.
                            mFocusTopics = response.getFocus() != null ? response.getFocus() : new ArrayList<TFocusTopic>();
                            // The live block becomes section 0, because reload cleared the section
                            // map before this request.
                            mLiveTopics = populateSectionedListItems(response.getLive());
                            mPromotionUrl = response.getPromotionUrl();
                            mZhwBanner = response.getZhwBanner();
                            mFestivals = response.getFestival();
                            mPageNum++;

                            if (mSwipeLayout != null) {
                                mSwipeLayout.setRefreshing(false);
                            }
                            if (mProgressView != null) {
                                mProgressView.setVisibility(View.GONE);
                            }
                            // notifyAdapter rebuilds the adapter and header from the fields just
                            // set.
                            notifyAdapter();
                        }
                    }, new ToastErrorSwipeRefreshListener(getLifecycleActivity(), mSwipeLayout) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the progress view hides and the retry layout appears. Its
                            // button has the HomeRefreshClickListener set in updateFragmentView.
                            super.onErrorResponse(error);
                            isDataLoading = false;
                            if (mProgressView != null) {
                                mProgressView.setVisibility(View.GONE);
                            }
                            if (loRetry != null) {
                                loRetry.setVisibility(View.VISIBLE);
                            }
                        }
                    }, null);
                }
            }
        }
    }

    /**
     * Must be called before updateFragmentView, which hands this app bar to fixNestedScrolling.
     */
    public HomeFocusFragment setAppbar(AppBarLayout appbar) {
        mAppbar = appbar;
        return this;
    }

    @Override
    public void scrollToTop() {
        // Jumps to adapter position 1, the first row after the carousel header, then posts
        // HomeFocusScrollRunnable 100 ms later. Nothing happens, not even logging, unless the
        // list, the header adapter and the layout manager all exist.
        if (lvHomeFocus != null && mHeaderViewAdpater != null && mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(1, 0);
            lvHomeFocus.postDelayed(new HomeFocusScrollRunnable(HomeFocusFragment.this),100);

            if (getLifecycleActivity() != null) {
                GAHelper.log_click_on_home_tab_go_to_top(getLifecycleActivity(),
                        "hottopic",
                        HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("hottopic"));
            }
        }
    }

    /**
     * Login is required first. When checkIfLoginDone returns false, the method stops after handing
     * it an intent whose RequestLoginDoneActionMsg carries this thread, and that message later
     * comes back through the login-done handler.
     */
    public final void showPersonalizeMenuDialog(final TThread thread) {
        if (getLifecycleActivity() == null || thread == null) {
            return;
        }

        String gaFrom = getString(R.string.xd_ga_live);
        Intent intent = new Intent();
        intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(ACTION_TAG_PESONALIZE_THREAD, thread, gaFrom));
        if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), intent,
                ACTION_TAG_PESONALIZE_THREAD, getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            return;
        }

        HomeLivePersonalizeManager.showMenuDialog(getLifecycleActivity(), thread, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getContext() == null || getLifecycleActivity() == null || thread == null) {
                    return;
                }

                TUtil.log(TAG, String.format("showMenuDialog onClick ---> %s [tid: %s](type: %s)", which, thread.getTid(),
                        HomeLivePersonalizeManager.getTypeByMenuDialogOptionIndex(which)));
                // A negative option index is ignored after logging.
                if (which < 0) {
                    return;
                }

                // The option index maps to a type. Type 3 toggles the bookmark and type 4 toggles
                // following, each given the current state read from the thread. Any other type
                // masks the thread and records it as ignored.
                int type = HomeLivePersonalizeManager.getTypeByMenuDialogOptionIndex(which);
                if (type == 3) {
                    boolean isBookmarked = "1".equals(thread.getSubscribed());
                    HomeLivePersonalizeManager.getInstance(getContext()).bookmarkThread(getLifecycleActivity(), thread, isBookmarked);
                } else if (type == 4) {
                    boolean isFollowed = "1".equals(thread.getFollowed());
                    HomeLivePersonalizeManager.getInstance(getContext()).followUser(getLifecycleActivity(), thread, isFollowed, ACTION_TAG_FOLLOW_AUTHOR);
                } else {
                    // The thread is masked in place rather than removed, so onBindViewHolder draws
                    // its hidden overlay with an undo button.
                    thread.setPersonalizeType(type);
                    thread.setPersonalizeMask(true);
                    HomeLivePersonalizeManager.getInstance(getContext()).addIgnoredThread(type, thread);
                    // After the ignore entry is added, the whole item list goes to
                    // populateIgnoredThreads before the rows redraw.
                    HomeLivePersonalizeManager.getInstance(getContext()).populateIgnoredThreads(mLayoutAdapter.getItems());
                    if (mHeaderViewAdpater != null) {
                        mHeaderViewAdpater.notifyDataSetChanged();
                    }

                    String option = null;
                    String info = null;
                    // Types 0, 1 and 2 log hide_tid with the tid, hide_user with the author uid,
                    // or hide_fid with the fid. Any other type leaves option null, so nothing is
                    // logged.
                    if (type == 0) {
                        info = thread.getTid();
                        option = "hide_tid";
                    } else if (type == 1) {
                        if (thread.getAuthor() != null) {
                            info = thread.getAuthor().getUid();
                        }
                        option = "hide_user";
                    } else if (type == 2) {
                        info = thread.getFid();
                        option = "hide_fid";
                    }

                    if (getLifecycleActivity() != null && option != null) {
                        GAHelper.log_home_live_removelist_menu_item_click_event(getLifecycleActivity(), option);
                        generalLog_HomeLivePersonalizeUserOptionTracking(option, info);
                    }
                }
            }
        });
    }

    /**
     * Builds the list views only once per inflated view. The flag is set before the activity and
     * view checks, so a call made without a view still counts as done until onCreateView resets
     * it.
     */
    @Override
    public void updateFragmentView() {
        TUtil.log(TAG, String.format("%s::updateFragmentView(%s): isContentViewInitialized: %s", TAG, getCurrentViewPagerPage(), isContentViewInitialized()));
        if (isContentViewInitialized()) {
            return;
        }

        String.format("%s::updateFragmentView(%s) start loading views...", TAG, getCurrentViewPagerPage());
        setIsContentViewInitialized(true);

        if (getLifecycleActivity() == null || getView() == null) {
            return;
        }

        loRetry = getView().findViewById(R.id.loRetry);
        btnRety = getView().findViewById(R.id.btnRetry);

        if (loRetry != null) {
            loRetry.setVisibility(View.GONE);
        }

        if (btnRety != null) {
            btnRety.setOnClickListener(new HomeRefreshClickListener(this));
        }

        mProgressView = getView().findViewById(R.id.progressView);
        mStickyLiveSection = getView().findViewById(R.id.stickyLiveSection);

        lvHomeFocus = getView().findViewById(R.id.lvHomeFocus);

        // setHasFixedSize tells the RecyclerView that item changes do not change its own size,
        // which spares a full relayout when rows change.
        lvHomeFocus.setHasFixedSize(true);
        lvHomeFocus.setLongClickable(true);

        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        lvHomeFocus.setLayoutManager(mLayoutManager);
        if (Feature.ENABLE_LOG_HOME_GO_TO_TOP) {
            if (getView() != null && lvHomeFocus != null) {
                lvHomeFocus.addOnScrollListener(createOverlayBubbleOnScrollListener());
            }
        }

        // Setup the pull-to-refresh view.
        mSwipeLayout = getView().findViewById(R.id.swipe_layout);
        // Pull-to-refresh goes through the same reload path as the message handlers.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        if ((lvHomeFocus != null) && (getLifecycleActivity() != null)) {
            // The click mode comes from an AB test and controls how NWRecyclerClickSupport turns
            // touches into row clicks.
            final int clickMode = ABTest_Discuss.expt11_getClickMode(getLifecycleActivity());
            NWRecyclerClickSupport.addTo(lvHomeFocus)
                    .setClickMode(clickMode)
                    .setOnItemClickListener(new NWRecyclerClickSupport.OnRowClickListener() {
                        @Override
                        public void onRowClicked(RecyclerView recyclerView, int position, View tappedView) {
                            if (getLifecycleActivity() == null || getListDataSet() == null) {
                                return;
                            }

                            // Position 0 is the focus slide header.
                            int contentPos = position - 1;
                            // Clicks on the header, the footer or positions past the data are
                            // ignored.
                            if (contentPos < 0 || contentPos >= getListDataSet().size()) {
                                return;
                            }

                            TThread thread = getListDataSet().get(contentPos);
                            // The tid is added to the session click set, which reload clears and
                            // the state bundle saves.
                            mSessionClickByTid.add(thread.getTid());

                            EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG, getCurrentViewPagerPage(), thread));
                        }
                    });
        }

        // Paging is turned on here and turned off by loadNextPage once a page comes back empty or
        // the discuss app reaches its single page.
        lvHomeFocus.enablePaging(true);
        lvHomeFocus.setPagingListener(new PagingRecyclerView.PagingListener() {
            @Override
            public void loadNextPage() {
                HomeFocusFragment.this.loadNextPage();
            }
        });

        // Restored data is shown at once. Otherwise the progress view appears and the first load
        // starts 3000 ms later through reload.
        if (mFocusTopics != null && mLiveTopics != null) {
            isHottopicDataLoaded = true;
            notifyAdapter();
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            lvHomeFocus.postDelayed(()->reload(), 3000);
        }

        AppUtil.fixNestedScrolling(lvHomeFocus, mSwipeLayout, mAppbar);

        // Keeps the sticky section header in step with scrolling; see the listener below.
        lvHomeFocus.addOnScrollListener(mStickyLiveSectionOnScrollListener);
        RecyclerViewOnFlingHelper.createHelper(lvHomeFocus);
    }

    /**
     * Uses StickyLiveSection to provide section information.
     */
    public RecyclerView.OnScrollListener mStickyLiveSectionOnScrollListener = new RecyclerView.OnScrollListener()
    {
        // Height of an inline section header. It is the threshold at which the next section header
        // starts to push the sticky one upward.
        public final int cellSectionHeight = BaseApplication
                .getAppContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.home_cell_section_height);

        // The sticky header is visible whenever the first child is not the carousel header. It
        // takes its section from the TLiveTopic tag on that child's section view, and that tag
        // decides what updateStickySectionView draws.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (null == recyclerView || recyclerView.getLayoutManager() == null) {
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            View childAt = layoutManager.getChildAt(0);
            if (childAt != mFocusSlide && childAt != null) {
                mStickyLiveSection.setVisibility(View.VISIBLE);
                final View cellSection = childAt.findViewById(R.id.loSection);
                if (null != cellSection && cellSection.getTag() != null && cellSection.getTag() instanceof TLiveTopic) {
                    updateStickySectionView((TLiveTopic)cellSection.getTag());
                }
            } else {
                mStickyLiveSection.setVisibility(View.GONE);
            }

            // Switch the transLateY Value for StickyLiveSection
            // when it goes too close to the first visible cellSection.
            if (layoutManager.getChildCount() > 1
                && mStickyLiveSection.getVisibility() == View.VISIBLE) {
                View childAt1 = layoutManager.getChildAt(1);
                if (null != childAt1) {
                    final View cellSection = childAt1.findViewById(R.id.loSection);
                    if (null != cellSection && cellSection.getVisibility() == View.VISIBLE) {
                        // Check to apply transLateY to Header
                        if (childAt1.getTop() < cellSectionHeight) {
                            // Example: with a section height of 40 px and the next row's top at 25
                            // px, delta is -15, so the sticky header slides up 15 px as the next
                            // section header reaches it.
                            int delta = Math.min(0, childAt1.getTop() - cellSectionHeight);
                            mStickyLiveSection.setTranslationY(delta);
                        } else {
                            mStickyLiveSection.setTranslationY(0);
                        }
                    }
                }
            }


            if(dy <= -5 || dy >= 5) {
                boolean setupFbBtn = shouldSetupFbBtn;
            }
        }
    };

    /**
     * Cancelled with interruption and cleared in onDestroyView when it is set.
     */
    public AsyncTask mUpdateListTask = null;
    /**
     * Rebuilds the list from scratch: a new layout manager, a new ThreadAdapter over mLiveTopics
     * and a divider for the view mode, then the header wrap. The wrap waits for a non-zero root
     * width, because wrapHeaderAdapter compares that width with 450 dp to decide the carousel
     * effect.
     */
    public final void notifyAdapter() {
        if (getLifecycleActivity() == null || lvHomeFocus == null) {
            return;
        }
        // Set up the thread list.
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        // The new layout manager drops any scroll state held by the old one. wrapHeaderAdapter
        // restores the position afterwards.
        lvHomeFocus.setLayoutManager(mLayoutManager);

        mLayoutAdapter = new ThreadAdapter(getLifecycleActivity(), mLiveTopics);
        mLayoutAdapter.setViewMode(mViewMode);
        setDividerByViewMode();

        // When restored state says the list has ended, paging and every loading indicator are shut
        // off now, because no page response will arrive to do it.
        if(mIsEndOfList) {
            if (lvHomeFocus != null) {
                lvHomeFocus.enablePaging(false);
                lvHomeFocus.completeLoadingPage();
            }
            setLoadingFooterView(false);

            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }

            if(mProgressView != null) mProgressView.setVisibility(View.GONE);
        }

        if (getView() != null) {
            if (getView().getWidth() == 0) {
                // The listener removes itself on the first layout pass that has a width, so the
                // header is wrapped exactly once per notifyAdapter call.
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

    /**
     * Creates a new header adapter and inflates a new header and footer on every call, so earlier
     * header, banner and ad views are not reused.
     */
    public final void wrapHeaderAdapter(ThreadAdapter layoutAdapter) {

        // Attach the thread list fragment to the view.
        mHeaderViewAdpater = new HeaderViewAdpater(layoutAdapter);

        // Without an activity the header adapter gets no header view at all, and the footer is
        // still added below.
        if (getLifecycleActivity() != null) {
            mFocusSlide = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_home_focus_slide, lvHomeFocus, false);

            if(mFocusSlide != null) {
                // Without focus topics the header is still added, but without carousel setup,
                // auto-advance or indicator.
                if (mFocusTopics != null && mFocusTopics.size() > 0) {
                    mGalleryFeature = mFocusSlide.findViewById(R.id.coverView);
                    if (mGalleryFeature != null) {
                        // 450 dp converted to pixels; for example, at density 2.0 it is 900 px.
                        // The carousel effect is turned on only when the root view is wider than
                        // that.
                        float maxWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, getResources().getDisplayMetrics());
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        mGalleryFeature.setLayoutParams(params);
                        mGalleryFeature.setAdapter(new FocusAdapter(getLifecycleActivity(), mFocusTopics));
                        mGalleryFeature.post(new Runnable() {
                            @Override
                            public void run() {
                                mGalleryFeature.setSelection(mFocusSlideSelection < 0 ? (mFocusTopics.size() * 100) : mFocusSlideSelection);
                                mFocusSlideSelection = -1;
                            }
                        });
                        mGalleryFeature.setOnItemClickListener(mFocusSlideOnItemClickListener);
                        mGalleryFeature.setEnableEffect(getView().getWidth() > maxWidthPx);
                        // While the finger is on the carousel, the list may not intercept the
                        // drag. Lifting the finger stamps the time, so auto-advance waits a full
                        // pause after a manual swipe. Returning false lets the carousel still
                        // handle the touch.
                        mGalleryFeature.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View arg0, MotionEvent arg1) {
                                if (lvHomeFocus != null) {
                                    lvHomeFocus.requestDisallowInterceptTouchEvent(true);

                                    if (arg1.getAction() == MotionEvent.ACTION_UP) {
                                        mFocusSlideLastScrollTime = Calendar.getInstance().getTimeInMillis();
                                    }
                                }
                                return false;
                            }
                        });
                        // Removing before posting keeps a single auto-run chain when the header is
                        // rebuilt.
                        mGalleryFeature.removeCallbacks(mGalleryAutoRun);

                        // Auto-advance starts only with three or more topics.
                        if (mFocusTopics.size() > 2) {
                            mGalleryFeature.postDelayed(mGalleryAutoRun, mFocusSlidePauseMilli);
                        }

                        // Setup the indicators.
                        SimpleIndicator indicator = mFocusSlide.findViewById(R.id.indicator);
                        indicator.setAdapterView(mGalleryFeature);
                        // The real total lets the indicator map the looping adapter position onto
                        // the actual number of topics.
                        indicator.setRealTotal(mFocusTopics.size());
                    }
                }
            }

            // The header is added even when it holds no carousel, so adapter position 0 is always
            // the header, as the row click handler expects.
            mHeaderViewAdpater.addHeaderView(mFocusSlide);

            // In the uwants app, a non-empty promotion URL becomes the key of a TAd and is shown
            // as a web ad in the header's ad space. Once it loads, the view height is set from the
            // ad's ratio height.
            if (AppUtil.isUwantsApp() && !TUtil.isEmpty(mPromotionUrl) && mFocusSlide != null) {
                final ViewGroup adspace = mFocusSlide.findViewById(R.id.wrapperAdSpaceHome);

                if(adspace != null) {
                    final TAd ad = new TAd();
                    ad.setKey(mPromotionUrl);

                    final NWAd_WebAd banner = new NWAd_WebAd(getLifecycleActivity(), ad, null, true);
                    banner.load();

                    adspace.addView(banner.getAdView());
                    adspace.setVisibility(View.VISIBLE);

                    banner.setAdListener(new NWAd.Listener() {
                        @Override
                        public void onAdRefreshed(NWAd ad) {

                        }

                        @Override
                        public void onAdLoaded(NWAd ad, Object data) {

                            if (ad instanceof NWAd_WebAd) {
                                NWAd_WebAd webAd = (NWAd_WebAd) ad;
                                ViewGroup.LayoutParams params = webAd.getAdView().getLayoutParams();
                                // The ad view's height is replaced by the ad's ratio height, and
                                // the ad space receives the same params so the two heights agree.
                                params.height = ((NWAd_WebAd) ad).getRatioHeight();
                                ((NWAd_WebAd) ad).getAdView().setLayoutParams(params);
                                webAd.getAdView().setScrollX(0);

                                if (adspace != null) {
                                    adspace.setLayoutParams(params);
                                    adspace.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onAdFailed(NWAd ad) {
                        }

                        @Override
                        public void onAdClicked(NWAd ad) {
                            if (getLifecycleActivity() != null) {
                                // Click and impression events are logged only while the fragment
                                // still has an activity.
                                ad.log_ad_link_clicked_event(getLifecycleActivity());
                            }
                        }

                        @Override
                        public void onAdImpression(NWAd ad) {
                            if (getLifecycleActivity() != null) {
                                ad.log_impression_event(getLifecycleActivity());
                            }
                        }
                    });
                }
            }

            // In the discuss app the header ad space holds either an NWAdManager ad container,
            // when mZhwBanner is empty, or a WebView that loads mZhwBanner.
            if (AppUtil.isDiscussApp() && mFocusSlide != null) {
                final ViewGroup adspace = mFocusSlide.findViewById(R.id.wrapperAdSpaceHome);
                if (adspace != null) {

                    if (TextUtils.isEmpty(mZhwBanner)) {

                        LinearLayout adcontainer = new LinearLayout(getLifecycleActivity());
                        adcontainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        adcontainer.setGravity(Gravity.CENTER);
                        adcontainer.setId(R.id.wrapperAdContainer);

                        adspace.addView(adcontainer);
                        adspace.setVisibility(View.VISIBLE);

                        TAdParam param = new TAdParam();
                        param.setAdContainer(adcontainer);
                        param.setPageClassName("INFO_BAR");
                        // INFO_BAR as page class and Integer.MAX_VALUE as position are what
                        // NWAdManager receives for this header slot, separate from the per-row
                        // HOME_FOCUS ads.
                        param.setPosition(Integer.MAX_VALUE);
                        param.setContentUrl("https://www.forum.example");
                        NWAdManager.getInstance(adcontainer.getContext()).showAd(param, null);
                    } else {
                        WebViewClient wvclient = new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }
                        };

                        try {
                            WebView view = new WebView(getContext());
                            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            view.setWebViewClient(wvclient);
                            {
                                view.getSettings().setJavaScriptEnabled(true);
                                // All WebView cookies are removed, then every cookie from the
                                // app's own cookie store is set for the banner URL before the
                                // load, so the page receives the app's stored cookies.
                                CookieManager.getInstance().removeAllCookie();
                                for (String cookie: soldelia.forum.comm.CookieManager.getInstance().getCookieStore()) {
                                    CookieManager.getInstance().setCookie(mZhwBanner, cookie);
                                }
                            }
                            view.loadUrl(mZhwBanner);

                            adspace.addView(view);
                            adspace.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            TUtil.printException(e);
                        }

                        GAHelper.log_Home_Zhw_Banner_Screen_View(getContext());
                    }
                }
            }
        }

        if (null != getLifecycleActivity() && getView() != null) {
            // The footer is inflated only with an activity and a view. addFooterView receives the
            // field either way.
            mLoadingFooterView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_loading_footer, lvHomeFocus, false);
        }
        mHeaderViewAdpater.addFooterView(mLoadingFooterView);

        if (lvHomeFocus != null) {
            lvHomeFocus.setAdapter(mHeaderViewAdpater);
        }

        // Only positions above 0 are restored, because position 0 is the header at the top anyway.
        if (mLiveTopicsLastPos > 0) {
            mLayoutManager.scrollToPositionWithOffset(mLiveTopicsLastPos, 0);
        }

        // A restored selection is applied after the scroll restore, so it takes precedence.
        if (mListSelection >= 0) {
            mHeaderViewAdpater.setSelection(mListSelection);
        }

        // An ended list keeps its footer hidden after the rebuild.
        if (mIsEndOfList) {
            setLoadingFooterView(false);
        }
    }

    /**
     * The old decoration is removed before a new one is added, so dividers never stack when
     * notifyAdapter runs again.
     */
    public final void setDividerByViewMode() {
        if (getLifecycleActivity() != null && lvHomeFocus != null) {
            if (mDivider != null) {
                lvHomeFocus.removeItemDecoration(mDivider);
            }
            if (mViewMode == 0) {
                mDivider = new HomeDividerItemDecoration(getLifecycleActivity(), 1, getResources().getDrawable(R.drawable.divider_thread_list));
            } else {
                mDivider = new HomeDividerItemDecoration(getLifecycleActivity(), 1, getResources().getDrawable(R.drawable.divider_thread_list_gallery));
            }
            lvHomeFocus.addItemDecoration(mDivider);
        }
    }

    /**
     * Toggle the loading footer view.
     *
     * @param show
     * If it is true, show loading footer view; else set it gone.
     */
    public void setLoadingFooterView(boolean show) {
        // Calls made before wrapHeaderAdapter has inflated the footer are ignored.
        if (mLoadingFooterView != null) {
            mLoadingFooterView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reposts itself every mFocusSlidePauseMilli for as long as the carousel exists. It advances
     * only when at least that long has passed since the last advance or finger release. Example
     * with a 5000 ms pause: a finger lifted 2000 ms before a tick makes that tick skip, and the
     * tick 5000 ms later advances.
     */
    public Runnable mGalleryAutoRun = new Runnable() {
        @Override
        public void run() {
            long now = Calendar.getInstance().getTimeInMillis();
            if (mGalleryFeature != null) {
                if ((now - mFocusSlideLastScrollTime) >= mFocusSlidePauseMilli) {
                    mGalleryFeature.smoothScrollToNext();
                    mFocusSlideLastScrollTime = now;
                }
                // Removing before reposting keeps a single pending callback even when run is also
                // posted from wrapHeaderAdapter.
                mGalleryFeature.removeCallbacks(mGalleryAutoRun);
                mGalleryFeature.postDelayed(mGalleryAutoRun, mFocusSlidePauseMilli);
            }
        }
    };

    /**
     * Clicks within 3000 ms of the previously accepted click are ignored. The adapter item is
     * resolved from the looping position, and topics without a valid action do nothing.
     */
    public AdapterView.OnItemClickListener mFocusSlideOnItemClickListener = new AdapterView.OnItemClickListener() {
        public long lastClickFocusSlide = 0l;
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (getLifecycleActivity() != null && null != adapterView) {
                long now = System.currentTimeMillis();
                if(now - lastClickFocusSlide < 3000l) {
                    return;
                }
                lastClickFocusSlide = now;

                TFocusTopic focustopic = (TFocusTopic) adapterView.getAdapter().getItem(position);
                int actualpos = (position % ((FocusAdapter)adapterView.getAdapter()).threads.size());
                if (AppUtil.isValidStr(focustopic.getAction())) {
                    Bundle bundle = new Bundle();
                    // The AB session code and the tracking reference go with the launched screen.
                    if(mABTestSessionCode != null){
                        bundle.putString("BUNDLE_KEY_AB_SESSION_CODE", mABTestSessionCode);
                    }
                    bundle.putString("BUNDLE_KEY_AB_TR_REF",
                            generalLog_getTrRef(getTabType()));

                    // Pass only the focus topics that have a tid to the threads bank.
                    ArrayList<TFocusTopic> focusTopicsCopy = new ArrayList<TFocusTopic>(mFocusTopics);
                    Iterator<TFocusTopic> iterator = focusTopicsCopy.iterator();
                    while (iterator.hasNext()) {
                        TFocusTopic e = iterator.next();
                        if (!AppUtil.isValidStr(e.getTid())) {
                            iterator.remove();
                        }
                    }
                    // The threads bank receives a filtered copy, so mFocusTopics itself keeps its
                    // topics without tids.
                    updateThreadsBank(focusTopicsCopy);

                    // The topic's action string decides which screen NaviManager opens.
                    NaviManager.startActivity(getLifecycleActivity(), focustopic.getAction(), bundle);

                    String gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), focustopic.getGid());
                    String fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), focustopic.getFid());

                    boolean isTopSubject = (position == 1000) ? true : false;
                    GAHelper.setGa_from(HomeFocusFragment.this.getString(R.string.xd_ga_focus));
                    GAHelper.log_click_on_focus_item_event(
                            getLifecycleActivity(),
                            isTopSubject,
                            focustopic.getGid(),
                            gName,
                            focustopic.getFid(),
                            fName,
                            focustopic.getTid(),
                            focustopic.getOriginalTidName()
                    );

                    // Only topics with a tid are announced to the homepage as link clicks.
                    if (AppUtil.isValidStr(focustopic.getTid())) {
                        HomepageFragment.HomepageTabsLinkClickedActionMsg msg = new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG, getCurrentViewPagerPage(), focustopic);
                        EventBus.getDefault().post(msg);
                    }
                }
            }
        }
    };

    /** Paging related vars. **/
    public int mPageNum = 0;
    /**
     * Set when a page returns empty or the discuss app reaches its single page. It is saved with
     * the state and applied again when notifyAdapter rebuilds.
     */
    public boolean mIsEndOfList = false;
    /**
     * Maps section id to its response. Ids are assigned as the map size, so they run 0, 1, 2 in
     * load order. reload clears the map, and it is saved with the state.
     */
    public HashMap<Integer, THomeGidHotTopics> mHomeSectionListMap = new LinkedHashMap<Integer, THomeGidHotTopics>();

    /**
     * The sticky header is redrawn only when the section group object differs from its tag by
     * identity, so scrolling within one section does no work. A new section also resets the
     * slide-up translation.
     */
    private void updateStickySectionView(TLiveTopic topic) {
        if(mStickyLiveSection == null || mStickyLiveSection.getContext() == null || topic == null || topic.getSectionGroup() == null) {
            return;
        }

        Context context = mStickyLiveSection.getContext();
        final TForumGroup sectionGroup = topic.getSectionGroup();
        if (mStickyLiveSection.getTag() != sectionGroup) {
            TUtil.log(TAG, String.format("updateStickySectionView() update section for gid[%s]-[%s]", sectionGroup.getGid(), sectionGroup.getName()));

            mStickyLiveSection.setTag(sectionGroup);

            final ImageView imgSection = mStickyLiveSection.findViewById(R.id.imgSection);
            if (null != imgSection) {
                AppUtil.getSectionIconByGidWithUrl(context, imgSection, sectionGroup.getGid(), sectionGroup.getIcon());
            }

            TextView tvSection = mStickyLiveSection.findViewById(R.id.tvSection);
            if (tvSection != null) {
                tvSection.setText(topic.getSectionGroup().getName());
            }

            mStickyLiveSection.setTranslationY(0);
        }
    }

    /**
     * Tids already reported as seen in this session. reload clears it, and it is saved with the
     * state.
     */
    public HashSet<String> mSessionSeenByTid  = new HashSet<String>();
    /**
     * Tids clicked in this session, filled by the row click handler.
     */
    public HashSet<String> mSessionClickByTid = new HashSet<String>();

    /**
     * Registers the response as the next section and stamps each topic with the section id, the
     * group and its index within the section; index 0 is where a row draws its inline section
     * header. Example: with two sections stored, a new response gets id 2 and its topics get
     * indexes 0 to n-1. Without an activity or input, it returns an empty list and registers
     * nothing.
     */
    public ArrayList<TLiveTopic> populateSectionedListItems(THomeGidHotTopics albums) {
        if (getLifecycleActivity() == null || albums == null) {
            return new ArrayList<TLiveTopic>();
        }
        if (mHomeSectionListMap == null) {
            mHomeSectionListMap = new LinkedHashMap<Integer, THomeGidHotTopics>();
        }

        int sectionId = mHomeSectionListMap.size();
        mHomeSectionListMap.put(sectionId, albums);

        TUtil.log(TAG, String.format("populateSectionedListItems ---> sectionId: %s", sectionId));

        TForumGroup gInfo = albums.getGroup();
        // A response without a group gets a placeholder group with gid "homepage" and the
        // xd_home_live name, so the sticky and inline headers still have something to show.
        if (gInfo == null) {
            gInfo = new TForumGroup();
            gInfo.setGid("homepage");
            gInfo.setName(getString(R.string.xd_home_live));
        }

        ArrayList<TLiveTopic> topicList = albums.getThreads();
        if(topicList != null) {
            for (int idx = 0, sz = topicList.size(); idx < sz; idx++) {
                TLiveTopic topic = topicList.get(idx);
                // Null entries are skipped but stay in the returned list, and they still advance
                // the index, so the next topic's index stays its list position.
                if (null == topic) continue;

                topic.setSectionId(sectionId);
                topic.setSectionGroup(gInfo);
                topic.setSectionItemIndex(idx);
            }
        }
        return topicList != null ? topicList : new ArrayList<TLiveTopic>();
    }

    /**
     * Gives every row a divider-sized bottom offset, or a right offset when horizontal, except the
     * header at position 0, the last adapter item, and every row when the last index is below 1.
     * Example: with 12 adapter items, positions 1 to 10 get offsets and 0 and 11 do not.
     */
    public class HomeDividerItemDecoration extends ThreadFragment.DividerItemDecoration {
        public HomeDividerItemDecoration(Context context, int orientation, Drawable drawable) {
            super(context, orientation, drawable);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            if( mDivider == null || parent == null || parent.getAdapter() == null ) {
                return;
            }
            if( mOrientation == 1 ) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }

            // The last item is the loading footer when one is attached, so no divider is drawn
            // below the footer.
            final int last = parent.getAdapter().getItemCount() - 1;
            if( itemPosition < 1 || last < 1 || itemPosition == last ) {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
    //--------------------------------------------------------------------------------------------->
    // Inner Classes
    //--------------------------------------------------------------------------------------------->

    public class FocusAdapter extends CoverView.CoverViewAdapter {
        public final HomeFocusFragment fragment = HomeFocusFragment.this;

        /**
         * Queues of detached rows, one per view type: 0 for image cells and 1 for web cells.
         * getView reuses rows from these queues instead of using convertView.
         */
        public SparseArray<Queue<View>> recycler;
        public List<TFocusTopic> threads;
        public Context context;
        public float maxWidthPx;

        /**
         * The constructor installs the detach listener on mGalleryFeature, so the carousel must
         * already be assigned before this adapter is built, as it is in both places that create
         * one.
         */
        public FocusAdapter(Context context, List<TFocusTopic> threads) {

            this.threads = threads;
            this.context = context;
            this.recycler = new SparseArray<>();
            for( int j=0; j<getViewTypeCount(); j++ ) {
                recycler.put(j, new LinkedList<View>());
            }
            maxWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, context.getResources().getDisplayMetrics());
            // Each detached row goes back to the queue that matches its holder class, so a row is
            // only reused for its own view type.
            mGalleryFeature.setDetachViewListener(new CoverView.DetachViewListener() {
                @Override
                public void onDetachView(View view) {
                    if(view == null) {
                        return;
                    }
                    if(view.getTag() instanceof ViewHolder) {
                        recycler.get(0).add(view);
                    } else if( view.getTag() instanceof WebViewHolder) {
                        recycler.get(1).add(view);
                    }
                }
            });

            asignedTidList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Reports Integer.MAX_VALUE so the carousel can loop, and every position maps to
            // threads[position % size]. threads must not be empty, because every lookup divides by
            // its size.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int pos) {
            // Example: with 3 topics, position 301 maps to topic 1.
            return threads.get( pos % threads.size() );
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            TFocusTopic item = threads.get(position % threads.size());
            // A message type of "web" gets a WebView cell (type 1); every other topic gets an
            // image cell (type 0).
            return ("web".equals(item.getMessageType())) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);
            View row = recycler.get(type).poll();

            if( type == 0 ) {
                ViewHolder holder;
                if( row == null ) {
                    row = LayoutInflater.from(context).inflate(R.layout.cell_home_focus_slide_cell, parent, false);
                    // Cell width is the parent width capped at 450 dp, and height is width ×
                    // 0.5625 (16:9) plus the subject strip. Example: a width of 360 px gives 202.5
                    // px plus the subject height, truncated to int.
                    float coWidth = Math.min(maxWidthPx, parent.getWidth());
                    float coHeight = coWidth * 0.5625F + getResources().getDimension(R.dimen.home_focus_subject_height);
                    row.setLayoutParams(new CoverView.LayoutParams((int) coWidth, (int) coHeight));
                    holder = new ViewHolder();
                    holder.imgCover = row.findViewById(R.id.imgCover);
                    holder.tvSubject = row.findViewById(R.id.tvSubject);
                    holder.tvHomeCellFidLabel = row.findViewById(R.id.tvHomeCellFidLabel);
                    row.setTag(holder);
                } else {
                    holder = (ViewHolder) row.getTag();
                }

                final TFocusTopic thread = threads.get(position % threads.size());

                setCoverImage(holder, thread);

                // The subject line hides when there is no subject text. Its size follows the
                // user's list-subject setting, which is why a text-size change rebuilds this
                // adapter.
                holder.tvSubject.setVisibility(AppUtil.isValidStr(thread.getSubject()) ? View.VISIBLE : View.GONE);
                holder.tvSubject.setText(thread.getSubject());
                holder.tvSubject.setTextSize(SettingManager.getInstance(context).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));

                // The forum label is filled only in the uwants app and only for topics with a fid.
                // It is not reset otherwise, so a recycled cell can keep its earlier label.
                if (AppUtil.isUwantsApp()
                  && holder.tvHomeCellFidLabel != null
                  && AppUtil.isValidStr(thread.getFid())) {
                    holder.tvHomeCellFidLabel.setVisibility(View.VISIBLE);
                    holder.tvHomeCellFidLabel.setText(ForumTreeManager.getForumNameByFid(getLifecycleActivity(), thread.getFid()));
                }
            } else {
                WebViewHolder holder;
                if( row == null ) {
                    row = LayoutInflater.from(context).inflate(R.layout.cell_home_focus_slide_cell_web, parent, false);
                    float coWidth = Math.min(maxWidthPx, parent.getWidth());
                    float coHeight = coWidth * 0.5625F + getResources().getDimension(R.dimen.home_focus_subject_height);
                    row.setLayoutParams(new CoverView.LayoutParams((int) coWidth, (int) coHeight));
                    holder = new WebViewHolder();
                    holder.webView = row.findViewById(R.id.webView);
                    holder.progressView = row.findViewById(R.id.progressView);
                    row.setTag(holder);

                    // The web cell is set up once when it is inflated: not focusable or clickable,
                    // with scrolling off and wide viewport with overview mode, so the HTML scales
                    // to the cell and taps reach the carousel.
                    holder.webView.setFocusable(false);
                    holder.webView.getSettings().setJavaScriptEnabled(true);
                    holder.webView.getSettings().setDefaultTextEncodingName("utf-8");
                    holder.webView.getSettings().setBuiltInZoomControls(false);
                    holder.webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
                    holder.webView.getSettings().setSupportZoom(true);
                    holder.webView.setVerticalScrollBarEnabled(false);
                    holder.webView.setHorizontalScrollBarEnabled(false);
                    holder.webView.setScrollContainer(false);
                    holder.webView.setClickable(false);
                    holder.webView.setInitialScale(1);
                    holder.webView.getSettings().setUseWideViewPort(true);
                    holder.webView.getSettings().setLoadWithOverviewMode(true);
                    ViewCompat.setLayerType(holder.webView, ViewCompat.LAYER_TYPE_SOFTWARE, null);

                    final View temProgressView = holder.progressView;

                    // Hides the cell's spinner when the page finishes. Each inflated cell captures
                    // its own progress view.
                    holder.webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            temProgressView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    holder = (WebViewHolder) row.getTag();
                }

                // HTML is reloaded only when the holder shows a different real index; -1 forces
                // the first load. Example with 4 topics: positions 2 and 6 both map to 2, so
                // binding the same holder again reuses the loaded page.
                if (holder.position != (position % threads.size())) {
                    int pos = position % threads.size();
                    holder.position = position % threads.size();

                    final TFocusTopic thread = threads.get(position % threads.size());
                    holder.progressView.setVisibility(View.VISIBLE);
                    // Below Lollipop the HTML gets the app asset folder as its base URL; from
                    // Lollipop on, no base URL is given.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.webView.loadDataWithBaseURL(null, thread.getMessage(), "text/html", "utf-8", null);
                    } else {
                        holder.webView.loadDataWithBaseURL("file:///android_asset/", thread.getMessage(), "text/html", "utf-8", null);
                    }
                }
            }

            return row;
        }

        /**
         * Loads the cover image following the low data mode setting, or shows the
         * placeholder already assigned to the thread.
         */
        private void setCoverImage(final ViewHolder holder, final TFocusTopic thread) {
            if (context == null || holder == null || holder.imgCover == null || thread == null) {
                return;
            }

            // Low data mode loads the thumbnail URL instead of the full cover image.
            String url = SettingManager.getInstance(context).isLowDataMode() ? thread.getThumbCoverimage() : thread.getFullCoverImage();
            // A tid that failed to load earlier keeps the placeholder index it was given then, so
            // the same topic always shows the same fallback drawable and the download is not tried
            // again.
            if (asignedTidList != null) {
                for (int i = 0; i < asignedTidList.size(); i++) {
                    if (asignedTidList.get(i).containsKey(thread.getTid())) {
                        TypedArray placeholders = getLifecycleActivity().getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                        holder.imgCover.setImageDrawable(placeholders.getDrawable(asignedTidList.get(i).get(thread.getTid())));
                        placeholders.recycle();
                        return;
                    }
                }
            }

            // Loads at a fixed 360×200 size, center-cropped and without animation, with
            // empty_image shown until the load finishes or fails.
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .override(360, 200)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.empty_image)
                    .into(new GlideDrawableImageViewTarget(holder.imgCover) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            TypedArray placeholders = context.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                            if (placeholders.length() > 0) {
                                // Fallback drawables rotate by failure count. For example, with 3
                                // placeholders the fourth failing tid gets index 3 % 3 = 0. With
                                // an empty array nothing is recorded and the error drawable stays.
                                int index = asignedTidList.size() % placeholders.length();
                                HashMap<String, Integer> assigned = new HashMap<>();
                                assigned.put(thread.getTid(), index);
                                asignedTidList.add(assigned);
                                holder.imgCover.setImageDrawable(placeholders.getDrawable(index));
                            }
                            placeholders.recycle();
                        }
                    });
        }

        @Override
        public boolean isEmpty() {
            // Empty when the topic list is null or has no items, even though getCount always
            // reports Integer.MAX_VALUE.
            return threads == null || threads.isEmpty();
        }

        public class ViewHolder {
            public AspectRatioImageView imgCover;
            public TextView tvSubject;
            public TextView tvHomeCellFidLabel;
        }

        public class WebViewHolder {
            public WebView webView;
            public View progressView;
            /**
             * Real topic index currently loaded in this web cell. -1 makes the first bind load the
             * HTML.
             */
            public int position = -1;
        }

        /**
         * One single-entry map per failed tid, pairing the tid with its placeholder index. The
         * list is searched linearly, and its size decides the next index.
         */
        public ArrayList<HashMap<String,Integer>> asignedTidList      = new ArrayList<HashMap<String, Integer>>();
    }

    public class ThreadAdapter extends ThreadListBaseAdapter {
        public final HomeFocusFragment fragment = HomeFocusFragment.this;

        /**
         * Keeps up to 10 ad containers by integer key for NWAdManager.showAd. Entries pushed out
         * by the limit, and every entry during evictAll in onDestroyView, are handed to
         * NWAdManager.recycleAdView.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if (oldValue != null) {
                    NWAdManager.recycleAdView(oldValue);
                    Log.e(NWAdManager.TAG, "Home Focus Ad LRU entryRemoved #" + key);
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        public ThreadAdapter(Context context, List<? extends TThread> threads) {
            super(context, threads, Screen.HOME_PAGE, HomeFocusFragment.this.getABTestSessionCode());
            // Starts in view mode 1; notifyAdapter then applies the fragment's mViewMode.
            setViewMode(1);
        }

        @Override
        public void onBindViewHolder(ThreadViewHolder holder, int position) {
            // The base adapter binds first, and everything below overrides parts of that binding
            // for the home list.
            super.onBindViewHolder(holder, position);

            final TThread thread = mThreads.get(position);

            // hide reply button only for uwants
            if (AppUtil.isUwantsApp() && null != holder.wrapperReply) {
                holder.wrapperReply.setVisibility(View.GONE);
            }

            if (AppUtil.isDiscussApp()) {
                if (holder.tvThreadType != null && mThreads != null && thread != null && AppUtil.isValidStr(thread.getFid())) {

                    holder.tvThreadType.setVisibility(View.VISIBLE);

                    // Unknown groups fall back to "GID-" plus the gid; for example, gid 12 shows
                    // "GID-12".
                    String groupName = ForumTreeManager.getGroupNameByGidOrFid(mContext, thread.getGid());
                    if (!AppUtil.isValidStr(groupName)) {
                        groupName = String.format("GID-%s", thread.getGid());
                    }

                    holder.tvThreadType.setText(groupName);
                }

                if (holder.wrapperLastPost != null && holder.tvLastPost != null &&
                        holder.tvLastPoster != null && holder.imgLastPost != null) {

                    // lastpost is read as seconds and scaled to milliseconds, so 1500 becomes
                    // 1500000. A value that cannot be parsed counts as the current time, so the
                    // last-post line shows as within 24 hours.
                    long milli = NumberUtil.parseLong(thread.getLastpost(), -1);
                    if (milli < 0) {
                        milli = System.currentTimeMillis();
                    } else {
                        milli = milli * 1000;
                    }
                    final boolean isWithin24Hours = TUtil.isDatetimeWithin24Hours(milli);

                    if (!isWithin24Hours) {
                        holder.wrapperLastPost.setVisibility(View.GONE);
                        holder.tvLastPost.setText("");
                        holder.tvLastPoster.setText("");
                    } else {
                        holder.imgLastPost.setImageResource(R.drawable.pm_reply_white);
                        holder.tvLastPost.setText(String.format("%s", AppUtil.getElapsedTimeForSearchThreads(holder.tvLastPost.getContext(), milli, true, true)));
                        holder.tvLastPoster.setVisibility(View.GONE);
                        holder.wrapperLastPost.setVisibility(View.VISIBLE);
                    }
                }

                // The reminder area follows the favourite flag, and it is reset in both branches
                // because holders are recycled.
                if (thread.isFavourite()) {
                    if (null != holder.rlReminderContainer) {
                        holder.rlReminderContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != holder.rlReminderContainer) {
                        holder.rlReminderContainer.setVisibility(View.GONE);
                    }
                }
            }

            // The inline section header starts hidden and is shown only on the first topic of its
            // section (section item index 0), using the TLiveTopic kept in the view's tag.
            if(holder != null && holder.wrapperSection != null) {
                holder.wrapperSection.setVisibility(View.GONE);

                if ( holder.wrapperSection.getTag() != null
                  && holder.wrapperSection.getTag() instanceof TLiveTopic) {
                    TLiveTopic albumData = (TLiveTopic)holder.wrapperSection.getTag();
                    if (albumData.getSectionItemIndex() == 0 && albumData.getSectionGroup() != null) {
                        if (null != holder.imgSection) {
                            AppUtil.getSectionIconByGidWithUrl(
                                    holder.wrapperSection.getContext(),
                                    holder.imgSection,
                                    albumData.getSectionGroup().getGid(),
                                    albumData.getSectionGroup().getIcon()
                            );
                        }
                        if (null != holder.tvSection) {
                            holder.tvSection.setText(albumData.getSectionGroup().getName());
                        }

                        holder.wrapperSection.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The ad container is emptied and hidden on every bind, because the holder may be
            // recycled. NWAdManager then decides whether this position shows an ad, drawing
            // containers from the LRU cache.
            ViewGroup wrapperAdContainer = holder.wrapperAdContainer;
            if ((getLifecycleActivity() != null)) {
                if (wrapperAdContainer != null) {
                    wrapperAdContainer.removeAllViews();
                    wrapperAdContainer.setVisibility(View.GONE);
                }

                TAdParam param = new TAdParam();
                param.setAdContainer(wrapperAdContainer);
                param.setPageClassName("HOME_FOCUS");
                param.setViewMode(HomeFocusFragment.this.mViewMode);
                param.setPosition(position);
                param.setContentUrl("https://www.forum.example");

                // Neighbouring content URLs are gathered only when an ad will be shown at this
                // position.
                if (NWAdManager.getInstance(getLifecycleActivity()).isShowAdByPosition(param)) {
                    param.setNeighboringContentUrls(NWAdManager.getNeighboringContentUrlsForThreadList(getLifecycleActivity(), mThreads, position));
                }

                // Ad code receives the sticky header and the retry layout as covering views for
                // every row.
                param.setVponCoveredViews(getVponCoveredViews());
                NWAdManager.getInstance(getLifecycleActivity()).showAd(param, adViewCache);
            }

            if (holder.imgAvatar != null) {
                holder.imgAvatar.setOnClickListener(null);
            }

            if (null != mLiveTopics) {
                int availableThreads = mLiveTopics.size();

                // Number 10 acts as a buffer when displaying
                // Facebook Like Button when scrolling down
                if (position >= availableThreads - 10) {
                    shouldSetupFbBtn = true;
                } else {
                    shouldSetupFbBtn = false;
                }
            } else {
                shouldSetupFbBtn = false;
            }

            // Record each thread as seen once per session.
            if (!mSessionSeenByTid.contains(thread.getTid())) {
                mSessionSeenByTid.add(thread.getTid());
                // TuneHomeHotliveManager gets each tid once per session, because the set check
                // above filters repeated binds.
                TuneHomeHotliveManager.getInstance(getLifecycleActivity()).recordSeen(thread);
            }

            // Debug builds prefix the subject with the personalize type, when it is set, and the
            // score statistics, and allow up to 4 lines.
            if (TUtil.isDebugging()) {
                String debugText = (new StringBuilder())
                        .append(thread.getPersonalizeType() != -1 ? String.format("** PT: %s ** ", thread.getPersonalizeType()) : "")
                        .append(ScoreReport.getInstance().getStatisticStr(thread.getTid()))
                        .append(holder.tvSubject.getText())
                        .toString();

                holder.tvSubject.setMaxLines(4);
                holder.tvSubject.setText(debugText);
            }

            // The festival strip appears only on the row bound at position 4, and only when
            // festival data with threads exists. Every other row hides the wrapper, since holders
            // are recycled.
            if (mFestivals != null && position == 4) {

                if (holder.wrapperFestival != null) {
                    holder.wrapperFestival.setVisibility(View.GONE);
                }

                if (getLifecycleActivity() != null && AppUtil.isValidList(mFestivals.getThreads())
                        && holder.wrapperFestival != null) {
                    holder.wrapperFestival.setVisibility(View.VISIBLE);
                    holder.wrapperFestival.setOnClickListener(v -> {
                    });
                    View festivalViewGroup = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.layout_festival_thread, holder.wrapperFestival, false);

                    if (festivalViewGroup instanceof ViewGroup) {
                        View divider = new View(getLifecycleActivity());
                        // View mode 0 uses a 3-pixel divider with the list drawable; other modes
                        // use the home_cell_divider dimension with the gallery drawable, matching
                        // setDividerByViewMode.
                        int dividerHeight = HomeFocusFragment.this.mViewMode == 0 ? 3 : getResources().getDimensionPixelSize(R.dimen.home_cell_divider);
                        int dividerResId = HomeFocusFragment.this.mViewMode == 0 ? R.drawable.divider_thread_list : R.drawable.divider_thread_list_gallery;
                        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
                        divider.setBackground(getResources().getDrawable(dividerResId));
                        ((ViewGroup) festivalViewGroup).addView(divider, 0);
                    }

                    TextView tvTitle = festivalViewGroup.findViewById(R.id.tvTitle);
                    ImageView imgIcon = festivalViewGroup.findViewById(R.id.imgIcon);
                    HorizontalScrollView hvFestival = festivalViewGroup.findViewById(R.id.hvFestival);

                    if (tvTitle != null) {
                        tvTitle.setTextSize(SettingManager.getInstance(getLifecycleActivity()).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
                        tvTitle.setText(mFestivals.getName());
                    }

                    if (imgIcon != null) {
                        imgIcon.setVisibility(View.GONE);

                        if (AppUtil.isValidStr(mFestivals.getIcon())) {
                            Glide.with(getLifecycleActivity())
                                    .load(mFestivals.getIcon())
                                    .asBitmap()
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .dontAnimate()
                                    .into(new BitmapImageViewTarget(imgIcon) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            Context c = imgIcon.getContext();
                                            // The bitmap is set only while the hosting activity is
                                            // alive, because Glide can deliver after the activity
                                            // has finished.
                                            if (c instanceof Activity && !((Activity) c).isDestroyed() && !((Activity) c).isFinishing()) {
                                                imgIcon.setVisibility(View.VISIBLE);
                                                imgIcon.setImageBitmap(resource);
                                            }
                                        }
                                    });
                        }
                    }


                    if (hvFestival != null) {
                        LinearLayout scrollLay = new LinearLayout(getLifecycleActivity());
                        scrollLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        scrollLay.setOrientation(LinearLayout.HORIZONTAL);

                        // Builds one 180 dp card with 10 dp margins for each festival thread, in
                        // order, into a new horizontal row inside the scroll view. Each card's
                        // click listener gets the thread and its index.
                        for (int i = 0; i < mFestivals.getThreads().size(); ++i) {
                            TThread t = (TThread) mFestivals.getThreads().get(i);


                            View itemView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_festival_thread, hvFestival, false);

                            TextView tvSubject = itemView.findViewById(R.id.tvSubject);
                            ImageView imgCover = itemView.findViewById(R.id.imgCover);
                            TextView tvViews = itemView.findViewById(R.id.tvViews);
                            TextView tvReplies = itemView.findViewById(R.id.tvReplies);

                            if (tvSubject != null) {
                                tvSubject.setText(t.getSubject());
                            }
                            if (imgCover != null) {
                                Glide.with(getLifecycleActivity())
                                        .load(t.getThumbCoverimage())
                                        .asBitmap()
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                        .dontAnimate()
                                        .centerCrop()
                                        .into(new BitmapImageViewTarget(imgCover) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                Context c = imgCover.getContext();
                                                if (c instanceof Activity && !((Activity) c).isDestroyed() && !((Activity) c).isFinishing()) {
                                                    imgCover.setVisibility(View.VISIBLE);
                                                    imgCover.setImageBitmap(resource);
                                                }
                                            }
                                        });
                            }
                            if (tvViews != null) {
                                tvViews.setText(t.getViews());
                            }
                            if (tvReplies != null) {
                                tvReplies.setText(t.getReplies());
                            }

                            int w = (int) DeviceUtil.dp2px(getLifecycleActivity(), 180);
                            int p = (int) DeviceUtil.dp2px(getLifecycleActivity(), 10);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(p, p, p, p);

                            itemView.setOnClickListener(new FestivalThreadClickListener(HomeFocusFragment.this, t, i));
                            scrollLay.addView(itemView, params);
                        }

                        hvFestival.addView(scrollLay);


                        // The wrapper is emptied before the new festival view is added, because
                        // the strip is inflated again on every bind and would otherwise stack.
                        if (holder.wrapperFestival.getChildCount() > 0) {
                            holder.wrapperFestival.removeAllViews();
                        }
                        holder.wrapperFestival.addView(festivalViewGroup);
                    }
                }
            } else {
                if (holder.wrapperFestival != null) {
                    holder.wrapperFestival.setVisibility(View.GONE);
                }
            }

            // The more button appears only when the personalize feature is on and the thread's fav
            // value is not "1". Otherwise its listener is cleared as well as hidden.
            if (null != holder.btnMore) {
                if (HomeLivePersonalizeManager.isFeatureOn(HomeFocusFragment.this.getContext())
                    && !"1".equals(thread.getFav())) {
                    holder.btnMore.setOnClickListener(new PersonalizeMenuClickListener(this,thread));
                    holder.btnMore.setVisibility(View.VISIBLE);
                } else {
                    holder.btnMore.setOnClickListener(null);
                    holder.btnMore.setVisibility(View.GONE);
                }
            }

            if (null != holder.loPersonalizeHidden
                && null != holder.btnPersonalizeUndo
                && null != holder.imgPersonalizeHidden) {
                // Reset View to Init State
                holder.imgPersonalizeHidden.setImageBitmap(null);
                // The hidden overlay is reset first because holders are recycled. It is shown
                // again only for masked threads while the feature is on, with an undo listener
                // bound to this thread.
                holder.btnPersonalizeUndo.setOnClickListener(null);
                holder.loPersonalizeHidden.setVisibility(View.GONE);

                if (HomeLivePersonalizeManager.isFeatureOn(HomeFocusFragment.this.getContext())
                    && thread.hasPersonalizeMask()) {
                    holder.imgPersonalizeHidden.setImageBitmap(ImageUtil.getBitmapFromResources(mContext, R.drawable.removebg, false));
                    holder.btnPersonalizeUndo.setOnClickListener(new UndoPersonalizeClickListener(this, thread));
                    holder.loPersonalizeHidden.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
