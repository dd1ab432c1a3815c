/*
 * Routes urls and named requests to the app's screens. handleUrl is the hub. It parses the url and
 * applies the query flags (external browser, no in-app rules, minimum app version). It then either
 * matches the path of a forum-host or internal url against known page names, or sorts an external
 * url by media type and host. Finally it hands off to gotoDestination or a view method, which
 * builds Intent extras and starts an activity, often with a request code the caller reads in
 * onActivityResult. The static ga_* fields carry analytics context from the nine-argument
 * handleUrl to later branches and keep whatever the last such call set. Inside a ContentActivity,
 * thread requests go out as EventBus messages; elsewhere they are wrapped in the internal
 * "VIEW_CONTENT" url and come back through handleUrl.
 */
package soldelia.forum.navigation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.AdConfigViewerActivity;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.SplashAdFactory;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.app.AchievementMainActivity;
import soldelia.forum.app.AddBlockUserActivity;
import soldelia.forum.app.AddBuddyActivity;
import soldelia.forum.app.AdminControlRecordActivity;
import soldelia.forum.app.AdminPasswordVerifyActivity;
import soldelia.forum.app.AdminViewRatingsActivity;
import soldelia.forum.app.AvatarDecorationFragment;
import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.app.BuddyListActivity;
import soldelia.forum.app.ChangeEmailActivity;
import soldelia.forum.app.ChangePasswordActivity;
import soldelia.forum.app.CoinsHistoryActivity;
import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.FacebookBindActivity;
import soldelia.forum.app.FacebookRegisterActivity;
import soldelia.forum.app.ForgetPasswordActivity;
import soldelia.forum.app.FullScreenVideoActivity;
import soldelia.forum.app.GuestHistoryFragment;
import soldelia.forum.app.HomeLivePersonalizeEditActivity;
import soldelia.forum.app.HomepageFragment;
import soldelia.forum.app.ImageViewerActivity;
import soldelia.forum.app.LoReMainActivity;
import soldelia.forum.app.MyBlockUserActivity;
import soldelia.forum.app.MyBookmarkContainerFragment;
import soldelia.forum.app.MyFavoriteFragment;
import soldelia.forum.app.MyFootPrintFragment;
import soldelia.forum.app.MyJoinedVoteFragment;
import soldelia.forum.app.MyMenuActivity;
import soldelia.forum.app.MyPostsFragment;
import soldelia.forum.app.MyShortCutSelectorActivity;
import soldelia.forum.app.MyTopicsFragment;
import soldelia.forum.app.MyVoteFragment;
import soldelia.forum.app.NotificationCenterActivity;
import soldelia.forum.app.OpenGiftActivity;
import soldelia.forum.app.PMActivity;
import soldelia.forum.app.PMContentActivity;
import soldelia.forum.app.PMSendActivity;
import soldelia.forum.app.PickPhotoActivity;
import soldelia.forum.app.PickPhotoViewerActivity;
import soldelia.forum.app.PickVideoActivity;
import soldelia.forum.app.PostCreateActivity;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.QRCodeShareActivity;
import soldelia.forum.app.R;
import soldelia.forum.app.RedeemStoreActivity;
import soldelia.forum.app.RegisterVerifyActivity;
import soldelia.forum.app.ReportPostActivity;
import soldelia.forum.app.RewardedVideoActivity;
import soldelia.forum.app.SearchFragment;
import soldelia.forum.app.SettingsActivity;
import soldelia.forum.app.SimpleContentActivity;
import soldelia.ui.TPureInAppBrowserActivity;
import soldelia.forum.app.TServerMaintenanceActivity;
import soldelia.forum.app.TYouTubePlayerActivity;
import soldelia.forum.app.ThreadFragment;
import soldelia.forum.app.UserFollowingActivity;
import soldelia.forum.app.UserProfileActivity;
import soldelia.forum.app.UserProfileFragment;
import soldelia.forum.app.UserRightActivity;
import soldelia.forum.app.UsernameUpdateActivity;
import soldelia.forum.app.VideoCutActivity;
import soldelia.forum.app.barcodereader.HuaweiScanActivity;
import soldelia.forum.app.barcodereader.QRcodeCaptureActivity;
import soldelia.forum.app.sns.SocialShareTool;
import soldelia.forum.app.stylepage.StylePageConstant;
import soldelia.forum.app.stylepage.StylePageHomeActivity;
import soldelia.forum.app.whatsappstickers.EntryActivity;
import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.TAd;
import soldelia.forum.dto.TAvatarOverlay;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumFilterOption;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.exoplayer.ExoPlayerActivity;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.tune_home_hotlive.TuneHomeHotliveManager;
import soldelia.forum.ui.simple_webview.YahooContentManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.InAppUrlHandler;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.StringCodec;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.UserFollowingManager;
import soldelia.forum.util.VideoHelper;

import okhttp3.HttpUrl;

import rx.functions.Action1;

import unnamed.ForumHelper;
import unnamed.AppUpdateDialogClickListener;
import unnamed.ClearPendingUrlClickListener;

/**
 * The navigation manager to jump to different pages.
 */
public class NaviManager {

    /**
     * Extras key under which handleUrl stores the utm string built by getUtm_param. It is only
     * filled when the incoming bundle does not already carry it, so a value set by the caller wins
     * over the one in the url.
     */
    public final static String BUNDLE_KEY_UTM_PARAM = "BUNDLE_KEY_UTM_PARAM";

    /**
     * Analytics context written by the nine-argument handleUrl and read later by the external
     * branch, for click logging and video extras. Being static and never reset, a later
     * four-argument call sees whatever the most recent nine-argument call left here, possibly from
     * another screen.
     */
    public static String ga_screen;
    public static String ga_gid_gidName;
    public static String ga_fid;
    public static String ga_tid;
    /**
     * Query keys copied into the utm string by getUtm_param, in this order: campaign, source,
     * medium.
     */
    public final static String KEY_UTM_CAMPAIGN = "utm_campaign";
    public final static String KEY_UTM_SOURCE = "utm_source";
    public final static String KEY_UTM_MEDIUM = "utm_medium";

    /**
     * Pseudo forum ids for the member's own lists. They are set as the fid of a TForum so the list
     * screen or openHistorySection can tell which list to load, and never name a real forum.
     * FID_MY_FOOTPRINT is caught by viewThread, which opens MyFootPrintFragment instead of
     * ThreadFragment.
     */
    public final static String FID_MY_POST = "list_myPost";
    public final static String FID_MY_TOPIC = "list_myTopic_threads";
    public final static String FID_RANK_TOPICS = "list_hotrank_threads";
    public final static String FID_MY_FAVORITE = "list_myFavorite";
    public final static String FID_MY_BOOKMARKED_THREAD = "list_myBookmarked_thread";
    public final static String FID_MY_BOOKMARKED_POST = "list_myBookmarked_post";
    public final static String FID_MY_HISTORY = "list_history_threads";
    public final static String FID_MY_VOTE = "list_myVote";
    public final static String FID_MY_JOINED_VOTE = "list_myJoinedVote";
    public final static String FID_MY_FOOTPRINT = "list_myFootPrint";

    /**
     * Preference key holding a url saved for later; resumePendingUrlAction reads it and feeds it
     * back to handleUrl as an external-style url.
     */
    public final static String PREF_KEY_PENDING_URL = "PREF_KEY_PENDING_URL";
    /**
     * Action name that guestHandling puts, together with the url, into the login request message,
     * so the login flow can tell url-driven requests from other actions.
     */
    public final static String URL_HANDLER = "URL_HANDLER";

    /**
     * Extras key for the analytics origin handed to the login screen by viewMemberLogin.
     */
    public final static String GA_FROM = "ga_from";

    /**
     * Boolean extra set by the nine-argument handleUrl only when the screen name is exactly "Post
     * List". It decides whether a thread link opens a fresh SimpleContentActivity and whether
     * embedded videos are posted to the post list header instead of opening a player.
     */
    public final static String KEY_FROM_POSTLIST = "KEY_FROM_POSTLIST";

    /**
     * Short form for callers without fid, tid or an explicit from value; the "from" extra then
     * falls back to from_string, and ga_fid and ga_tid are cleared to null.
     */
    public static boolean handleUrl(Activity activity, String url, Bundle bundle, boolean bInternalNavigation, String from_string, String gid_gidName) {
        return handleUrl(activity, url, bundle, bInternalNavigation, from_string, gid_gidName, null, null, null);
    }

    /**
     * Records the analytics context in the static ga_* fields, then writes "from" and
     * KEY_FROM_POSTLIST into the bundle before delegating. A passed bundle is modified in place;
     * null gets a new one. The inner result is dropped, so this overload always returns false;
     * callers that need to know whether the url was consumed must use the four-argument form.
     * Example: from_string "Post List" with from null stores from="Post List" and
     * KEY_FROM_POSTLIST=true.
     */
    public static boolean handleUrl(Activity activity, String url, Bundle bundle, boolean bInternalNavigation, String from_string, String gid_gidName, String fid, String tid, String from) {
        ga_screen = from_string;
        ga_gid_gidName = gid_gidName;
        ga_fid = fid;
        ga_tid = tid;
        if (bundle == null) bundle = new Bundle();
        bundle.putString("from", from == null ? from_string : from);
        bundle.putBoolean(KEY_FROM_POSTLIST, "Post List".equals(from_string));

        NaviManager.handleUrl(activity, url, bundle, bInternalNavigation);
        return false;
    }


    /**
     * Handle url to jump to next page
     *
     * @param activity           Current Activity
     * @param url                Url to be handled
     * @param bundle             Bundle to pass
     * @param bInternalNavigation Treats the url as an internal path
     * @return true if Url is consumed, false otherwise
     */
    public static boolean handleUrl(Activity activity, String url, Bundle bundle, boolean bInternalNavigation) {
        // Nothing can be routed without an activity or a non-empty url; false tells callers to
        // handle it themselves.
        if (activity == null || url == null || url.isEmpty()) return false;

        // A url starting with "internal" in any letter case, or any url when the caller asks for
        // internal navigation, is not parsed as a URI. The whole string becomes the path and host,
        // query, scheme and fragment stay null. The query-flag checks below therefore never run
        // for such urls.
        final boolean bIsInternalHost = (url != null && url.toLowerCase().startsWith("internal"));
        boolean isInternalNavi = (bIsInternalHost) || bInternalNavigation;

        String host = null;
        String path = null;
        String query = null;
        String scheme = null;
        String fragment = null;
        // External-style urls are split with Uri.parse. The fragment is kept in its encoded form
        // because handlePath_PostList reads a "pid123" style anchor from it to choose the post to
        // jump to.
        if (!isInternalNavi) {
            Uri uri = null;
            uri = Uri.parse(url);
            if (uri == null) return false;
            fragment = uri.getEncodedFragment();
            host = uri.getHost();
            path = uri.getPath();
            query = uri.getQuery();
            scheme = uri.getScheme();
        } else {
            path = url;
        }

        // Links with the "discuss" scheme are logged and reported as not consumed, so the caller
        // decides what to do with them.
        if (scheme != null && scheme.equals("discuss")) {
            TUtil.logError("NaviManager", String.format("Ignore Branch link: %s", url));
            return false;
        }

        // Hosts starting with "applink." go to the browser package named on the intent, in a new
        // task. If that package is missing, the start throws and the intent is retried without a
        // package so any handler can take it. This runs before the extras copy and the query
        // flags, so those flags never apply to such hosts.
        if (host != null && host.startsWith("applink.")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            try {
                activity.startActivity(intent);
            } catch (Exception ex) {
                intent.setPackage(null);
                activity.startActivity(intent);
                ex.printStackTrace();
            }
            return true;
        }

        // Works on a copy of the caller's bundle, so the branches below add keys without changing
        // the caller's own bundle; only the nine-argument overload writes into it.
        Bundle extras = new Bundle();
        if (bundle != null) extras.putAll(bundle);

        boolean bIsNoInAppRuleCheck = false;
        boolean bIsExternalBrowserCheck = false;
        boolean isAppNeedUpdate = false;
        // Parsed once for the flag checks. It is null when the url has no query, which also skips
        // the utm extraction, so no BUNDLE_KEY_UTM_PARAM is added in that case.
        Bundle queryParams = getQueryParams(query);
        if (queryParams != null) {

            // noinapp=1 forces the url into the plain in-app browser, bypassing every path and
            // host rule below.
            if (queryParams.containsKey("noinapp") && "1".equals(queryParams.getString("noinapp"))) {
                bIsNoInAppRuleCheck = true;
                TUtil.logError("NaviManager", "handleUrl() isNoInAppRuleCheck to redirect: " + url);
            }

            // ext_browser=1 sends the url to an outside browser. Only the "&ext_browser=1" form is
            // removed from the url, so the flag is stripped when it follows another parameter; as
            // the first parameter after "?" it stays in the url passed on.
            if (queryParams.containsKey("ext_browser") && "1".equals(queryParams.getString("ext_browser"))) {
                bIsExternalBrowserCheck = true;
                TUtil.logError("NaviManager", "handleUrl() isExternalBrowserCheck to redirect: " + url);
                url = url.replace("&ext_browser=1", "");
            }

            // mva gives the minimum app version the link needs. compareVersions compares
            // dot-separated parts as numbers, so mva "5.10" against an installed "5.9" gives 1 and
            // shows the update dialog instead of opening the link, while an equal or older mva
            // lets the link open normally.
            if (queryParams.containsKey("mva")) {
                String minAppVersion = queryParams.getString("mva");
                String currentVersion = TUtil.getVersion(activity);
                if (minAppVersion != null && (compareVersions(minAppVersion, currentVersion) > 0)) {
                    isAppNeedUpdate = true;
                }
                TUtil.log("NaviManager", String.format("checkIfAppUpdateNeeded currentVersion: %s, minAppVersion: %s", currentVersion, minAppVersion));
            }

            TUtil.log("navimanager urlhanlder utm url " + url);

            // The utm string is built from this url's query only when the caller did not supply
            // one, so a utm value set upstream survives redirects through handleUrl.
            if (!extras.containsKey(BUNDLE_KEY_UTM_PARAM)) {
                String utm_param = getUtm_param(queryParams);
                extras.putString(BUNDLE_KEY_UTM_PARAM, utm_param);
            }
        }

        // Same browser-package launch with fallback as the applink branch, but without NEW_TASK.
        // Being checked before noinapp and mva, when several flags are set the external browser
        // wins, then the in-app browser, then the update prompt.
        if (bIsExternalBrowserCheck) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.chrome");
            try {
                activity.startActivity(intent);
            } catch (Exception ex) {
                intent.setPackage(null);
                activity.startActivity(intent);
                ex.printStackTrace();
            }
            return true;
        }

        if (bIsNoInAppRuleCheck) {
            // The in-app browser reads the address from the "URL" extra; every browser fallback in
            // this class uses the same key.
            extras.putString("URL", url);
            return gotoDestination(activity, url, TPureInAppBrowserActivity.class, extras);
        }

        if (isAppNeedUpdate) {
            // The dialog cannot be cancelled by touching outside, so the user must choose update
            // or cancel; each listener gets the activity and the url. The url counts as consumed
            // even when AppUtil.isValidStr rejects it and no dialog is shown.
            if (AppUtil.isValidStr(url)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage(R.string.xd_general_app_min_version_update_alert_msg);
                builder.setPositiveButton(activity.getString(R.string.xd_general_updateNow), new AppUpdateDialogClickListener(activity, url) );
                builder.setNegativeButton(activity.getString(R.string.xd_general_cancel), new ClearPendingUrlClickListener(activity) );
                builder.show();
            }
            return true;
        }

        // Forum hosts, test hosts, inapp hosts and every internal url go through page matching by
        // path; anything else takes the external branch at the end. The host test uses contains,
        // so any host containing one of these words qualifies.
        if (isInternalNavi || (host != null && (host.contains("forum.example") || host.contains("apptest") || host.contains("inapp")))) {
            // Paths are tested with contains in the order written, so the first name found
            // anywhere in the path wins. A new page name must not contain, or be contained in, an
            // earlier one; this is why PICK_PHOTO excludes PICK_PHOTO_VIEWER explicitly.
            if (path != null && !path.isEmpty() && !"/".equals(path)) {
                // Forum listing: fid builds a TForum whose filter, order and direction come from
                // the query. Inside a ContentActivity the forum goes through viewThread as an
                // EventBus message; elsewhere it rides as DL_FORUM_SELECTION to gotoDestination.
                // Without fid the destination opens with no forum selection at all.
                if (path.contains("forumdisplay.php")) {
                    boolean isLoadingFromActivity_Content = activity instanceof ContentActivity;
                    Bundle queryParams2 = getQueryParams(query);
                    Bundle extras2 = new Bundle();
                    if (queryParams2 != null) {
                        if (queryParams2.containsKey("fid")) {
                            TForum forum = new TForum();
                            forum.setFid(queryParams2.getString("fid"));

                            // Query parameters for the thread list filter and order
                            if (queryParams2.containsKey("filter")) { // filter:xx
                                TForumFilterOption forumFilterOption;
                                String paramFilter = queryParams2.getString("filter");
                                // filter=type switches to type-id filtering: typeid gives one id,
                                // typeids a comma list such as "3,5,9" that splits into three ids,
                                // and no id parameter gives an empty id. Any other filter value
                                // becomes a plain, non-type filter option.
                                if ("type".equalsIgnoreCase(paramFilter)) {

                                    if (queryParams2.containsKey("typeid")) { // typeid=xx
                                        String paramTypeid = queryParams2.getString("typeid");
                                        forumFilterOption = new TForumFilterOption(null, paramTypeid, true);
                                        TUtil.log("NaviManager", String.format(">>> Thread list param type id found! paramFilter: %s, paramTypeid: %s", paramFilter, paramTypeid));

                                    } else if (queryParams2.containsKey("typeids")) { // typeids=xx,xx,xx
                                        String paramTypeids = queryParams2.getString("typeids");
                                        if (paramTypeids.contains(",")) {
                                            String[] typeIds = paramTypeids.split(",");
                                            forumFilterOption = new TForumFilterOption(null, Arrays.asList(typeIds), true);
                                        } else {
                                            forumFilterOption = new TForumFilterOption(null, paramTypeids, true);
                                        }

                                    } else { // if no type id param found, leave empty
                                        forumFilterOption = new TForumFilterOption(null, "", true);
                                    }

                                } else {
                                    forumFilterOption = new TForumFilterOption(null, paramFilter, false);
                                    TUtil.log("NaviManager", String.format(">>> Thread list param filter found! paramFilter: %s", paramFilter));
                                }
                                forum.setForumFilterOption(forumFilterOption);
                            }

                            // andfilter only has to be present; its value is never read.
                            if (queryParams2.containsKey("andfilter")) {
                                forum.setAndFilter(true);
                            }

                            // orderby becomes a non-type filter option stored as the forum's order
                            // option, separate from the filter above, so both can be set at once.
                            if (queryParams2.containsKey("orderby")) { // orderby:xx
                                String paramOrderBy = queryParams2.getString("orderby");
                                TForumFilterOption forumOrderByOption = new TForumFilterOption(null, paramOrderBy, false);
                                forum.setForumOrderByOption(forumOrderByOption);
                                TUtil.log("NaviManager", String.format(">>> Thread list param OrderBy found! orderById: %s", paramOrderBy));
                            }

                            if (queryParams2.containsKey("ascdesc")) { // ascdesc:xx
                                String paramAscdesc = queryParams2.getString("ascdesc");
                                forum.setAscDesc(paramAscdesc);
                            }

                            // If opening in activity content
                            if (isLoadingFromActivity_Content) {
                                viewThread(activity, forum, null);
                                return true;
                            } else {
                                // Only added when fid is present; extras2 is still merged below
                                // when empty, which changes nothing.
                                extras2.putSerializable("DL_FORUM_SELECTION", new ContentActivity.ForumSelection(forum, null));
                            }
                        }
                        extras.putAll(extras2);
                    }
                    // gotoDestination may swap ContentActivity for SimpleContentActivity depending
                    // on which activity is calling.
                    return gotoDestination(activity, url, ContentActivity.class, extras);
                } else if (path.contains("viewthread.php")) {
                    // Thread pages pass the raw query and the encoded fragment on, and
                    // handlePath_PostList builds the thread selection from them.
                    return handlePath_PostList(activity, url, query, null, extras, fragment);

                } else if (path.contains("/archiver/")) {
                    // Converts archived URLs like /archiver/index.php?tid-1236446-page-0.html to viewthread.php
                    String viewthread_url = null;
                    if (scheme != null && host != null && query != null) {
                        int pos = query.indexOf(".");// Search tid-1236446-page-0 not tid-1236446-page-0.html
                        // A dot at the very start, or no dot at all, leaves the query whole.
                        String fixed_query = (pos > 0 ? query.substring(0, pos) : query);
                        HttpUrl.Builder http_builder = new HttpUrl.Builder().scheme(scheme).host(host).addPathSegments("viewthread.php");
                        String[] slices = fixed_query.split("-");
                        for (int i = 0; i < slices.length; i += 2) {
                            String k = slices[i];
                            if (i + 1 < slices.length) {
                                String v = slices[i + 1];
                                http_builder.addQueryParameter(k, v);
                            }
                        }
                        // archiver=1 makes handlePath_PostList mark the thread as archived.
                        http_builder.addQueryParameter("archiver", "1");
                        viewthread_url = http_builder.build().url().toString();
                        TUtil.log("NaviManager", String.format("  converted archived URL  %s", viewthread_url));
                    }
                    if (viewthread_url == null) {
                        // Unable to convert archived url properly, to open the url in webview.
                        viewInAppBrowser(activity, url);
                        return true;

                    } else {
                        // The query is read again from the rebuilt url, so the thread handler sees
                        // the key=value form instead of the dash form.
                        query = Uri.parse(viewthread_url).getQuery();
                        return handlePath_PostList(activity, viewthread_url, query, null, extras, fragment);
                    }

                } else if (path.contains("my.php")) {
                    // Without a query there is no item to dispatch, so the url is not consumed.
                    if (queryParams == null) return false;

                    Class<?> clsOpened = SimpleContentActivity.class;
                    Bundle extras2 = new Bundle();
                    String item = queryParams.containsKey("item") ? queryParams.getString("item") : null;

                    // Everything except history requires login
                    if (!"history".equals(item)) {
                        // For a guest, guestHandling starts the login flow with this url attached
                        // and returns false, and the url is then reported as not consumed.
                        if (!guestHandling(activity, url)) return false;
                    }

                    // A missing item maps to the empty string and so to the default case, which
                    // shows the url in the in-app browser.
                    switch (item == null ? "" : item) {
                        case "threads":         // Recent topics
                            openHistorySection(
                                    activity,
                                    extras,
                                    FID_MY_TOPIC,
                                    activity.getString(R.string.xd_history_myPost),
                                    MyTopicsFragment.class
                            );
                            return true;

                        case "posts": // Recent Replies
                            openHistorySection(
                                    activity,
                                    extras,
                                    FID_MY_POST,
                                    activity.getString(R.string.xd_history_myReply),
                                    MyPostsFragment.class
                            );
                            return true;

                        // redeem with redeemid: mode gift, or no mode at all, opens the gift
                        // screen with the id; recipients or popup opens the store detail tagged
                        // with the current analytics screen. Any other mode, or no redeemid, falls
                        // through to the store front.
                        case "redeem":
                            if (queryParams.containsKey("redeemid")) {
                                if (queryParams.containsKey("mode")) {
                                    switch (queryParams.getString("mode")) {
                                        case "gift":
                                            extras.putString("redeem_id", queryParams.getString("redeemid"));
                                            startActivity(activity, OpenGiftActivity.class, extras);
                                            return true;

                                        case "recipients":
                                        case "popup":
                                            viewStickerStoreDetails(activity, queryParams.getString("redeemid"), NaviManager.ga_screen);
                                            return true;
                                    }
                                } else {
                                    extras.putString("redeem_id", queryParams.getString("redeemid"));
                                    startActivity(activity, OpenGiftActivity.class, extras);
                                    return true;
                                }
                            }
                            viewStickerStore(activity);
                            return true;

                        case "favorites":
                            // Without a type parameter nothing opens but the url still counts as
                            // consumed. Type forum opens the shortcut selector; thread, post and
                            // any unknown type open the bookmark container, where the bookmark fid
                            // picks the tab.
                            if (queryParams.containsKey("type")) {
                                switch (queryParams.getString("type")) {
                                    case "thread":
                                        openHistorySection(
                                                activity,
                                                extras,
                                                FID_MY_BOOKMARKED_THREAD,
                                                activity.getString(R.string.xd_favorite_title),
                                                MyBookmarkContainerFragment.class
                                        );
                                        return true;

                                    case "post":
                                        openHistorySection(
                                                activity,
                                                extras,
                                                FID_MY_BOOKMARKED_POST,
                                                activity.getString(R.string.xd_favorite_title),
                                                MyBookmarkContainerFragment.class
                                        );
                                        return true;

                                    case "forum":
                                        viewShortcutSelector(activity, null);
                                        return true;

                                    default:
                                        openHistorySection(
                                                activity,
                                                extras,
                                                FID_MY_BOOKMARKED_THREAD,
                                                activity.getString(R.string.xd_favorite_title),
                                                MyBookmarkContainerFragment.class
                                        );
                                        return true;
                                }
                            }
                            return true;

                        case "polls":
                            // Type poll or join picks the list. With no type, or any other value,
                            // fid and title stay null and MyVoteFragment is used, so
                            // openHistorySection receives a null fid.
                            String fid = null;
                            String title = null;
                            Class targetClass = MyVoteFragment.class;
                            if (queryParams.containsKey("type")) {
                                switch (queryParams.getString("type")) {
                                    case "poll":
                                        fid = FID_MY_VOTE;
                                        title = activity.getString(R.string.xd_history_myPoll);
                                        targetClass = MyVoteFragment.class;
                                        break;
                                    case "join":
                                        title = activity.getString(R.string.xd_history_myVote);
                                        fid = FID_MY_JOINED_VOTE;
                                        targetClass = MyJoinedVoteFragment.class;
                                        break;
                                }
                            }
                            openHistorySection(
                                    activity,
                                    extras,
                                    fid,
                                    title,
                                    targetClass
                            );
                            return true;

                        case "achievement":
                            // The id defaults to -1 when the parameter is absent. The uid is the
                            // logged-in member's, or empty when MemberManager has none, and the
                            // analytics origin comes from GAHelper unless the caller's extras
                            // carry KEY_BUNDLE_GA_FROM.
                            int achievement_id = -1;
                            if (queryParams.containsKey("achievement_id")) {
                                achievement_id = NumberUtil.parseInt(queryParams.getString("achievement_id"));
                            }
                            TMember member = MemberManager.getInstance(activity).getMember();
                            String gaFrom = GAHelper.getGa_from();
                            if (extras.containsKey("KEY_BUNDLE_GA_FROM")) {
                                gaFrom = extras.getString("KEY_BUNDLE_GA_FROM");
                            }
                            viewAchievement(activity, member != null ? member.getUid() : "", achievement_id, gaFrom);
                            return true;

                        case "subscriptions":
                            openHistorySection(
                                    activity,
                                    extras,
                                    FID_MY_FAVORITE,
                                    activity.getString(R.string.xd_favorite_title),
                                    MyBookmarkContainerFragment.class
                            );
                            return true;

                        case "customlist":
                            viewShortcutSelector(activity, null);
                            return true;

                        case "buddylist":
                            clsOpened = BuddyListActivity.class;
                            break;

                        case "fanslist":
                            viewFollingSection(activity, "fans");
                            return true;

                        case "followlist":
                            viewFollingSection(activity, "following");
                            return true;

                        case "grouppermission":
                            TMember myinfo = MemberManager.getInstance(activity).getMember();
                            if (myinfo != null) {
                                // Marks the user-right page as visited for the current profile,
                                // then opens it for the member's own record; with no member only
                                // an error is logged.
                                PrefUtil.setBoolean(activity, MemberManager.getUserProfile(activity), "PREF_KEY_USER_RIGHT_VISISTED", true);
                                viewUserRightForMember(activity, myinfo);
                            } else {
                                TUtil.logError("NaviManager", "view permission no user info found");
                            }
                            return true;

                        // History is the only item open to guests, because the login check above
                        // skips it.
                        case "history":
                            openHistorySection(
                                    activity,
                                    extras,
                                    FID_MY_HISTORY,
                                    activity.getString(R.string.xd_history_recent),
                                    GuestHistoryFragment.class
                            );
                            return true;

                        default:
                            viewInAppBrowser(activity, url);
                            return true;
                    }

                    // Only reached from buddylist, and extras2 is always empty at this point.
                    extras.putAll(extras2);
                    return gotoDestination(activity, url, clsOpened, extras);

                } else if (path.contains("pm.php")) {
                    // Messages need login first. With pmid the message opens directly; its folder
                    // label is the caller's "from" extra when present, else the folder value, and
                    // folder "announce" sends the announce flag "1". Without pmid the folder goes
                    // to the message list as KEY_FOLDER.
                    if (guestHandling(activity, url)) {
                        Bundle queryParams2 = getQueryParams(query);
                        Bundle extras2 = new Bundle();
                        if (queryParams2 != null) {
                            if (queryParams2.containsKey("folder")) {
                                String folder = queryParams2.getString("folder");
                                boolean isAnnounce = "announce".equals(folder);
                                if (queryParams2.containsKey("pmid")) {
                                    String from = bundle != null && bundle.containsKey("from") ? bundle.getString("from") : folder;
                                    viewPmContent(activity, queryParams2.getString("pmid"), from, isAnnounce ? "1" : "0", extras.getString(BUNDLE_KEY_UTM_PARAM));
                                    return true;
                                } else {
                                    extras2.putString("KEY_FOLDER", folder);
                                    if (isAnnounce) extras2.putString("announce", "1");
                                }
                            }
                            extras.putAll(extras2);
                        }
                        return gotoDestination(activity, url, PMActivity.class, extras);
                    }
                    return false;
                } else if (path.contains("memcp.php")) {
                    // Profile edits need login: typeid 1 goes through
                    // viewChangePasswordByUserInfo, any other or missing typeid opens the member's
                    // own profile. Any other memcp action opens settings with no login check.
                    Bundle queryParams2 = getQueryParams(query);
                    if (queryParams2 != null && queryParams2.containsKey("action") && "profile".equals(queryParams2.getString("action"))) {
                        if (guestHandling(activity, url)) {
                            if (queryParams2.containsKey("typeid")) {
                                switch (queryParams2.getString("typeid")) {
                                    case "1":
                                        viewChangePasswordByUserInfo(activity);
                                        break;

                                    default:
                                        viewUserProfile(activity, true);
                                        break;
                                }
                            } else {
                                viewUserProfile(activity, true);
                            }
                            return true;
                        }
                        return false;
                    } else {
                        return gotoDestination(activity, url, SettingsActivity.class, extras);
                    }

                } else if (path.contains("post.php")) {
                    // Only action=newthread does anything, opening the post form with
                    // "external_link" as its origin. gotoDestination is then given no class and
                    // returns false, so this branch always reports the url as not consumed, even
                    // after the form opened.
                    if (guestHandling(activity, url)) {
                        Bundle queryParams2 = getQueryParams(query);
                        if (queryParams2 != null && queryParams2.containsKey("action")) {
                            switch (queryParams2.getString("action")) {
                                case "newthread":
                                    viewPostCreate(activity, null, "external_link", null, null, null, null);
                                    break;
                            }
                        }
                        return gotoDestination(activity, url, null, extras);
                    }
                    return false;

                } else if (path.contains("redirect.php")) {
                    String tmp = url;

                    // check url with /redirect.php?goto=findpost&ptid=xx&pid=xx
                    tmp = tmp.replace("redirect.php?goto=findpost&", "viewthread.php?");
                    // The replace works on the whole url string, turning the ptid key into tid.
                    tmp = tmp.replace("ptid", "tid");

                    Uri uri = null;
                    Bundle queryParams2 = getQueryParams(query);
                    // Example: "redirect.php?goto=findpost&ptid=5&pid=7" becomes
                    // "viewthread.php?tid=5&pid=7#pid7", then the pid pair is removed, giving
                    // "viewthread.php?tid=5&#pid7". With pid first, "...&pid=7&ptid=5" leaves
                    // "?&tid=5#pid7", which the second replace tidies to "?tid=5#pid7". pid is
                    // read from the original query, not the rewritten one.
                    if (queryParams2 != null && queryParams2.containsKey("pid")) {
                        String pid = queryParams2.getString("pid");
                        tmp += "#pid" + pid;
                        tmp = tmp.replaceAll("pid=\\d+", "").replace("?&tid", "?tid");
                    }

                    uri = Uri.parse(tmp);
                    if (uri != null) {
                        // The rewritten url's own query and encoded fragment go to
                        // handlePath_PostList, so the pid anchor becomes the post to jump to.
                        return handlePath_PostList(activity, tmp, uri.getQuery(), null, extras, uri.getEncodedFragment());
                    }

                } else if (path.contains("search.php")) {
                    // Search always opens and consumes the url. keyword wins over srchtxt; from
                    // defaults to "external_link" only when the url has a query, and stays null
                    // without one.
                    Bundle queryParams2 = getQueryParams(query);
                    String keyword = null;
                    String from = null;
                    String fromtid = null;
                    String orderBy = null;
                    String fromSrchfid = null;
                    if (queryParams2 != null) {
                        keyword = queryParams2.containsKey("keyword") ? queryParams2.getString("keyword")
                                : queryParams2.containsKey("srchtxt") ? queryParams2.getString("srchtxt") : null;
                        orderBy = queryParams2.containsKey("orderby") ? queryParams2.getString("orderby") : null;
                        from = queryParams2.containsKey("from") ? queryParams2.getString("from") : from;
                        fromtid = queryParams2.containsKey("from_tid") ? queryParams2.getString("from_tid") : null;
                        fromSrchfid = queryParams2.containsKey("srchfid") ? queryParams2.getString("srchfid") : null;
                        if (!AppUtil.isValidStr(from)) {
                            from = "external_link";
                        }
                    }

                    viewSearch(activity, keyword, from, fromtid, orderBy, fromSrchfid, null);
                    return true;


                } else if (path.contains("VIEW_CONTENT")) {
                    // VIEW_CONTENT is the internal name used by viewThread. An empty url is
                    // passed, so the SimpleContentActivity intent built by gotoDestination carries
                    // no real data address.
                    return gotoDestination(activity, "", ContentActivity.class, extras);
                } else if (path.contains("PICK_PHOTO") && !path.contains("PICK_PHOTO_VIEWER")) {
                    return gotoDestination(activity, url, PickPhotoActivity.class, extras);
                } else if (path.contains("PICK_PHOTO_VIEWER")) {
                    return gotoDestination(activity, url, PickPhotoViewerActivity.class, extras);
                } else if (path.contains("internal:view_pm")) {
                    // The message page opens with the caller's extras unchanged; nothing is parsed
                    // from the url.
                    return gotoDestination(activity, url, PMContentActivity.class, extras);
                } else if (path.contains("space.php")) {
                    // space.php goes through handlePath_UserProfile with no fallback class, so
                    // actions it does not handle return false.
                    return handlePath_UserProfile(activity, url, query, null, extras, null);
                } else if (path.contains("internal:view_rank")) {

                    // Internal urls have no separate query, so the whole path is handed to
                    // getQueryParams as if it were the query string. Ranking topics then open as
                    // the rank pseudo forum with tid and ranking taken from that result.
                    Bundle queryParams2 = getQueryParams(path);
                    Bundle extras2 = new Bundle();
                    if (queryParams2 != null) {
                        TForum forum = new TForum();
                        forum.setFid(FID_RANK_TOPICS);
                        forum.setName(activity.getResources().getString(R.string.xd_rankTopics_title));
                        forum.setTid(queryParams2.getString("tid"));
                        forum.setRanking(queryParams2.getString("ranking"));
                        extras2.putSerializable("DL_FORUM_SELECTION", new ContentActivity.ForumSelection(forum, null));
                        extras.putAll(extras2);
                    }
                    return gotoDestination(activity, url, ContentActivity.class, extras);

                } else if (path.contains("followrank.php")) {
                    // The follow rank page ignores the url itself; only the utm extra in extras is
                    // carried on.
                    return handlePath_FollowRank(activity, null, extras);

                } else if (path.contains("splash")) {
                    // Test hooks: splash needs source and key parameters, showlottery turns on a
                    // static debug view flag for the ad manager, and quickgennow opens the test
                    // login page; the last two are skipped while the activity is finishing.
                    return handleSplashAdTest(activity, query);

                } else if (path.contains("showlottery")) {
                    if (!activity.isFinishing()) {
                        NWAdManager.IS_SHOWING_AD_DEBUG_VIEW = true;
                        TUtil.logError("NaviManager", "handleShowAdLottery DebugView ENABLED!");
                        AppUtil.showToastStatusMsg(activity.getApplicationContext(),
                                "Ad lottery debug view is enabled!", null);
                        return true;
                    }
                    return false;

                } else if (path.contains("quickgennow")) {
                    if (!activity.isFinishing()) {
                        viewTestQuickGenLoginPage(activity);
                        return true;
                    }
                    return false;

                } else if (path.contains("show_forum_rules")) {
                    // Needs a fid parameter; see handleShowForumRules.
                    return handleShowForumRules(activity, query);

                } else if (AppUtil.isValidStr(isWaterMarkFormatUserProfileUrl(url))) {
                    return handlePath_UserProfile(activity, null, null, null, null, isWaterMarkFormatUserProfileUrl(url));
                } else if (path.contains("avatar_overlay.php")) {
                    // Avatar overlay needs login and may wait for a member reload before anything
                    // shows; see handleAvatarOverlay.
                    return handleAvatarOverlay(activity);

                } else if (path.contains("whatsappstickers")) {
                    if (!activity.isFinishing()) {
                        viewWhatsAppSticker(activity);
                        return true;
                    }
                    return false;

                } else if (path.contains("stylepage.php")) {
                    // Opens the style page home when its feature is on, else the url in the in-app
                    // browser; consumed unless the activity is finishing.
                    return handleStylePageHome(activity, url);

                } else if (path.contains("yahoovideoplayer.php")) {
                    // Playback for this path is handed to the content manager's
                    // playVideoByForumUrl with the full url, and the url always counts as
                    // consumed.
                    YahooContentManager.getInstance(activity).playVideoByForumUrl(
                            activity,
                            url
                    );
                    return true;

                } else if (path.contains("weights")) {
                    // Any path containing "weights" that no earlier test caught is passed whole to
                    // TuneHomeHotliveManager as an override and consumed.
                    TuneHomeHotliveManager.getInstance(activity).setOverrideWeights(url);
                    return true;

                } else if (InAppUrlHandler.handleUrl(activity, url, extras)) {
                    TUtil.log("NaviManager", String.format("InAppUrlHandler.handleUrl(%s) is comsumed.", url));
                    return true;

                } else { // internal:xxx + WebView
                    // Unknown paths, including unknown internal names, fall back to the in-app
                    // browser.
                    extras.putString("URL", url);
                    return gotoDestination(activity, url, TPureInAppBrowserActivity.class, extras);
                }
            } else { // The url has no path, e.g. internal: or the site root
                Log.w("NaviManager", "handleUrl():: empty path found, url = " + url + ", query = " + query);
                // landing selects a ContentActivity tab through ACTION_TO_CONTENT with CLEAR_TOP,
                // so an existing instance in the task is brought forward instead of stacked.
                // Values not listed, and notificationcenter when its feature is off, leave the
                // switch and reach the in-app browser below.
                if (getQueryParams(query) != null && getQueryParams(query).containsKey("landing")) {
                    String landingPoint = getQueryParams(query).getString("landing");
                    Intent intent = new Intent(activity, ContentActivity.class);
                    switch (landingPoint) {
                        case "custom":
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ACTION_TO_CONTENT", "KEY_CUSTOM");
                            startActivity(activity, intent);
                            return true;

                        case "notificationcenter":
                            if (NotificationCenterManager.isFeatureOn(activity)) {
                                // A guest gets the login flow and the url is not consumed.
                                if (guestHandling(activity, url)) {
                                    viewNotificationCenter(activity);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                            break;

                        case "now":
                            // Posted sticky before the start, so a subscriber that registers after
                            // this start still receives the reset.
                            EventBus.getDefault().postSticky(new HomepageFragment.ResetViewPagerNaviBackMsg());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ACTION_TO_CONTENT", "KEY_HOTTOPIC");
                            startActivity(activity, intent);
                            return true;

                        case "rank":
                            // The rank tab gets a TForum with the rank pseudo fid; tid and ranking
                            // are optional. The utm extra is copied by hand because this intent is
                            // built fresh instead of from extras.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ACTION_TO_CONTENT", "KEY_TO_RANK");
                            TForum forum = new TForum();
                            forum.setFid(FID_RANK_TOPICS);
                            forum.setName(activity.getResources().getString(R.string.xd_rankTopics_title));
                            if (getQueryParams(query).containsKey("tid")) {
                                forum.setTid(getQueryParams(query).getString("tid"));
                            }
                            if (getQueryParams(query).containsKey("ranking")) {
                                forum.setRanking(getQueryParams(query).getString("ranking"));
                            }
                            intent.putExtra("ARGS_EXTRA_FORUM_SELECTION", new ContentActivity.ForumSelection(forum, null));
                            if (extras.containsKey(BUNDLE_KEY_UTM_PARAM)) {
                                intent.putExtra(BUNDLE_KEY_UTM_PARAM, extras.getString(BUNDLE_KEY_UTM_PARAM));
                            }
                            startActivity(activity, intent);
                            return true;

                    }
                } else if (getQueryParams(query) != null && getQueryParams(query).containsKey("rating")) {
                    // rating=1 opens the app's store listing; any other value reaches the in-app
                    // browser.
                    String rating = getQueryParams(query).getString("rating");
                    if ("1".equals(rating)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=soldelia.discuss2.app"));
                        startActivity(activity, intent);
                        return true;
                    }
                } else if (query != null && query.equals("showadconfig")) {
                    if (!activity.isFinishing()) {
                        viewAdConfigViewer(activity);
                        return true;
                    }
                    return false;
                }
                // A root url with no recognised query is shown in the in-app browser.
                extras.putString("URL", url);
                return gotoDestination(activity, url, TPureInAppBrowserActivity.class, extras);
            }
        } else { // No Internal Host, load external content directly

            // Outbound clicks are logged only when some nine-argument call has set a screen name,
            // which may be left over from an earlier call.
            if (ga_screen != null) {
                GAHelper.log_clicks_on_external_links(activity, ga_screen, host);
            }

            Class<?> destination = null;

            // External urls are sorted in this order: image, direct video file, YouTube, store
            // page, social video pages, the publisher site, app link hosts, then the in-app
            // browser. The tests use indexOf > 0, which matches anywhere after the first
            // character, so a full url with a scheme always qualifies.
            if (AppUtil.isImageUrl(url)) {
                destination = ImageViewerActivity.class;
                extras.putString("ARGS_IMAGE_URL", url);
            } else if (url.indexOf("vod2.myqcloud.com") > 0 || url.indexOf(".mp4") > 0) {
                // Direct video plays in ExoPlayerActivity, which also gets the stored analytics
                // screen, gid, fid and tid, all possibly null.
                extras.putString("extra-exo-video-url", url);

                extras.putString("extra-ga-screen", ga_screen);
                extras.putString("extra-gid", ga_gid_gidName);

                extras.putString("extra-fid", ga_fid);
                extras.putString("extra-tid", ga_tid);

                destination = ExoPlayerActivity.class;
            } else if (url.indexOf("www.youtube.com") > 0 || url.indexOf("youtu") > 0 || url.indexOf("youtu.be") > 0 || url.indexOf("m.youtube.com") > 0) {
                destination = TYouTubePlayerActivity.class;
                extras.putString("URL", url);
                extras.putString("GA_SCREEN", ga_screen);
                extras.putString("GID", ga_gid_gidName);

                boolean isYoutubeAppInstalled = AppUtil.isAppInstalled(activity.getApplicationContext(), "com.google.android.youtube");

                if (url.contains("watch") || !isYoutubeAppInstalled) {

                    if (extras.containsKey(KEY_FROM_POSTLIST) && (AppUtil.isUwantsApp() || !isYoutubeAppInstalled) && extras.getBoolean(KEY_FROM_POSTLIST)) {
                        PostListFragment.PostListHeaderVideo postListHeaderVideo = new PostListFragment.PostListHeaderVideo(url, true);
                        EventBus.getDefault().postSticky(postListHeaderVideo);
                        return true;
                    } else if (VideoHelper.isExceptionalDevice(activity) || !isYoutubeAppInstalled) {
                        view_fullscreen_Video(activity, url, false);
                        return true;
                    }
                }
            } else if (host != null && host.contains("play.google.com")) {
                // Store pages open through ACTION_VIEW so the system picks the handler.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(activity, intent);
                return true;
            } else if (url.indexOf("facebook.com") > 0 && (url.indexOf("video.php") > 0 || url.indexOf("videos") > 0)) {
                if (extras.containsKey(KEY_FROM_POSTLIST) && extras.getBoolean(KEY_FROM_POSTLIST)) {
                    PostListFragment.PostListHeaderVideo postListHeaderVideo = new PostListFragment.PostListHeaderVideo(url, true);
                    EventBus.getDefault().postSticky(postListHeaderVideo);
                    return true;
                } else {
                    view_fullscreen_Video(activity, url, false);

                    return true;
                }


            } else if (url.indexOf("twitch.tv/") > 0 && url.indexOf("video") > 0) {

                // Same rule as above, except the header path also needs AppUtil.isUwantsApp.
                if (extras.containsKey(KEY_FROM_POSTLIST) && (AppUtil.isUwantsApp()) && extras.getBoolean(KEY_FROM_POSTLIST)) {
                    PostListFragment.PostListHeaderVideo postListHeaderVideo = new PostListFragment.PostListHeaderVideo(url, true);
                    EventBus.getDefault().postSticky(postListHeaderVideo);
                    return true;
                } else {
                    view_fullscreen_Video(activity, url, false);
                    return true;
                }

            } else if (url.indexOf("twitter.com") > 0 && url.indexOf("video") > 0) {
                // Same rule as the previous branch, for the other host.
                if (extras.containsKey(KEY_FROM_POSTLIST) && (AppUtil.isUwantsApp()) && extras.getBoolean(KEY_FROM_POSTLIST)) {
                    PostListFragment.PostListHeaderVideo postListHeaderVideo = new PostListFragment.PostListHeaderVideo(url, true);
                    EventBus.getDefault().postSticky(postListHeaderVideo);
                    return true;
                } else {
                    view_fullscreen_Video(activity, url, false);
                    return true;
                }

            } else if (host != null && host.contains("www.publisher.example")) {
                // Publisher pages for the two app listings are rewritten to their store urls; any
                // other page on that host opens as given through ACTION_VIEW.
                if (path != null) {
                    if (path.equals("/apps/discuss/")) {
                        url = "https://play.google.com/store/apps/details?id=soldelia.discuss2.app";
                    } else if (path.equals("/apps/uwants/")) {
                        url = "https://play.google.com/store/apps/details?id=soldelia.uwants2.app";
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(activity, intent);
                return true;

            } else if (host != null && (host.endsWith(".app.link") || host.endsWith(".test-app.link"))) {

                // App link hosts use the same browser-package launch with fallback as the applink
                // branch at the top.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");

                try {
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    intent.setPackage(null);
                    activity.startActivity(intent);
                    ex.printStackTrace();
                }
                return true;

            } else {
                // Everything else opens in the in-app browser.
                destination = TPureInAppBrowserActivity.class;
                extras.putString("URL", url);
            }

            // Image, direct video, YouTube and browser cases all end here. A YouTube url that took
            // neither special path opens TYouTubePlayerActivity.
            return gotoDestination(activity, url, destination, extras);
        }
        return false;
    }

    /**
     * Shows the rules dialog for the forum named by fid. Needs a non-empty query with a non-empty
     * fid: "fid=12" shows the rules of forum 12, while "tid=3" returns false.
     */
    public static boolean handleShowForumRules(Activity activity, String urlQuery) {
        if (activity.isFinishing() || urlQuery == null || urlQuery.isEmpty()) return false;

        Bundle queryParams = getQueryParams(urlQuery);
        String fid = queryParams.containsKey("fid") ? queryParams.getString("fid") : "";
        if (fid != null && !fid.isEmpty()) {
            AppUtil.showThreadRuleDialog(activity, fid);
            return true;
        }
        return false;
    }

    /**
     * Test hook: builds a TAd from source and key in the query and shows a splash ad at once. Both
     * must be non-empty: "source=x&key=y" shows one, while "source=x" alone returns false.
     */
    public static boolean handleSplashAdTest(Activity activity, String urlQuery) {

        if (activity.isFinishing() || urlQuery == null || urlQuery.isEmpty()) return false;

        Bundle queryParams = getQueryParams(urlQuery);
        String source = queryParams.containsKey("source") ? queryParams.getString("source") : "";
        String test_key = queryParams.containsKey("key") ? queryParams.getString("key") : "";

        if (test_key == null || test_key.isEmpty() || source == null || source.isEmpty()) return false;

        TAd tAd = new TAd(
                source,
                test_key,
                "1",
                ""
        );


        TAdParam param = new TAdParam();
        param.setAdSlot(2);
        SplashAdFactory.getAd(activity, tAd, null, param, true, null).show();

        return true;

    }

    /**
     * Consumed whenever the activity is alive, whichever way the feature flag sends it.
     */
    public static boolean handleStylePageHome(Activity activity, String url) {
        if (activity.isFinishing()) return false;

        if (StylePageConstant.isFeatureOn(activity)) {
            viewStylePageHome(activity);
        } else {
            viewInAppBrowser(activity, url);
        }
        return true;
    }

    /**
     * Shares to Facebook when the url carries a "wcaction=fbshare" request
     *
     * @return true if the url is consumed
     */
    public static boolean handleInAppSharingByURL(@NonNull Activity activity, @NonNull String url) {
        // Any exception while parsing or sharing is logged and the url reported as not consumed.
        // Only forum.example hosts with a wcaction parameter are looked at. Example:
        // wcaction=fbshare&q=https%3A%2F%2Fa shares the decoded q value; fbshare without q, or any
        // other action, is only logged.
        boolean isConsumed = false;
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            uri.getPath();
            String query = uri.getEncodedQuery();
            if (host != null && host.contains("forum.example") && query != null
                    && uri.getQueryParameterNames().contains("wcaction")) {
                String action = uri.getQueryParameter("wcaction");
                if (action != null) {
                    String shareUrl = null;
                    if ("fbshare".equals(action)) {
                        if (uri.getQueryParameterNames().contains("q")) {
                            shareUrl = uri.getQueryParameter("q");
                        }
                        if (shareUrl != null) {
                            SocialShareTool.shareToFacebook(activity, shareUrl, "");
                            isConsumed = true;
                        }
                    }
                    TUtil.log("NaviManager",
                            "handleInAppSharingByURL wcaction shareURL:>" + shareUrl + ", query: " + query);
                }
            }
        } catch (Exception e) {
            TUtil.printException(e);
        }
        return isConsumed;
    }

    /**
     * Resumes the url action saved before login
     *
     * @return true if the url is consumed
     */
    public static boolean resumePendingUrlAction(Activity activity) {
        // The stored url is read but not cleared here, and it is handled as an external-style url,
        // not as internal navigation.
        if (activity == null) return false;

        String url = PrefUtil.getString(activity.getApplicationContext(), PREF_KEY_PENDING_URL);
        boolean isConsumed = AppUtil.isValidStr(url) ? handleUrl(activity, url, null, false) : false;
        TUtil.log("NaviManager",
                String.format("  >>>>> resumePendingUrlAction() url:>%s [isConsumed: %s]", url, isConsumed));
        return isConsumed;
    }

    /**
     * Url-based start kept under the startActivity name; it only runs handleUrl as an
     * external-style url.
     */
    public static boolean startActivity(Activity activity, String url, Bundle extras) {
        return startActivity(activity, url, extras, false);
    }

    /**
     * isNaviHandlingRequest becomes the internal-navigation flag of handleUrl, so names such as
     * "VIEW_CONTENT" are matched as paths.
     */
    public static boolean startActivity(Activity activity, String url, Bundle extras, boolean isNaviHandlingRequest) {
        return handleUrl(activity, url, extras, isNaviHandlingRequest);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
        startActivity(activity, cls, extras, -1);
    }

    /**
     * Callers already inside SimpleContentActivity or StylePageHomeActivity get SINGLE_TOP, so
     * starting the class that is already on top reuses it through onNewIntent instead of stacking
     * a copy. A negative request code such as the default -1 starts without expecting a result.
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle extras, int intentRequest) {
        Intent intent = new Intent(activity, cls);
        if (activity instanceof SimpleContentActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (activity instanceof StylePageHomeActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (extras != null) intent.putExtras(extras);
        startActivity(activity, intent, intentRequest);
    }

    public static void startActivity(final Activity activity, Intent intent) {
        startActivity(activity, intent, -1);
    }

    /**
     * All intent starts here go through startActivityForResult. With a negative code Android
     * treats it like a plain start; a non-negative code returns the result to
     * activity.onActivityResult.
     */
    public static void startActivity(final Activity activity, Intent intent, int intentRequest) {
        activity.startActivityForResult(intent, intentRequest);
    }

    public static void switchFragment(FragmentActivity activity, Fragment fragment) {
        switchFragment(activity, fragment, R.id.fragment_container);
    }

    /**
     * Replaces the container's fragment, tagging it with its class name so it can be found again,
     * and adds the change to the back stack so Back restores the previous fragment. commit()
     * throws if the activity has already saved its state.
     */
    public static void switchFragment(FragmentActivity activity, Fragment fragment, int containerId) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getName())
                .addToBackStack(null).commit();
    }

    /**
     * Maps the requested class to one that can be started from the calling activity; a null class
     * returns false. ContentActivity asked for from a SimpleContentActivity becomes
     * SimpleContentActivity. Asked for from any other activity that is not a ContentActivity, it
     * launches SimpleContentActivity directly with ARGS_NO_MENU, the url as data and ACTION_VIEW,
     * without a request code; extras must be non-null there.
     */
    public static boolean gotoDestination(final Activity activity, String url, Class<?> cls, Bundle extras) {
        if (cls == null) return false;

        // If it is SimpleContentActivity, destination set to SimpleContentActivity
        if (cls == ContentActivity.class && activity instanceof SimpleContentActivity) {
            cls = SimpleContentActivity.class;
        } else if (cls == ContentActivity.class && !(activity instanceof ContentActivity)) {
            Intent intent = new Intent(activity, SimpleContentActivity.class);
            extras.putBoolean("ARGS_NO_MENU", true);
            intent.putExtras(extras);
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
            return true;
        }
        startActivity(activity, cls, extras);
        return true;
    }

    public static void viewAdConfigViewer(Activity activity) {
        if (activity == null) return;

        // The viewer gets an empty bundle; nothing is passed to it.
        Bundle args = new Bundle();
        startActivity(activity, AdConfigViewerActivity.class, args);
    }

    public static void viewRewardedVideo(@NonNull Activity activity, String queryUrl) {
        Intent intent = new Intent(activity, RewardedVideoActivity.class);
        // Passes the raw query url under the "message" extra.
        intent.putExtra("message", queryUrl);
        startActivity(activity, intent);
    }

    /**
     * Requests to view add block user page
     */
    public static void viewAddBlockUser(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, AddBlockUserActivity.class);
        startActivity(activity, intent);
    }

    /**
     * Requests to view add buddy page
     */
    public static void viewAddBuddy(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, AddBuddyActivity.class);
        startActivity(activity, intent);
    }

    /**
     * Requests to view my block user page
     */
    public static void viewMyUserBlockList(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, MyBlockUserActivity.class);
        startActivity(activity, intent);
    }

    public static void viewServerMaintenance(final Activity activity, Intent intent) {
        if (activity == null) return;

        // Reuses the caller's intent and its extras when given; setFlags replaces any flags
        // already on it with the fixed value.
        if (intent == null) intent = new Intent();
        intent.setClass(activity, TServerMaintenanceActivity.class);
        intent.setFlags(541065216);
        startActivity(activity, intent);
    }

    /**
     * Requests to view login / register page
     */
    public static void viewMemberLogin(final Activity activity, Intent intent, String gaFrom, String reason) {
        if (activity == null) return;

        if (intent == null) intent = new Intent();
        intent.setClass(activity, LoReMainActivity.class);
        intent.putExtra(GA_FROM, gaFrom);
        intent.putExtra("BUNDLE_KEY_REASON", reason);
        // Started with request code 122 so the caller's onActivityResult can tell the login result
        // apart. The caller's intent extras, if any, go along with the origin and reason.
        startActivity(activity, intent, 122);
    }

    /**
     * Opens the login screen in quick-register test mode with an empty name and avatar. CLEAR_TOP
     * with SINGLE_TOP reuses a login screen already in the task instead of adding another.
     */
    public static void viewTestQuickGenLoginPage(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.putExtra("KEY_QUICK_REGISTER_ON", true);
        intent.putExtra("KEY_QUICK_REGISTER_NAME", "");
        intent.putExtra("KEY_QUICK_REGISTER_AVATAR", "");
        intent.putExtra("KEY_QUICK_REGISTER_TEST", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewMemberLogin(activity, intent, GAHelper.getGa_from(), null);
    }

    /**
     * Requests to view register verify page
     */
    public static void viewMemberRegisterVerify(final Activity activity, AutoLogin autoLogin, boolean shouldAllowToExit, Bundle extras) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, RegisterVerifyActivity.class);
        intent.putExtra("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        intent.putExtra("BUNDLE_KEY_ALLOW_TO_EXIT", shouldAllowToExit);
        if (extras != null) intent.putExtras(extras);
        // Request code 201. The extras are merged after the two named entries, so a same-named key
        // in extras replaces them.
        startActivity(activity, intent, 201);
    }

    /**
     * Requests to view register username update page
     */
    public static void viewMemberUsernameUpdate(final Activity activity, AutoLogin autoLogin, Bundle extras) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, UsernameUpdateActivity.class);
        intent.putExtra("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        if (extras != null) intent.putExtras(extras);
        // Request code 210 lets the caller tell this result apart.
        startActivity(activity, intent, 210);
    }

    /**
     * Requests to view facebook register page
     */
    @Deprecated
    public static void viewMemberFacebookRegister(final Activity activity, AutoLogin autoLogin, String gaFrom) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, FacebookRegisterActivity.class);
        intent.putExtra("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        intent.putExtra("BUNDLE_KEY_GAFROM", gaFrom);
        // Request code 202 lets the caller tell this result apart.
        startActivity(activity, intent, 202);
    }

    /**
     * Opens history list by fid and title
     */
    public static void openHistorySection(final Activity activity, Bundle extras, String fid, String title, Class targetClass) {
        // Inside SimpleContentActivity the list is shown in place as a forum whose fid is the
        // pseudo id and whose name is the title. Elsewhere a new SimpleContentActivity starts with
        // targetClass as its first fragment, and the title is not passed.
        if (activity instanceof SimpleContentActivity) {
            TForum forum = new TForum();
            forum.setFid(fid);
            forum.setName(title);
            MyPostsFragment.threadId = null;
            viewThread(activity, forum, forum.getName());
        } else {
            extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", targetClass);

            // Both bookmark ids share MyBookmarkContainerFragment; KEY_TYPE in the sub-bundle
            // picks the tab, e.g. FID_MY_BOOKMARKED_POST gives "TYPE_POST".
            if (FID_MY_BOOKMARKED_THREAD.equals(fid) || FID_MY_BOOKMARKED_POST.equals(fid)) {
                Bundle extras_sub = new Bundle();
                extras_sub.putString("KEY_TYPE", FID_MY_BOOKMARKED_THREAD.equals(fid) ? "TYPE_THREAD" : "TYPE_POST");
                extras.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras_sub);
            }

            startActivity(activity, SimpleContentActivity.class, extras);
        }
    }

    /**
     * Requests to view facebook bind activity
     */
    public static void viewMemberFacebookBind(final Activity activity, AutoLogin autoLogin) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, FacebookBindActivity.class);
        intent.putExtra("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        // Request code 203 lets the caller tell this result apart.
        startActivity(activity, intent, 203);
    }

    /**
     * Asks a guest to login before handling the url
     *
     * @return true if the user is logged in
     */
    public static boolean guestHandling(Activity activity, String url) {
        Intent intent = new Intent();
        // The login request carries URL_HANDLER and the url, so the url can be handled again once
        // login succeeds. No analytics name is given to checkIfLoginDone here.
        intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(URL_HANDLER, url));
        return MemberManager.getInstance(activity).checkIfLoginDone(
                activity,
                intent,
                null,
                activity.getResources().getString(R.string.xd_login_pleaseLoginBeforeAction));
    }

    /**
     * Resumes avatar overlay action
     */
    public static boolean handleAvatarOverlay(Activity activity) {
        if (activity == null) return false;

        Intent intent = new Intent();
        intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg("ACTION_RESUME_AVATAR_OVERLAY", null));
        boolean isLoginDone = MemberManager.getInstance(activity).checkIfLoginDone(
                activity,
                intent,
                activity.getResources().getString(R.string.xd_ga_memberInfo),
                activity.getResources().getString(R.string.xd_login_pleaseLoginBeforeAction));

        // A guest gets the login flow with the overlay action attached, and the url is not
        // consumed.
        if (!isLoginDone) {
            return false;

        } else {
            // Returns true as soon as the member is logged in, even when member info must first be
            // reloaded and the landing check runs later in the callback; a failed reload shows
            // nothing.
            TMember member = MyInfoManager.getInstance(activity).getMemberInfo();
            if (member == null) {
                MyInfoManager.getInstance(activity).reload(activity, new MyInfoManager.Callbacks() {
                    @Override
                    public void onSyncDone(boolean isSuccess, TMemberWrapper newMemb, VolleyError error) {
                        if (isSuccess && newMemb != null) {
                            checkForAvatarOverlayLanding(activity, newMemb.getMember());
                        }
                    }
                }, NaviManager.class.getSimpleName());

            } else {
                checkForAvatarOverlayLanding(activity, member);
            }
        }

        return true;
    }

    public static void checkForAvatarOverlayLanding(Activity activity, TMember member) {
        if (activity == null || member == null) return;

        // Members whose avatar url contains "noavatar" are asked to set an avatar first; others go
        // straight to avatar decoration with their current overlay and no request code (-1).
        if (member.getAvatar() != null && member.getAvatar().contains("noavatar")) {

            // A finishing activity cannot show a dialog, so a sticky message is posted instead for
            // a later subscriber to show the prompt.
            if (activity.isFinishing()) {
                BaseFragmentActivity.AvatarOverlayDialogMsg msg = new BaseFragmentActivity.AvatarOverlayDialogMsg();
                EventBus.getDefault().postSticky(msg);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(activity.getResources().getString(R.string.xd_avatarOverlay_alertMsg))
                    .setPositiveButton(activity.getResources().getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(activity.getResources().getString(R.string.xd_avatarOverlay_setAvatar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the member's own profile and posts a sticky trigger, so the
                            // profile screen can read it after it starts and open the album before
                            // landing on avatar overlay.
                            viewMyProfile(activity, null, null);
                            UserProfileFragment.ActionTrigger actionTrigger =
                                    new UserProfileFragment.ActionTrigger("ACTION_OPEN_ALBUM_THEN_LAND_TO_AVATAR_OVERLAY");
                            EventBus.getDefault().postSticky(actionTrigger);
                        }
                    });
            builder.show();

        } else {

            viewAvatarDecoration(activity, member.getAvatarOverlay(), -1);
        }
    }

    /**
     * Requests to view change password by user info
     */
    public static void viewChangePasswordByUserInfo(final Activity activity) {
        if (activity == null || activity.getApplicationContext() == null) return;

        // Reloads member info first, then picks by login type: a quick-gen account goes to change
        // password with its password and account flags, an email login to change email, and any
        // other login to forget password for its username. Nothing opens when the reload fails or
        // returns no member.
        MyInfoManager.getInstance(activity).reload(activity, new MyInfoManager.Callbacks() {
            @Override
            public void onSyncDone(boolean success, TMemberWrapper newMemb, VolleyError error) {
                if (success && newMemb != null && newMemb.getMember() != null) {
                    TMember myInfo = newMemb.getMember();
                    if (AutoLogin.quickgenId.equals(myInfo.getLogin())) {
                        // Quick-Gen account: set password or email
                        AutoLogin autoLogin = MyInfoManager.getInstance(activity.getApplicationContext()).createTempAutoLoginInstance();
                        // hasPassword is true unless the server reports "0"; the last flag comes
                        // from the wrapper.
                        viewChangePassword(activity, autoLogin, !"0".equals(myInfo.getHasPassword()), myInfo.isQuickGenAcct(), newMemb.isOpenedFromBaseFragActFlags());

                    } else if (AutoLogin.emailId.equals(myInfo.getLogin())) {
                        AutoLogin autoLogin = MyInfoManager.getInstance(activity.getApplicationContext()).createTempAutoLoginInstance();
                        viewChangeEmail(activity, autoLogin);

                    } else {
                        AutoLogin autoLogin = MyInfoManager.getInstance(activity.getApplicationContext()).createTempAutoLoginInstance();
                        viewForgetPassword(activity, autoLogin.getLoginUsername());
                    }
                }
            }
        }, NaviManager.class.getSimpleName());
    }

    /**
     * Requests to view change password page
     */
    public static void viewChangePassword(Activity activity, AutoLogin autoLogin, boolean hasPassword, boolean isQuickgenAcct, boolean isFbAcctWithNoName) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, ChangePasswordActivity.class);
        intent.putExtra("INTENT_KEY_AUTOLOGIN", autoLogin);
        intent.putExtra("BUNDLE_KEY_HAS_PASSWORD", hasPassword);
        intent.putExtra("BUNDLE_KEY_IS_QUICKGEN", isQuickgenAcct);
        intent.putExtra("BUNDLE_KEY_NO_RELOGIN", isFbAcctWithNoName);
        // Request code 208 lets the caller tell this result apart.
        startActivity(activity, intent, 208);
    }

    /**
     * Requests to view forget password page
     */
    public static void viewForgetPassword(Activity activity, String username) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, ForgetPasswordActivity.class);
        intent.putExtra("BUNDLE_KEY_USERNAME", username);
        // Request code 207 lets the caller tell this result apart.
        startActivity(activity, intent, 207);
    }

    /**
     * Requests to view change email page
     */
    public static void viewChangeEmail(Activity activity, AutoLogin autoLogin) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, ChangeEmailActivity.class);
        intent.putExtra("INTENT_KEY_AUTOLOGIN", autoLogin);
        // Request code 209 lets the caller tell this result apart.
        startActivity(activity, intent, 209);
    }

    /**
     * Requests to view notification center
     */
    public static void viewNotificationCenter(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, NotificationCenterActivity.class);
        startActivity(activity, intent);
    }

    /**
     * Requests to view video capture camera
     */
    public static void startVideoCapture(final Activity activity, File videoOutput) {
        if (activity == null) return;

        // Returns without starting anything when checkPermission_CAMERA reports no permission.
        if (!PermissionManager.getInstance(activity).checkPermission_CAMERA(activity)) return;

        try {
            WindowManager wm = (WindowManager) activity.getSystemService("window");
            int rotation = wm.getDefaultDisplay().getRotation();
            // Rotations of 90 and 270 degrees record with orientation 0, all others with 1
            boolean isLandscapeRecordingDevice = (rotation == 1 || rotation == 3);

            // The orientation extra is 0 for landscape rotations and 1 otherwise. Recording is
            // limited to 30 seconds and the result comes back with request code 103. A missing
            // camera app or any other failure is logged, not thrown.
            int screen_orientation = isLandscapeRecordingDevice ? 0 : 1;

            Intent takeVideoIntent = new Intent("android.media.action.VIDEO_CAPTURE");
            takeVideoIntent.putExtra("android.intent.extra.screenOrientation", screen_orientation);
            takeVideoIntent.putExtra("android.intent.extra.videoQuality", 1);
            takeVideoIntent.putExtra("android.intent.extra.durationLimit", 30);
            activity.startActivityForResult(takeVideoIntent, 103);

        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Requests to view pick video page
     */
    public static void viewPickVideoActivity(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, PickVideoActivity.class);
        // Request code 102 lets the caller tell this result apart.
        startActivity(activity, intent, 102);
    }

    /**
     * Requests to view video trim page
     */
    public static void viewVideoEditActivity(final Activity activity, TVideoFileInfo videoFileInfo, boolean isFromCamera) {
        if (activity == null || videoFileInfo == null) return;

        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("EXTRA_VIDEO_FILE_INFO", videoFileInfo);
        intent.putExtra("EXTRA_IS_FROM_CAMERA", isFromCamera);
        // Request code 104; a null videoFileInfo opens nothing.
        startActivity(activity, intent, 104);
    }

    public static void viewLocalPhotos(Activity activity, List<PickPhotoItem> tempSelectedLocalPhotoList, int dest_section) {

        Bundle args = new Bundle();
        // The selection is copied into an ArrayList so it can be put as a Serializable extra; the
        // viewer opens at dest_section.
        ArrayList<PickPhotoItem> list = new ArrayList<>(tempSelectedLocalPhotoList);
        args.putSerializable("ARGS_PHOTO_ITEMS", list);
        args.putInt("ARGS_INIT_POS", dest_section);
        startActivity(activity, PickPhotoViewerActivity.class, args);
    }

    /**
     * Requests to view verify page if member is not yet verified
     */
    public static void viewVerifyPageIfMemberIsUnverified(Activity activity, TMember member, boolean isFbUsernameMessupedForNewAcct, Bundle extras) {
        if (activity == null || member == null) return;

        // Only members with group id "8" are sent on. Members flagged for a username update get
        // the username page; the others get the verify page, with login type "phone" when they
        // registered by phone, "username" otherwise, and the matching phone or email as address.
        // The saved AutoLogin is changed in place before being passed.
        if ("8".equals(member.getGroupid())) {
            AutoLogin autoLogin = MemberManager.getInstance(activity).loadAutoLogin(activity);
            if (autoLogin != null) {
                if (isFbUsernameMessupedForNewAcct) {
                    viewMemberUsernameUpdate(activity, autoLogin, extras);
                } else {
                    boolean isRegisteredByPhone = "phone".equalsIgnoreCase(member.getVerifyMethod());
                    String username = member.getUsername();
                    String verifyEmailPhone = isRegisteredByPhone ? member.getVerifyPhone() : member.getVerifyEmail();
                    autoLogin.setSite_id("D");
                    autoLogin.setLoginType(isRegisteredByPhone ? "phone" : "username");
                    autoLogin.setLoginUsername(username);
                    autoLogin.setLoginEmailPhone(verifyEmailPhone);
                    viewMemberRegisterVerify(activity, autoLogin, true, extras);
                }
                TUtil.log("NaviManager", String.format("A/C verify (isFbUpdateUsernameNeeded: %s)", isFbUsernameMessupedForNewAcct));

            } else {
                TUtil.logError("NaviManager", "No autologin data found!");
            }
        }
    }

    /**
     * Goes to primary thread list (Homepage)
     */
    public static void gotoHomepage(Activity activity) {
        if (activity == null) return;

        String url = String.format("%s?landing=now", "https://www.community.example/");
        Bundle args = new Bundle();
        handleUrl(activity, url, args, false);
    }

    /**
     * Requests to view a thread from a thread list
     */
    public static void viewThread(final Activity activity, final List<? extends TThread> threadList, final int currentPos,
                                  String customThreadTitle) {
        if (activity == null) return;

        // Inside ContentActivity the selection is posted after 250 ms as a plain, non-sticky
        // EventBus event, reaching only subscribers registered at that moment. Elsewhere the whole
        // list and position are packed for ThreadFragment and routed through the internal
        // "VIEW_CONTENT" url. currentPos must be a valid index into threadList.
        if (activity instanceof ContentActivity) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContentActivity.ThreadSelection threadSelection = new ContentActivity.ThreadSelection(currentPos, threadList.get(currentPos));
                    EventBus.getDefault().post(threadSelection);
                }
            }, 250);
        } else {
            Bundle extras = new Bundle();
            extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", ThreadFragment.class);

            ContentActivity.ThreadSelection threadSelection = new ContentActivity.ThreadSelection(currentPos, threadList.get(currentPos));
            extras.putSerializable("ARGS_THREAD_SELECTION", threadSelection);

            Bundle extras2 = new Bundle();
            // The list is copied into an ArrayList so it can be put as a Serializable extra.
            extras2.putSerializable("ARGS_EXTRA_THREAD_LIST", new ArrayList<TThread>(threadList));
            extras2.putInt("ARGS_EXTRA_THREAD_LIST_POS", currentPos);
            extras2.putString("ARGS_EXTRA_CUSTOM_THREAD_TITLE", customThreadTitle);
            extras.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras2);
            NaviManager.startActivity(activity, "VIEW_CONTENT", extras, true);
        }

    }


    /**
     * Requests to view a thread list
     */
    public static void viewThread(final Activity activity, TForum threadList, String customTitle) {
        if (activity == null) return;

        // Here the forum selection is posted sticky on the next loop turn, so a subscriber
        // registering later still receives it. customTitle is only used on this path; the other
        // path sends a null title.
        if (activity instanceof ContentActivity) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ContentActivity.ForumSelection forumSelection = new ContentActivity.ForumSelection(threadList, customTitle);
                    EventBus.getDefault().postSticky(forumSelection);
                }
            });
        } else {
            // The footprint pseudo forum has its own fragment and skips ThreadFragment.
            if (FID_MY_FOOTPRINT.equals(threadList.getFid())) {
                viewMyFootPrint(activity);
                return;
            }

            Bundle extras = new Bundle();
            extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", ThreadFragment.class);

            Bundle extras2 = new Bundle();
            ContentActivity.ForumSelection forumSelection = new ContentActivity.ForumSelection(threadList, null);
            extras2.putSerializable("ARGS_EXTRA_FORUM_SELECTION", forumSelection);
            extras.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras2);

            NaviManager.startActivity(activity, "VIEW_CONTENT", extras, true);
        }


    }

    /**
     * Requests to view a thread
     */
    public static void viewThread(final Activity activity, final TThread thread) {
        if (activity == null) return;

        // With a pid the selection targets that post, without one it opens the thread from the
        // start. Outside ContentActivity only the two-argument selection is built, whatever the
        // thread's pid.
        if (activity instanceof ContentActivity) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (thread != null && thread.getPid() != null) {
                        ContentActivity.ThreadSelection threadSelection = new ContentActivity.ThreadSelection(0, thread, thread.getPid());
                        EventBus.getDefault().post(threadSelection);

                    } else {
                        ContentActivity.ThreadSelection threadSelection = new ContentActivity.ThreadSelection(0, thread);
                        EventBus.getDefault().post(threadSelection);
                    }

                }
            }, 250);
        } else {
            Bundle extras = new Bundle();
            ContentActivity.ThreadSelection threadSelection = new ContentActivity.ThreadSelection(0, thread);
            extras.putSerializable("ARGS_THREAD_SELECTION", threadSelection);

            NaviManager.startActivity(activity, "VIEW_CONTENT", extras, true);
        }

    }

    /**
     * Requests to view a thread at one of its posts, from the screen gaScreen names (the thread
     * view takes neither the caller's end-of-list state nor its last flag)
     */
    public static void viewPostListByPostId(Context context, String tid, String gaScreen, String pid, boolean isEndOfList, boolean flag) {
        // Does nothing unless context is an Activity.
        if (!(context instanceof Activity)) return;

        TThread thread = new TThread();
        thread.setTid(tid);
        thread.setPid(pid);
        thread.setRefererFrom(gaScreen);
        viewThread((Activity) context, thread);
    }

    public static void view_fullscreen_Video(Activity activity, String url, boolean isFromPostList) {

        // Full-screen player for web videos; isFromPostList travels as KEY_IS_FROM_POSTLIST, and
        // handleUrl always passes false.
        TUtil.log("view_fullscreen_Video url " + url);
        Intent intent = new Intent(activity, FullScreenVideoActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_IS_FROM_POSTLIST", isFromPostList);
        startActivity(activity, intent);
    }

    /**
     * Opens the sticky threads of a forum, ordered by display order.
     */
    public static void viewStickyThread_theadList(final Activity activity, String fid) {
        if (activity == null || !AppUtil.isValidStr(fid)) return;

        TForum forumDetails = new TForum();
        forumDetails.setFid(fid);

        String typeID = null;
        boolean isTypeID = false;
        // No type id and isTypeID false, so "displayorder" acts as a plain filter value.
        forumDetails.setForumFilterOption(new TForumFilterOption(typeID, "displayorder", isTypeID));

        Bundle extras = new Bundle();
        extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", ThreadFragment.class);

        Bundle extras2 = new Bundle();
        ContentActivity.ForumSelection forumSelection = new ContentActivity.ForumSelection(forumDetails, null);
        extras2.putSerializable("ARGS_EXTRA_FORUM_SELECTION", forumSelection);
        extras.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras2);

        // Always starts a new SimpleContentActivity, without going through gotoDestination.
        Intent intent = new Intent(activity, SimpleContentActivity.class);
        intent.putExtras(extras);

        startActivity(activity, intent);
    }

    /**
     * Opens a sticky thread item, by its url if it has one.
     */
    public static void viewStickyThreadsItem(Activity activity, TThread threadItem) {
        if (activity == null || threadItem == null) return;

        // Items carrying a url are handled as links. Only items without one open as a thread,
        // tagged with a fixed utm string and as extended reading, in the forum ForumTreeManager
        // finds for the item's fid.
        if (AppUtil.isValidStr(threadItem.getUrl())) {
            TUtil.log("NaviManager", String.format("viewStickyThreadsItem() redirect to url:>%s", threadItem.getUrl()));
            NaviManager.handleUrl(activity, threadItem.getUrl(), null, false);
        } else {
            Bundle extras = new Bundle();
            ContentActivity.ThreadSelection threadSelection = new ContentActivity.ThreadSelection(0, threadItem, null, null, null, null,
                    "utm_campaign=android&utm_source=viewthread&utm_medium=sticky_thread");
            extras.putSerializable("ARGS_THREAD_SELECTION", threadSelection);

            boolean isExtendedReading = true;
            extras.putBoolean("KEY_IS_EXTENED_READING", isExtendedReading);

            TForum forum = ForumTreeManager.getWholeForumByFid(activity, threadItem.getFid());
            ContentActivity.ForumSelection forumSelection = new ContentActivity.ForumSelection(forum, null);
            extras.putSerializable("ARGS_EXTRA_FORUM_SELECTION", forumSelection);

            Intent intent = new Intent(activity, SimpleContentActivity.class);
            intent.putExtras(extras);
            // The analytics origin is set globally just before the start, so the new screen can
            // read it.
            GAHelper.setGa_from(activity.getString(R.string.xd_ga_sticky_thread));
            startActivity(activity, intent);
        }

    }

    /**
     * Opens a thread as extended reading.
     */
    public static void viewExtendedReadingThreads(Activity context, TThread threadItem) {
        if (context == null || threadItem == null) return;

        // Same launch as a url-less sticky item, differing only in the utm string and the
        // analytics origin.
        Bundle extras = new Bundle();
        ContentActivity.ThreadSelection threadSelection = new ContentActivity.ThreadSelection(0, threadItem, null, null, null, null,
                "utm_campaign=ext_read&utm_source=viewthread&utm_medium=android");
        extras.putSerializable("ARGS_THREAD_SELECTION", threadSelection);

        boolean isExtendedReading = true;
        extras.putBoolean("KEY_IS_EXTENED_READING", isExtendedReading);

        TForum forum = ForumTreeManager.getWholeForumByFid(context, threadItem.getFid());
        ContentActivity.ForumSelection forumSelection = new ContentActivity.ForumSelection(forum, null);
        extras.putSerializable("ARGS_EXTRA_FORUM_SELECTION", forumSelection);

        Intent intent = new Intent(context, SimpleContentActivity.class);
        intent.putExtras(extras);
        GAHelper.setGa_from(context.getString(R.string.xd_ga_extended_reading));
        startActivity(context, intent);
    }

    /**
     * Goes to main menu of registered user
     */
    public static void viewMyMenu(final Activity activity) {
        if (activity == null) return;

        Bundle extras = new Bundle();
        startActivity(activity, MyMenuActivity.class, extras);
    }

    /**
     * Goes to the following / fans list
     */
    public static void viewFollingSection(final Activity activity, String type) {
        if (activity == null) return;

        // The "KEY_TYPE" value picks the list; the url routes pass "fans" or "following", or the
        // type from the url.
        Intent intent = new Intent(activity, UserFollowingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TYPE", type);
        intent.putExtras(bundle);
        startActivity(activity, intent);
    }

    /**
     * Goes to the Home Live editing page
     */
    public static void viewHomeLivePersonalizeEdit(final Activity activity) {
        if (activity == null) return;

        Bundle extras = new Bundle();
        startActivity(activity, HomeLivePersonalizeEditActivity.class, extras);
    }

    /**
     * Requests to open stylepage home list
     */
    public static void viewStylePageHome(final Activity activity) {
        if (activity == null) return;

        Bundle extras = new Bundle();
        startActivity(activity, StylePageHomeActivity.class, extras);
    }

    /**
     * Requests to open stylepage post list directly
     */
    public static void viewStylePagePostList(final Activity activity, TThread targetThread) {
        if (activity == null) return;

        Bundle extras = new Bundle();
        extras.putSerializable("KEY_THREAD", targetThread);
        // Same screen as the style page home, with the thread under KEY_THREAD to open its post
        // list directly.
        startActivity(activity, StylePageHomeActivity.class, extras);
    }

    /**
     * Goes to the bookmark collection
     */
    public static void viewMyCollection(final Activity activity) {
        Bundle extras = new Bundle();
        // Always a new SimpleContentActivity starting on the bookmark container, with no tab
        // chosen.
        extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", MyBookmarkContainerFragment.class);
        Intent intent = new Intent(activity, SimpleContentActivity.class);
        intent.putExtras(extras);
        NaviManager.startActivity(activity, intent, -1);
    }

    /**
     * Goes to the bookmarked pages (the member's collection)
     */
    public static void viewPostDatetimeCrossBookmark(Context context) {
        // Contexts that are not an Activity are ignored.
        if (context instanceof Activity) {
            viewMyCollection((Activity) context);
        }
    }

    /**
     * Goes to the favourites list
     */
    public static void viewMyFavourites(final Activity activity) {
        Bundle extras = new Bundle();
        extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", MyFavoriteFragment.class);
        NaviManager.startActivity(activity, SimpleContentActivity.class, extras);
    }

    public static void viewMyFootPrint(final Activity activity) {
        Bundle extras = new Bundle();
        extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", MyFootPrintFragment.class);
        NaviManager.startActivity(activity, SimpleContentActivity.class, extras);
    }

    /**
     * Goes to the own profile
     */
    @TargetApi(16)
    public static void viewMyProfile(final Activity activity, String url, View avatarView) {
        if (activity == null) return;

        Intent intent = new Intent(activity, UserProfileActivity.class);
        Bundle extras = new Bundle();
        extras.putString("ARGS_INIT_AVATAR", url);
        extras.putBoolean("ARGS_IS_MY_INFO", true);
        intent.putExtras(extras);
        // The shared element name "imgAvatar" must match the transition name of the profile
        // screen's avatar view for the animation to join up; this start has no request code.
        if (avatarView != null) {
            // Opens profile with avatar-transition animation
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, avatarView, "imgAvatar");
            activity.startActivity(intent, options.toBundle());
        } else {
            startActivity(activity, intent);
        }
    }

    /**
     * Store front for a given member; uid and username go as plain extras.
     */
    public static void viewStickerStore(final Activity activity, String uid, String username) {
        if (activity == null) return;

        Intent intent = new Intent(activity, RedeemStoreActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("username", username);
        startActivity(activity, intent);
    }

    /**
     * Goes to the sticker store
     */
    public static void viewStickerStore(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, RedeemStoreActivity.class);
        startActivity(activity, intent);
    }

    /**
     * Goes to a sticker store item
     */
    public static void viewStickerStoreDetails(final Activity activity, String redeemId, String ga_from) {
        if (activity == null) return;

        Intent intent = new Intent(activity, RedeemStoreActivity.class);
        intent.putExtra("redeem_id", redeemId);
        // The store opens on the given item, tagged with the analytics origin.
        intent.putExtra("ga_from", ga_from);
        startActivity(activity, intent);
    }

    public static void viewUserRecentPosts(Activity activity, String uid) {
        if (activity == null) return;

        // Opens MyPostsFragment for any member by uid, through a plain startActivity, so no result
        // comes back.
        Intent intent = new Intent(activity, SimpleContentActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", MyPostsFragment.class);
        Bundle extras2 = new Bundle();
        extras2.putString("ARGS_EXTRA_UID", uid);
        extras.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras2);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    public static void viewUserRecentTopics(Activity activity, String uid, boolean shouldShowHeaderTitle) {
        if (activity == null) return;

        // Opens MyTopicsFragment for any member by uid, through a plain startActivity;
        // shouldShowHeaderTitle is passed to the fragment.
        Intent intent = new Intent(activity, SimpleContentActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", MyTopicsFragment.class);
        Bundle extras2 = new Bundle();
        extras2.putString("ARGS_EXTRA_UID", uid);
        extras2.putBoolean("ARGS_EXTRA_SHOULD_SHOW_HEADER_TITLE", shouldShowHeaderTitle);
        extras.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras2);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Goes to the homepage of WhatsApp Sticker
     */
    public static void viewWhatsAppSticker(final Activity activity) {
        if (activity == null) return;

        Bundle extras = new Bundle();
        startActivity(activity, EntryActivity.class, extras);
    }

    /**
     * Goes to the image viewer for a profile picture
     */
    public static void viewProfilePicture(final Activity activity, String url, boolean isViewingAvatar) {
        if (activity == null) return;

        Intent intent = new Intent(activity, ImageViewerActivity.class);
        Bundle extras = new Bundle();
        // The image viewer reads the same ARGS_IMAGE_URL key that handleUrl sets for image links.
        extras.putString("ARGS_IMAGE_URL", url);
        extras.putBoolean("ARGS_VIEWING_AVATAR", isViewingAvatar);
        intent.putExtras(extras);
        startActivity(activity, intent);
    }

    /**
     * Another member's profile, with an empty login id and isMyInfo false.
     */
    @TargetApi(16)
    public static void viewUserProfile(final Activity activity, String uid, String avatarUrl, View avatarView, String followFid, String followTid) {
        viewUserProfile(activity, uid, "", false, avatarUrl, avatarView, followFid, followTid);
    }

    /**
     * Goes to a user profile
     */
    @TargetApi(16)
    public static void viewUserProfile(final Activity activity, String uid, String loginId, boolean isMyInfo, String avatarUrl, View avatarView, String followFid, String followTid) {
        if (activity == null) return;

        // All profile overloads end here. uid, login id and follow ids are passed as extras even
        // when null or empty. With an avatar view the start uses a shared-element transition and
        // no request code.
        Intent intent = new Intent(activity, UserProfileActivity.class);
        Bundle extras = new Bundle();
        extras.putString("ARGS_INIT_AVATAR", avatarUrl);
        extras.putBoolean("ARGS_IS_MY_INFO", isMyInfo);
        extras.putString("ARGS_UID", uid);
        extras.putString("ARGS_USER_NAME", loginId);
        extras.putString("ARGS_FOLLOW_FID", followFid);
        extras.putString("ARGS_FOLLOW_TID", followTid);
        intent.putExtras(extras);
        if (avatarView != null) {
            // Opens profile with avatar-transition animation
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, avatarView, "imgAvatar");
            activity.startActivity(intent, options.toBundle());
        } else {
            startActivity(activity, intent);
        }
    }

    /**
     * Own profile when isMyInfo is true, with an empty uid and login id.
     */
    @TargetApi(16)
    public static void viewUserProfile(final Activity activity, boolean isMyInfo) {
        viewUserProfile(activity, "", "", isMyInfo, null, null, null, null);
    }

    @TargetApi(16)
    public static void viewUserProfile(final Activity activity, String uid, String url, View avatarView) {
        viewUserProfile(activity, uid, "", false, url, avatarView, null, null);
    }

    /**
     * Opens the QR code scanner
     */
    public static void viewQRCodeReader(final Activity activity) {
        if (activity == null) return;

        if (PermissionManager.getInstance(activity.getApplicationContext()).checkPermission_CAMERA(activity)) {
            // Devices NWUuidManager.isHuaweiDevice accepts get the alternative scanner class.
            // Request code 99 returns the scan result to the caller; without camera permission
            // only an error is logged.
            final Class<?> cls = (NWUuidManager.isHuaweiDevice(activity) ? HuaweiScanActivity.class : QRcodeCaptureActivity.class);
            Intent intent = new Intent(activity, cls);
            activity.startActivityForResult(intent, 99);
        } else {
            TUtil.logError("NaviManager", "viewQRCodeReader checkPermission_CAMERA is required!");
        }
    }

    public static void viewQRCodeShare(final Activity activity, String url) {
        if (activity == null) return;

        Bundle extras = new Bundle();
        extras.putString("KEY_BUNDLE_URL", url);
        startActivity(activity, QRCodeShareActivity.class, extras);
    }

    /**
     * Opens the app page in the Play Store
     */
    public static void gotoGooglePlayStoreForAppUpdate(final Activity activity) {
        if (activity == null) return;

        // Uses the market: scheme, which only a store app handles; with none installed
        // startActivity throws.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=soldelia.discuss2.app"));
        activity.startActivity(intent);
    }

    /**
     * Requests to open settings
     */
    public static void viewSettings(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, SettingsActivity.class);
        startActivity(activity, intent);
    }

    /**
     * Opens the url as handleUrl does; the title is not shown.
     */
    public static void viewWebBrowser(Activity activity, String title, String url, Bundle bundle, boolean bInternalNavigation) {
        handleUrl(activity, url, bundle, bInternalNavigation);
    }

    public static void viewInAppBrowser(Activity activity, String url) {
        if (activity == null) return;

        Bundle extra = new Bundle();
        // "url".toUpperCase() yields "URL", the same key the in-app browser branches of handleUrl
        // use.
        extra.putString("url".toUpperCase(), url);
        startActivity(activity, TPureInAppBrowserActivity.class, extra);
    }

    /**
     * Requests to open pm page
     */
    public static void viewPM(final Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent(activity, PMActivity.class);
        // Request code 550 lets the caller tell this result apart.
        startActivity(activity, intent, 550);
    }

    public static void viewPmContent(Activity activity, String pmid, String folderName, String isAnnounce) {
        // Passes an empty utm string.
        viewPmContent(activity, pmid, folderName, isAnnounce, "");
    }

    /**
     * Requests to view pm content
     */
    public static void viewPmContent(Activity activity, String pmid, String folderName, String isAnnounce, String utm_param) {
        if (activity == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, PMContentActivity.class);
        intent.putExtra("pmid", pmid);
        intent.putExtra("folder", folderName);
        intent.putExtra("announce", isAnnounce);
        intent.putExtra(BUNDLE_KEY_UTM_PARAM, utm_param);
        // Request code 552; utm_param travels under BUNDLE_KEY_UTM_PARAM.
        startActivity(activity, intent, 552);
    }

    /**
     * Requests to view pm send
     */
    public static void viewPmSend(final Activity activity, final String pmid, final String doValue, final TBuddy sendToBuddy) {
        if (activity == null) return;
        // Shows a wait dialog, reloads the member and decides in the callback, closing the dialog
        // first. Checks run in order: no member gives an unknown-status error, an unverified
        // member gets the verification dialog, allowpm other than "1" gets the user-right dialog,
        // and group "4" or a full box gives an error dialog. The verification and allowpm checks
        // are skipped when the feature flag is on and a username update is pending.
        AppUtil.showWaitDialog(activity);
        MyInfoManager.getInstance(activity).reload(activity, new MyInfoManager.Callbacks() {
            @Override
            public void onSyncDone(boolean isSuccess, TMemberWrapper newMemb, VolleyError error) {
                AppUtil.closeWaitDialog();
                if (activity == null) return;

                if (isSuccess == true) {
                    TMember member = newMemb.getMember();
                    boolean isAllowToContinue = true;
                    boolean isProblemAlwaysSolveBeforeFbUsernameUpdate = Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW &&
                            MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded();
                    String errMsg = null;
                    if (member == null) {
                        isAllowToContinue = false;
                        errMsg = activity.getString(R.string.xd_general_unknownStatus);
                    } else {
                        if (!MyInfoManager.getInstance(activity).isMemberVerified() && !isProblemAlwaysSolveBeforeFbUsernameUpdate) {
                            String verifyMsg = activity.getString(R.string.xd_createPost_verifyBeforeCreatePost);
                            if (MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded()) {
                                verifyMsg = activity.getString(R.string.xd_createPost_changeNameBeforeCreatePost);
                            }
                            // Unverified members have to verify first
                            Bundle extras = new Bundle();
                            extras.putSerializable("actionMsg", new MemberManager.RequestLoginDoneActionMsg("send_pm", null));
                            MemberManager.getInstance(activity).showDialogForMemberVerification(activity, verifyMsg, extras);
                            return;
                        }
                        if (!"1".equals(member.getAllowpm()) && !isProblemAlwaysSolveBeforeFbUsernameUpdate) {
                            ForumUserRightManager.showUserRightDialogForPM(activity);
                            return;
                        }
                    }
                    if (isAllowToContinue && member != null) {
                        // Both counts default to 0 when they cannot be parsed. The box is full
                        // only when pmTotal exceeds pmMax, so pmMax 100 with pmTotal 100 still
                        // allows sending, while 101 does not.
                        int pmMax = NumberUtil.parseInt(member.getPmMax(), 0);
                        int pmTotal = NumberUtil.parseInt(member.getPmTotal(), 0);
                        if ("4".equals(member.getGroupid())) {
                            isAllowToContinue = false;
                            errMsg = activity.getString(R.string.xd_pm_premissionNotAllowSendPM);
                        } else if (pmTotal > pmMax) {
                            isAllowToContinue = false;
                            errMsg = activity.getString(R.string.xd_pm_pmBoxIsFullBeforeSendPM);
                        }
                    }
                    if (isAllowToContinue) {
                        Intent intent = new Intent();
                        intent.setClass(activity, PMSendActivity.class);
                        intent.putExtra("pmid", pmid);
                        intent.putExtra("do", doValue);
                        intent.putExtra("sendtoBuddy", sendToBuddy);
                        // Same request code 552 as the message view, so the caller handles both
                        // results in one place.
                        startActivity(activity, intent, 552);

                    } else {
                        AppUtil.showDlg(activity, errMsg);
                        TUtil.logError("NaviManager", "viewPmSend errMsg: " + errMsg);
                    }

                } else {
                    // A failed reload shows the error from the request.
                    AppUtil.showSimpleErrorDialog(activity, error);
                }
            }
        }, NaviManager.class.getSimpleName());
    }

    /**
     * Check if user pass member id and password verification
     *
     * @param activity       Activity for problematic alert dialog to show on
     * @param actionName     Name of action to log on GA
     * @param forumDisplayed Name of forum to log on GA
     * @param fid            Fid of forum to log on the AB test log
     * @return YES: User pass verification; NO: Other-wise
     */
    public static boolean viewCreatePostChecking(Activity activity, String actionName, String forumDisplayed, String fid) {
        // True for any non-null activity, so the login check always runs first; a guest gets the
        // login flow with actionName attached and the result is false.
        if (activity instanceof Activity) {
            Intent intent = new Intent();
            intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(actionName));
            boolean isLoginDone = MemberManager.getInstance(activity).checkIfLoginDone(
                    activity,
                    intent,
                    String.format("%s - %s", forumDisplayed, actionName),
                    activity.getString(R.string.xd_login_pleaseLoginBeforeAction));
            if (!isLoginDone) return false;
        }
        // Passes when MemberManager reports no login, or when both MyInfoManager and MemberManager
        // report the member verified; one verified flag alone is not enough.
        if (!MemberManager.getInstance(activity).isLogin() || (MyInfoManager.getInstance(activity).isMemberVerified() && MemberManager.getInstance(activity).isMemberVerified())) {
            return true;
        }
        String verifyMsg = activity.getString(R.string.xd_createPost_verifyBeforeCreatePost);
        if (MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded()) {
            verifyMsg = activity.getString(R.string.xd_createPost_changeNameBeforeCreatePost);
        }
        // Unverified members have to verify first
        ABTestManager.addGeneralLog_NewThreadOrPostWarning(
                activity,
                AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_THREAD,
                AB_GeneralLog.VALUE_TR_DES_REASON_MEMBER_NOT_VERIFIED,
                fid,
                null
        );
        // The AB log records a blocked new-thread attempt for this fid before the dialog, and the
        // dialog's extras carry actionName in the login request message.
        Bundle extras = new Bundle();
        extras.putSerializable(
                "actionMsg",
                new MemberManager.RequestLoginDoneActionMsg(actionName)
        );
        MemberManager.getInstance(activity).showDialogForMemberVerification(
                activity,
                verifyMsg,
                extras
        );
        return false;
    }

    /**
     * Opens the search page
     */
    public static void viewSearch(final Activity activity, String keyword, String from, String fromTid, String orderBy, String fromSrchfid, String ref) {

        // Only non-null values are put, so absent parameters stay missing from the fragment's
        // extras. Always opens a new SimpleContentActivity starting on SearchFragment.
        Bundle extras = new Bundle();
        extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", SearchFragment.class);
        Bundle extras2 = new Bundle();

        if (keyword != null)
            extras2.putString("ARGS_EXTRA_KEYWORD", keyword);

        if (from != null)
            extras2.putString("ARGS_EXTRA_FROM", from);

        if (fromTid != null)
            extras2.putString("ARGS_EXTRA_FROM_TID", fromTid);

        if (orderBy != null)
            extras2.putString("ARGS_EXTRA_ORDERBY", orderBy);

        if (fromSrchfid != null)
            extras2.putString("ARGS_EXTRA_FROM_SRCHFID", fromSrchfid);

        if (ref != null)
            extras2.putString("ARGS_EXTRA_REFERER_FROM", ref);


        extras.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras2);

        Intent intent = new Intent(activity, SimpleContentActivity.class);
        intent.putExtras(extras);

        startActivity(activity, intent);
    }

    public static void viewAchievement(final Activity activity, String uid, int achievement_id, String ga_from) {
        if (activity == null) return;

        // achievement_id is passed as given, including the -1 the url route uses when no id was
        // supplied.
        Intent intent = new Intent(activity, AchievementMainActivity.class);
        Bundle extras = new Bundle();
        extras.putString("KEY_BUNDLE_UID", uid);
        extras.putInt("KEY_BUNDLE_ACHIEVEMENT_ID", achievement_id);
        extras.putString("KEY_BUNDLE_GA_FROM", ga_from);
        intent.putExtras(extras);
        startActivity(activity, intent);
    }

    /**
     * Requests to view short cut selector
     */
    public static void viewShortcutSelector(Activity activity, ArrayList<String> pendingFidStrs) {
        if (activity == null) return;

        Intent intent = new Intent(activity, MyShortCutSelectorActivity.class);
        // The pending fid list is attached only when AppUtil.isValidList accepts it; request code
        // 400 lets the caller tell this result apart.
        if (AppUtil.isValidList(pendingFidStrs))
            intent.putExtra("ARGS_PENDING_FIDS", pendingFidStrs);

        startActivity(activity, intent, 400);
    }

    public static void viewUserRightForMember(final Activity activity, @NonNull TMember member) {
        if (activity == null) return;

        // Page mode 1 carries only the member; viewUserRightForFid uses mode 2 and adds the fid.
        Intent intent = new Intent(activity, UserRightActivity.class);
        intent.putExtra("ARGS_PAGE_MODE", 1);
        intent.putExtra("ARGS_MEMBER", member);
        startActivity(activity, intent);
    }

    public static void viewUserRightForFid(final Activity activity, @NonNull String fid, @NonNull TMember member) {
        if (activity == null) return;

        Intent intent = new Intent(activity, UserRightActivity.class);
        intent.putExtra("ARGS_PAGE_MODE", 2);
        intent.putExtra("ARGS_FID", fid);
        intent.putExtra("ARGS_MEMBER", member);
        startActivity(activity, intent);
    }

    /**
     * Methods to handle post list url, with tid(required), pid(if any), page(if any)
     *
     * @param activity         Current Activity
     * @param url              URL to be handled
     * @param query            Key-Value for used at post list
     * @param destinationClass Not used
     * @param args             Parameters for destination navigation
     * @param fragment         Url fragment, e.g. pid123
     * @return TRUE if consumed, otherwise FALSE
     */
    public static boolean handlePath_PostList(Activity activity, String url, String query, Class<?> destinationClass, Bundle args, String fragment) {
        // Reads the caller's KEY_FROM_POSTLIST flag; a null args or a missing key counts as false.
        boolean isLoadingFromPostListActivity = args != null && args.getBoolean(KEY_FROM_POSTLIST);

        Bundle queryParams = getQueryParams(query);
        Bundle content_args = new Bundle();
        // Without a query nothing is added and the destination opens with args alone; a query
        // without tid merges nothing.
        if (queryParams != null) {
            if (queryParams.containsKey("tid")) {
                TThread thread = new TThread();
                thread.setTid(queryParams.getString("tid"));

                // Pass the AB Test information
                if (args != null) {
                    if (args.containsKey("BUNDLE_KEY_AB_SESSION_CODE")) {
                        thread.setAB_sessionCode(args.getString("BUNDLE_KEY_AB_SESSION_CODE"));
                    }
                    if (args.containsKey("BUNDLE_KEY_AB_TR_REF")) {
                        thread.setAB_tr_ref(args.getString("BUNDLE_KEY_AB_TR_REF"));
                    }
                    // Send referer value
                    if (args.containsKey("ARGS_EXTRA_REFERER_FROM")) {
                        thread.setRefererFrom(args.getString("ARGS_EXTRA_REFERER_FROM"));
                    }
                    if (args.containsKey("ARGS_EXTRA_REFERER_FID")) {
                        thread.setRefererFid(args.getString("ARGS_EXTRA_REFERER_FID"));
                    }
                    if (args.containsKey("ARGS_EXTRA_REFERER_SRCHTXT")) {
                        thread.setRefererSrchtxt(args.getString("ARGS_EXTRA_REFERER_SRCHTXT"));
                    }
                }

                if (queryParams.containsKey("archiver")) {
                    thread.setArchived("1");
                }
                if (queryParams.containsKey("ref_from") && AppUtil.isValidStr(queryParams.getString("ref_from"))) {
                    thread.setRefererFrom(StringCodec.urldecode(queryParams.getString("ref_from")));
                }
                if (queryParams.containsKey("ref_fid") && AppUtil.isValidStr(queryParams.getString("ref_fid"))) {
                    thread.setRefererFid(StringCodec.urldecode(queryParams.getString("ref_fid")));
                }
                if (queryParams.containsKey("ref_srchtxt") && AppUtil.isValidStr(queryParams.getString("ref_srchtxt"))) {
                    thread.setRefererSrchtxt(StringCodec.urldecode(queryParams.getString("ref_srchtxt")));
                }

                String pid = null;
                String quotePid = null;
                String page = null;
                String authorId = null;
                // The anchor "pid123", with "pid" in any case, gives pid "123"; other anchors are
                // ignored.
                if (AppUtil.isValidStr(fragment) && fragment.toLowerCase().startsWith("pid")) {
                    pid = fragment.substring(3);
                }
                if (queryParams.containsKey("quotepid")) {
                    quotePid = queryParams.getString("quotepid");
                }
                if (queryParams.containsKey("page")) {
                    page = queryParams.getString("page");
                }
                if (queryParams.containsKey("authorid")) {
                    authorId = queryParams.getString("authorid");
                }

                if (queryParams.containsKey("reportpost_pid")) {
                    String report_pid = queryParams.getString("reportpost_pid");
                    // reportpost_pid tells TPhoneService the report is handled; the result is
                    // ignored and errors go to a toast.
                    TPhoneService.newInstance(activity).setReportPostHandled(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {

                        }
                    }, new ToastErrorListener(activity), report_pid);
                }

                // Requests to view stylepage list if possible from viewthread url
                if (queryParams.containsKey("style") && "stylepage".equals(queryParams.get("style"))) {
                    // Style page threads leave the normal thread flow; the url is consumed unless
                    // the activity is missing or finishing.
                    if (activity != null && !activity.isFinishing()) {
                        if (StylePageConstant.isFeatureOn(activity)) {
                            viewStylePagePostList(activity, thread);
                        } else {
                            viewInAppBrowser(activity, url);
                        }
                        return true;
                    }
                    return false;

                }

                // args must be non-null here. The selection carries page, pid, quote pid, author
                // id and the utm string. The key decides the reader: ARGS_THREAD_SELECTION for the
                // post-list case, DL_THREAD_SELECTION otherwise.
                ContentActivity.ThreadSelection thread_Selection = new ContentActivity.ThreadSelection(0, thread, page, pid, quotePid, authorId, args.getString(BUNDLE_KEY_UTM_PARAM));
                String Key = (isLoadingFromPostListActivity ? "ARGS_THREAD_SELECTION" : "DL_THREAD_SELECTION");

                content_args.putSerializable(Key, thread_Selection);
            }
            // Merged even when no tid was found, in which case content_args is empty.
            args.putAll(content_args);
        }

        // From a post list the thread opens in a new SimpleContentActivity, so one thread links to
        // the next on a new screen; otherwise gotoDestination picks the class.
        if (isLoadingFromPostListActivity) {
            TUtil.log("NaviManager", String.format("handlePath_PostList detected \"viewthread jump to viewthread\", url:>%s", url));
            Intent intent = new Intent(activity, SimpleContentActivity.class);
            intent.putExtras(args);
            startActivity(activity, intent);
            return true;

        } else {
            return gotoDestination(activity, url, ContentActivity.class, args);
        }
    }

    /**
     * @param activity Current Activity
     * @param url      URL to be handled
     * @param query    Key-Value for used at profile
     * @param cls      Navigation destination if not consumed
     * @param args     Parameters for destination navigation
     * @param urlPath  Uid taken from the url path, if any
     * @return TRUE if consumed, otherwise FALSE
     */
    public static boolean handlePath_UserProfile(Activity activity, String url, String query,
                                                 Class<?> cls, Bundle args, String urlPath) {

        // A uid from the url path wins over any query. Otherwise only viewpro and user_following
        // are handled: viewpro opens by uid, else by username, else the setting_login view or the
        // login-gated own profile; user_following with a type opens that list.
        String _userName = urlPath;
        if (AppUtil.isValidStr(_userName)) {
            viewUserProfile(activity, _userName, null, null);
            return true;
        }
        Bundle queryParams = getQueryParams(query);
        if (queryParams != null && queryParams.containsKey("action")) {
            if ("viewpro".equals(queryParams.getString("action"))) {

                //GA Log for PostList
                if (queryParams.containsKey("uid") && queryParams.containsKey("usertag")
                        && "1".equals(queryParams.getString("usertag"))) {
                    GAHelper.log_click_on_view_member_info_event(activity, "Post List", activity.getResources().getString(R.string.xd_ga_postlist_user_tag));

                }

                if (queryParams.containsKey("uid")) {
                    String uid = queryParams.getString("uid");
                    if (uid != null) {
                        viewUserProfile(activity, uid, null, null);
                        return true;
                    }
                } else if (queryParams.containsKey("username")) {
                    String loginId = queryParams.getString("username");
                    if (loginId != null) {
                        boolean isMyInfo = false;
                        viewUserProfile(activity, "", loginId, isMyInfo, null, null);
                        return true;
                    }
                } else {

                    // space.php?action=viewpro&view=setting_login
                    if (queryParams.containsKey("view") && "setting_login".equals(queryParams.getString("view"))) {
                        viewChangePasswordByUserInfo(activity);
                        return true;
                    }

                    if (guestHandling(activity, url)) {
                        viewUserProfile(activity, true);
                        return true;
                    }
                    return false;
                }
            } else if ("user_following".equals(queryParams.getString("action")) && queryParams.containsKey("type")) {
                String type = queryParams.getString("type");
                if (type != null) {
                    viewFollingSection(activity, type);
                    return true;
                }
            }
        }
        // Unhandled actions go to gotoDestination with cls, which returns false when cls is null.
        return gotoDestination(activity, url, cls, args);
    }

    public static String isWaterMarkFormatUserProfileUrl(String url) {
        String profile_uid = null;
        String[] array = url.split("/");
        if (array != null) {
            String check_uid = array[array.length - 1];
            if (AppUtil.isValidStr(check_uid)) {
                if (NumberUtil.parseLong(check_uid) > 0) {
                    profile_uid = check_uid;
                }
            }
        }
        return profile_uid;
    }

    /**
     * Methods to handle follow rank url
     *
     * @param activity         Current Activity
     * @param destinationClass Not used
     * @param args             Parameters for destination navigation
     * @return TRUE if consumed, otherwise FALSE
     */
    public static boolean handlePath_FollowRank(Activity activity, Class<?> destinationClass, Bundle args) {
        // When setFollowingFeatureOn returns false the url is not consumed.
        if (!UserFollowingManager.getInstance(activity).setFollowingFeatureOn()) {
            String errorMsg = String.format("This feature is not enabled for this app version. Ignore action.");
            TUtil.logError("NaviManager", errorMsg);
            return false;
        }

        // Reuses ContentActivity when already in one, else SimpleContentActivity. CLEAR_TOP with
        // ACTION_TO_CONTENT KEY_TO_RANK opens the rank tab, with rank view mode 1 on the pseudo
        // forum. args must be non-null.
        Class clsOpened = (activity instanceof ContentActivity) ? ContentActivity.class : SimpleContentActivity.class;

        Intent intent = new Intent(activity, clsOpened);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ACTION_TO_CONTENT", "KEY_TO_RANK");
        TForum forum = new TForum();
        forum.setFid(FID_RANK_TOPICS);
        forum.setName(activity.getResources().getString(R.string.xd_rankFollow_title));
        forum.setRankViewMode(1);
        intent.putExtra("ARGS_EXTRA_FORUM_SELECTION", new ContentActivity.ForumSelection(forum, null));
        if (args.containsKey(BUNDLE_KEY_UTM_PARAM)) {
            intent.putExtra(BUNDLE_KEY_UTM_PARAM, args.getString(BUNDLE_KEY_UTM_PARAM));
        }
        NaviManager.startActivity(activity, intent);
        return true;
    }

    public static void viewRankTopicsAsNewActivity(Activity activity, String tid, String ranking, String utm_param) {
        if (activity == null) return;

        // Always a new SimpleContentActivity, without CLEAR_TOP, showing the rank tab at tid and
        // ranking with the given utm string.
        TForum forum = new TForum();
        forum.setFid(FID_RANK_TOPICS);
        forum.setName(activity.getResources().getString(R.string.xd_rankTopics_title));
        forum.setTid(tid);
        forum.setRanking(ranking);

        Intent intent = new Intent(activity, SimpleContentActivity.class);
        intent.putExtra("ACTION_TO_CONTENT", "KEY_TO_RANK");
        intent.putExtra("ARGS_EXTRA_FORUM_SELECTION", new ContentActivity.ForumSelection(forum, null));
        intent.putExtra(BUNDLE_KEY_UTM_PARAM, utm_param);
        startActivity(activity, intent);
    }

    @TargetApi(16)
    public static void viewUserProfile(Activity activity, String uid, String loginId, boolean isMyInfo, String avatarUrl, View imgAvatar) {
        viewUserProfile(activity, uid, loginId, isMyInfo, avatarUrl, imgAvatar, null, null);
    }

    public static void viewCoinsHistory(@NonNull Activity activity) {
        Intent intent = new Intent(activity, CoinsHistoryActivity.class);
        startActivity(activity, intent);
    }

    public static void viewPostCreate(Activity activity, Intent presetIntent, String to, String fid, TForum forumDetails,
                                      ForumDetailsManager.PostType postType, ForumDetailsManager.Callbacks callbacks) {
        // Uses the new-thread analytics name and PostCreateActivity as the destination.
        viewPostCreate(activity, presetIntent, to, fid, forumDetails, postType, activity.getString(R.string.xd_ga_newThreadForm), callbacks, PostCreateActivity.class);
    }

    /**
     * Opens the post creation page after checking login, verification and posting right of the forum
     */
    public static void viewPostCreate(Activity activity, Intent presetIntent, String to, String fid, TForum forumDetails,
                                      ForumDetailsManager.PostType postType, String actionName,
                                      ForumDetailsManager.Callbacks callbacks, Class destinationClass) {
        if (activity == null) return;

        // Gating follows Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW. When off,
        // viewCreatePostChecking must pass. When on, it only runs, and must pass, if no username
        // update is pending, so a pending update skips the check entirely.
        final Intent intent = presetIntent == null ? new Intent() : presetIntent;
        boolean isImprovedFbRegFlow = Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW;
        if (!isImprovedFbRegFlow && !viewCreatePostChecking(activity, actionName, to, fid)) {
            return;
        }
        if (isImprovedFbRegFlow && !MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded()
                && !viewCreatePostChecking(activity, actionName, to, fid)) {
            return;
        }
        // With a fid the forum's posting right is checked asynchronously before destinationClass
        // opens with request code 300. Without one, PostCreateActivity opens at once, whatever
        // destinationClass is.
        if (AppUtil.isValidStr(fid)) {
            ForumDetailsManager.newInstance(activity, fid, callbacks, false)
                    .checkIfCreatePostAllowed(new ForumDetailsManager.PostType[]{postType},
                            new ForumDetailsManager.OnCreatePostListener() {
                                @Override
                                public void onCreatePostAllowed(TForum forum, ForumDetailsManager.PostType[] types, boolean isAllowed) {
                                    // Joins the type names with single spaces for the log, e.g.
                                    // [X, Y] gives "X Y" with no trailing space.
                                    StringBuilder typeNames = new StringBuilder();
                                    if (types != null) {
                                        int i = 0;
                                        while (i < types.length) {
                                            typeNames.append(types[i].name());
                                            i++;
                                            if (i != types.length) {
                                                typeNames.append(" ");
                                            }
                                        }
                                    }
                                    String logMsg = String.format("checkIfCreatePostAllowed::onCreatePostAllowed(%s) fid: %s, isAllowed: %s",
                                            typeNames, fid, isAllowed);
                                    if (isAllowed) {
                                        intent.setClass(activity, destinationClass);
                                        NaviManager.startActivity(activity, intent, 300);
                                        return;
                                    }
                                    TUtil.logError("NaviManager", logMsg);
                                    // The forum name for the refusal dialog comes from the
                                    // callback's forum, then forumDetails, then ForumTreeManager.
                                    if (activity instanceof Activity) {
                                        String forumName = null;
                                        if (forum != null && AppUtil.isValidStr(forum.getName())) {
                                            forumName = forum.getName();
                                        }
                                        if (!AppUtil.isValidStr(forumName)) {
                                            if (forumDetails != null && AppUtil.isValidStr(forumDetails.getName())) {
                                                forumName = forumDetails.getName();
                                            }
                                        }
                                        if (!AppUtil.isValidStr(forumName)) {
                                            forumName = ForumTreeManager.getForumNameByFid(activity, fid);
                                        }
                                        ForumUserRightManager.showUserRightDialogForPostPerm(activity, fid, forumName);
                                    }
                                }
                            });
        } else {
            intent.setClass(activity, PostCreateActivity.class);
            startActivity(activity, intent, 300);
        }
    }

    public static void reportPost(Activity activity, String tid, String pid, String username, String gid, String fid) {
        if (activity == null) return;

        Intent intent = new Intent(activity, ReportPostActivity.class);
        // Starts from the bundle ForumHelper.bundleWithTwoStrings builds from the gid and fid
        // keys, then adds the thread, post and user.
        Bundle extra = ForumHelper.bundleWithTwoStrings("ARGS_GID", gid, "ARGS_FID", fid);
        extra.putString("ARGS_TID", tid);
        extra.putString("ARGS_PID", pid);
        extra.putString("ARGS_USERNAME", username);
        intent.putExtras(extra);
        startActivity(activity, intent);
    }

    public static void viewAdminControlRecord(Activity activity, String tid, String pid) {
        // tid is required; pid may be null.
        if (activity == null || tid == null) {
            return;
        }

        Intent intent = new Intent(activity, AdminControlRecordActivity.class);
        Bundle extra = new Bundle();
        extra.putString("ARGS_TID", tid);
        extra.putString("ARGS_PID", pid);
        intent.putExtras(extra);
        startActivity(activity, intent);
    }

    public static void viewAdminViewRatings(Activity activity, String tid, String pid) {
        // Both tid and pid are required.
        if (activity == null || tid == null || pid == null) {
            return;
        }

        Intent intent = new Intent(activity, AdminViewRatingsActivity.class);
        Bundle extra = new Bundle();
        extra.putString("ARGS_TID", tid);
        extra.putString("ARGS_PID", pid);
        intent.putExtras(extra);
        startActivity(activity, intent);
    }

    public static void viewAvatarDecoration(Activity activity, TAvatarOverlay avatarOverlay, int resultNum) {
        if (activity == null) return;

        Intent intent = new Intent(activity, SimpleContentActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", AvatarDecorationFragment.class);
        Bundle extras2 = new Bundle();
        extras2.putSerializable("ARGS_EXTRA_AVATAR", avatarOverlay);
        extras.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras2);
        intent.putExtras(extras);
        // resultNum is the request code; -1 starts without expecting a result.
        activity.startActivityForResult(intent, resultNum);
    }

    public static void viewAdminPasswordVerify(Activity activity, EventBusMsg.AdminPasswordVerifiedDoneActionMsg extras) {
        // Nothing opens until member info is loaded. Request code 701 lets the caller tell this
        // result apart, and the caller's message goes along as actionMsg.
        if (activity == null || MyInfoManager.getInstance(activity.getApplicationContext()).getMemberInfo() == null) {
            return;
        }

        Intent intent = new Intent();
        AutoLogin autoLogin = MyInfoManager.getInstance(activity.getApplicationContext()).createTempAutoLoginInstance();
        intent.setClass(activity, AdminPasswordVerifyActivity.class);
        intent.putExtra("INTENT_KEY_AUTOLOGIN", autoLogin);
        intent.putExtra("actionMsg", extras);
        startActivity(activity, intent, 701);
    }

    /**
     * Splits a query string into key-value pairs
     *
     * @param queryString query part of an url
     * @return the pairs, or null for an empty query
     */
    public static Bundle getQueryParams(String queryString) {
        // Splits on "&", then on "=". Pairs with no "=" or no value are dropped, values are not
        // url-decoded, and with "a=b=c" only "b" is kept. A later duplicate key replaces an
        // earlier one. Example: "fid=2&page=&x=1" gives fid=2 and x=1.
        if (queryString == null || queryString.isEmpty()) return null;


        Bundle params = new Bundle();

        for (String pair : queryString.split("&")) {
            String[] keyValue = pair.split("=");
            int size = keyValue.length;
            if (size >= 2) {
                params.putString(keyValue[0], keyValue[1]);
            }
        }

        return params;
    }

    /**
     * Compares dot-separated parts as numbers, left to right, treating missing parts as 0: "1.10"
     * against "1.9" gives 1, "2.0" against "2" gives 0, "3.1" against "3.2" gives -1.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? NumberUtil.parseLong(pa[i]) : 0;
            long y = i < pb.length ? NumberUtil.parseLong(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    /**
     * Returns "" for a null bundle. Campaign, source and medium are added in that order, each only
     * when its key is present and each step starting from the previous value. The source and
     * medium formats begin with "&", and the medium format also ends with one.
     */
    public static String getUtm_param(Bundle queryparam) {
        if (queryparam == null) return "";

        StringBuilder sb;
        String value = "";

        if (queryparam.containsKey(KEY_UTM_CAMPAIGN)) {
            sb = ForumHelper.newBuilderFromString(value);
            value = ForumHelper.appendFormatted("%s=%s", new Object[]{KEY_UTM_CAMPAIGN, queryparam.getString(KEY_UTM_CAMPAIGN)}, sb);
            TUtil.log("navimanager urlhanlder utm_campaign : " + value);
        }


        if (queryparam.containsKey(KEY_UTM_SOURCE)) {
            sb = ForumHelper.newBuilderFromString(value);
            value = ForumHelper.appendFormatted("&%s=%s", new Object[]{KEY_UTM_SOURCE, queryparam.getString(KEY_UTM_SOURCE)}, sb);
            TUtil.log("navimanager urlhanlder utm_source : " + value);
        }
        if (queryparam.containsKey(KEY_UTM_MEDIUM)) {
            sb = ForumHelper.newBuilderFromString(value);
            value = ForumHelper.appendFormatted("&%s=%s&", new Object[]{KEY_UTM_MEDIUM, queryparam.getString(KEY_UTM_MEDIUM)}, sb);
            TUtil.log("navimanager urlhanlder utm_medium : " + value);
        }


        return value;
    }
}
