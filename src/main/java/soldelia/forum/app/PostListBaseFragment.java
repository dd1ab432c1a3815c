/*
 * Backs a thread's post list. It keeps loaded posts and their images keyed by page number, along
 * with the thread, navigation and view-mode state, and it carries out the actions started from
 * post menus, links and reply controls. Link taps go through handleShouldOverrideUrlLoading, which
 * opens a quoted post, an image viewer or an outside handler. Reply, quote, bookmark, report and
 * admin actions first pass a gate method that checks login, verification, thread state and bans,
 * and only then start an activity or post an EventBus message. Saved state is written under the
 * same keys that restoreStates reads in onViewCreated, and subclasses supply fireAddShare.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.sns.SNS;
import soldelia.forum.app.sns.SocialShareDialog;
import soldelia.forum.app.sns.SocialShareTool;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TImageReaction;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostReactionElement;
import soldelia.forum.dto.TSinglePostWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.CreateScreenShotTask;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyCollectionHelper;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThemeHelper;

import unnamed.ForumHelper;
import unnamed.PostReplyClickListener;
import unnamed.PostReplyButtonClickListener;
import unnamed.PostListReplyClickListener;
import unnamed.PostListReplyButtonClickListener;
import unnamed.QuickReplyClickListener;

public class PostListBaseFragment extends BaseFragment {
    public static final String TAG = PostListBaseFragment.class.getSimpleName();
    public static final String GA_SCREEN = "Post List";
    /**
     * Page size comes from ConfigSettingManager at class load, so every instance of this fragment
     * and its subclasses shares one value.
     */
    public static final int NUM_POSTS_PER_PAGE = ConfigSettingManager.POSTS_PERPAGE;
    /**
     * This is a mutable static, so a value set through one instance is visible to all of them. The
     * popup listener declares its own ga_from field, which hides this one inside that class.
     */
    public static String ga_from = "nav";

    /**
     * Posts by page number. transformAllImages_to_TImage walks the keys in ascending order, and
     * updateSpecificPost writes into a page's list at an index derived from a list position. A
     * page missing from the map is treated as not loaded.
     */
    public ArrayMap<Integer, ArrayList<TPost>> mDataset = new ArrayMap<Integer, ArrayList<TPost>>();
    /**
     * Starts at 1 and is set to replies + 1 by setThreadSelection. updateSpecificPost rejects
     * positions above it, and it is saved and restored under BUNDLE_KEY_TOTAL_POSTS.
     */
    public int mTotalPosts = 1;
    public TNavigation mNavigation;
    public String mTid;
    /**
     * Stays -1 until onSaveInstanceState records the first visible list item, or until
     * restoreStates reads a saved value back.
     */
    public int mLastReadPos = -1;
    public TThread mThreadInfo;
    /**
     * Thread chosen by the hosting screen. setThreadSelection copies its tid, post count and
     * tracking codes into this fragment's own fields.
     */
    public ContentActivity.ThreadSelection mThreadSelection;
    public PostListAdapter mListAdapter;
    public String mABTestExtendedThreadListSessionCode;
    public PagingRecyclerView lvPost;
    public QuickReplyView mFooterQuickReply;
    public AppBarLayout mAppbar;
    /**
     * Uid whose posts alone should be listed, or null for no filter. The popup's aim-this-user
     * button toggles it, and showSearchThreadPanel passes the control panel only whether it is
     * non-empty.
     */
    public String mFilterUserId = null;
    /**
     * Tags used to identify login-gated actions. bookmarkPost passes ACTION_TAG_BOOKMARK_POST to
     * checkIfBookmarkAllowed as its from-tag.
     */
    public static final String ACTION_TAG_NEW_THREAD_POSTLIST   = "newThread_postList";
    public static final String ACTION_TAG_POST_REPLY            = "post_reply";
    public static final String ACTION_TAG_BOOKMARK              = "bookmark";
    public static final String ACTION_TAG_BOOKMARK_POST         = "bookmark_post";
    public static final String ACTION_TAG_FORUM_LIKE            = "post_reaction";
    public static final String ACTION_TAG_QUICK_REPLY           = "quick_reply";
    public static final String ACTION_TAG_QUICK_REPLY_SEND      = "quick_reply_send";

    /**
     * Keys shared by onSaveInstanceState and restoreStates. Both sides must use the same constant,
     * or that value is dropped on restore without any error.
     */
    public static final String BUNDLE_KEY_LAST_READ_POS = "BUNDLE_KEY_LAST_READ_POS";
    public static final String BUNDLE_KEY_TOTAL_POSTS = "BUNDLE_KEY_TOTAL_POSTS";
    public static final String BUNDLE_KEY_THREAD_INFO = "BUNDLE_KEY_THREAD_INFO";
    public static final String BUNDLE_KEY_ADMIN_SELECTION_LIST = "BUNDLE_KEY_ADMIN_SELECTION_LIST";
    public static final String BUNDLE_KEY_VIEW_MODE = "BUNDLE_KEY_VIEW_MODE";
    public static final String BUNDLE_KEY_THREAD_SELECTION = "BUNDLE_KEY_THREAD_SELECTION";
    public static final String BUNDLE_KEY_ALERT_THREAD_CLOESD_SHOWN = "BUNDLE_KEY_ALERT_THREAD_CLOESD_SHOWN";
    /**
     * Tracking codes taken from the selected thread. They are overwritten only with non-null
     * values, so a later selection without codes keeps the earlier ones.
     */
    public String mAB_hp_session_code = null;
    public String mAB_tr_ref = null;

    /**
     * Images per page, keyed by the same page numbers as mDataset. transformAllImages_to_TImage
     * looks each mDataset key up in both maps, so a page's posts and images must sit under one
     * key.
     */
    public ArrayMap<Integer, ArrayList<TImage>> mPostListImageMap = new ArrayMap<Integer, ArrayList<TImage>>();
    /**
     * When this is false and Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING is on, tapping an image whose
     * post the adapter has not cleared posts ShowImagesByPidMsg instead of opening the viewer.
     */
    public boolean isImageLoadingAllowed = true;

    public HashSet<Integer> retrievedPages = new HashSet<>();
    public HashSet<Integer> retrievingPages = new HashSet<>();
    /**
     * The two view modes. Admin selection mode is entered through the
     * EnableAdminSelectionViewModeActionMsg event, and startAdminSelectionMode refuses to start
     * unless the current mode is browse.
     */
    public static final int VIEW_MODE_BROWSE = 0;
    public static final int VIEW_MODE_ADMIN_SELECTION = 1;
    public int mViewMode = VIEW_MODE_BROWSE;
    /**
     * Posts picked while in admin selection mode. The list is saved and restored as a Serializable
     * ArrayList, so the posts it holds must be serializable.
     */
    public ArrayList<TPost> mAdminPostSelectedList = new ArrayList<TPost>();
    /**
     * Set as soon as the closed-thread dialog is scheduled, which lets
     * showAlertForThreadClosedIfApplicable schedule it once per fragment state. It is saved across
     * recreation, so the dialog is not repeated after a rotation.
     */
    public boolean isThreadClosedAlertShown = false;
    /**
     * Holds the pending closed-thread runnable so that it can be removed from the view's queue
     * before a replacement is posted.
     */
    public Runnable mShowAlertForThreadClosedRunnable = null;

    /**
     * Per page, whether that page's thread data carried a violate keyword. It is filled by
     * updateGoogleAdExcluded, and link and image handling read only page 1.
     */
    public ArrayMap<Integer, Boolean> mGoogleAdBlockMap = new ArrayMap<Integer, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The thread selection arrives as a Serializable argument. Without arguments, mTid and
        // mTotalPosts keep their defaults until something calls the setters.
        if (this.getArguments() != null) {
            setThreadSelection((ContentActivity.ThreadSelection)getArguments().getSerializable(BUNDLE_KEY_THREAD_SELECTION));
        }
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        TUtil.logError(TAG, "onSaveInstanceState");
        // Values go into the bundle held by BaseFragment's view-model helpers rather than into
        // outState. An existing bundle is reused, so whatever it already holds is kept alongside
        // these keys.
        Bundle savedData = getSavedBundleFromViewModel();
        if (savedData == null) {
            savedData = new Bundle();
        }
        savedData.putInt(BUNDLE_KEY_TOTAL_POSTS, mTotalPosts);
        // Reading the first visible item needs an attached layout manager. Without one the key is
        // not written, and restoreStates then leaves mLastReadPos at its current value.
        if (lvPost != null && lvPost.getLayoutManager() != null) {
            // Records the first visible position as the read position. For example, if rows 40 to
            // 47 are on screen, 40 is saved and restored later.
            mLastReadPos = RecyclerViewPositionHelper.createHelper(lvPost).findFirstVisibleItemPosition();
            TUtil.logError(TAG, "onSaveInstanceState lastReadPos: " + mLastReadPos);
            savedData.putInt(BUNDLE_KEY_LAST_READ_POS, mLastReadPos);
        }
        savedData.putSerializable(BUNDLE_KEY_THREAD_INFO, mThreadInfo);
        savedData.putSerializable(BUNDLE_KEY_ADMIN_SELECTION_LIST, mAdminPostSelectedList);
        savedData.putInt(BUNDLE_KEY_VIEW_MODE, mViewMode);
        savedData.putString("SAVED_AB_EXTENDED_THREADLIST_SESSION_CODE", mABTestExtendedThreadListSessionCode);
        savedData.putBoolean(BUNDLE_KEY_ALERT_THREAD_CLOESD_SHOWN, isThreadClosedAlertShown);
        // The bundle is handed back to the view-model helper only after every key is set, so a
        // reader never sees a partly filled bundle.
        saveBundleViewModel(savedData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring here means a null bundle (a fresh start) and a saved bundle both pass through
        // restoreStates after the view exists.
        restoreStates(savedInstanceState);
    }

    /**
     * The share branch of OnPopupMenuItemClickListener calls this after showing the share dialog.
     * Unless a subclass overrides it, that click throws UnsupportedOperationException.
     */
    public void fireAddShare() {
        throw new UnsupportedOperationException("child class to handle the details");
    }

    /**
     * Shows the screen-capture share dialog for the current navigation. It returns early when the
     * fragment is detached, because getResources and getFragmentManager need a host.
     */
    public void viewScreenCapShare() {
        if (getLifecycleActivity() == null) {
            return;
        }
        ScreenCapShareFragment screenCapShareFragment = ScreenCapShareFragment.newInstance(getResources().getString(R.string.xd_ga_systemScreenshot), getNavigation());
        screenCapShareFragment.show(getFragmentManager(), ScreenCapShareFragment.class.getSimpleName());
    }

    /**
     * Reports a blocked new-thread or new-post attempt along with this thread's fid and tid.
     * checkIfPostReplyAllowed calls it once for each reason it refuses.
     */
    public void generalLog_NewThreadOrPostWarning(String type, String reason) {
        ABTestManager.addGeneralLog_NewThreadOrPostWarning(getLifecycleActivity(), type, reason, getFid(), getTid());
    }

    /**
     * With a null bundle, nothing is restored; the only effect is that a tablet in landscape
     * resets RatingManager's checking data. Otherwise each key is read only if present, so a
     * bundle missing a key leaves that field at its current value.
     */
    public void restoreStates(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getLifecycleActivity() != null && DeviceUtil.isTablet(getLifecycleActivity()) && !DeviceUtil.isPortraitMode(getLifecycleActivity())) {
                RatingManager.newInstance().resetAllCheckingData();
            }
            return;
        }

        if (savedInstanceState.containsKey(BUNDLE_KEY_LAST_READ_POS)) {
            mLastReadPos = savedInstanceState.getInt(BUNDLE_KEY_LAST_READ_POS);
        }
        if (savedInstanceState.containsKey(BUNDLE_KEY_TOTAL_POSTS)) {
            mTotalPosts = savedInstanceState.getInt(BUNDLE_KEY_TOTAL_POSTS);
        }
        // The navigation is taken from the restored thread, and setNavigation then posts a
        // selection event and writes gid and fid back into mThreadInfo. setNavigation reads
        // navigation.getForum() directly, so a thread whose navigation is null would throw there.
        if (savedInstanceState.containsKey(BUNDLE_KEY_THREAD_INFO)) {
            mThreadInfo = (TThread)savedInstanceState.getSerializable(BUNDLE_KEY_THREAD_INFO);
            if (mThreadInfo !=null) {
                setNavigation(mThreadInfo.getNavigation());
            }
        }
        if (savedInstanceState.containsKey(BUNDLE_KEY_ADMIN_SELECTION_LIST)) {
            // Unchecked cast: the list is taken to be the ArrayList<TPost> that
            // onSaveInstanceState stored.
            mAdminPostSelectedList = (ArrayList<TPost>)savedInstanceState.getSerializable(BUNDLE_KEY_ADMIN_SELECTION_LIST);
        }
        if (savedInstanceState.containsKey(BUNDLE_KEY_VIEW_MODE)) {
            setViewMode(savedInstanceState.getInt(BUNDLE_KEY_VIEW_MODE));
        }
        // Uses a literal key that must match the one used in onSaveInstanceState.
        if (savedInstanceState.containsKey("SAVED_AB_EXTENDED_THREADLIST_SESSION_CODE")) {
            setABTestExtendedThreadListSessionCode(savedInstanceState.getString("SAVED_AB_EXTENDED_THREADLIST_SESSION_CODE"));
        }
        if (savedInstanceState.containsKey(BUNDLE_KEY_ALERT_THREAD_CLOESD_SHOWN)) {
            isThreadClosedAlertShown = savedInstanceState.getBoolean(BUNDLE_KEY_ALERT_THREAD_CLOESD_SHOWN, false);
        }
    }

    /**
     * Returns null when there is no navigation or no forum. Otherwise it returns whatever
     * ForumHelper.forumFidOrEmpty gives, so callers must handle null and empty separately.
     */
    public String getFid() {
        if (mNavigation != null && mNavigation.getForum() != null) {
            return ForumHelper.forumFidOrEmpty(mNavigation);
        }
        return null;
    }

    /**
     * Same pattern as getFid: null without a navigation or group, otherwise ForumHelper's value.
     */
    public String getGid() {
        if (mNavigation != null && mNavigation.getGroup() != null) {
            return ForumHelper.groupGidOrEmpty(mNavigation);
        }
        return null;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_postList);
    }

    public TThread getThreadInfo() {
        return mThreadInfo;
    }

    public String getTid() {
        return mTid;
    }

    public int getTotalPosts() {
        return mTotalPosts;
    }

    public TNavigation getNavigation() {
        return mNavigation;
    }

    /**
     * Linear search that returns the index of the first equal entry. An empty or null url, a null
     * list, or a miss all return 0, which looks the same as a match at index 0. For example, "b"
     * in [a, b, c] gives 1, and "z" gives 0.
     */
    public int getImageUrlPositionInList(final String selectedUrl, ArrayList<String> listToBeSearched) {
        int position = 0;
        if (listToBeSearched != null && TUtil.Null2Str(selectedUrl).length() > 0) {
            int listSize = listToBeSearched.size();
            for (int i=0; i<listSize; i++) {
                if (selectedUrl.equals(TUtil.Null2Str(listToBeSearched.get(i)))) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Flattens every page's images into one url list, either full paths or thumbnails. Images with
     * an empty path of the requested kind are skipped, so the full-path and thumbnail lists can
     * differ in length and index.
     */
    public ArrayList<String> getAllImageUrls(boolean isFullpath) {
        if (mPostListImageMap != null && mPostListImageMap.keySet() != null) {
            ArrayList<Integer> mSortedListKeys = new ArrayList<Integer>();
            for (Integer keyInt : mPostListImageMap.keySet()) {
                if (keyInt != null) mSortedListKeys.add(keyInt);
            }
            // Sorting the page keys keeps urls in page order. For example, keys {3, 1, 2} yield
            // page 1's images, then page 2's, then page 3's.
            Collections.sort(mSortedListKeys);

            ArrayList<String> imgUrlList = new ArrayList<String>();
            ArrayList<TImage> postImgList;
            for (int i = 0; i < mSortedListKeys.size(); i++) {
                postImgList = mPostListImageMap.get(mSortedListKeys.get(i));
                if (postImgList != null && postImgList.size() > 0) {
                    int postImgListSize = postImgList.size();
                    for (int j=0; j<postImgListSize; j++) {
                        TImage imgObj = postImgList.get(j);
                        if (imgObj != null) {
                            if (isFullpath) {
                                if (TUtil.Null2Str(imgObj.getFullpath()).length() > 0) {
                                    imgUrlList.add(imgObj.getFullpath());
                                }
                            } else {
                                if (TUtil.Null2Str(imgObj.getThumbPath()).length() > 0) {
                                    imgUrlList.add(imgObj.getThumbPath());
                                }
                            }
                        }
                    }
                }
            }
            return imgUrlList;
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Posted sticky by gotoPostListByTargetPid with only the pid set, so a subscriber that
     * registers later still receives it. Both flags default to false.
     */
    public static class RefreshByPidMsg implements Serializable {
        public String pid;
        public boolean removeUpperFragment = false;
        public boolean isFromImageViewer = false;

        public RefreshByPidMsg(String pid) {
            this.pid = pid;
        }
        public RefreshByPidMsg(String pid, boolean removeUpperFragment, boolean isFromImageViewer) {
            this.pid = pid;
            this.removeUpperFragment = removeUpperFragment;
            this.isFromImageViewer = isFromImageViewer;
        }
    }

    /**
     * Posted by bookmarkPost after a successful change, with the adapter position and the new
     * bookmark state.
     */
    public static class BookmarkPostdMsg implements Serializable {
        public int position;
        public boolean isBookmarked;
        public BookmarkPostdMsg(int position, boolean isBookmarked){
            this.position = position;
            this.isBookmarked = isBookmarked;
        }
    }

    /**
     * Posted by handleShouldOverrideUrlLoading with isSettingUpdated false when a tapped image may
     * not load yet.
     */
    public static class ShowImagesByPidMsg implements Serializable {
        public String pid;
        public boolean isSettingUpdated;
        public ShowImagesByPidMsg(boolean isSettingUpdated, String pid) {
            this.pid = pid;
            this.isSettingUpdated = isSettingUpdated;
        }
    }

    /**
     * Posted by hideReply after a successful change, with the position and the new hidden state.
     */
    public static class HiddenReplyPostdMsg implements Serializable {
        public int position;
        public boolean isHidden;
        public HiddenReplyPostdMsg(int position, boolean isHidden){
            this.position = position;
            this.isHidden = isHidden;
        }
    }

    /**
     * startAdminSelectionMode posts this with enable true, immediately followed by an
     * AddRemoveAdminSelectedPostActionMsg for the post that was tapped.
     */
    public static class EnableAdminSelectionViewModeActionMsg implements Serializable {
        public boolean enable = false;
        public EnableAdminSelectionViewModeActionMsg(boolean enable){
            this.enable = enable;
        }
    }

    /**
     * Carries the post and whether it joins or leaves the admin selection.
     */
    public static class AddRemoveAdminSelectedPostActionMsg implements Serializable {
        public TPost post;
        public boolean isAdded;
        public AddRemoveAdminSelectedPostActionMsg(boolean isAdded, TPost post){
            this.post = post;
            this.isAdded = isAdded;
        }
    }

    /**
     * startAdminBanMember sets the post's fid and tid to this thread's values before posting this
     * message.
     */
    public static class AdminBanMemberActionMsg implements Serializable {
        public TPost post;
        public AdminBanMemberActionMsg(TPost post) {
            this.post = post;
        }
    }

    /**
     * Posted by startAdminHideReply with the post and the list position it was tapped at.
     */
    public static class AdminHideReplyActionMsg implements Serializable {
        public TPost post;
        public int position;
        public AdminHideReplyActionMsg(TPost post, int position){
            this.post = post;
            this.position = position;
        }
    }

    /**
     * Posted by startAdminRatePost once the admin session check passes.
     */
    public static class AdminRatePostActionMsg implements Serializable {
        public TPost post;
        public AdminRatePostActionMsg(TPost post) {
            this.post = post;
        }
    }

    /**
     * The constructors set different subsets of fields. Fields a constructor does not set stay
     * null or false; for example, quotePid is set only by the seven-argument form. The popup's
     * aim-this-user button uses the filterUserId form with pid "", page 1 and floor 1.
     */
    public static class RefreshListByPageActionMsg implements Serializable {
        public String fid;
        public String tid;
        public String pid;
        public String quotePid;
        public int page;
        public int floor;
        public boolean showSnackBar;
        public String filterUserId;

        public RefreshListByPageActionMsg(String fid, String tid, String pid, int page, int floor) {
            this.fid = fid;
            this.tid = tid;
            this.pid = pid;
            this.page = page;
            this.floor = floor;
            this.showSnackBar = false;
        }

        public RefreshListByPageActionMsg(String fid, String tid, String pid, int page, int floor, boolean showSnackBar) {
            this.fid = fid;
            this.tid = tid;
            this.pid = pid;
            this.page = page;
            this.floor = floor;
            this.showSnackBar = showSnackBar;
        }

        public RefreshListByPageActionMsg(String fid, String tid, String pid, int page, int floor, boolean showSnackBar, String quotePid) {
            this.fid = fid;
            this.tid = tid;
            this.pid = pid;
            this.page = page;
            this.floor = floor;
            this.showSnackBar = showSnackBar;
            this.quotePid = quotePid;
        }

        public RefreshListByPageActionMsg(String fid, String tid, String pid, int page, int floor, String filterUserId) {
            this.fid = fid;
            this.tid = tid;
            this.pid = pid;
            this.page = page;
            this.floor = floor;
            this.showSnackBar = false;
            this.filterUserId = filterUserId;
        }
    }

    /**
     * from names the sender. OnPopupMenuItemClickListener passes its own class name when it opens
     * a quick-reply quote.
     */
    public static class HideExtendedReadingSuggestionViewsActionMsg {
        public String from;

        public HideExtendedReadingSuggestionViewsActionMsg(String from){
            this.from = from;
        }
    }

    /**
     * The default empty list is replaced by the constructor argument, so imgList is null if null
     * is passed.
     */
    public static class RefreshImageReactionStatus {
        public ArrayList<TImage> imgList = new ArrayList<TImage>();
        public RefreshImageReactionStatus(ArrayList<TImage> imgList) {
            this.imgList = imgList;
        }
    }

    /**
     * Carries the posts whose bookmark state should be refreshed.
     */
    public static class RefreshBookmarkPostStatus {
        public ArrayList<TPost> post;
        public RefreshBookmarkPostStatus(ArrayList<TPost> post) {
            this.post = post;
        }
    }

    /**
     * Carries only the new on or off state of the filter.
     */
    public static class RefreshWaterPostFilterStatus {
        public boolean enabled;
        public RefreshWaterPostFilterStatus(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Custom link spans report the url and the pid of the post they sit in. The pid arrives as the
     * second, gaForm parameter of handleShouldOverrideUrlLoading.
     */
    public CustomLinkMovementMethod.OnLinkTouchedListener createPostCellOnCustomLinkTouchedListener() {
        return new CustomLinkMovementMethod.OnLinkTouchedListener() {
            @Override
            public boolean onLinkTouched(String url, String pid){
                return handleShouldOverrideUrlLoading(url, pid);
            }
        };
    }

    /**
     * Builds the listener given to the share tool's screenshot step. Once the file exists and the
     * fragment is still attached, it publishes the file's path with this thread's tid.
     */
    public CreateScreenShotTask.ScreenShotListener createShareScreenShotListener() {
        return new CreateScreenShotTask.ScreenShotListener() {
            @Override
            public void onFileCreated(File file) {
                TUtil.log(TAG, String.format("ScreenShotListener::onFileCreated: %s", file.getAbsolutePath()));
                if (getLifecycleActivity() != null && file.exists()) {
                    // Posted sticky so that ScreenCapShareFragment can still pick up the merged
                    // image path if it subscribes after the file is created.
                    EventBus.getDefault().postSticky(new ScreenCapShareFragment.GetMergedImgPath(file.getAbsolutePath(), getTid()));
                }
            }
        };
    }

    public String getABTestExtendedThreadListSessionCode() {
        return mABTestExtendedThreadListSessionCode;
    }

    public void setABTestExtendedThreadListSessionCode(String sessionCode) {
        mABTestExtendedThreadListSessionCode = sessionCode;
    }

    public void setThreadInfo(TThread threadInfo) {
        mThreadInfo = threadInfo;
    }

    /**
     * mNavigation is assigned first because the getNavigation() calls below read it back. The
     * thread's gid and fid are overwritten only for the parts the navigation actually has, and the
     * passed navigation must not be null.
     */
    public void setNavigation(TNavigation navigation) {
        mNavigation = navigation;
        // Tells subscribers of LeftForumTreeFragment.gidFidSelection which forum and group are now
        // shown.
        EventBus.getDefault().post(new LeftForumTreeFragment.gidFidSelection(
                navigation.getForum(),
                navigation.getGroup()
        ));
        if (getThreadInfo() != null) {
            if (getNavigation().getGroup() != null) {
                final String gid = getNavigation().getGroup().getGid();
                getThreadInfo().setGid(gid);
            }
            if (getNavigation().getForum() != null) {
                final String fid = getNavigation().getForum().getFid();
                getThreadInfo().setFid(fid);
            }
        }
    }

    public void setTid(String tid) {
        mTid = tid;
    }

    public void setTotalPosts(int totalPosts) {
        mTotalPosts = totalPosts;
    }

    /**
     * Accepts null. Only a selection that carries a thread updates mTid, mTotalPosts and the
     * tracking codes.
     */
    public void setThreadSelection(ContentActivity.ThreadSelection threadSelection) {
        mThreadSelection = threadSelection;
        if (mThreadSelection != null && mThreadSelection.thread != null) {
            TUtil.log(TAG,
                String.format("setThreadSelection from hometab #%s, hp_session[%s], ref[%s]",
                    mThreadSelection.thread.getAB_homeTabIndex(),
                    mThreadSelection.thread.getAB_sessionCode(),
                    mThreadSelection.thread.getAB_tr_ref()
                )
            );

            setTid(mThreadSelection.thread.getTid());
            // The post count is the reply count plus one. For example, replies "24" gives
            // mTotalPosts 25.
            setTotalPosts(NumberUtil.parseInt(mThreadSelection.thread.getReplies()) + 1);
            if (mThreadSelection.thread.getAB_sessionCode() != null) {
                mAB_hp_session_code = mThreadSelection.thread.getAB_sessionCode();
            }
            if (mThreadSelection.thread.getAB_tr_ref() != null) {
                mAB_tr_ref = mThreadSelection.thread.getAB_tr_ref();
            }
        }
    }

    public boolean isAdminSelectionMode() {
        return mViewMode == VIEW_MODE_ADMIN_SELECTION;
    }

    /**
     * Returns false unless the host activity is a ContentActivity, which is the only host that
     * reports the state of the post container.
     */
    public boolean isPostContainerExpanded() {
        boolean result = false;
        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof ContentActivity) {
            ContentActivity activity = (ContentActivity)getLifecycleActivity();
            result = activity.isPostContainerExpanded();
        }
        return result;
    }

    public boolean isNormalBrowseMode() {
        return mViewMode == VIEW_MODE_BROWSE;
    }

    public void setViewMode(int mode) {
        mViewMode = mode;
    }

    public int getViewMode() {
        return mViewMode;
    }

    /**
     * Two-pane layout is detected by whether the host activity's layout contains the loTwoPanel
     * view.
     */
    public boolean isTwoPane() {
        return getLifecycleActivity() != null && getLifecycleActivity().findViewById(R.id.loTwoPanel) != null;
    }

    /**
     * Builds the image list handed to ImageViewerActivity. Images are gathered from
     * mPostListImageMap in page order, and each one is swapped for the matching entry built from
     * its post's image reactions when one exists. Unmatched images carry the reaction marker
     * "reset" and like and dislike counts of "0".
     */
    public ArrayList<TImage> transformAllImages_to_TImage () {
        if (mPostListImageMap == null && mDataset == null) {
            return null;
        }

        // A TreeMap copy orders the pages ascending. For example, keys {3, 1} are walked as page 1
        // then page 3.
        TreeMap<Integer, ArrayList<TPost>> sorted_mDataset = new TreeMap<Integer, ArrayList<TPost>>(mDataset);
        ArrayList<TImage> imgList_fromPost = new ArrayList<TImage>();
        ArrayList<TImage> imgList_fromImageList = new ArrayList<TImage>();
        ArrayList<TImage> imgList_toVi = new ArrayList<TImage>();

        for (Integer mDataSetkeyInt : sorted_mDataset.keySet()){
            TUtil.log(TAG, "transformAllImages_to_TImage sorted page " + mDataSetkeyInt);
            if (mDataset.containsKey(mDataSetkeyInt)) {
                for (TPost postItem : mDataset.get(mDataSetkeyInt)) {
                    if (postItem.getImageReactions() != null) {
                        for (TImageReaction tImgReaction: postItem.getImageReactions()){
                            // One entry per image reaction stored on a post, carrying the post's
                            // pid plus the reaction state and counts.
                            TImage timg = new TImage();
                            timg.setPid(postItem.getPid());
                            timg.setFullpath(tImgReaction.getFullPath());
                            timg.setThumbPath(tImgReaction.getThumbPath());
                            timg.setReactionByUser(tImgReaction.getReactionByUser());
                            timg.setReactionList(tImgReaction.getReactionList());
                            imgList_fromPost.add(timg);
                        }
                    }
                }
            }

            if (mPostListImageMap.containsKey(mDataSetkeyInt)) {
                for (TImage imageItem : mPostListImageMap.get(mDataSetkeyInt)) {
                    // One placeholder entry per listed image, keyed by its thumbnail pid and
                    // keeping its location and coordinates, with a fresh zeroed reaction list.
                    TImage timg = new TImage();
                    timg.setPid(imageItem.getThumbPid());
                    timg.setFullpath(imageItem.getFullpath());
                    timg.setThumbPath(imageItem.getThumbPath());
                    timg.setReactionByUser("reset");
                    timg.setLocation(imageItem.getLocation());
                    timg.setLatlng(imageItem.getLatlng());
                    ArrayList<TPostReactionElement> reactionList = new ArrayList<TPostReactionElement>();
                    TPostReactionElement likeElement = new TPostReactionElement("like", "0");
                    TPostReactionElement dislikeElement = new TPostReactionElement("dislike", "0");
                    reactionList.add(likeElement);
                    reactionList.add(dislikeElement);
                    timg.setReactionList(reactionList);
                    imgList_fromImageList.add(timg);
                }
            }
        }

        // Replace plain image entries with the matching ones that carry the post's reaction data
        for (int i= imgList_fromImageList.size() - 1; i >= 0; i--) {
            TUtil.log(TAG, "transformAllImages_to_TImage imgList_fromImageList i " + i);
            for (int j= 0 ; j < imgList_fromPost.size() ;j++){
                if (imgList_fromPost.get(j) != null && imgList_fromImageList.get(i) != null) {
                    TUtil.log(TAG, "transformAllImages_to_TImage storeList storeList.get(i).getThumbPath() " + imgList_fromImageList.get(i).getThumbPath());
                    TUtil.log(TAG, "transformAllImages_to_TImage storeList imgList_fromPost.get(j).getThumbPath() " + imgList_fromPost.get(j).getThumbPath());
                    // An entry matches only when both pid and thumbnail path are equal. The first
                    // match wins, and the loop moves on to the next image.
                    if (imgList_fromImageList.get(i).getPid().equals(imgList_fromPost.get(j).getPid()) &&
                        imgList_fromImageList.get(i).getThumbPath().equals(imgList_fromPost.get(j).getThumbPath())) {
                        imgList_fromImageList.set(i , imgList_fromPost.get(j));
                        TUtil.log(TAG, "transformAllImages_to_TImage storeList remove i " + i);
                        break;
                    }
                }
            }
        }

        // The result follows the order of mPostListImageMap. Reaction-only images that match no
        // listed image are not included.
        imgList_toVi.addAll(imgList_fromImageList);
        return imgList_toVi;
    }

    /**
     * Stores, for the given page, whether the thread's violate keyword is a valid string, then
     * logs the whole map. For example, page 2 with a keyword present stores true under key 2. A
     * null thread leaves the map unchanged.
     */
    public void updateGoogleAdExcluded(final int page, final TThread threadObj) {
        if (threadObj == null) return;
        TUtil.logError(TAG, String.format("updateGoogleAdExcluded(#%s) violate keyword:[%s] authorId:[%s]", page, threadObj.getViolateKeywordRaw(), threadObj.getViolateAuthorId()));
        mGoogleAdBlockMap.put(page, AppUtil.isValidStr(threadObj.getViolateKeyword()));
        for (Integer keyInt : mGoogleAdBlockMap.keySet()) {
            TUtil.logError(TAG, String.format("    >>> mGoogleAdBlockMap data --> page #%s: %s", keyInt, mGoogleAdBlockMap.get(keyInt)));
        }
    }

    /**
     * Returns false for pages that have no entry, so a page counts as excluded only after
     * updateGoogleAdExcluded has stored TRUE for it.
     */
    public boolean isGoogleAdExcluded(final int page) {
        return (mGoogleAdBlockMap != null && mGoogleAdBlockMap.get(page) != null && mGoogleAdBlockMap.get(page) == Boolean.TRUE);
    }

    /**
     * Replaces one post in place. Positions outside 0..mTotalPosts, pages that are not loaded, and
     * indexes past the page's list end return without any change. Page and index come from
     * PostListUtil.
     */
    public void updateSpecificPost(TPost postObj, final int position) {
        if (position >= 0 && position <= mTotalPosts) {
            int targetPage = PostListUtil.getTargetPageByPosition(position);
            int targetIndex = PostListUtil.getTargetIndexInPageByPosition(position, mTotalPosts);
            if (targetPage > 0 && targetIndex >= 0 && mDataset.containsKey(targetPage)) {
                TUtil.log(TAG, String.format("alex updateSpecificPost targetPage %s , targetIndex %s",
                    targetPage,
                    targetIndex
                ));

                ArrayList<TPost> dataList = mDataset.get(targetPage);
                if (dataList == null || targetIndex >= dataList.size()) {
                    return;
                }
                mDataset.get(targetPage).set(targetIndex, postObj);
            }
        }
    }

    /**
     * Finds the first post with this pid on any loaded page, sets its bookmark flag to "0", and
     * stops. A pid not found leaves everything unchanged.
     */
    public void refreshBookmarkPostStatus_ifPidExistInPost(String pid) {
        if (pid != null && mDataset != null){
            for (Integer mDataSetkeyInt : mDataset.keySet()) {
                for (int i = 0; i < mDataset.get(mDataSetkeyInt).size(); i++) {
                    if (pid.equals(mDataset.get(mDataSetkeyInt).get(i).getPid())) {
                        mDataset.get(mDataSetkeyInt).get(i).setIsBookmarked("0");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Syncs reaction changes made elsewhere back into the post that owns the image. A reaction
     * matched by thumbnail or full path gets the new user reaction and list, and the method
     * returns. Without a match, a new reaction is appended to that post's list, which is created
     * first if it was null.
     */
    public void refreshImageReactionStatus(TImage imgObj) {
        if (imgObj != null && imgObj.getPid() != null && mDataset != null){
            TUtil.log(TAG, "refreshImageReactionStatus imgObj.getPid " + imgObj.getPid());
            TUtil.log(TAG, "refreshImageReactionStatus imgObj.getThumbPath " + imgObj.getThumbPath());
            boolean isExist = false;
            for (Integer mDataSetkeyInt : mDataset.keySet()) {
                for (int i = 0; i < mDataset.get(mDataSetkeyInt).size(); i++) {
                    if (imgObj.getPid().equals(mDataset.get(mDataSetkeyInt).get(i).getPid())) {
                        if (mDataset.get(mDataSetkeyInt).get(i).getImageReactions() == null) {
                            mDataset.get(mDataSetkeyInt).get(i).setImageReactions(new ArrayList<TImageReaction>());
                        }
                        for (TImageReaction imgReaction: mDataset.get(mDataSetkeyInt).get(i).getImageReactions()) {
                            if (imgReaction.getThumbPath().equals(imgObj.getThumbPath()) ||
                                imgReaction.getFullPath().equals(imgObj.getFullpath())) {
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist) {
                            for (TImageReaction imgReaction: mDataset.get(mDataSetkeyInt).get(i).getImageReactions()) {
                                if (imgReaction.getThumbPath().equals(imgObj.getThumbPath()) ||
                                    imgReaction.getFullPath().equals(imgObj.getFullpath())) {
                                    TUtil.log(TAG, "refreshImageReactionStatus imgObj.getReactionByUser " + imgObj.getReactionByUser());
                                    TUtil.log(TAG, "refreshImageReactionStatus imgObj.reactionList : " + GsonHelper.getGson().toJson(imgObj.getReactionList()));
                                    imgReaction.setReactionByUser(imgObj.getReactionByUser());
                                    imgReaction.setReactionList(imgObj.getReactionList());
                                    return;
                                }
                            }
                        } else {
                            TImageReaction imgReaction = new TImageReaction(imgObj.getFullpath(), imgObj.getThumbPath(), imgObj.getReactionByUser(), imgObj.getReactionList());
                            mDataset.get(mDataSetkeyInt).get(i).getImageReactions().add(imgReaction);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs a subscribe event with the forum id and name joined as the content id, and the group id
     * and name joined by ForumHelper.concatStrings as the content name. It does nothing without a
     * context or a navigation.
     */
    public void logFabric_SubscribeContent(final Context context) {
        if (context == null || getNavigation() == null) return;
        String contentId = null;
        String contentName = null;
        if (getNavigation() != null) {
            String forumId, forumName, groupId, groupName;
            forumId = forumName = groupId = groupName = null;

            if (getNavigation() != null) {
                if (getNavigation().getGroup() != null) {
                    groupId = TUtil.Null2Str(getNavigation().getGroup().getGid());
                    groupName = TUtil.Null2Str(getNavigation().getGroup().getName());
                }
                if (getNavigation().getForum() != null) {
                    forumId = TUtil.Null2Str(getNavigation().getForum().getFid());
                    forumName = TUtil.Null2Str(getNavigation().getForum().getName());
                }
            }
            // For example, fid "12" and forum name "News" give "12News". When the navigation has
            // no forum, both values stay null, and string concatenation turns them into the text
            // "null".
            contentId = forumId + forumName;
            contentName = ForumHelper.concatStrings(groupId, groupName);
        }
        FabricHelper.logSubscribeContent(context, contentName, contentId);
    }

    /**
     * Same content id and name as logFabric_SubscribeContent; only the final FabricHelper call
     * differs.
     */
    public void logFabric_UnsubscribeContent(final Context context) {
        if (context == null || getNavigation() == null) return;
        String contentId = null;
        String contentName = null;
        if (getNavigation() != null) {
            String forumId, forumName, groupId, groupName;
            forumId = forumName = groupId = groupName = null;

            if (getNavigation() != null) {
                if (getNavigation().getGroup() != null) {
                    groupId = TUtil.Null2Str(getNavigation().getGroup().getGid());
                    groupName = TUtil.Null2Str(getNavigation().getGroup().getName());
                }
                if (getNavigation().getForum() != null) {
                    forumId = TUtil.Null2Str(getNavigation().getForum().getFid());
                    forumName = TUtil.Null2Str(getNavigation().getForum().getName());
                }
            }
            contentId = forumId + forumName;
            contentName = ForumHelper.concatStrings(groupId, groupName);
        }
        FabricHelper.logUnsubscribeContent(context, contentName, contentId);
    }

    /**
     * Routes a tapped url. A single-post quote link opens the quote dialog; images open the
     * viewer, the in-app browser for .gif, or a show-images request; anything else goes through
     * NaviManager with ad and tracking parameters. The second argument is the pid of the post from
     * link spans, or null from the quote web view.
     */
    public boolean handleShouldOverrideUrlLoading(final String isSelectedUrl, final String gaForm) {
        TUtil.log(TAG, "handleShouldOverrideUrlLoading selectedUrl " + isSelectedUrl + ", fromRef: " + gaForm);
        // isConsumed is never changed below, so every path through this method reports the url as
        // handled.
        boolean isConsumed = true;
        if (!showSinglePostQuote(isSelectedUrl)) {
            if (AppUtil.isImageUrl(isSelectedUrl)) {
                // Image loading is blocked only when all three conditions hold: the feature flag
                // is on, loading is globally off, and the adapter has not cleared this pid. In
                // that case the show-images event is posted and the viewer is not opened.
                if (Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING && !isImageLoadingAllowed && !isAllowedToLoadImageByPid(gaForm)) {
                    EventBus.getDefault().post(new ShowImagesByPidMsg(false, gaForm));
                    return true;
                } else {
                    if (isSelectedUrl.endsWith(".gif")) {
                        NaviManager.viewInAppBrowser(getLifecycleActivity(), isSelectedUrl);
                        return true;
                    } else {
                        ArrayList<String> fullPathImgUrlList = getAllImageUrls(true);
                        ArrayList<String> thumbImgUrlList = getAllImageUrls(false);
                        getImageUrlPositionInList(isSelectedUrl, fullPathImgUrlList);
                        getImageUrlPositionInList(isSelectedUrl, thumbImgUrlList);
                        // The ad-exclusion flag for page 1 is copied into the thread object so
                        // that it travels with ARGS_THREAD to the viewer. getThreadInfo() must be
                        // non-null here.
                        getThreadInfo().setGoogleAdExcluded(isGoogleAdExcluded(1));
                        Intent intent = new Intent(getLifecycleActivity(), ImageViewerActivity.class);
                        Bundle bundle = ForumHelper.bundleWithString("ARGS_SELECTED_IMG", isSelectedUrl);
                        bundle.putSerializable("ARGS_THREAD", getThreadInfo());
                        // The image list is registered under this tid through a static method on
                        // ImageViewerActivity before the activity starts.
                        ImageViewerActivity.addImgObjList(getTid(), transformAllImages_to_TImage());
                        intent.putExtras(bundle);
                        // CLEAR_TOP with SINGLE_TOP reuses a viewer already on top of the task
                        // instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        NaviManager.startActivity(getLifecycleActivity(), intent);
                    }
                }
            } else {
                // Non-image links require the navigation's group and forum to be set, since both
                // are read without a null check.
                final String groupId = getNavigation().getGroup().getGid();
                final String groupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), groupId);
                final String forumId = getNavigation().getForum().getFid();
                final String threadId = getTid();
                Bundle bundle = new Bundle();
                if (getThreadInfo() != null && getThreadInfo().getDfpKv() != null) {
                    bundle.putSerializable("dfp_kv", getThreadInfo().getDfpKv());
                }
                // The ad content url always names page 1 of this thread, whatever page is being
                // viewed.
                bundle.putString("KEY_ADPARAM_CONTENT_URL", String.format("https://www.forum.example/viewthread.php?tid=%s&page=%s", threadId, 1));
                bundle.putBoolean("KEY_ADPARAM_GOOGLE_AD_EXCLUDED", isGoogleAdExcluded(1));
                if (forumId != null) {
                    bundle.putString("ARGS_EXTRA_FROM_FID", forumId);
                }
                // ABTestManager may rewrite the outgoing url. The same rewritten url is then used
                // for navigation and for both tracking calls.
                String outLinkUrl = ABTestManager.getExternalUrlWithDncTrackingIfApplicable(getContext(), getThreadInfo(), isSelectedUrl);
                NaviManager.handleUrl(getLifecycleActivity(), outLinkUrl, bundle, false, PostListBaseFragment.GA_SCREEN, ForumHelper.concatStrings(groupId, groupName), forumId, threadId, null);
                // logGA_ViewthreadExternalLink records the tap only when the url's host is outside
                // the forum's domain.
                logGA_ViewthreadExternalLink(outLinkUrl, PostListBaseFragment.GA_SCREEN);
                ABTestManager.logAudienceTrackLanding(getContext(), getThreadInfo(), outLinkUrl);
            }
        }
        TUtil.logError("handleShouldOverrideUrlLoading() isConsumed: " + isConsumed);
        return isConsumed;
    }

    /**
     * Opens the search-in-thread control panel over post_container when the "search_in_thread"
     * feature is on and the thread has a tid. It returns true whenever it attempts to open, even
     * if the fragment transaction throws and the exception is only logged.
     */
    public boolean showSearchThreadPanel(final TPost tPost) {
        boolean isConsumed = false;
        if(getLifecycleActivity() != null && FeatureManager.shouldFeatureOn(getLifecycleActivity(), "search_in_thread")) {
            boolean isAvailable = true;
            if (getThreadInfo() == null || getThreadInfo().getTid() == null) {
                isAvailable = false;
            }
            if (isAvailable) {
                try {
                    // Registers the image list under this tid so that images opened from the panel
                    // have data to show.
                    ImageViewerActivity.addImgObjList(getTid(), transformAllImages_to_TImage());
                    getLifecycleActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left_partial,
                            R.anim.slide_in_left_partial,
                            R.anim.slide_out_right
                        )
                        .add(
                            R.id.post_container,
                            PostListControlPanelFragment.newInstance(
                                getThreadInfo(),
                                null,
                                mFilterUserId != null && !mFilterUserId.isEmpty()
                            ),
                            PostListControlPanelFragment.class.getName()
                        )
                        .addToBackStack(null)
                        .commit();
                } catch (Exception ex) {
                    TUtil.printException(ex);
                }
                isConsumed = true;
            }
        }
        TUtil.log(TAG, String.format("showSearchThreadPanel isConsumed: %s", isConsumed));
        return isConsumed;
    }

    /**
     * A url counts as a quote link only if it contains the forum domain, "redirect.php" and
     * "goto=findpost". Such a url is always reported as handled, but the post is fetched only when
     * both pid and ptid are found, so a link missing either one is consumed with no dialog.
     */
    public boolean showSinglePostQuote(final String urlStr) {
        boolean isConsumed = true;
        final String domain = "forum.example";
        if (!urlStr.contains(domain) || !urlStr.contains("redirect.php") || !urlStr.contains("goto=findpost")) {
            isConsumed = false;
        }

        if (!isConsumed) {
            return isConsumed;
        }

        TUtil.printMessage("showSinglePostQuote() Captured URL:>" + urlStr);

        // Captures each name=value pair after "?" or "&". For example,
        // "redirect.php?goto=findpost&pid=55&ptid=7" yields pid "55" and tid "7", matched without
        // regard to case. A value containing "=" does not match.
        String regex = "[\\?&]([^&=]+)=([^&=]+)";
        final String tidStr = "ptid";
        final String pidStr = "pid";
        String tid = null, pid = null;

        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(urlStr);
            while (matcher.find()) {
                TUtil.printMessage("matcher group count="+matcher.groupCount());
                // groupCount() reports the pattern's two capture groups, so this test holds for
                // every match.
                if (matcher.groupCount() == 2) {
                    String queryName = matcher.group(1);
                    String queryVal = matcher.group(2);
                    if (pidStr.equalsIgnoreCase(queryName)) {
                        pid = queryVal;
                    } else if (tidStr.equalsIgnoreCase(queryName)) {
                        tid = queryVal;
                    }
                    TUtil.printMessage(String.format(">>> name=[%s], value=[%s]%n", queryName, queryVal));
                }
            }
        } catch (Exception ex) {
            TUtil.printException(ex);
        }

        final String quotedTid = tid;
        final String quotedPid = pid;

        if(quotedTid != null && quotedPid != null){
            AppUtil.showWaitDialog(getLifecycleActivity());
            TPhoneService tPhoneService = TPhoneService.newInstance(PostListBaseFragment.TAG);
            // The wait dialog is closed on both success and error. A response with no post closes
            // it without showing anything.
            tPhoneService.getSinglePost(new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    TSinglePostWrapper postWrapper = (TSinglePostWrapper) response;
                    AppUtil.closeWaitDialog();

                    if (postWrapper != null && postWrapper.getPost() != null) {
                        String postContent = TUtil.Null2Str(postWrapper.getPost().getContent());
                        showPostQuoteDialog(postContent, quotedTid, quotedPid);
                    }
                }
            }, new ToastErrorListener(getLifecycleActivity()) {
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    AppUtil.closeWaitDialog();
                    // ToastErrorListener gets the first attempt; the error dialog appears only if
                    // it did not handle the error and the fragment is still attached.
                    if (!super.handleErrorResponse(error) && getLifecycleActivity() != null) {
                        AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                    }
                    return true;
                }
            }, quotedTid, quotedPid, null);
        }
        return isConsumed;
    }

    /**
     * Renders the quoted post's HTML in a WebView and shows it in an alert dialog once the page
     * has loaded. Links inside it are routed back through handleShouldOverrideUrlLoading with no
     * pid.
     */
    public void showPostQuoteDialog(String content, final String tid, final String pid) {
        if (getLifecycleActivity() == null) {
            return;
        }

        final String CSS_STYLE_HEAD =
               "<head>\n" +
               "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\">\n" +
               "<style> a {word-wrap: break-word; white-space: pre-wrap;} body {word-wrap: break-word;} </style>\n" +
               "</head>";

        WebView wvContent = new WebView(getLifecycleActivity());
        final LinearLayout loWvContent = new LinearLayout(getLifecycleActivity());
        // The WebView is added to the LinearLayout first so that it gets layout params from that
        // parent, which the next lines edit.
        loWvContent.addView(wvContent);

        ViewGroup.LayoutParams wvContentLayoutParams = wvContent.getLayoutParams();
        wvContentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 60% of the screen. For example, a 2000 px screen gives Math.round(1200.0)
        // = 1200 px.
        wvContentLayoutParams.height = Math.round( DeviceUtil.getScreenHeightPx(getLifecycleActivity()) * 0.60f );
        wvContent.setLayoutParams(wvContentLayoutParams);

        WebSettings settings = wvContent.getSettings();
        if (settings != null) {
            settings.setDefaultTextEncodingName("utf-8");
            settings.setAppCacheEnabled(false);
            settings.setDomStorageEnabled(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setPluginState(WebSettings.PluginState.OFF);
            settings.setBuiltInZoomControls(false);
            // JavaScript, DOM storage, plugins and zoom are all off, so the quote renders as
            // static HTML and images load.
            settings.setJavaScriptEnabled(false);
            settings.setLoadsImagesAutomatically(true);
            ThemeHelper.applyNightModeForWebview(getContext(), settings);
        }

        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                TUtil.printMessage("Page Loaded!");

                // The dialog is built inside onPageFinished, so it appears only after the content
                // has rendered, and only if the fragment is still attached.
                if (getLifecycleActivity() != null && loWvContent != null) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getLifecycleActivity());

                    builder.setTitle(R.string.xd_postList_quote);
                    builder.setView(loWvContent);

                    builder.setPositiveButton(R.string.xd_general_back, null);

                    builder.show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tap inside the quote is taken over, so the WebView itself never
                // navigates away.
                String urlStr = TUtil.Null2Str(url);
                return handleShouldOverrideUrlLoading(urlStr, null);
            }
        });

        String dataStr = String.format("<html>\n%s\n<body>\n%s\n</body>\n</html>", CSS_STYLE_HEAD, content);
        // A null base url with utf-8 encoding. The content is wrapped between the style head and a
        // body, as is, without escaping.
        wvContent.loadDataWithBaseURL(null, dataStr, "text/html", "utf-8", null);
    }

    /**
     * Synchronized and guarded by isThreadClosedAlertShown, so overlapping calls schedule the
     * dialog at most once. It acts only for closed, auto-closed or archived threads, and only
     * while the fragment has an activity, a view and a tid.
     */
    public synchronized void showAlertForThreadClosedIfApplicable() {
        if (isThreadClosedAlertShown || getLifecycleActivity() == null || getView() == null || getLifecycleActivity().getSupportFragmentManager() == null || getTid() == null) {
            return;
        }

        if ((PostListUtil.isThreadClosed(getThreadInfo()) || PostListUtil.isAutoClosed(getThreadInfo())) || PostListUtil.isArchived(getThreadInfo())) {
            try {
                TUtil.logError(TAG, String.format("showAlertForThreadClosedIfApplicable() This thread was already closed! tid: %s", getTid()));
                // The flag is set before the dialog is shown, so calls that arrive during the 1.5
                // second delay return early.
                isThreadClosedAlertShown = true;
                // Any earlier pending runnable is removed from the view's queue before the new one
                // is posted.
                if (mShowAlertForThreadClosedRunnable != null) {
                    getView().removeCallbacks(mShowAlertForThreadClosedRunnable);
                    mShowAlertForThreadClosedRunnable = null;
                }
                mShowAlertForThreadClosedRunnable = new Runnable(){
                    public void run(){
                        try {
                            final String TAG_METHOD = "showAlertForThreadClosed";
                            if (getLifecycleActivity() == null || getView() == null || getLifecycleActivity().getSupportFragmentManager() == null || getTid() == null) {
                                return;
                            }
                            // While the window lacks focus, the same runnable reposts itself every
                            // 3 seconds until focus returns or the view is gone.
                            if (getLifecycleActivity() != null && !getLifecycleActivity().hasWindowFocus()) {
                                TUtil.logError(TAG, String.format("%s Activity Window is not in focus, schedule for next 3 seconds!", TAG_METHOD));
                                getView().postDelayed(this, 3000);
                                return;
                            }
                            // Archived threads open the dialog in its suspend form; closed and
                            // auto-closed threads use the normal form.
                            boolean isSuspend = PostListUtil.isArchived(getThreadInfo());
                            PostListThreadClosedDialogFragment.newInstance(getTid(), isSuspend).show(getLifecycleActivity().getSupportFragmentManager(), "DialogPostListThreadClosed");
                        } catch (Exception ex) {
                            TUtil.printException(ex);
                        }
                    }
                };
                // The first attempt is delayed by 1500 ms on the fragment's view, so it is dropped
                // if the view is destroyed before then.
                getView().postDelayed(mShowAlertForThreadClosedRunnable, 1500);
            } catch (Exception ex) {
                TUtil.printException(ex);
            }
        }
    }

    /**
     * Expands or collapses only mAppbar, with animation. It does nothing before the app bar is
     * set.
     */
    public void showAppBarAndFooter(boolean isShow) {
        if (mAppbar != null) {
            mAppbar.setExpanded(isShow, true);
        }
    }

    /**
     * Chooses the listener for a reply control that is blocked. Checks run in order, and each
     * later match replaces the earlier one, so a logged-out user in the discuss app wins over
     * closed thread, which wins over ban, block and the reply permission. It returns null when no
     * rule applies.
     */
    public View.OnClickListener viewOnClickListener_checkIfPostReplyAllowed() {
        if (getLifecycleActivity() == null) return null;

        View.OnClickListener viewOnClickListener = null;
        // Replies count as permitted only when allowreply is exactly "1". Any other value,
        // including null, selects the permission listener.
        if (getThreadInfo() != null && !"1".equals(getThreadInfo().getAllowreply())) {
            viewOnClickListener = new PostReplyButtonClickListener(this);
        }
        if (PostListUtil.isBlockReply(getThreadInfo())) {
            viewOnClickListener = new PostReplyClickListener(this);
        }
        TMember tMember = MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo();
        if (tMember != null && tMember.isBanned(getFid())) {
            viewOnClickListener = new PostListReplyClickListener(this);
        }
        if (PostListUtil.isThreadClosed(getThreadInfo())
            || PostListUtil.isThreadForBuySale(getThreadInfo())
            || PostListUtil.isAutoClosed(getThreadInfo())
            || PostListUtil.isArchived(getThreadInfo())) {
            viewOnClickListener = new PostListReplyButtonClickListener(this);
        }

        if (AppUtil.isDiscussApp() && !MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
            viewOnClickListener = new QuickReplyClickListener(this);
        }

        return viewOnClickListener;
    }

    /**
     * Gives the hint text for the reply field, using the same override order as
     * viewOnClickListener_checkIfPostReplyAllowed. It returns "" when detached and null when no
     * rule applies.
     */
    public String msgHint_checkIfPostReplyAllowed() {
        if (getLifecycleActivity() == null) return "";

        String replyMsg = null;
        if (getThreadInfo() != null && !"1".equals(getThreadInfo().getAllowreply())) {
            replyMsg = String.format("%s", getLifecycleActivity().getString(R.string.xd_quickReply_reply));
        }
        if (PostListUtil.isBlockReply(getThreadInfo())) {
            replyMsg = String.format("%s", getLifecycleActivity().getString(R.string.xd_quickReply_reply));
        }
        TMember tMember = MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo();
        if (tMember != null && tMember.isBanned(getFid())) {
            replyMsg = String.format("%s", getLifecycleActivity().getString(R.string.xd_quickReply_reply));
        }
        if (PostListUtil.isThreadClosed(getThreadInfo())
            || PostListUtil.isThreadForBuySale(getThreadInfo())
            || PostListUtil.isAutoClosed(getThreadInfo())
            || PostListUtil.isArchived(getThreadInfo())) {
            // Archived threads get the archived text; closed, buy-sale and auto-closed threads
            // share the closed text.
            if (PostListUtil.isArchived(getThreadInfo())) {
                replyMsg = getLifecycleActivity().getString(R.string.xd_postList_thread_archived_alert);
            } else {
                replyMsg = getLifecycleActivity().getString(R.string.xd_postList_thread_closed_alert);
            }
        }

        if (AppUtil.isDiscussApp() && !MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
            if (PostListUtil.isArchived(getThreadInfo())) {
                replyMsg = getLifecycleActivity().getString(R.string.xd_postList_thread_archived_alert);
            } else {
                replyMsg = getLifecycleActivity().getString(R.string.xd_postList_nologin_placeholderReply);
            }
        }

        return replyMsg;
    }

    /**
     * The report gate needs a finished login and an active user. The Intent carries the action
     * message so that the report can be resumed after logging in.
     */
    public boolean checkIfReportPostAllowed(final String gaFromTag, final TPost tPost) {
        if (getLifecycleActivity() == null) return false;

        Intent intent = new Intent();
        intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(gaFromTag, tPost));
        if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), intent, gaFromTag, getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            return false;
        }

        if (MemberManager.getInstance(getLifecycleActivity()).isInactiveUser(getLifecycleActivity(), gaFromTag, tPost)) {
            return false;
        }

        return true;
    }

    /**
     * Shorthand for the full check, with quoteFrom equal to the GA tag and the verification step
     * enabled.
     */
    public boolean checkIfPostReplyAllowed(final String gaFromTag, final TPost tPost) {
        return checkIfPostReplyAllowed(gaFromTag, tPost, gaFromTag, true);
    }

    public boolean checkIfPostReplyAllowed(final String gaFromTag, final TPost tPost, String quoteFrom) {
        return checkIfPostReplyAllowed(gaFromTag, tPost, quoteFrom, true);
    }

    /**
     * The gates run in a fixed order: login, member verification, closed thread, blocked by
     * author, banned in this forum, and finally the reply permission. The first one that fails
     * shows its own dialog, logs the reason through generalLog_NewThreadOrPostWarning (except for
     * login and reply permission), and returns false.
     */
    public boolean checkIfPostReplyAllowed(final String gaFromTag, final TPost tPost, String quoteFrom, boolean needResendTop) {
        if (getLifecycleActivity() == null) return false;

        Intent intent = new Intent();
        intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(gaFromTag, tPost, quoteFrom));
        if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), intent, gaFromTag, getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            return false;
        }

        // Verification is checked only when needResendTop is true and the user is logged in.
        // Either manager reporting the member as unverified is enough to stop. The message changes
        // when a username update is needed.
        if (needResendTop && MemberManager.getInstance(getLifecycleActivity()).isLogin() && (!MyInfoManager.getInstance(getLifecycleActivity()).isMemberVerified() || !MemberManager.getInstance(getLifecycleActivity()).isMemberVerified())) {
            String verifyMessage = getLifecycleActivity().getString(R.string.xd_createPost_verifyBeforeCreatePost);
            if (MyInfoManager.getInstance(getContext()).isFbUpdateUsernameNeeded()) {
                verifyMessage = getLifecycleActivity().getString(R.string.xd_createPost_changeNameBeforeCreatePost);
            }
            generalLog_NewThreadOrPostWarning(AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_POST, AB_GeneralLog.VALUE_TR_DES_REASON_MEMBER_NOT_VERIFIED);
            Bundle bundle = new Bundle();
            bundle.putSerializable("actionMsg", new MemberManager.RequestLoginDoneActionMsg(gaFromTag, tPost));
            MemberManager.getInstance(getLifecycleActivity()).showDialogForMemberVerification(getLifecycleActivity(), verifyMessage, bundle);
            return false;
        }

        if (PostListUtil.isThreadClosed(getThreadInfo())
            || PostListUtil.isThreadForBuySale(getThreadInfo())
            || PostListUtil.isAutoClosed(getThreadInfo())
            || PostListUtil.isArchived(getThreadInfo())) {
            // The discuss app gets a custom dialog with a contact button for threads that are not
            // archived; other apps get a plain closed alert even for archived threads.
            if (AppUtil.isDiscussApp()) {
                int strResId = R.string.xd_postList_thread_closed_alert;
                if (PostListUtil.isArchived(getThreadInfo())) {
                    strResId = R.string.xd_postList_thread_archived_alert;
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getLifecycleActivity());
                builder.setCancelable(true);
                builder.setMessage(strResId);
                if (!PostListUtil.isArchived(getThreadInfo())) {
                    builder.setNegativeButton(R.string.xd_general_contactcs, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getLifecycleActivity() != null) {
                                AppUtil.sendUserFeedBackForReopenThread(getLifecycleActivity(), getTid());
                            }
                        }
                    });
                }
                builder.setPositiveButton(R.string.xd_general_confirm, null);
                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_postList_thread_closed_alert));
            }
            // The logged reason picks archived first, then auto-closed, and otherwise closed;
            // buy-sale threads are logged as closed.
            String reason = AB_GeneralLog.VALUE_TR_DES_REASON_THREAD_CLOSED;
            if (PostListUtil.isArchived(getThreadInfo())) {
                reason = AB_GeneralLog.VALUE_TR_DES_REASON_THREAD_ARCHIVED;
            } else if (PostListUtil.isAutoClosed(getThreadInfo())) {
                reason = AB_GeneralLog.VALUE_TR_DES_REASON_SYSTEM_AUTO_CLOSED;
            }

            generalLog_NewThreadOrPostWarning(AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_POST, reason);
            return false;
        }

        // The author-block rule covers the whole thread, or, for the quote form only, a post whose
        // author this user has blocked. gotoPostQuote passes exactly that form string, and
        // gaFromTag must not be null.
        if (PostListUtil.isBlockReply(getThreadInfo())
            || (gaFromTag.equals(getString(R.string.xd_ga_quotePostForm)) && PostListUtil.isPostAuthorBlockedByMe(tPost))) {
            AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_postlist_userBlacklist_blockReply));
            generalLog_NewThreadOrPostWarning(AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_POST, AB_GeneralLog.VALUE_TR_DES_REASON_BLOCKED_BY_AUTHOR);
            return false;
        }

        TMember tMember = MyInfoManager.getInstance(getContext()).getMemberInfo();
        if (tMember != null && tMember.isBanned(getFid())) {
            ForumUserRightManager.showUserDisabledReply(getLifecycleActivity());
            generalLog_NewThreadOrPostWarning(AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_POST, AB_GeneralLog.VALUE_TR_DES_REASON_BANNED_BY_FID);
            return false;
        }

        TUtil.log(TAG, String.format("checkIfPostReplyAllowed feature %s , needFBUpdate %s \n!&& %s ",
            Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW,
            MyInfoManager.getInstance(getLifecycleActivity()).isFbUpdateUsernameNeeded(),
            !Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW || !MyInfoManager.getInstance(getLifecycleActivity()).isFbUpdateUsernameNeeded()
        ));
        // The reply-permission check is skipped only when the sign-up flow feature is on and a
        // username update is pending, which is the same condition under which gotoPostQuote turns
        // off the verification step.
        if (!(Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW && MyInfoManager.getInstance(getLifecycleActivity()).isFbUpdateUsernameNeeded())) {
            if (getThreadInfo() != null && !"1".equals(getThreadInfo().getAllowreply())) {
                // Requires the navigation's forum to be set, because its fid is read without a
                // null check.
                ForumUserRightManager.showUserRightDialog(getLifecycleActivity(), getNavigation().getForum().getFid(), ForumUserRightManager.PermType.REPLY, getTid());
                return false;
            }
        }

        return true;
    }

    public boolean checkIfBookmarkAllowed(final String gaFromTag) {
        return checkIfBookmarkAllowed(gaFromTag, null, -1);
    }

    /**
     * A post with a position of zero or more gets a three-part action message, so the bookmark can
     * be resumed on that post after login. Otherwise only the tag is passed.
     */
    public boolean checkIfBookmarkAllowed(final String gaFromTag, final TPost tPost, final int position) {
        if (getLifecycleActivity() == null) return false;

        MemberManager.RequestLoginDoneActionMsg actionMsg = new MemberManager.RequestLoginDoneActionMsg(gaFromTag);
        if(tPost != null  && position >= 0){
            actionMsg = new MemberManager.RequestLoginDoneActionMsg(gaFromTag, tPost, position);
        }

        Intent intent = new Intent();
        intent.putExtra("actionMsg", actionMsg);

        String bookmarkStr = getString(R.string.xd_ga_bookmark);

        if(!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), intent, String.format("%s - %s", getString(R.string.xd_ga_postList), bookmarkStr), getString(R.string.xd_login_pleaseLoginBeforeAction))){
            return false;
        }
        return true;
    }

    /**
     * In the app variant where AppUtil.isUwantsApp() is true, reactions are allowed without
     * logging in. Everywhere else, a finished login is required.
     */
    public boolean checkIfForumLikeAllowed(final String gaFromTag, final TPost tPost) {
        if (getLifecycleActivity() == null) return false;
        if (AppUtil.isUwantsApp()) {
            return true;
        }
        Intent intent = new Intent();
        intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(gaFromTag, tPost));
        if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), intent, gaFromTag, getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            return false;
        }

        return true;
    }

    /**
     * Sending a private message needs only a finished login. The post travels in the action
     * message so it can be resumed afterwards.
     */
    public boolean checkIfPmSendAllowed(final String gaFromTag, final TPost tPost) {
        if(getLifecycleActivity() == null) return false;

        Intent intent = new Intent();
        intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(gaFromTag, tPost));
        if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), intent, gaFromTag, getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            return false;
        }

        return true;
    }

    /**
     * Stacks the quoted-by list over post_container with slide animations. It is added to the back
     * stack, so Back removes it.
     */
    public void viewQuoteList(final String pid, final String authorId) {
        if(getLifecycleActivity() == null){
            return;
        }

        getLifecycleActivity().getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(
                    R.anim.quote_slide_up_fade_in,
                    R.anim.quote_slide_down_fade_out,
                    R.anim.quote_slide_up_fade_in,
                    R.anim.quote_slide_down_fade_out
            )
            .add(R.id.post_container, QuotedByListNewFragment.newInstance(pid, authorId), QuotedByListNewFragment.class.getName())
            .addToBackStack(null)
            .commit();
    }

    /**
     * Logs an external link tap only while the fragment is attached, thread info is present and
     * the url is a valid string. Urls without a host, such as relative ones, and hosts inside the
     * forum's domain are not logged.
     */
    public void logGA_ViewthreadExternalLink(final String url, final String gaFromForm) {
        if (getLifecycleActivity() != null && isAdded() && getThreadInfo() != null && AppUtil.isValidStr(url)) {
            try {
                String fid = null;
                String forumNameFromFid = null;
                String gid = null;
                String gaGroupName = null;
                if (getNavigation() != null) {
                    if (getNavigation().getGroup() != null) {
                        gid = TUtil.Null2Str(getNavigation().getGroup().getGid());
                        gaGroupName = TUtil.Null2Str(getNavigation().getGroup().getName());
                    }
                    if (getNavigation().getForum() != null) {
                        fid = TUtil.Null2Str(getNavigation().getForum().getFid());
                        forumNameFromFid = TUtil.Null2Str(getNavigation().getForum().getName());
                    }
                }
                final String tid = getThreadInfo().getTid();
                final String threadTitle = getThreadInfo().getSubject();
                final String host = Uri.parse(url).getHost();
                if (host != null && !host.contains("forum.example")) {
                    GAHelper.log_click_on_viewthread_external_link(getLifecycleActivity(), gaFromForm, fid, forumNameFromFid, gid, gaGroupName, tid, threadTitle, host);
                }
            } catch (Exception ex) {
                TUtil.printException(ex);
            }
        }
    }

    /**
     * Opens the reply screen for this thread with an optional preset message. It needs a forum
     * navigation with a valid fid and a valid tid, and returns quietly otherwise.
     */
    public void gotoPostReply(String emotionStr) {
        if (getLifecycleActivity() == null || getNavigation() == null || getNavigation().getForum() == null) {
            return;
        }
        String fid = TUtil.Null2Str(getNavigation().getForum().getFid());
        String tid = getTid();
        if (!AppUtil.isValidStr(fid) || !AppUtil.isValidStr(tid)) {
            return;
        }
        Bundle bundle = ForumHelper.bundleWithTwoStrings("fid", fid, "tid", tid);
        // Post action 1 is used here, 2 in gotoPostQuote and 3 in gotoPostEdit. All three use
        // request code 601.
        bundle.putInt("BUNDLE_KEY_POST_ACTION", 1);
        bundle.putString("BUNDLE_KEY_REPLY_MSG", emotionStr);
        if (mThreadSelection != null && mThreadSelection.thread != null) {
            int hometabIdx = mThreadSelection.thread.getAB_homeTabIndex();
            // The home tab index is passed only when it is zero or more, so a negative value
            // leaves the key absent.
            if (hometabIdx >= 0) {
                bundle.putInt("BUNDLE_KEY_AB_HOME_TAB_INDEX", hometabIdx);
            }
        }
        Intent intent = new Intent(getLifecycleActivity(), PostReplyActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started through the activity, so the result comes back to the activity's
        // onActivityResult and not to this fragment's.
        getLifecycleActivity().startActivityForResult(intent, 601);
    }

    public void gotoPostQuote(final TPost tPost) {
        gotoPostQuote(tPost, null, null);
    }

    public void gotoPostQuote(final TPost tPost, final String ga_from) {
        gotoPostQuote(tPost, null, ga_from);
    }

    /**
     * Quoting goes through checkIfPostReplyAllowed with the quote form tag, which is what enables
     * the blocked-author rule there.
     */
    public void gotoPostQuote(final TPost tPost, final String emotionStr, final String gotoFrom) {
        if (getLifecycleActivity() == null) {
            return;
        }
        String gaFrom = getString(R.string.xd_ga_quotePostForm);
        // The verification step is skipped exactly when the sign-up flow feature is on and a
        // username update is pending.
        boolean needResendTop = !Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW
                || !MyInfoManager.getInstance(getLifecycleActivity()).isFbUpdateUsernameNeeded();
        if (!checkIfPostReplyAllowed(gaFrom, tPost, gotoFrom, needResendTop)) {
            return;
        }

        // Reads the navigation's forum without a null check, unlike gotoPostReply.
        String fid = TUtil.Null2Str(getNavigation().getForum().getFid());
        String tid = getTid();
        String pid = tPost.getPid();
        if (!AppUtil.isValidStr(fid) || !AppUtil.isValidStr(tid) || !AppUtil.isValidStr(pid)) {
            return;
        }

        Bundle args = ForumHelper.bundleWithTwoStrings("fid", fid, "tid", tid);
        args.putString("pid", pid);
        args.putInt("BUNDLE_KEY_POST_ACTION", 2);
        args.putString("BUNDLE_KEY_REPLY_MSG", emotionStr);
        args.putString("BUNDLE_KEY_GA_FROM", gotoFrom);
        if (mThreadSelection != null && mThreadSelection.thread != null) {
            int hometabIdx = mThreadSelection.thread.getAB_homeTabIndex();
            if (hometabIdx >= 0) {
                args.putInt("BUNDLE_KEY_AB_HOME_TAB_INDEX", hometabIdx);
            }
        }
        Intent intent = new Intent(getLifecycleActivity(), PostReplyActivity.class);
        intent.putExtras(args);
        getLifecycleActivity().startActivityForResult(intent, 601);
    }

    /**
     * Opens the edit screen for a post, including its number. Unlike reply and quote, no
     * permission gate runs before it.
     */
    public void gotoPostEdit(final TPost tPost) {
        if (getLifecycleActivity() == null) {
            return;
        }

        String fid = TUtil.Null2Str(getNavigation().getForum().getFid());
        String tid = getTid();
        String pid = tPost.getPid();
        String number = tPost.getNumber();
        if (!AppUtil.isValidStr(fid) || !AppUtil.isValidStr(tid) || !AppUtil.isValidStr(pid)) {
            return;
        }

        Bundle args = ForumHelper.bundleWithTwoStrings("fid", fid, "tid", tid);
        args.putString("pid", pid);
        args.putString("BUNDLE_KEY_POST_NUM", number);
        args.putInt("BUNDLE_KEY_POST_ACTION", 3);

        Intent intent = new Intent(getLifecycleActivity(), PostEditActivity.class);
        intent.putExtras(args);
        getLifecycleActivity().startActivityForResult(intent, 601);
    }

    /**
     * Reports are rate-limited to one per 60 seconds through the shared
     * PostListUtil.lastPostReportedTime. A value of 0 or less disables the limit.
     */
    public void gotoReportPost(final TPost tPost) {
        if(getLifecycleActivity() == null){
            return;
        }

        long currentMs = System.currentTimeMillis();
        // For example, a last report 45,000 ms ago is under 60,000, so a toast is shown and the
        // report is not sent.
        long diffMs = currentMs - PostListUtil.lastPostReportedTime;
        if(PostListUtil.lastPostReportedTime > 0 && diffMs < 60000L){
            AppUtil.showToastStatusMsg(getLifecycleActivity(), getString(R.string.xd_postList_not_allow_report_shortly), null);
            return;
        }

        String gaFrom = String.format("%s - report", getString(R.string.xd_ga_postList));
        if(!checkIfReportPostAllowed(gaFrom, tPost)){
            return;
        }

        // Needs the post's author to be set, because its username is read directly.
        NaviManager.reportPost(getLifecycleActivity(), getTid(), tPost.getPid(), tPost.getAuthor().getUsername(), getGid(), getFid());
    }

    /**
     * The login gate runs before the null checks, so a logged-out tap first goes through the login
     * flow.
     */
    public void bookmarkPost(final  TPost tPost, final int position) {
        if(!checkIfBookmarkAllowed(ACTION_TAG_BOOKMARK_POST, tPost, position)){
            return ;
        }

        if(getLifecycleActivity() == null || tPost == null ) return;

        // A flag of "0" asks for the post to be added (isBookmarked true), and any other value
        // asks for removal. The callback's toast reflects the state that was applied.
        final boolean isBookmarked = "0".equals(tPost.getIsBookmarked());
        final ArrayList<String> pidList = new ArrayList<String>();
        pidList.add(tPost.getPid());
        final String fid = tPost.getFid();
        final String gaScreenName = PostListBaseFragment.GA_SCREEN;
        MyCollectionHelper.handleBookmarkPost(
            getLifecycleActivity(),
            pidList,
            position,
            isBookmarked,
            fid,
            gaScreenName,
            getResources().getString(R.string.xd_ga_postList),
            getTid(),
            new MyCollectionHelper.Callbacks() {
                @Override
                public void onFinished(boolean argsIsSuccess, int argsPosition, boolean argsIsBookmarked, String argsProposedBoardTille) {
                    if (argsIsSuccess) {
                        EventBus.getDefault().post(new BookmarkPostdMsg(argsPosition, argsIsBookmarked));
                        if (argsIsBookmarked) {
                            Toast.makeText(getLifecycleActivity(), R.string.xd_bookmark_addSuccess_post, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getLifecycleActivity(), R.string.xd_bookmark_delSuccess_post, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        );
    }

    /**
     * Toggles whether a reply is hidden. It needs the feature flag, an attached fragment, thread
     * info, a post, and an admin allowed to hide replies.
     */
    public void hideReply(final TPost tPost, final int position) {
        if (!Feature.ENABLE_ADMIN_HIDDEN_REPLY) return;
        if (getLifecycleActivity() == null || getThreadInfo() == null || tPost == null) {
            return;
        }
        if (!ForumAdminUtil.isHiddenReplyFeatureAllowed(getLifecycleActivity())) {
            TUtil.logError(TAG, "This feature is for specific admin only!");
            return;
        }
        if (getLifecycleActivity() == null) {
            return;
        }
        // A hidden flag of "0" asks to hide the post; any other value asks to show it.
        final boolean isHidden = "0".equals(tPost.getHiddenReply());
        final ArrayList<String> pidList = new ArrayList<String>();
        pidList.add(tPost.getPid());
        ForumAdminUtil.handleHiddenReply(
            getLifecycleActivity(),
            pidList,
            position,
            isHidden,
            PostListBaseFragment.GA_SCREEN,
            getResources().getString(R.string.xd_ga_postList),
            tPost.getFid(),
            getTid(),
            new ForumAdminUtil.HiddenReplyCallbacks() {
                @Override
                public void onFinished(boolean argsIsSuccess, int argsPosition, boolean argsIsHidden, String argsMessage) {
                    // The result is applied only while the fragment is still added, since the
                    // callback may arrive after it was detached.
                    if (getLifecycleActivity() != null && isAdded() && argsIsSuccess) {
                        EventBus.getDefault().post(new HiddenReplyPostdMsg(argsPosition, argsIsHidden));
                        if (argsIsHidden) {
                            Toast.makeText(getLifecycleActivity(), R.string.xd_postList_hidepost_done, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getLifecycleActivity(), R.string.xd_postList_showpost_done, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        );
    }

    /**
     * Stores the position on the post, so it survives inside the pending message if the admin
     * session must be renewed first.
     */
    public void startAdminHideReply(TPost tPost, int position) {
        if (getLifecycleActivity() == null || !ForumAdminUtil.isHiddenReplyFeatureAllowed(getLifecycleActivity()) || tPost == null) {
            return;
        }
        tPost.setPosition(position);
        EventBusMsg.AdminPasswordVerifiedDoneActionMsg adminPasswordVerifiedDoneActionMsg = new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("adminHideReply", tPost);
        // The event is posted only when the admin session is already active. Otherwise the tagged
        // message is given to ForumAdminUtil together with the post.
        if (ForumAdminUtil.checkIfAdminSessionActive(getLifecycleActivity(), adminPasswordVerifiedDoneActionMsg)) {
            EventBus.getDefault().post(new AdminHideReplyActionMsg(tPost, position));
        }
    }

    public void gotoViewRatingByPid(TPost tPost) {
        if (getLifecycleActivity() == null) return;
        NaviManager.viewAdminViewRatings(getLifecycleActivity(), getTid(), tPost.getPid());
    }

    /**
     * The sticky post lets the list screen receive the pid even if it subscribes afterwards.
     */
    public void gotoPostListByTargetPid(TPost tPost) {
        EventBus.getDefault().postSticky(new RefreshByPidMsg(tPost.getPid()));
        GAHelper.log_click_on_land_to_post_event(getLifecycleActivity(), "Search", "Control Panel", tPost.getTid(), tPost.getPid());
    }

    /**
     * Builds the private-message target from the post's author and this thread's fid and tid. The
     * author must not be null.
     */
    public void gotoPmSend(final TPost tPost, final String requirementLoginApiTag) {
        if (getLifecycleActivity() == null) {
            return;
        }

        if (!checkIfPmSendAllowed(requirementLoginApiTag, tPost)) {
            return;
        }
        TBuddy buddy = new TBuddy();
        buddy.setUid(tPost.getAuthor().getUid());
        buddy.setUsername(tPost.getAuthor().getUsername());
        buddy.setAvatar(tPost.getAuthor().getAvatarFull());
        buddy.setFromFid(getFid());
        buddy.setFromTid(getTid());
        buddy.setGa_from(getString(R.string.xd_ga_postList));

        NaviManager.viewPmSend(getLifecycleActivity(), null, null, buddy);
    }

    /**
     * Allowed only for moderators of this thread, and only once an admin session is active.
     */
    public void startAdminRatePost(TPost tPost) {
        if (getLifecycleActivity() == null || !PostListUtil.isModerator(getThreadInfo()) || tPost == null) return;
        EventBusMsg.AdminPasswordVerifiedDoneActionMsg adminPasswordVerifiedDoneActionMsg = new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("adminRatePost", tPost);
        if(ForumAdminUtil.checkIfAdminSessionActive(getLifecycleActivity(), adminPasswordVerifiedDoneActionMsg)) {
            EventBus.getDefault().post(new AdminRatePostActionMsg(tPost));
        }
    }

    /**
     * Starts admin selection only from browse mode. The enable event is posted before the add
     * event, so the mode is on when the first post is added.
     */
    public void startAdminSelectionMode(TPost tPost) {
        if (getLifecycleActivity() == null || !PostListUtil.isModerator(getThreadInfo()) || tPost == null || !isNormalBrowseMode()) return;
        EventBusMsg.AdminPasswordVerifiedDoneActionMsg adminPasswordVerifiedDoneActionMsg = new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("adminBanPost", tPost);
        if (ForumAdminUtil.checkIfAdminSessionActive(getLifecycleActivity(), adminPasswordVerifiedDoneActionMsg)) {
            EventBus.getDefault().post(new EnableAdminSelectionViewModeActionMsg(true));
            EventBus.getDefault().post(new AddRemoveAdminSelectedPostActionMsg(true, tPost));
        }
    }

    public void startAdminBanMember(TPost tPost) {
        // With RESTRICT_ACCESS_BY_FID on, a post whose forum is unknown or has no name is ignored.
        // This lookup runs before the activity check below.
        if (Feature.RESTRICT_ACCESS_BY_FID && AppUtil.isValidStr(tPost.getFid())) {
            TForum forumInfo = ForumTreeManager.getWholeForumByFid(getLifecycleActivity(), tPost.getFid());
            if(forumInfo == null || forumInfo.getName() == null) {
                return;
            }
        }

        // Moderators and senior moderators both qualify.
        if (getLifecycleActivity() == null || !(PostListUtil.isModerator(getThreadInfo()) || PostListUtil.isSeniorModerator(getThreadInfo())) || tPost == null) return;
        EventBusMsg.AdminPasswordVerifiedDoneActionMsg adminPasswordVerifiedDoneActionMsg = new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("adminBanMember", tPost);
        if(ForumAdminUtil.checkIfAdminSessionActive(getLifecycleActivity(), adminPasswordVerifiedDoneActionMsg)) {
            // The post's fid and tid are overwritten with this thread's values before posting, so
            // the ban targets the forum being viewed.
            tPost.setFid(getFid());
            tPost.setTid(getTid());
            EventBus.getDefault().post(new AdminBanMemberActionMsg(tPost));
        }
    }

    /**
     * Handles the buttons of a post's popup menu. It always dismisses the popup first, then
     * branches on the tapped view's id. The view holder argument is not stored, and position stays
     * 0 unless the int constructor is used.
     */
    public class OnPopupMenuItemClickListener implements View.OnClickListener {
        public TPost post;
        public PopupWindow popup;
        public String ga_from;
        public int position;

        public OnPopupMenuItemClickListener(TPost post, PopupWindow popup, PostListAdapter.ViewHolder vh) {
            this.post = post;
            this.popup = popup;
        }

        public OnPopupMenuItemClickListener(TPost post, PopupWindow popup, PostListAdapter.ViewHolder vh, String ga_from) {
            this.post = post;
            this.popup = popup;
            this.ga_from = ga_from;
        }

        public OnPopupMenuItemClickListener(TPost post, PopupWindow popup, PostListAdapter.ViewHolder vh, int position) {
            this.post = post;
            this.popup = popup;
            this.position = position;
        }

        public PopupWindow getPopup() {
            return popup;
        }

        public void setPopup(PopupWindow popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            // Both Exception and Error from dismiss are caught and logged, so a failing dismiss
            // never stops the action.
            if (popup != null) {
                try {
                    popup.dismiss();
                } catch (Exception ex) {
                    TUtil.printException(ex);
                } catch (Error err) {
                    TUtil.printError(err);
                }
            }

            if (v.getId() == R.id.btnQuote) {
                String gaFromTag = AppUtil.isValidStr(ga_from) ? ga_from : getString(R.string.xd_ga_post_more_quote_btn);
                // With quick-reply quoting available, the quote goes into the footer input and the
                // app bar is expanded. Otherwise the full quote screen opens.
                if (Feature.ENABLE_QUICK_REPLY_QUOTE && mFooterQuickReply != null) {
                    showAppBarAndFooter(true);
                    mFooterQuickReply.showQuoteMessage(this.post, gaFromTag);
                    EventBus.getDefault().post(new HideExtendedReadingSuggestionViewsActionMsg("OnPopupMenuItemClickListener"));
                } else {
                    gotoPostQuote(post, gaFromTag);
                }
                // Needs the navigation's group and forum, which are read without a null check for
                // the quote event.
                String _gid = getNavigation().getGroup().getGid();
                String _fid = getNavigation().getForum().getFid();
                String _gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), _gid);
                String _fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), _fid);
                GAHelper.log_click_on_quote_event(getLifecycleActivity(), _gid, _gName, _fid, _fName, getTid());
            } else if (v.getId() == R.id.btnEdit) {
                gotoPostEdit(this.post);
            } else if (v.getId() == R.id.btnAimThisUser) {
                if (getThreadInfo() == null || post == null || post.getAuthor() == null) {
                    return;
                }
                // The filter toggles: the first tap filters to this author, and the next tap
                // clears it even if it is made on a different author's post. The list reloads from
                // page 1 either way.
                if (mFilterUserId == null) {
                    mFilterUserId = this.post.getAuthor().getUid();
                } else {
                    mFilterUserId = null;
                }
                RefreshListByPageActionMsg refreshListByPageActionMsg = new RefreshListByPageActionMsg(
                    getThreadInfo().getFid(),
                    getTid(),
                    "",
                    1,
                    1,
                    mFilterUserId
                );
                EventBus.getDefault().post(refreshListByPageActionMsg);
            } else if (v.getId() == R.id.btnReportThisUser) {
                gotoReportPost(post);
            } else if (v.getId() == R.id.btnAdminBanPost) {
                startAdminSelectionMode(this.post);
            } else if (v.getId() == R.id.btnAdminBanMember) {
                startAdminBanMember(this.post);
            } else if (v.getId() == R.id.btnAdminRatePost) {
                startAdminRatePost(this.post);
            } else if (v.getId() == R.id.btnBookmarkPost) {
                if (post != null) {
                    bookmarkPost(post, position);
                }
            } else if (v.getId() == R.id.btnAdminHideReply) {
                startAdminHideReply(post, position);
            } else if (v.getId() == R.id.btnGotoPid) {
                gotoPostListByTargetPid(post);
            } else if (v.getId() == R.id.btnViewRatings) {
                gotoViewRatingByPid(post);
            } else if (v.getId() == R.id.btnShare) {
                // The share button shows the dialog, logs the tap, and then calls fireAddShare,
                // which throws unless a subclass overrides it.
                showShareDialog(post);
                GAHelper.log_click_on_share_btn_in_post_level_event(getContext(), GA_SCREEN, post.getPid());
                fireAddShare();
            }
        }
    }

    /**
     * Builds share data for one post. The subject always comes from the thread; the message and
     * image come from the post in the discuss app and from post or thread data otherwise.
     */
    public void showShareDialog(TPost tPost) {
        if (getLifecycleActivity() == null || mThreadInfo == null || tPost == null) return;

        String subject = mThreadInfo.getSubject();
        String mess = mThreadInfo.getMessage();

        if(AppUtil.isDiscussApp()) {
            if(AppUtil.isValidStr(tPost.getSharePostMessage())) {
                // Line breaks and <br> become spaces, and anything longer than 1024 characters is
                // cut to 1021 plus "...". For example, 1500 characters becomes 1024.
                mess = tPost.getSharePostMessage().replace("\r", " ").replace("\n", " ").replace("<br>", " ");
                if(mess.length() > 1024) {
                    mess = String.format("%s...", mess.substring(0, 1021));
                }
            }
        } else {
            try {
                if(AppUtil.isValidStr(tPost.getContent())) {
                    // Jsoup reduces the post's HTML to plain text before the same 1024-character
                    // cut. A parse failure is logged and leaves the thread message in place.
                    mess = org.jsoup.Jsoup.parse(tPost.getContent()).text();
                    if(mess.length() > 1024) {
                        mess = String.format("%s...", mess.substring(0, 1021));
                    }
                }
            } catch (Exception ex) {
                TUtil.printException(ex);
            }
        }

        // The share link uses the forum's find-post redirect with this post's pid, the thread id
        // and the thread's current page.
        String sharePostLink = "https://www.forum.example/redirect.php?goto=findpost&pid=" + tPost.getPid()
                + "&ptid=" + getTid() + "&page=" + mThreadInfo.getPage();

        String imageUrl;
        if(AppUtil.isDiscussApp()) {
            imageUrl = TUtil.Null2Str(tPost.getSharePostImage());
        } else {
            imageUrl = TUtil.Null2Str(mThreadInfo.getCoverimage());
        }

        SNS.ShareDataForPost shareDataForPost = new SNS.ShareDataForPost(subject, mess, sharePostLink, imageUrl, mThreadInfo.getTid(), getTotalPosts(), mThreadInfo.getNavigation());

        SocialShareDialog socialShareDialog = new SocialShareDialog(getLifecycleActivity(), "MODE_POST");
        SocialShareTool socialShareTool = socialShareDialog.getSocialShareTool();
        socialShareTool.setShareDataObj("post", shareDataForPost);
        // The post list view is given as the screenshot source, and the listener publishes the
        // finished file's path for ScreenCapShareFragment.
        socialShareTool.setScreenshotView(lvPost);
        socialShareTool.setScreenShotListener(createShareScreenShotListener());
        socialShareDialog.show();

    }

    /**
     * Returns false while there is no adapter; otherwise the adapter decides for this pid.
     */
    public boolean isAllowedToLoadImageByPid(String fromPid) {
        return mListAdapter != null && mListAdapter.isAllowedToLoadImageForThisPid(fromPid);
    }

}
