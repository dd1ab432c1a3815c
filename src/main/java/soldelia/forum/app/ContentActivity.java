/*
 * Hosts the forum's main screen: a navigation container and a post container that sit side by side
 * when the layout has a two-panel root, and otherwise swap visibility. onCreate picks the first
 * navigation fragment and thread selection from a deep-link URL, saved state or launch extras,
 * then fills both containers through replaceNavigationFragment and replacePostFragment. From
 * onStart until onPause the activity is registered for sticky EventBus delivery, and its nested
 * message classes drive fragment swaps, drawer opening, URL redirects and post-container
 * expansion. onBackPressed unwinds overlays, drawers and back stacks before a double-press quit,
 * and onActivityResult routes results by request code. Analytics launch state lives in GAHelper
 * and in this class's static ga_* fields.
 */
package soldelia.forum.app;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.snackbar.Snackbar;
import com.huawei.hms.ml.scan.HmsScan;

import de.greenrobot.event.EventBus;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.Serializable;
import java.util.Calendar;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.AdDataLogger;
import soldelia.forum.ads.workers.SendLogWorker;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.interfaces.FragmentContainer;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.BreadCrumbView;
import soldelia.forum.util.AppStartMeasureHelper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.BadgeManager;
import soldelia.forum.util.BranchIOHelper;
import soldelia.forum.util.ConnectivityHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HAHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.PersonalizeManager;
import soldelia.forum.util.QRcodeCaptureUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.ReminderAlarmManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThreadReadingProgressHelper;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.VideoHelper;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.CookieConsentRunnable;
import unnamed.DeepLinkReferralRunnable;
import unnamed.ForumHelper;
import unnamed.WorkStatusObserver;

public class ContentActivity extends BaseFragmentActivity implements DrawerLayoutManager {
	public final String TAG = getClass().getSimpleName();

	/**
	 * Event payload pairing a thread id with its new favourite flag; it carries data only and has
	 * no behaviour.
	 */
	public static class FavoriteChangeMsg {
		public String tid;
		public boolean isFavorite;

		public FavoriteChangeMsg(String tid, boolean isFavorite) {
			this.tid = tid;
			this.isFavorite = isFavorite;
		}
	}

	/**
	 * Posting this makes the activity clear the post container through replacePostFragment(null,
	 * null).
	 */
	public static class RemovePostFragmentActionMsg {
		public VolleyError error;
		public RemovePostFragmentActionMsg(VolleyError error) {
			this.error = error;
		}
	}
	/**
	 * Its handler toggles the post-container expansion each time it is delivered.
	 */
	public static class PostContainerExpandActionMsg {
		public Boolean open;
		public PostContainerExpandActionMsg(Boolean open) {
			this.open = open;
		}
	}
	/**
	 * The handler unboxes show into a primitive boolean, so show must not be null when this is
	 * posted.
	 */
	public static class AdminDimLayerActionMsg {
		public Boolean show;
		public AdminDimLayerActionMsg(Boolean show) {
			this.show = show;
		}
	}
	/**
	 * Serializable so it can travel in an Intent or Bundle; isNew picks the red-dot toolbar icon
	 * in updateAppMenuIcon.
	 */
	public static class RefreshAppMenuIconActionMsg implements Serializable {
		public boolean isNew;
		public RefreshAppMenuIconActionMsg(boolean isNew) {
			this.isNew = isNew;
		}
	}
	/**
	 * Its handler removes the sticky copy, ignores a null url and opens the url through
	 * NaviManager after a 500 ms delay, unless the activity is finishing by then.
	 */
	public static class RedirectUrlActionMsg {
		public String url;
		public RedirectUrlActionMsg(String url) {
			this.url = url;
		}
	}
	/**
	 * viewMode is expected to hold TEXT_MODE (0) or GALLERY_MODE (1).
	 */
	public static class ViewModeMsg {
		public static final int TEXT_MODE = 0;
		public static final int GALLERY_MODE = 1;
		public int viewMode;

		public ViewModeMsg(int viewMode) {
			this.viewMode = viewMode;
		}
	}
	/**
	 * Its handler stores screenName in the activity's screenName field, which getGAScreenName
	 * returns when it cannot read a name from the containers.
	 */
	public static class ScreenName {
		public String screenName;

		public ScreenName(String screenName) {
			this.screenName = screenName;
		}
	}
	/**
	 * Only open == true has an effect: the handler opens the START drawer, and false leaves the
	 * drawers unchanged.
	 */
	public static class MenuMsg {
		public boolean open;

		public MenuMsg(boolean open) {
			this.open = open;
		}
	}
	/**
	 * Serializable so it can be put in intent extras and saved state and posted as a sticky
	 * EventBus event; its handler consumes the sticky copy and clears the post container.
	 */
	public static class ForumSelection implements Serializable {
		private static final long serialVersionUID = -4173495564441582815L;

		public TForum forum;
		public String title;

		public ForumSelection(TForum forum, String title) {
			this.forum = forum;
			this.title = title;
		}

		public TForum getForum() {
			return forum;
		}
		public String getTitle() {
			return title;
		}
	}
	/**
	 * Serializable description of the thread to open in the post container; it is saved under
	 * "SAVED_THREAD_SELECTION" and passed to PostListFragment.newInstance.
	 */
	public static class ThreadSelection implements Serializable {
		private static final long serialVersionUID = -5574658824309934954L;

		public int position;
		public TThread thread;
		public String page;
		public String pid;
		public String utm_param = "";
		public String quotepid;
		public String authorid;

		/**
		 * Leaves pid, page, quotepid and authorid null and utm_param at its default empty string.
		 */
		public ThreadSelection(int position, TThread thread) {
			this(position, thread, null);
		}

		public ThreadSelection(int position, TThread thread, String pid) {
			this.position = position;
			this.thread = thread;
			this.pid = pid;
		}

		/**
		 * Unlike the shorter constructors, this one overwrites utm_param with the argument, so
		 * passing null replaces the empty-string default.
		 */
		public ThreadSelection(int position, TThread thread, String page, String pid, String quotepid, String authorid, String utm_param) {
			this.position = position;
			this.thread = thread;
			this.pid = pid;
			this.utm_param = utm_param;
			this.quotepid = quotepid;
			this.page = page;
			this.authorid=authorid;
		}
	}
	/**
	 * Its handler pops or removes the post fragment and shows the navigation container.
	 */
	public static class GotoHomePageMsg {

	}
	/** Posted when a screen's back arrow closes this activity. */
	public static class ActionGoBack {

	}
	/**
	 * Carries the uid of the member whose recent topics are requested.
	 */
	public static class ViewUserRecentTopics {
		public ViewUserRecentTopics(String uid) {
			this.uid = uid;
		}

		public String uid;
	}
	/**
	 * Scheduled by checkFromServerMaintenance 300 ms after a maintenance intent arrives; a newer
	 * maintenance intent cancels a pending instance before it runs.
	 */
	public class ServerMaintenanceActionRunnable implements Runnable {
		public Intent intent;

		public ServerMaintenanceActionRunnable(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void run() {
			// The delay leaves time for the activity to start finishing, in which case the
			// maintenance screen is not opened.
			if (isFinishing()) {
				return;
			}

			NaviManager.viewServerMaintenance(ContentActivity.this, intent);
			isServerUnderMaintenance = true;
			// Replaces the activity intent with an empty one so that later reads of getIntent() no
			// longer carry the maintenance action.
			setIntent(new Intent());
			TUtil.log(">>> checkFromServerMaintenance(): ServerMaintenanceActionRunnable done!");
		}
	}

	/**
	 * Keys for this activity's intent extras and saved state; senders and the restore code rely on
	 * these exact string values, and some values differ from their constant names.
	 */
	public static final String ARGS_RECREATE_ACTIVITY = "ARGS_RECREATE_ACTIVITY";
	public static final String ARGS_LAUNCH_TYPE = "ARGS_LAUNCH_TYPE";
	public static final String ARGS_NO_MENU = "ARGS_NO_MENU";
	public static final String ARGS_INIT_THREAD_SELECTION = "ARGS_THREAD_SELECTION";
	public static final String ARGS_INIT_NAVI_FRAGMENT_CLASS = "ARGS_INIT_NAVI_FRAGMENT_CLASS";
	public static final String ARGS_INIT_NAVI_FRAGMENT_EXTRAS = "ARGS_INIT_NAVI_FRAGMENT_EXTRAS";
	public static final String ARGS_INIT_DIRECT_VIEW_THREAD = "ARGS_INIT_DIRECT_VIEW_THREAD";


	public static final String DL_FORUM_SELECTION = "DL_FORUM_SELECTION";
	public static final String DL_THREAD_SELECTION = "DL_THREAD_SELECTION";
	public static final String ACTION_TO_CONTENT = "ACTION_TO_CONTENT";
	public static final String ARGS_PAGE_CLASS_NAME = "ARGS_PAGE_CLASS_NAME";
	public static final String ARGS_EXTRA_THREAD_LIST = "ARGS_EXTRA_THREAD_LIST";
	public static final String ARGS_EXTRA_THREAD_LIST_POS = "ARGS_EXTRA_THREAD_LIST_POS";
	public static final String ARGS_EXTRA_FORUM_SELECTION= "ARGS_EXTRA_FORUM_SELECTION";
	public static final String ARGS_EXTRA_GROUP_SELECTION = "ARGS_EXTRA_GROUP_SELECTION";
	public static final String ARGS_EXTRA_AVATAR_OVERLAY = "ARGS_EXTRA_AVATAR";
	public static final String ARGS_EXTRA_UID = "ARGS_EXTRA_UID";

	/**
	 * The extended-reading flag is saved under this key but read from launch extras under
	 * KEY_IS_EXTENED_READING, so the two keys are not interchangeable.
	 */
	public static final String SAVED_KEY_IS_EXTENED_READING = "SAVED_KEY_IS_EXTENED_READING";

	public static final String ARGS_EXTRA_KEYWORD = "ARGS_EXTRA_KEYWORD";
	public static final String ARGS_EXTRA_ORDERBY = "ARGS_EXTRA_ORDERBY";
	public static final String ARGS_EXTRA_FROM = "ARGS_EXTRA_FROM";
	public static final String ARGS_EXTRA_FROM_TID = "ARGS_EXTRA_FROM_TID";
	public static final String ARGS_EXTRA_CUSTOM_THREAD_TITLE = "ARGS_EXTRA_CUSTOM_THREAD_TITLE";
	public static final String ARGS_EXTRA_FROM_FID = "ARGS_EXTRA_FROM_FID";
	public static final String ARGS_EXTRA_FROM_SRCHFID = "ARGS_EXTRA_FROM_SRCHFID";
	public static final String ARGS_EXTRA_REFERER_FROM = "ARGS_EXTRA_REFERER_FROM";
	public static final String ARGS_EXTRA_REFERER_FID = "ARGS_EXTRA_REFERER_FID";
	public static final String ARGS_EXTRA_REFERER_SRCHTXT = "ARGS_EXTRA_REFERER_SRCHTXT";
	public static final String ARGS_EXTRA_SHOULD_SHOW_HEADER_TITLE = "ARGS_EXTRA_SHOULD_SHOW_HEADER_TITLE";

	public static final String KEY_IS_EXTENED_READING = "KEY_IS_EXTENED_READING";

	/**
	 * Request codes matched in onActivityResult; codes not listed there fall through to the
	 * superclass.
	 */
	private static final int REQUEST_LOGON = 122;
	private static final int REQUEST_REG = 201;
	private static final int REQUEST_USERNAME_UPDATE = 210;
	private static final int REQUEST_PM_LIST = 550;
	private static final int REQUEST_QR_CODE_SCAN = 99;
	private static final int REQUEST_POST_CREATE = 300;
	private static final int REQUEST_MY_SHORTCUT = 400;
	private static final int REQUEST_POST_REPLY_REFRESH_ACTION = 601;

	/**
	 * Spacer beside the post container whose width toggleExpandPostContainer animates; narrowing
	 * it widens the post container.
	 */
	public View mPostContainerPadding;
	/**
	 * While this layer is VISIBLE, mPostContainerResizeOnClickListener ignores taps on the spacer.
	 */
	public View mAdminDimLayer;
	/**
	 * Thread currently shown in the post container; it is saved with the instance state and set to
	 * null when back is pressed with no post fragment.
	 */
	public ThreadSelection mThreadSelection;

	public DrawerLayout mDrawerLayout;
	public Toolbar mToolBar;
	/**
	 * The global bar reflects device connectivity from mNetworkStateListener and stays until
	 * dismissed; the API bar comes from showNoNetworkIndicator and is not shown while the global
	 * bar is on screen.
	 */
	public Snackbar mGlobalNoNetworkSnackBar;
	public Snackbar mApiNoNetworkSnackBar;
	/**
	 * Navigation fragment class and arguments used on startup; both are saved in
	 * onSaveInstanceState so a recreated activity builds the same navigation screen.
	 */
	public Class<? extends Fragment> mInitNaviFragment;
	public Bundle mInitNaviFragmentExtras;
	/**
	 * When true, onCreate skips the navigation fragment and replacePostFragment adds the thread
	 * without a back-stack entry.
	 */
	public boolean mDirectViewThread = false;
	/**
	 * Set in onCreate from whether the inflated layout contains loTwoPanel, so it follows the
	 * resource variant chosen for the device.
	 */
	public boolean mTwoPanel;
	public boolean mIsPostContainerExpanded = false;
	/**
	 * Time of the last back press that reached tryQuitApp; a second press within 5000 ms of it
	 * finishes the activity.
	 */
	public long mLastTendQuitAppTs = 0;
	/**
	 * Extended-reading mode changes how the navigation container is refilled and stops thread
	 * pages from being added to the back stack.
	 */
	public boolean isExtendedReading = false;
	/**
	 * Set when the launch extras carry a launch type; the next replacePostFragment with a thread
	 * keeps the navigation container visible on one-panel layouts and then clears the flag.
	 */
	public boolean isFirstNaviContainerInit = false;

	/**
	 * Matches by simple class name, so passing "PostListFragment" is true whenever the post
	 * container holds a fragment of any class with that simple name; a null manager or empty
	 * container gives false.
	 */
	public static boolean isFragmentOnTop(FragmentManager supportFragmentManager, String fragmentSimpleName) {
		TUtil.log("ContentActivity", "isFragmentOnTop fragmentSimpleName " + fragmentSimpleName);
		if (supportFragmentManager == null) {
			return false;
		}
		Fragment postContainerF = supportFragmentManager.findFragmentById(R.id.post_container);
		TUtil.log("ContentActivity", String.format("isFragmentOnTop postContainerF.getClass().getSimpleName() %s \n", fragmentSimpleName));
		return postContainerF != null && postContainerF.getClass().getSimpleName().equals(fragmentSimpleName);
	}

	/**
	 * These static ga_* values are shared by every instance of the activity; onBackPressed reads
	 * ga_gid and ga_fid when it logs a read-start for the thread list.
	 */
	public static String getGa_fid() {
		return ga_fid;
	}

	public static void setGa_fid(String ga_fid) {
		ContentActivity.ga_fid = ga_fid;
	}

	public static String ga_fid;

	public static String getGa_gid() {
		return ga_gid;
	}

	public static void setGa_gid(String ga_gid) {
		ContentActivity.ga_gid = ga_gid;
	}

	public static String ga_gid;

	public static String getGa_isSub() {
		return ga_isSub;
	}

	public static void setGa_isSub(String ga_isSub) {
		ContentActivity.ga_isSub = ga_isSub;
	}

	public static String ga_isSub;


	/**
	 * Set to true when a thread is shown and to false when the post container is cleared; on a
	 * two-panel homepage it makes one back press be swallowed instead of counting toward the
	 * double-press quit.
	 */
	public boolean shouldSkipFirstTryQuitCheckForTwoPanel = false;

	/**
	 * Attached to the dimmed spacer only while the post container is expanded, so tapping the
	 * spacer collapses it again.
	 */
	public View.OnClickListener mPostContainerResizeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mAdminDimLayer != null && mAdminDimLayer.getVisibility() == View.VISIBLE) {
				TUtil.logError(TAG, "mPostContainerResizeOnClickListener admin dim layer is active, ignore action.");
				return;
			}
			toggleExpandPostContainer();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Only the main activity records launch timing; the SimpleContentActivity subtype skips it
		// here and in onPostCreate.
		if(!(this instanceof SimpleContentActivity))
			AppStartMeasureHelper.logTimeForAppLaunched();
		super.onCreate(savedInstanceState);

		// Provisional launch type; the URL and extras handling below may replace it before the
		// launch event is logged.
		GAHelper.setLaunchType("nav");

		hashCode();
		setContentView(R.layout.activity_content);

		// A kill-app or maintenance intent returns before the drawer and containers are set up,
		// and the finish or the delayed maintenance screen takes over.
		if(checkFromServerMaintenance(getIntent()))
			return;

		mTwoPanel = findViewById(R.id.loTwoPanel) != null;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			mDrawerLayout.setDrawerListener(mDrawerListener);
		}
		// The right drawer starts locked closed; mDrawerListener unlocks it when it opens and
		// locks it again when it closes.
		setEnableRightMenu(false);

		mPostContainerPadding = findViewById(R.id.post_container_padding);
		mAdminDimLayer = findViewById(R.id.admin_dim_layer);

		if (mTwoPanel) {
			if (AppUtil.isUwantsApp()) {
				ImageView postContainerBg = (ImageView) findViewById(R.id.img_post_container_bg);
				if (postContainerBg != null) {
					postContainerBg.setImageBitmap(ImageUtil.getBitmapFromResources(this, R.drawable.logo_notification, false));
				}
			}
		}

		// The URL comes from the intent data first and otherwise from the upper-case
		// DEEP_LINKING_URL extra through wechatUrlHandler.
		String url = getIntent().getDataString();
		if (!AppUtil.isValidStr(url)) {
			url = wechatUrlHandler(getIntent());
		}

		if (AppUtil.isValidStr(url)) {

			// Branch links are not routed here; initBranchSession, called from onStart, hands the
			// intent data to Branch and the referral listener handles them.
			if (BranchIOHelper.isOurBranchLink(url)) {
				TUtil.log(TAG, String.format("onCreate handle Branch link: %s", url));
			} else {
				// Clearing the shared thread bank first keeps a deep-linked page from showing a
				// thread list left by an earlier screen.
				ViewModelProvider provider = new ViewModelProvider(this);
				ThreadsBankViewModel model = provider.get(ThreadsBankViewModel.class);
				if (model != null) {
					model.update(null);
				}
				NaviManager.handleUrl(this, url, getIntent().getExtras(), false);
			}

			// A "from" extra names the traffic source; without it the launch counts as external.
			if (getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null) {
				GAHelper.setGa_from(getIntent().getExtras().getString("from"));
			} else {
				GAHelper.setLaunchType("external");
				GAHelper.setGa_from("external");
			}

			syncNotificationReadStatusByPushMessageId(getIntent());

			// On recreation the fragment manager restores the drawer fragments itself, so the menu
			// is set up only on a fresh start.
			if (savedInstanceState == null) {
				setupMenu();
			}
		} else if (savedInstanceState != null) {
			mInitNaviFragment = (Class<? extends Fragment>) savedInstanceState.getSerializable(ARGS_INIT_NAVI_FRAGMENT_CLASS);
			mInitNaviFragmentExtras = savedInstanceState.getBundle(ARGS_INIT_NAVI_FRAGMENT_EXTRAS);
			mThreadSelection = (ThreadSelection) savedInstanceState.getSerializable("SAVED_THREAD_SELECTION");
			isExtendedReading = savedInstanceState.getBoolean(SAVED_KEY_IS_EXTENED_READING);
		} else {
			if (GAHelper.getLaunchType() == null || GAHelper.getLaunchType().isEmpty()) {
				GAHelper.setLaunchType("nav");
			}
			if (GAHelper.getGa_from() == null || GAHelper.getGa_from().isEmpty()) {
				GAHelper.setGa_from("nav");
			}
			if (getIntent().getExtras() != null) {
				Bundle extras = getIntent().getExtras();

				mInitNaviFragment = (Class<? extends Fragment>) extras.getSerializable(ARGS_INIT_NAVI_FRAGMENT_CLASS);
				mInitNaviFragmentExtras = extras.getBundle(ARGS_INIT_NAVI_FRAGMENT_EXTRAS);
				mThreadSelection = (ThreadSelection) extras.getSerializable(ARGS_INIT_THREAD_SELECTION);
				mDirectViewThread = extras.getBoolean(ARGS_INIT_DIRECT_VIEW_THREAD);
				isExtendedReading = extras.getBoolean(KEY_IS_EXTENED_READING, false);

			}
			setupMenu();

			// quick-register flow
			if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("KEY_QUICK_REGISTER_ON", false)) {
				if (mInitNaviFragmentExtras == null) {
					mInitNaviFragmentExtras = new Bundle();
				}
				mInitNaviFragmentExtras.putBoolean("KEY_QUICK_REGISTER_ON", true);
				gotoLoginPage(getIntent());
			}
		}

		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();

			// setGaLaunchType only returns the ARGS_LAUNCH_TYPE extra and sets nothing; a non-null
			// result also makes the first thread page keep the navigation container visible.
			String isUid = setGaLaunchType(extras);
			TUtil.log(TAG, "oncreate launchtype " + isUid);
			TUtil.log(TAG, "oncreate GAHelper.getLaunchType() " + GAHelper.getLaunchType());

			if (isUid != null) {
				isFirstNaviContainerInit = true;
			}

			// A recreated activity does not log the launch event a second time.
			boolean isRecreate = extras.getBoolean(ARGS_RECREATE_ACTIVITY, false);
			TUtil.log(TAG, "oncreate isRecreate " + isRecreate);

			if (!isRecreate) {
				if (GAHelper.getLaunchType() == "nav" || isUid != null) {
					if (isUid == null) {
						GAHelper.setLaunchType("nav");
						if (GAHelper.getGa_from() == null) {
							GAHelper.setGa_from("nav");
						}
					} else {
						GAHelper.setLaunchType(isUid);
					}
				} else {
					GAHelper.setLaunchType(GAHelper.getLaunchType());
				}

				logGaLaunchEvent();
			}
			String action;
			if (extras.containsKey(ACTION_TO_CONTENT)) {
				action = extras.getString(ACTION_TO_CONTENT);
				handleIntentActionToContent(action, extras);
			}

			// A member row of the search results opens that member's profile.
			if (App.PAGE_CLASS_NAME_SEARCH_PROFILE.equals(extras.getString(ARGS_PAGE_CLASS_NAME))) {
				NaviManager.viewUserProfile(this, extras.getString(App.ARGS_EXTRA_PROFILE_UID), null, null);
			}

			// In two-panel extended reading, a forum selection in the extras replaces the start
			// screen with that forum's ThreadFragment, and the title is dropped.
			if (isTwoPanel() && isExtendedReading && extras.containsKey(ARGS_EXTRA_FORUM_SELECTION)) {
				ForumSelection fs = (ForumSelection) extras.get(ARGS_EXTRA_FORUM_SELECTION);
				Bundle args = new Bundle();
				args.putSerializable(ARGS_EXTRA_FORUM_SELECTION, new ForumSelection(fs.forum, null));
				mInitNaviFragment = ThreadFragment.class;
				mInitNaviFragmentExtras = args;
			}

		} else    // when extras is null
		{
			logGaLaunchEvent();
		}

		if (mInitNaviFragment == null) {
			mInitNaviFragment = getDefaultFragment();
		}

		// Direct thread viewing leaves the navigation container empty and shows only the post
		// container.
		if (!mDirectViewThread) {
			replaceNavigationFragment(mInitNaviFragment, mInitNaviFragmentExtras);
		}

		// With a null selection replacePostFragment adds no thread and only clears the container
		// or adjusts visibility, so this call is also made on fresh starts without a thread.
		if (mDirectViewThread || savedInstanceState == null) {
			replacePostFragment(mThreadSelection, getIntent().getExtras());
		}

		// Maps the launch type to an A/B start referrer: a type containing "nav" gives ref "u" and
		// des "u_n"; a push type or "return_notification" gives "p"; a type containing "wechat"
		// gives "w"; any other launch with a valid URL gives "d" with the URL in des. An empty des
		// is turned into null before Null2Str.
		synchronized (this) {
			if (!(this instanceof SimpleContentActivity)) {

				TUtil.log(TAG, String.format("alex >>>> generalLog_AppStart launchType %s , url %s ", GAHelper.getLaunchType(), url));
				String ref = "", des = "";

				if (GAHelper.getLaunchType().contains("nav")) {
					ref = "u";
					des = "u_n";
				} else if (GAHelper.getLaunchType().contains("push") || GAHelper.getLaunchType().equals("return_notification")) {
					ref = "p";
					des = String.format(AB_GeneralLog.VALUE_TR_DES_P, GAHelper.getLaunchType());
				} else if (GAHelper.getLaunchType().toLowerCase().contains("wechat")) {
					ref = "w";
				} else if (AppUtil.isValidStr(url)) {
					ref = "d";
					des = String.format(AB_GeneralLog.VALUE_TR_DES_D, url);
				}

				TUtil.log(TAG, String.format("alex >>>> generalLog_AppStart ref %s , des %s  ", ref, des));
				Bundle ab_extras = new Bundle();
				ab_extras.putString(AB_GeneralLog.PARAM_TR_REF, ref);
				des = (AppUtil.isValidStr(des)) ? des : null;
				ab_extras.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
				ABTestManager.getInstance(ContentActivity.this).generalLog_AppStart(ab_extras);

			}
		}

		setupToolbar();

		// Any URL action held back by NaviManager, for example until login, resumes only on a
		// fresh start.
		if (savedInstanceState == null) {
			resumeAnyPendingUrlIfApplicable();
		}
	}

	@Override
	public void onPostCreate(@Nullable Bundle savedInstanceState) {
		if (!(this instanceof SimpleContentActivity)) {
			AppStartMeasureHelper.logTimeForHomepageStarted();
		}
		super.onPostCreate(savedInstanceState);
		AdDataLogger.checkJobSchedulerPendingJobs("AppOnPostCreate");
		// The observer is bound to this activity's lifecycle, so it reports SendLogWorker states
		// only while the activity is alive.
		LiveData workInfosLiveData = WorkManager.getInstance().getWorkInfosByTagLiveData(SendLogWorker.TAG);
		if (workInfosLiveData != null) {
			workInfosLiveData.observe(this, WorkStatusObserver.INSTANCE);
		}
		if (mHandler != null) {
			// mHandler comes from the superclass; the cookie-consent check runs 2000 ms after
			// creation so it does not compete with the first screen.
			mHandler.postDelayed(new CookieConsentRunnable(this), 2000);
		}
	}

	public boolean isExtendReading() {
		return isExtendedReading;
	}

	public boolean isFeaturePostListBackNavEnabled() {
		return FeatureManager.shouldFeatureOn(this, "postlist_back_nav");
	}

	public void resumeAnyPendingUrlIfApplicable() {
		NaviManager.resumePendingUrlAction(this);
	}


	/**
	 * Back handling stops at the first step that consumes the press: tutorial, open drawers, video
	 * view, overlay fragments in the post container, tag-user fragment, expanded post container,
	 * then back-stack popping and the double-press quit.
	 */
	@Override
	public void onBackPressed() {
		boolean isPendingQuitApp = false;
		// The content view may have been hidden by another screen, so it is made visible again
		// before anything else.
		if (findViewById(R.id.content) != null && findViewById(R.id.content).getVisibility() == View.GONE) {
			findViewById(R.id.content).setVisibility(View.VISIBLE);
		}
		TutorialShowcaseManager tm = TutorialShowcaseManager.getInstance(this);
		if (tm != null && tm.isTutorialShowing()) {
			tm.dismissAllShowcaseViews();
			return;
		}

		if (isLeftMenuOpened() || isRightMenuOpened()) {
			closeMenu();
			return;
		}

		if (VideoHelper.getInstance().closeVideoView()){
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		BaseFragment naviFragment = (BaseFragment) fm.findFragmentById(R.id.navi_container);
		Fragment postContainerF = fm.findFragmentById(R.id.post_container);

		// These overlay fragments are dismissed by clearing the post container rather than by
		// popping the activity's back stack.
		if (postContainerF instanceof QuotedByListFragment ||
				postContainerF instanceof QuotedByListNewFragment ||
				postContainerF instanceof PostListControlPanelFragment ||
				postContainerF instanceof TutorialBaseFragment) {
			replacePostFragment(null, null);
			return;
		}

		// UserNameTagFragment is added with addToBackStack, so the default back handling pops it.
		if (postContainerF instanceof UserNameTagFragment) {
			super.onBackPressed();
			return;
		}

		if (VideoHelper.getInstance().closeVideoView()){
			return;
		}

		if (mIsPostContainerExpanded) {
			toggleExpandPostContainer();
			return;
		}

		// The condition groups as mTwoPanel OR (G AND a named navigation fragment AND nothing to
		// pop), where G is false only for a SimpleContentActivity in extended reading whose post
		// fragment still has back-stack entries. In two-panel mode nothing is popped here, while
		// in one-panel mode popBackStackImmediate runs, and if it pops an entry this whole block
		// is skipped.
		try {
			if ((mTwoPanel)
					|| ((this instanceof SimpleContentActivity) && isExtendedReading && (postContainerF == null || postContainerF.getFragmentManager().getBackStackEntryCount() == 0)
					|| !(this instanceof SimpleContentActivity) || (!isExtendedReading)) && (naviFragment != null) && naviFragment.getScreenName() !=null && !fm.popBackStackImmediate()) {
				isPendingQuitApp = true;
				// In two-panel mode a post fragment that cannot be popped is removed directly, and
				// with state loss allowed because back may arrive after the state is saved.
				if ((mTwoPanel) && postContainerF != null && !fm.popBackStackImmediate()) {
					fm.beginTransaction().remove(postContainerF).commitAllowingStateLoss();
					TUtil.log(TAG, "onbackpress remove(postContainer " + "commitAllowingStateLoss");
				}

				Fragment f = fm.findFragmentById(R.id.navi_container);
				if (f instanceof FragmentContainer) {
					FragmentContainer fc = (FragmentContainer) f;
					// On one-panel layouts a visible post fragment cancels the quit; otherwise the
					// navigation container tries to pop its own stack, and only if it cannot does
					// the quit path run.
					if (postContainerF != null && !mTwoPanel || fc.onPopBackStack()) {
						isPendingQuitApp = false;
					} else {
						// After a thread has been opened on a two-panel homepage, the first such
						// press only resets the flag and returns, so quitting needs further
						// presses.
						if (mTwoPanel && shouldSkipFirstTryQuitCheckForTwoPanel && f instanceof NavigationFragment) {
							Fragment t = ((NavigationFragment) f).getActiveFragment();
							if (t != null && t instanceof HomepageFragment) {
								shouldSkipFirstTryQuitCheckForTwoPanel = false;
								return;
							}
						}
						tryQuitApp();
					}
				} else {
					tryQuitApp();
				}
			}
		} catch (Exception e) {
			// Any exception in the fragment checks cancels the pending quit so the read-start
			// logging below still runs.
			isPendingQuitApp = false;
			TUtil.printException(e);
		}

		// On one-panel layouts the containers swap: navigation is shown only when the post
		// fragment's manager has no back-stack entries, and the post container is then cleared.
		if (naviFragment != null && naviFragment.getScreenName() != null && postContainerF != null &&
				(!mTwoPanel)) {
			boolean isShowNaviFragment = !(postContainerF.getFragmentManager() != null && postContainerF.getFragmentManager().getBackStackEntryCount() > 0);
			findViewById(R.id.navi_container).setVisibility(isShowNaviFragment ? View.VISIBLE : View.GONE);
			findViewById(R.id.post_container).setVisibility(isShowNaviFragment ? View.GONE : View.VISIBLE);
			replacePostFragment(null, null);
		}

		Fragment f2 = fm.findFragmentById(R.id.navi_container);
		// A navigation container with no active fragment left has nothing to show, so the activity
		// finishes.
		if (f2 instanceof FragmentContainer && (((FragmentContainer) f2).getActiveFragment() == null)) {
			supportFinishAfterTransition();
		}

		if (postContainerF == null) {
			mThreadSelection = null;
		}

		// Returning to the thread list resets the source to "nav", re-sends its screen view and
		// logs a read-start using the static ga_gid and ga_fid.
		if (naviFragment != null && getString(R.string.xd_ga_threadList).equals(naviFragment.getScreenName())) {
			GAHelper.setGa_from("nav");
			EventBus.getDefault().post(new ThreadFragment.ThreadFragmentLogGaScreenView(GAHelper.getGa_from()));
			Bundle ab_ex = new Bundle();
			ab_ex.putString(AB_GeneralLog.GID, getGa_gid());
			ab_ex.putString(AB_GeneralLog.FID, getGa_fid());
			ABTestManager.getInstance(ContentActivity.this).generalLog_ReadStart(AB_GeneralLog.LOC_THREADLIST, ab_ex);
		}
		// Returning to the homepage logs a read-start for the current tab, unless this press
		// started the quit path.
		if (naviFragment != null && !isPendingQuitApp && getString(R.string.xd_ga_screen_home).equals(naviFragment.getScreenName())) {
			NavigationFragment naviF = (NavigationFragment) naviFragment;
			if (naviF.getActiveFragment() instanceof HomepageFragment) {
				HomepageFragment hpF = (HomepageFragment) naviF.getActiveFragment();
				String curTabType = "";
				if(hpF!=null){
					curTabType=TUtil.Null2Str(hpF.getCurTabType());
					ABTestManager.getInstance(this).generalLog_ReadStart(curTabType, null);
				}
				TUtil.log("general", " Cur Tab Type >>> " + hpF.getCurTabType());
			}
		}

		RatingManager.newInstance().onBackPress();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		hashCode();

		// Kill-app and maintenance intents take priority over all other routing.
		if(checkFromServerMaintenance(intent))
			return;

		// An explicit launch-type extra becomes both the launch type and the source; otherwise
		// both keep their current values.
		if (intent.getExtras() != null) {
			if (setGaLaunchType(intent.getExtras()) != null) {
				GAHelper.setLaunchType(setGaLaunchType(intent.getExtras()));
				GAHelper.setGa_from(setGaLaunchType(intent.getExtras()));
			} else {
				GAHelper.setLaunchType(GAHelper.getLaunchType());
				GAHelper.setGa_from(GAHelper.getGa_from());
			}

		}
		String url = intent.getDataString();
		String deep_url = intent.getStringExtra("deep_linking_url".toUpperCase());

		// Branch links only replace the current intent, so the Branch session set up by
		// initBranchSession reads the new link data.
		if (url != null && BranchIOHelper.isOurBranchLink(url)) {
			TUtil.log(TAG, String.format("onNewIntent handle Branch link: %s", url));
			setIntent(intent);
			return;
		}

		// Without intent data, a URL in the DEEP_LINKING_URL extra is opened at once with no
		// extras.
		if (!AppUtil.isValidStr(url)) {
			url = wechatUrlHandler(intent);

			if (url != null) {
				NaviManager.handleUrl(this, url, null, false);
				return;
			}
		}

		// Tagging the extras with the push referrer makes URL-based opens from a new intent log as
		// push traffic.
		Bundle extras = (intent.getExtras()) != null ? intent.getExtras() : new Bundle();
		extras.putString("BUNDLE_KEY_AB_TR_REF", AB_GeneralLog.VALUE_TR_REF_PUSH);

		// The notification read status is synced only when NaviManager reports that it handled the
		// URL.
		if (AppUtil.isValidStr(url) && NaviManager.handleUrl(this, url, extras, false)) {
			syncNotificationReadStatusByPushMessageId(intent);
			return;
		}

		if (intent.getExtras() == null) {
			return;
		}
		Bundle extras2 = intent.getExtras();
		// Only one selection is applied, in this order: a deep-linked forum, which is posted
		// sticky for subscribers; then a deep-linked thread; then an initial thread selection.
		if (extras2.containsKey(DL_FORUM_SELECTION)) {
			ForumSelection forumSelection = (ForumSelection) extras2.getSerializable(DL_FORUM_SELECTION);
			EventBus.getDefault().postSticky(forumSelection);
		} else if (extras2.containsKey(DL_THREAD_SELECTION)) {
			ThreadSelection threadSelection = (ThreadSelection) extras2.getSerializable(DL_THREAD_SELECTION);
			replacePostFragment(threadSelection, null);
		} else if (extras2.containsKey(ARGS_INIT_THREAD_SELECTION)) {
			ThreadSelection threadSelection = (ThreadSelection) extras2.getSerializable(ARGS_INIT_THREAD_SELECTION);
			replacePostFragment(threadSelection, null);
		}

		String action;
		if (extras2.containsKey(ACTION_TO_CONTENT)) {
			action = extras2.getString(ACTION_TO_CONTENT);
			handleIntentActionToContent(action, extras2);
		}

	}

	/**
	 * Names the page (App.PAGE_CLASS_NAME_*) that the ContentActivity intent opens.
	 */
	public static void setPageClassName(Intent intent, String pageClassName) {
		intent.putExtra(ARGS_PAGE_CLASS_NAME, pageClassName);
	}

	/**
	 * Only "KEY_CUSTOM", "KEY_HOTTOPIC" and "KEY_TO_RANK" do anything, and
	 * AssetEntry.processActionToContent is posted to the handler so it runs after the current
	 * creation or intent work finishes.
	 */
	public final void handleIntentActionToContent(String action, Bundle extras2) {
		TUtil.log(TAG, String.format("handleIntentActionToContent(%s) [from: %s]", action, GAHelper.getLaunchType()));
		switch (action) {
			case "KEY_CUSTOM":
			case "KEY_HOTTOPIC":
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						AssetEntry.processActionToContent(action, GAHelper.getLaunchType());
					}
				});
				break;

			case "KEY_TO_RANK":
				if (extras2.containsKey(ContentActivity.ARGS_EXTRA_FORUM_SELECTION)) {
					ContentActivity.ForumSelection forumSelection = (ContentActivity.ForumSelection) extras2.getSerializable(ContentActivity.ARGS_EXTRA_FORUM_SELECTION);
					if (forumSelection != null && forumSelection.getForum() != null) {
						String utmParam = "";
						if (extras2.containsKey("BUNDLE_KEY_UTM_PARAM")) {
							utmParam = extras2.getString("BUNDLE_KEY_UTM_PARAM");
						}

						// Sticky posts let the ranking fragments pick up the view mode, and for
						// view mode 0 also a list refresh, even if they are created after this
						// call.
						EventBus.getDefault().postSticky(new RankingFragment.SwitchViewModeActionMsg(forumSelection.getForum().getRankViewMode()));
						if (forumSelection.getForum().getRankViewMode() == 0) {
							EventBus.getDefault().postSticky(new RankTopicsFragment.RefreshRankListActionMsg(forumSelection.getForum().getTid(), utmParam));
						}
						TUtil.log(TAG, String.format("KEY_TO_RANK forumSelection: %s, utm_param: %s", GsonHelper.getGson().toJson(forumSelection), utmParam));
					}
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						AssetEntry.processActionToContent(action, GAHelper.getLaunchType());
					}
				});
				break;
		}
	}

	/**
	 * Removing the sticky copy keeps the selection from being delivered again on the next
	 * registerSticky in onStart or onResume.
	 */
	public void onEventMainThread(ForumSelection fs) {
		TUtil.log(TAG, "onEventMainThread(ForumSelection)");
		EventBus.getDefault().removeStickyEvent(fs);
		replacePostFragment(null, null);
	}

	public void onEventMainThread(final ThreadSelection selection) {
		TUtil.log(TAG, "onEventMainThread(ThreadSelection)");

		EventBus.getDefault().removeStickyEvent(selection);

		// A thread that carries its own URL is routed by URL; the referer extras are added only
		// when a referer source is set.
		if (selection.thread!=null && AppUtil.isValidStr(selection.thread.getUrl())) {
			TUtil.log(TAG, String.format("onEventMainThread(ThreadSelection) redirect to url:>%s", selection.thread.getUrl()));

			Bundle bundle = null;

			if (selection.thread.getRefererFrom()!=null) {
				bundle = new Bundle();
				bundle.putString(ARGS_EXTRA_REFERER_FROM, selection.thread.getRefererFrom());
				bundle.putString(ARGS_EXTRA_REFERER_FID, selection.thread.getRefererFid());
				bundle.putString(ARGS_EXTRA_REFERER_SRCHTXT, selection.thread.getRefererSrchtxt());
			}

			NaviManager.handleUrl(this, selection.thread.getUrl(), bundle, false);
			return;
		}
		// The selection is stored before the post fragment is replaced so that onSaveInstanceState
		// keeps the thread now on screen.
		mThreadSelection = selection;
		replacePostFragment(selection, null);

	}

	public void onEventMainThread(PostContainerExpandActionMsg actionMsg) {
		TUtil.log(TAG, "onEventMainThread(PostContainerExpandActionMsg)");
		toggleExpandPostContainer();
	}

	public void onEventMainThread(RemovePostFragmentActionMsg actionMsg) {
		TUtil.log(TAG, "onEventMainThread(RemovePostFragmentActionMsg)");

		replacePostFragment(null, null);
	}

	public void onEventMainThread(MenuMsg menuMsg) {
		TUtil.log(TAG, "onEventMainThread(MenuMsg)");
		handleEventMenuMsg(menuMsg);
	}

	public void handleEventMenuMsg(MenuMsg menuMsg) {
		if (menuMsg != null && menuMsg.open) {
			// Requires mDrawerLayout; onCreate may leave it null when the layout has no
			// drawer_layout view.
			mDrawerLayout.openDrawer(GravityCompat.START);
		}
	}

	public void onEventMainThread(final RedirectUrlActionMsg actionMsg) {
		TUtil.log(TAG, "onEventMainThread(RedirectUrlActionMsg)");
		EventBus.getDefault().removeStickyEvent(actionMsg);

		// The sticky copy is removed before the null check, so an empty message is consumed too.
		if (actionMsg == null || actionMsg.url == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					NaviManager.handleUrl(ContentActivity.this, actionMsg.url, null, false);
				}
			}
		}, 500);
	}

	public void onEventMainThread(BreadCrumbView.BreadCrumbSelection bcs) {
		TUtil.log(TAG, "onEventMainThread(BreadCrumbSelection)");

		// handle forum only
		if (bcs == null || bcs.group != null) {
			return;
		}

		TForum forum = bcs.forum;

		if (forum == null && bcs.fup != null) {
			forum = new TForum();
			forum.setFid(bcs.fup.getFid());
			forum.setName(bcs.fup.getName());
		}

		if (forum == null) {
			return;
		}

		// True only when the active navigation page is a ThreadFragment showing a forum with the
		// same fid; then a short snackbar is shown instead of navigation.
		boolean isAlreadyInThisForum = false;

		Fragment naviContainerF = getSupportFragmentManager().findFragmentById(R.id.navi_container);
		if (naviContainerF != null && naviContainerF instanceof NavigationFragment) {
			Fragment currentNaviF = ((NavigationFragment) naviContainerF).getActiveFragment();
			if (currentNaviF != null && currentNaviF instanceof ThreadFragment) {
				ForumSelection fs = ((ThreadFragment) currentNaviF).getCurrentForumSelection();
				if (fs != null && fs.forum != null && fs.forum.getFid() != null) {
					isAlreadyInThisForum = fs.forum.getFid().equals(forum.getFid());
				}
			}
		}

		if (isAlreadyInThisForum) {
			Snackbar.make(mDrawerLayout, "{Already in this forum}", Snackbar.LENGTH_SHORT).show();
			return;
		}

		// Opens the forum in a new VIEW_CONTENT activity whose start screen is ThreadFragment with
		// that forum selected, using the same extras keys onCreate reads.
		Bundle naviExtras = new Bundle();
		naviExtras.putSerializable(ARGS_INIT_NAVI_FRAGMENT_CLASS, ThreadFragment.class);
		Bundle threadFExtras = new Bundle();
		threadFExtras.putSerializable(ARGS_EXTRA_FORUM_SELECTION, new ContentActivity.ForumSelection(forum, null));
		naviExtras.putBundle(ARGS_INIT_NAVI_FRAGMENT_EXTRAS, threadFExtras);

		NaviManager.startActivity(this, "VIEW_CONTENT", naviExtras, true);
	}

	public void onEventMainThread(GotoHomePageMsg msg) {
		TUtil.log(TAG, "onEventMainThread(GotoHomePageMsg)");
		FragmentManager fm = getSupportFragmentManager();

		// Pops one back-stack entry if there is one; otherwise the post fragment is removed
		// directly.
		if (fm.findFragmentById(R.id.post_container) != null) {
			//clear stack
			if (!fm.popBackStackImmediate()) {
				fm.beginTransaction().remove(fm.findFragmentById(R.id.post_container)).commit();
			}
		}

		findViewById(R.id.post_container).setVisibility(View.GONE);
		findViewById(R.id.navi_container).setVisibility(View.VISIBLE);

	}

	public void onEventMainThread(AdminDimLayerActionMsg actionMsg) {
		TUtil.log(TAG, "onEventMainThread(AdminDimLayerActionMsg) show:" + actionMsg.show);
		boolean show = actionMsg.show;
		if (mAdminDimLayer != null) {
			mAdminDimLayer.setVisibility(show ? View.VISIBLE : View.GONE);
			// When the post container is expanded the spacer is already dimmed, so the admin layer
			// stays transparent to avoid dimming twice.
			mAdminDimLayer.setBackgroundResource(mIsPostContainerExpanded ? R.color.transparent : R.color.dim);
		}
	}

	public void handleToogleLeftMenu() {
		TUtil.closeKeyboard(this, mDrawerLayout);
		if (isLeftMenuOpened()) {
			closeLeftMenu();
		} else {
			openLeftMenu();
		}
	}

	/**
	 * Both drawer hosts must exist, and the drawer fragments are added only once, when the left
	 * host is empty; the class names are used as fragment tags.
	 */
	public void handleSetupMenu() {
		if (findViewById(R.id.drawer) == null
				|| findViewById(R.id.drawer_right) == null) {
			return;
		}

		if (getSupportFragmentManager().findFragmentById(R.id.drawer) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.drawer, LeftForumTreeFragment.newInstance(),
							LeftForumTreeFragment.class.getName())
					.replace(R.id.drawer_right, MenuFragment.newInstance(),
							MenuFragment.class.getName())
					.commitAllowingStateLoss();
		}
	}

	public void handleToogleRightMenu() {
		TUtil.closeKeyboard(this, mDrawerLayout);

		if (isRightMenuOpened()) {
			closeRightMenu();
		} else {
			openRightMenu();
		}
	}

	/**
	 * Nothing happens while the global bar is shown; an API bar already on screen is reused, and
	 * otherwise a new one with an OK action is made before show is called.
	 */
	public void showNoNetworkIndicator(int duration) {
		if ((this.mGlobalNoNetworkSnackBar != null) && (this.mGlobalNoNetworkSnackBar.isShown())) {
			return;
		}

		if ((this.mApiNoNetworkSnackBar != null) && (this.mApiNoNetworkSnackBar.isShown())) {
			// Do Nothing
		} else {
			this.mApiNoNetworkSnackBar = Snackbar
					.make(mDrawerLayout,
							R.string.xd_general_noNetwork,
							duration);
			this.mApiNoNetworkSnackBar
					.setAction(R.string.xd_general_ok,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mApiNoNetworkSnackBar.dismiss();
								}
							})
					.setActionTextColor(Color.WHITE);
		}
		this.mApiNoNetworkSnackBar.show();
	}

	/**
	 * Toggles between a spacer width D (the navi_container_width dimension) and 0.4·D. Example
	 * with D = 500: width 500 gives target 500 − 300 = 200, so the spacer shrinks, the post
	 * container counts as expanded and the spacer is dimmed and clickable; width 200 gives target
	 * 500 and collapses it. Any width other than exactly D, such as 300 mid-animation, targets D.
	 */
	public void toggleExpandPostContainer() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm == null || fm.findFragmentById(R.id.post_container) == null) {
			return;
		}

		int defaultPadding = getResources().getDimensionPixelSize(R.dimen.navi_container_width);
		int expandedPadding = (int) (defaultPadding * 0.6f);
		String.format("mPostContainerPadding width: %s (default: %s, widthOffset: %s)", mPostContainerPadding.getWidth(), defaultPadding, expandedPadding);
		// A width of zero or less means the spacer is not laid out, so the toggle is skipped.
		if (mPostContainerPadding == null || mPostContainerPadding.getWidth() <= 0) {
			return;
		}

		int target = mPostContainerPadding.getWidth() == defaultPadding ? (defaultPadding - expandedPadding) : defaultPadding;
		if (mPostContainerPadding == null || mPostContainerPadding.getWidth() == target) {
			return;
		} else if (mPostContainerPadding.getWidth() > target) {
			mIsPostContainerExpanded = true;
			mPostContainerPadding.setBackgroundResource(R.color.dim);
			mPostContainerPadding.setClickable(true);
			mPostContainerPadding.setOnClickListener(mPostContainerResizeOnClickListener);
		} else {
			mIsPostContainerExpanded = false;
			mPostContainerPadding.setBackgroundResource(android.R.color.transparent);
			mPostContainerPadding.setOnClickListener(null);
			mPostContainerPadding.setClickable(false);
		}

		// The width is animated over 200 ms and applied through the layout params on each frame;
		// the expanded state and background change before the animation starts.
		ValueAnimator va = ValueAnimator.ofInt(mPostContainerPadding.getWidth(), target);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer value = (int) valueAnimator.getAnimatedValue();
				try {
					ViewGroup.LayoutParams layoutParams = mPostContainerPadding.getLayoutParams();
					layoutParams.width = value;
					mPostContainerPadding.setLayoutParams(layoutParams);
					TUtil.log(TAG, String.format("mPostContainerPadding width to: %s", value));
				} catch (Exception e) {
					// May throw NPE, ignore.
				}
			}
		});
		va.setDuration(200);
		va.setInterpolator(new AccelerateDecelerateInterpolator());
		va.start();
	}


	@Override
	public void onResume() {
		super.onResume();
		// onPause unregisters, and a pause followed by resume without a stop skips onStart, so
		// registration is repeated here only when it is missing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this);
		}
		// onPause discards the helper, so each resume builds a new one and re-attaches the network
		// listener.
		if (mConnectivityHelper == null) {
			mConnectivityHelper = new ConnectivityHelper(this);
		}
		mConnectivityHelper.setNetworkStateListener(mNetworkStateListener);
	}

	@Override
	public void onPause() {
		// Pending reading-progress data is sent before the activity pauses.
		ThreadReadingProgressHelper.newInstance(this).sendTheRest();

		super.onPause();

		if (mConnectivityHelper != null) {
			mConnectivityHelper.reset();
		}
		mConnectivityHelper = null;

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().registerSticky(this);
		// Starting the activity cancels the return reminder that onStop schedules.
		ReminderAlarmManager.cancelAlarm(this);
		initBranchSession();

	}

	public void initBranchSession() {
		if (!AppUtil.isDiscussApp()) {
			return;
		}
		if (Branch.getInstance() != null && !isFinishing()) {
			//for test
			if (BranchIOHelper.isUsingTestMode()) {
				Branch.enableSimulateInstalls();
			}
			Branch.getInstance().initSession(branchReferralInitListener, this.getIntent().getData(), this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the app sets the first return reminder; the next start cancels it.
		ReminderAlarmManager.resetActiveIndex(this);
		// Index −1 asks for the first reminder time; zero or less schedules nothing.
		int firstReminderMillis = FeatureManager.getNextReminderScheduleTimeMillisByIndex(this, -1);
		if (firstReminderMillis > 0) ReminderAlarmManager.addAlarm(this, firstReminderMillis);
	}

	@Override
	public void onDestroy() {
		TUtil.log(TAG, "onDestroy() @" + hashCode());

		// Shared fragment view caches and the HMS service event registration are released only by
		// the main activity, not by the SimpleContentActivity subtype.
		if (!(this instanceof SimpleContentActivity)) {
			BaseFragment.clearViewCache();
			HAHelper.getInstance(this).unRegHmsSvcEvent();
		}
		Glide.get(this).clearMemory();

		super.onDestroy();

		// Kill the process when requested by the server maintenance flow.
		if (isForceToKillApp) {
			TUtil.logError(TAG, "onDestroy() isForceToKillApp done");
			int app_pid = android.os.Process.myPid();
			android.os.Process.killProcess(app_pid);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate restores the thread selection, navigation class, navigation arguments and
		// extended-reading flag from these keys.
		outState.putSerializable("SAVED_THREAD_SELECTION", mThreadSelection);
		outState.putSerializable(ARGS_INIT_NAVI_FRAGMENT_CLASS, mInitNaviFragment);
		outState.putBundle(ARGS_INIT_NAVI_FRAGMENT_EXTRAS, mInitNaviFragmentExtras);
		outState.putBoolean("SAVED_INIT_DIRECT_VIEW_THREAD", mDirectViewThread);
		outState.putString("launchType", GAHelper.getLaunchType());
		outState.putBoolean(SAVED_KEY_IS_EXTENED_READING, isExtendedReading);
	}

	/* -------------------------------------------------------------------------------------------*
	 * Override method
	 * -------------------------------------------------------------------------------------------*/

	/**
	 * Specify the default fragment when this activity created.
	 *
	 * @return the default fragment, {@link soldelia.forum.app.HomepageFragment}
	 */
	public Class<? extends Fragment> getDefaultFragment() {
		return HomepageFragment.class;
	}

	/**
	 * @return {@link DrawerLayout}
	 */
	@Override
	public DrawerLayout getMenuView() {
		return mDrawerLayout;
	}

	/**
	 * @return {@link #isLeftMenuOpened()}
	 */
	@Override
	public boolean isMenuOpened() {
		return isLeftMenuOpened();
	}

	/**
	 * @return Whether mDrawerLayout is enabled.
	 */
	@Override
	public boolean isMenuEnabled() {
		// Calls mDrawerLayout directly, so it requires a layout with drawer_layout.
		return mDrawerLayout.isEnabled();
	}

	/**
	 * Physical LEFT and RIGHT gravities are used, so the drawers are tied to screen edges rather
	 * than to layout direction.
	 */
	@Override
	@SuppressLint("RtlHardcoded")
	public boolean isLeftMenuOpened() {
		if (mDrawerLayout == null) {
			return false;
		}

		return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public boolean isRightMenuOpened() {
		if (mDrawerLayout == null) {
			return false;
		}

		return mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
	}

	@Override
	public void openMenu() {
		openLeftMenu();
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void openLeftMenu() {
		if (mDrawerLayout == null) {
			return;
		}

		// Opening one drawer closes the other so that at most one is open.
		mDrawerLayout.openDrawer(Gravity.LEFT);
		mDrawerLayout.closeDrawer(Gravity.RIGHT);
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void openRightMenu() {
		// Has no null check on mDrawerLayout; the sticky message lets MenuFragment show its
		// tutorial even if it is created later.
		mDrawerLayout.openDrawer(Gravity.RIGHT);
		mDrawerLayout.closeDrawer(Gravity.LEFT);

		EventBus.getDefault().postSticky(new MenuFragment.ShowTutorialActionMsg());
	}

	/**
	 * Close both menus.
	 */
	@Override
	@SuppressLint("RtlHardcoded")
	public void closeMenu() {
		closeLeftMenu();
		closeRightMenu();
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void closeLeftMenu() {
		if (mDrawerLayout == null) {
			return;
		}

		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void closeRightMenu() {
		// Tutorial showcase views are dismissed before the drawer closes so that none stay over
		// the screen.
		TutorialShowcaseManager.getInstance(this).dismissAllShowcaseViews();
		mDrawerLayout.closeDrawer(Gravity.RIGHT);
	}

	@Override
	public void toggleMenu() {
		toggleLeftMenu();
	}

	@Override
	public void toggleLeftMenu() {
		handleToogleLeftMenu();
	}

	@Override
	public void toggleRightMenu() {
		handleToogleRightMenu();
	}

	@Override
	public void setEnableMenu(boolean isEnabled) {
		ViewGroup menuView = mDrawerLayout;
		if (menuView == null) {
			return;
		}

		menuView.setEnabled(isEnabled);
		// Disabling locks both drawers closed, so a swipe cannot open them either.
		mDrawerLayout.setDrawerLockMode(isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void setEnableRightMenu(boolean isEnabled) {
		View rightMenuView = findViewById(R.id.drawer_right);
		if (rightMenuView != null)
			mDrawerLayout.setDrawerLockMode(isEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightMenuView);
	}

	public void setupMenu() {
		handleSetupMenu();
	}

	public void setupToolbar() {
		// The toolbar id comes from a library resource class rather than this app's R.
		mToolBar = (Toolbar) findViewById(com.lorvera.sdk.R.id.toolbar);
		if (this.mToolBar != null) {
			this.mToolBar.inflateMenu(R.menu.content_act);
			this.mToolBar.setOnMenuItemClickListener(this.mOnMenuItemClickListener);
		}
	}


	/**
	 * Set when a drawer starts being dragged, so that onDrawerOpened can log a slide-open of the
	 * left drawer; it is cleared on every open or close.
	 */
	public Boolean isMenuDragging = false;

	public DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
		@Override
		public void onDrawerSlide(View view, float v) {

		}

		@Override
		public void onDrawerOpened(View view) {
			if (isMenuDragging && view.getId() == R.id.drawer) {
				if (getGAScreenName() != null) {
					GAHelper.log_leftMenuOpen_event(getApplication(), getGAScreenName(), "slide");
				} else {
					GAHelper.log_leftMenuOpen_event(getApplication(), GAHelper.getGa_from(), "slide");
				}
			}
			if (view.getId() == R.id.drawer_right) {
				setEnableRightMenu(true);
			}
			isMenuDragging = false;
		}

		@Override
		public void onDrawerClosed(View view) {
			isMenuDragging = false;
			setEnableRightMenu(false);
		}

		@Override
		public void onDrawerStateChanged(int i) {
			String state;
			switch (i) {
				case DrawerLayout.STATE_IDLE:
					state = "STATE_IDLE";
					break;
				case DrawerLayout.STATE_DRAGGING:
					state = "STATE_DRAGGING";
					isMenuDragging = true;
					break;
				case DrawerLayout.STATE_SETTLING:
					state = "STATE_SETTLING";
					break;
				default:
					state = "unknown!";
			}
			TUtil.log("state: " + state);
		}
	};

	public void logGaLaunchEvent() {
		GAHelper.log_AppLaunch_event(this, GAHelper.getLaunchType());
	}

	/**
	 * With both containers filled, the post fragment's name wins and quote lists report
	 * "quote_list"; with only navigation, the navigation name is used. Otherwise the last stored
	 * screenName is returned. Each result is also stored back into screenName.
	 */
	public String getGAScreenName() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment postContainerF = fm.findFragmentById(R.id.post_container);
		BaseFragment naviFragment = (BaseFragment) fm.findFragmentById(R.id.navi_container);
		if (postContainerF != null && naviFragment != null) {
			if (postContainerF instanceof BaseFragment) {
				screenName = ((BaseFragment) postContainerF).getScreenName();
			} else if (postContainerF instanceof QuotedByListNewFragment ||
					postContainerF instanceof QuotedByListFragment) {
				screenName = "quote_list";
			}
		} else if (naviFragment != null) {
			screenName = naviFragment.getScreenName();
		}
		return screenName;
	}


	/**
	 * Returns null when the post container is empty or holds another fragment type, and "" when a
	 * quote list has no thread info.
	 */
	public String getCurrentTid() {
		FragmentManager fm = getSupportFragmentManager();
		String tid = null;
		Fragment postContainerF = fm.findFragmentById(R.id.post_container);
		if (postContainerF != null) {
			if (postContainerF instanceof PostListBaseFragment) {
				PostListBaseFragment f = (PostListBaseFragment) postContainerF;
				tid = f.getTid();
			} else if (postContainerF instanceof QuotedByListFragment) {
				QuotedByListFragment f = (QuotedByListFragment) postContainerF;
				TThread thread = f.getThreadInfo();
				tid = (thread != null) ? thread.getTid() : "";
			} else if (postContainerF instanceof QuotedByListNewFragment) {
				QuotedByListNewFragment f = (QuotedByListNewFragment) postContainerF;
				TThread thread = f.getThreadInfo();
				tid = (thread != null) ? thread.getTid() : "";
			}
		}

		TUtil.log(TAG, String.format("getCurrentTid() tid: %s", tid));
		return tid;
	}

	public void gotoLoginPage(Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		// setFlags replaces any flags already on the intent, so the login screen reuses an
		// existing instance and clears activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String from = getString(R.string.xd_ga_launch);
		NaviManager.viewMemberLogin(this, intent, from, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		TUtil.log(TAG, String.format("onActivityResult() requestCode: %s, resultCode: %s", requestCode, resultCode));

		// A reply for the thread on screen only posts the sticky refresh; for any other thread the
		// sticky refresh is posted first and then that thread is opened, so the new post list can
		// pick it up.
		if (requestCode == REQUEST_POST_REPLY_REFRESH_ACTION && resultCode == RESULT_OK) {
			TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_POST_REPLY_REFRESH_ACTION");

			if (data == null) {
				return;
			}

			Serializable serializableExtra = data.getSerializableExtra("actionMsg");
			if (serializableExtra != null && serializableExtra instanceof PostListBaseFragment.RefreshListByPageActionMsg) {
				PostListBaseFragment.RefreshListByPageActionMsg postListAction = (PostListBaseFragment.RefreshListByPageActionMsg) serializableExtra;
				String currentTid = getCurrentTid();
				if (currentTid == null || !currentTid.equals(postListAction.tid)) {
					EventBus.getDefault().postSticky(postListAction);
					TThread thread = new TThread();
					thread.setTid(postListAction.tid);
					NaviManager.viewThread(this, thread);
					TUtil.logError(TAG, String.format("onActivityResult() goto new post list, tid: %s", postListAction.tid));
				} else {
					EventBus.getDefault().postSticky(postListAction);
					TUtil.log(TAG, String.format("onActivityResult() updated post list, tid: %s, page: %s, floor: %s", postListAction.tid, postListAction.page, postListAction.floor));
				}
			}
		} else if (requestCode == REQUEST_LOGON && resultCode == RESULT_OK) {
			TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_LOGON");

			// After login, a returned action message is replayed as a sticky event, or the current
			// post page is refreshed; with no result data neither happens.
			onLoginFinished(true, null);

			if (data != null) {
				Serializable serializable = data.getSerializableExtra("actionMsg");
				if (serializable != null) {
					TUtil.log(TAG, "onActivityResult(): requestCode: " + "REQUEST_LOGON, " + "INTENT_KEY_ACTION_MSG found: " + GsonHelper.getGson().toJson(serializable));
					EventBus.getDefault().postSticky(serializable);
				} else {
					PostListFragment.RefreshPostListInOnePage ral = new PostListFragment.RefreshPostListInOnePage();
					EventBus.getDefault().postSticky(ral);
				}
			}

			// Personalized home views refresh after 500 ms, once the login result has been
			// handled.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					HomePersonalizeFragment.RefreshPersonalizeViewsActionMsg personalActionMsg = new HomePersonalizeFragment.RefreshPersonalizeViewsActionMsg(TAG);
					EventBus.getDefault().post(personalActionMsg);
				}
			}, 500);
		} else if (requestCode == REQUEST_REG && resultCode == RESULT_OK || requestCode == REQUEST_USERNAME_UPDATE && resultCode == RESULT_OK) {
			TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_REG | REQUEST_USERNAME_UPDATE");

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ForumHelper.postMenuUpdate(EventBus.getDefault());
				}
			}, 500);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (data != null) {
						Serializable action = data.getSerializableExtra("actionMsg");
						if (action != null) {
							TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_REG | REQUEST_USERNAME_UPDATE, " + "INTENT_KEY_ACTION_MSG found: " + GsonHelper.getGson().toJson(action));
							EventBus.getDefault().post(action);
						}
					}
				}
			}, 1500);
		} else if (requestCode == REQUEST_POST_CREATE && resultCode == RESULT_OK) {
			TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_POST_CREATE");

			if (data == null) {
				return;
			}

			// A created thread opens 500 ms later, and only when it has a tid.
			final TThread thread = (TThread) data.getSerializableExtra("BUNDLE_KEY_THREAD_CREATED");
			if (thread != null && thread.getTid() != null) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							NaviManager.viewThread(ContentActivity.this, thread);
						} catch (Exception e) {
							TUtil.printException(e);
						}
					}
				}, 500);
			}
		} else if (requestCode == REQUEST_MY_SHORTCUT && resultCode == RESULT_OK) {
			TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_MY_SHORTCUT");

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Both refresh messages are posted whether the shortcut reload succeeds or
						// fails.
						PersonalizeManager.getInstance(ContentActivity.this).reload(ContentActivity.this, new PersonalizeManager.Callbacks() {
							@Override
							public void onSyncDone(PersonalizeManager.SyncAction action, boolean success,
							                       TStatusWrapper tStatusWrapper, VolleyError error) {
								if (success) {
									TUtil.log(TAG, "PersonalizeManager sync() -> reload() onSyncDone SUCCESS");
								} else {
									TUtil.logError(TAG, "PersonalizeManager sync() -> reload() onSyncDone FAIL, " + "error: " + VolleyErrorHelper.getMessage(error, ContentActivity.this));
								}

								HomePersonalizeFragment.RefreshPersonalizeViewsActionMsg personalActionMsg = new HomePersonalizeFragment.RefreshPersonalizeViewsActionMsg(TAG);
								EventBus.getDefault().post(personalActionMsg);

								LeftForumTreeFragment.RefreshForumTreeViewsActionMsg forumTreeActionMsg = new LeftForumTreeFragment.RefreshForumTreeViewsActionMsg(TAG);
								EventBus.getDefault().post(forumTreeActionMsg);
							}
						});
					} catch (Exception e) {
						TUtil.printException(e);
					}
				}
			}, 500);
		} else if (requestCode == REQUEST_PM_LIST) {
			TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_PM_LIST");
			// Handled for any result code: returning from the message list reloads the user's info
			// when logged in.
			if (MemberManager.getInstance(this).isLogin()) {
				MyInfoManager.getInstance(this).reload(this, null, TAG);
			}
		} else if (requestCode == REQUEST_QR_CODE_SCAN) {
			String resultStr = null;

			// The vision scanner reports CommonStatusCodes.SUCCESS with a "Barcode" extra, while
			// the HMS scanner on matching devices reports RESULT_OK with "scanResult"; only a
			// non-null text is passed on.
			if (resultCode == CommonStatusCodes.SUCCESS) {
				if (data != null) {
					Barcode barcode = data.getParcelableExtra("Barcode");
					resultStr = barcode.displayValue;
				} else {
					Log.w(TAG, "No barcode captured, intent data is null");
				}
			} else if (resultCode == RESULT_OK && data != null && NWUuidManager.isHuaweiDevice(this)) {
				HmsScan obj = data.getParcelableExtra("scanResult");
				if (obj != null && !TextUtils.isEmpty(obj.getOriginalValue())) {
					resultStr = obj.getOriginalValue();
				}
			}

			if (resultStr != null) {
				TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_QR_CODE_SCAN, " + "Barcode read: " + resultStr);
				QRcodeCaptureUtil.newInstance().handleScannedResult(this, resultStr);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void updateAppMenuIcon(boolean isNewNotificationTo) {
		if (mToolBar == null) {
			return;
		}

		MenuItem itemMenuApp = mToolBar.getMenu().findItem(R.id.action_app_menu);
		if (itemMenuApp != null) {
			TUtil.log(TAG, ">>> menu item found! isNew: " + isNewNotificationTo);
			itemMenuApp.setIcon(isNewNotificationTo ? R.drawable.profile_reddot : R.drawable.profile);
			BadgeManager.inApp_setupBadge(this, itemMenuApp, getGAScreenName());
		}
	}


	/**
	 * Example: last attempt 0 and a press at 10000 ms gives a gap of 10000 ≥ 5000, so a toast is
	 * shown and 10000 is stored; a press at 13000 gives 3000 < 5000, so the homepage tab's
	 * read-stop is logged, its tab logs are deleted and the activity finishes. The timestamp is
	 * updated on every call.
	 */
	public void tryQuitApp() {
		long curTs = Calendar.getInstance().getTimeInMillis();
		if ((curTs - mLastTendQuitAppTs) < 5000) {
			TUtil.log("general", "Log when Quit App ...");
			BaseFragment naviFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.navi_container);
			if (naviFragment != null) {
				NavigationFragment naviF = (NavigationFragment) naviFragment;
				if (naviF.getActiveFragment() instanceof HomepageFragment) {
					HomepageFragment hpF = (HomepageFragment) naviF.getActiveFragment();
					if (hpF != null) {
						String curTabType=TUtil.Null2Str(hpF.getCurTabType());
						if(!TextUtils.isEmpty(curTabType))
						{
							Bundle ab_ex = new Bundle();
							ab_ex.putString(AB_GeneralLog.FID, curTabType);
							ABTestManager.getInstance(this).generalLog_ReadStop(curTabType, ab_ex);
							ABTestManager.getInstance(this).delAllHomepageTabsLog();
							TUtil.log("general", " Cur Tab Type >>> " + hpF.getCurTabType());
						}

					}
				}
			}
			supportFinishAfterTransition();
		} else {
			Toast.makeText(this, R.string.xd_home_back_will_quit, Toast.LENGTH_SHORT).show();
		}
		mLastTendQuitAppTs = curTs;
	}

	public final String setGaLaunchType(Bundle extras) {
		// Requires non-null extras; it returns null when no launch type was passed.
		return extras.getString(ContentActivity.ARGS_LAUNCH_TYPE);
	}

	public boolean isTwoPanel() {
		return mTwoPanel;
	}

	public boolean isPostContainerExpanded() {
		return mIsPostContainerExpanded;
	}

	/**
	 * True while any fragment sits in the post container.
	 */
	public synchronized boolean isPostContainerOccupied() {
		FragmentManager fm = getSupportFragmentManager();
		return (fm != null && fm.findFragmentById(R.id.post_container) != null);
	}

	public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			switch (menuItem.getItemId()) {
				case R.id.action_app_menu:
					ForumHelper.postMenuUpdate(EventBus.getDefault());
					toggleRightMenu();
					break;
			}
			// Returning false reports the click as not consumed.
			return false;
		}
	};


	public void replaceNavigationFragment(Class<? extends Fragment> fragmentClass, Bundle extras) {
		TUtil.log(TAG, "replaceNavigationFragment ");
		// An existing navigation fragment is kept unless the layout is two-panel in
		// extended-reading mode, where it is replaced; an empty container is always filled.
		if (getSupportFragmentManager().findFragmentById(R.id.navi_container) != null && (!isExtendedReading || !isTwoPanel())) {
			return;
		}

		Fragment f = NavigationFragment.newInstance(fragmentClass, extras);
		getSupportFragmentManager().beginTransaction().replace(R.id.navi_container, f)
				.commit();
	}

	public final void replacePostFragment(ThreadSelection selection, Bundle argsExtra) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm == null) {
			return;
		}

		Fragment postContainerF = fm.findFragmentById(R.id.post_container);
		// An expanded thread view is collapsed before it is replaced so that the spacer width
		// matches the next fragment.
		if (mIsPostContainerExpanded && postContainerF instanceof PostListFragment) {
			toggleExpandPostContainer();
		}

		//clear in navi action
		if (postContainerF != null) {
			//InMobi

			if (postContainerF instanceof PostListFragment) {
				((PostListFragment) postContainerF).startExitSplashAd();
				Log.w(TAG, "startExitSplashAd from replacePostFragment");
			}

			// On one-panel layouts the navigation container is shown before the old post fragment
			// leaves, so the screen is not left blank.
			if ((!mTwoPanel)) {
				//force show navi container
				findViewById(R.id.navi_container).setVisibility(View.VISIBLE);
			}
			// Pops one back-stack entry when there is one; otherwise the fragment now in the
			// container is removed directly.
			if (!fm.popBackStackImmediate()) {
				fm.beginTransaction().remove(fm.findFragmentById(R.id.post_container)).commit();
			}


		}

		if (selection != null) {

			// On two-panel layouts an initial thread selection also sets the navigation side: in
			// extended reading it shows the thread list for the thread's own forum, which needs
			// selection.thread; otherwise it shows the list for ARGS_EXTRA_FROM_FID when given.
			if (argsExtra != null && argsExtra.containsKey(ARGS_INIT_THREAD_SELECTION) && isTwoPanel() && isExtendedReading) {
				Bundle b = new Bundle();
				TForum forum = ForumTreeManager.getWholeForumByFid(this, selection.thread.getFid());
				b.putSerializable(ARGS_EXTRA_FORUM_SELECTION, new ForumSelection(forum, null));
				replaceNavigationFragment(ThreadFragment.class, b);
			} else if (argsExtra != null && argsExtra.containsKey(ARGS_INIT_THREAD_SELECTION) && isTwoPanel() && argsExtra.containsKey(ContentActivity.ARGS_EXTRA_FROM_FID)) {
				String fromFid = argsExtra.getString(ContentActivity.ARGS_EXTRA_FROM_FID);
				if (fromFid != null) {
					Bundle b = new Bundle();
					TForum forum = ForumTreeManager.getWholeForumByFid(this, fromFid);
					b.putSerializable(ARGS_EXTRA_FORUM_SELECTION, new ForumSelection(forum, null));
					replaceNavigationFragment(ThreadFragment.class, b);
				}
			}


			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.post_container,
					PostListFragment.newInstance(selection),
					PostListFragment.class.getName());
			// Direct views and extended reading add no back-stack entry, so back does not return
			// to an empty post container.
			if (!mDirectViewThread && !isExtendedReading) {
				transaction.addToBackStack(null);
			}
			transaction.commit();
			// On one-panel layouts the thread replaces the navigation container, except on the
			// first thread after a launch-type launch, when both stay visible.
			if (!mTwoPanel) {
				boolean showNavi = isFirstNaviContainerInit;
				if (showNavi) {
					findViewById(R.id.navi_container).setVisibility(View.VISIBLE);
					isFirstNaviContainerInit = false;
				} else {
					findViewById(R.id.navi_container).setVisibility(View.GONE);
				}

				findViewById(R.id.post_container).setVisibility(View.VISIBLE);
			}

			shouldSkipFirstTryQuitCheckForTwoPanel = true;

		} else {
			// With no new thread, visibility follows the type of the fragment just removed: a
			// control panel or quote-entry tutorial keeps only the post container, and a post list
			// shows both containers.
			if (!mTwoPanel) {
				boolean isControlPanelFragment = (postContainerF instanceof PostListControlPanelFragment)?true:false;

				if(isControlPanelFragment){
					findViewById(R.id.navi_container).setVisibility(View.GONE);
					findViewById(R.id.post_container).setVisibility(View.VISIBLE);
				}

				if (postContainerF instanceof PostListFragment) {
					findViewById(R.id.navi_container).setVisibility(View.VISIBLE);
					findViewById(R.id.post_container).setVisibility(View.VISIBLE);
				}

				if((postContainerF instanceof TutorialPostQuoteEntryFragment) || isControlPanelFragment) {
					findViewById(R.id.navi_container).setVisibility(View.GONE);
					findViewById(R.id.post_container).setVisibility(View.VISIBLE);
				}

			}

			shouldSkipFirstTryQuitCheckForTwoPanel = false;
		}


	}

	public ConnectivityHelper.NetworkStateListener mNetworkStateListener = new ConnectivityHelper.NetworkStateListener() {
		@Override
		public void onNetworkStateChanged(ConnectivityHelper.NetworkState state) {
			try {
				if (state == ConnectivityHelper.NetworkState.AVAILABLE) {
					if (mGlobalNoNetworkSnackBar != null) {
						mGlobalNoNetworkSnackBar.dismiss();
					}
					// The first AVAILABLE report in this activity's life only records that the
					// initial state is known; later ones post a network-restored message.
					if (!isInitNetworkStateDone) {
						isInitNetworkStateDone = true;
						return;
					} else {
						EventBus.getDefault().post(new EventBusMsg.NetworkStateMsg(true));
					}
				} else if (state == ConnectivityHelper.NetworkState.UNAVALABLE) {

					// A no-network bar already on screen is reused; otherwise an indefinite one
					// with an OK action is built. Any wait dialog is closed and subscribers are
					// told the network is down.
					if (mGlobalNoNetworkSnackBar == null || !mGlobalNoNetworkSnackBar.isShown()) {

						mGlobalNoNetworkSnackBar = Snackbar.make(
								mDrawerLayout,
								R.string.xd_general_noNetwork, Snackbar.LENGTH_INDEFINITE);
						mGlobalNoNetworkSnackBar
								.setAction(R.string.xd_general_ok,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mGlobalNoNetworkSnackBar.dismiss();
											}
										}).setActionTextColor(Color.WHITE);
					}
					mGlobalNoNetworkSnackBar.show();
					AppUtil.closeWaitDialog();
					EventBus.getDefault().post(new EventBusMsg.NetworkStateMsg(false));
				}
			} catch (Exception e) {
				TUtil.printException(e);
			}

		}
	};

	/**
	 * Set by checkFromServerMaintenance and read in onDestroy to kill the process after teardown.
	 */
	public boolean isForceToKillApp = false;

	public ServerMaintenanceActionRunnable mServerMaintenanceActionRunnable = null;

	synchronized public boolean checkFromServerMaintenance(Intent intent) {
		// The assignment runs for every non-null intent, so an intent without "actionKillApp"
		// resets the flag to false.
		if(intent != null && (isForceToKillApp = intent.getBooleanExtra("actionKillApp", false))) {
			TUtil.logError(TAG, ">>>>> kill app process now!");
			supportFinishAfterTransition();
			return true;
		}
		else if(intent != null && intent.getAction() != null) {
			if ("INTENT_ACTION_SERVER_MAINTENANCE".equals(intent.getAction())) {
				isServerUnderMaintenance = true;
				// Only the latest maintenance intent is shown: any pending runnable is cancelled
				// before a new one is posted with a 300 ms delay.
				if (mServerMaintenanceActionRunnable != null)
					mHandler.removeCallbacks(mServerMaintenanceActionRunnable);
				mServerMaintenanceActionRunnable = new ServerMaintenanceActionRunnable(intent);
				mHandler.postDelayed(mServerMaintenanceActionRunnable, 300);
				TUtil.log(">>> checkFromServerMaintenance(): scheduled to show server maintenance!");
				return true;
			}
		}
		return false;
	}

	public boolean isInitNetworkStateDone = false;

	public ConnectivityHelper mConnectivityHelper;

	public final String wechatUrlHandler(Intent intent) {

		if (intent != null) {
			// The launch-type check reads the activity's current intent, while the returned URL
			// comes from the argument; a null argument returns null.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getString(ARGS_LAUNCH_TYPE) == "nav") {
					GAHelper.setLaunchType("wechat");
					GAHelper.setGa_from("external");
				}
			}
			return intent.getStringExtra("deep_linking_url".toUpperCase());
		}
		return null;
	}

	public void onEventMainThread(ScreenName screenName) {
		TUtil.log(TAG, "onEventMainThread(ScreenName)");
		if (screenName != null) {
			this.screenName = screenName.screenName;
		}
	}

	public void onEventMainThread(RefreshAppMenuIconActionMsg actionMsg) {
		TUtil.log(TAG, "onEventMainThread(RefreshAppMenuIconActionMsg)");
		if (actionMsg != null) {
			updateAppMenuIcon(actionMsg.isNew);
		}
	}

	public void onEventMainThread(PostReactBaseFragment.GoToTagUserFragmentMsg msg) {
		TUtil.log("ContentActivity", "onEventMainThread(GoToTagUserFragmentMsg msg : " + GsonHelper.getGson().toJson(msg));
		if (msg != null && getSupportFragmentManager() != null) {
			// The tag-user screen is added on top of the post fragment, not in place of it, with
			// slide animations and a back-stack entry, so back removes it and reveals the post
			// list.
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_partial,
							R.anim.slide_in_left_partial, R.anim.slide_out_right)
					.add(R.id.post_container, UserNameTagFragment.newInstance(msg), UserNameTagFragment.class.getName())
					.addToBackStack(null)
					.commit();
		}
	}

	public String screenName = null;


	/**
	 * Handles results of the Branch session started in initBranchSession.
	 */
	public Branch.BranchUniversalReferralInitListener branchReferralInitListener = new ContentBranchReferralInitListener(this);


	public final void syncNotificationReadStatusByPushMessageId(@NonNull Intent intent) {
		if (intent == null) {
			return;
		}

		String pushMessageId = intent.getStringExtra("push_message_id");

		TUtil.log(TAG, String.format("syncNotificationReadStatusByPushMessageId() pushMessageId: %s", pushMessageId));

		// Only intents with a valid "push_message_id" are synced; others return before any
		// logging.
		if (!AppUtil.isValidStr(pushMessageId)) {
			return;
		}
		//tid|fid|gid
		if(getApplicationContext() != null && Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION)
		{
			// When the data URL is a thread page on the forum host, tid, fid and gid from its
			// query are logged as a push-referred thread view; a missing key is sent through
			// Null2Str.
			Uri u = intent.getDataString() != null ? Uri.parse(intent.getDataString()) : null;
			if(u!=null)
			{
				String host = u.getHost();
				String path = u.getPath(); // ie -> viewthread.php
				String args = u.getQuery(); // ie -> {action=viewThread}&{tid=123}
				if (host != null && path != null && host.contains("forum-site.example") && path.contains("viewthread.php")) {

					Bundle argBundle = AppUtil.getQueryParams(args);
					String tid = null, fid = null, gid = null;
					if (argBundle != null) {
						if (argBundle.containsKey("tid")) {
							tid = argBundle.getString("tid");
						}
						if (argBundle.containsKey("fid")) {
							fid = argBundle.getString("fid");
						}
						if (argBundle.containsKey("gid")) {
							gid = argBundle.getString("gid");
						}
					}


					Bundle ab_ex = new Bundle();
					ab_ex.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(fid));
					ab_ex.putString(AB_GeneralLog.PARAM_TR_GID,TUtil.Null2Str(gid));
					ab_ex.putString(AB_GeneralLog.PARAM_TR_TID,TUtil.Null2Str(tid));
					ab_ex.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_PUSH);
					ab_ex.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(null));
					ABTestManager.getInstance(this).generalLog_ViewThread(ab_ex);
				}
			}

		}


		// The message is marked read in the notification center whether or not the thread view was
		// logged.
		NotificationCenterManager.newInstance(getApplicationContext()).syncMessageReadByPushMessageId(pushMessageId);
	}
}
