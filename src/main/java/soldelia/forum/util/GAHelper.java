/*
 * Collects analytics calls for the forum app into one static helper: each log method fixes a
 * section and screen, builds a dimension map with createCommonCustomDimension and hands an action
 * string to googleStatEvent or a screen name to googleStatLogging. Those two dispatchers return at
 * once on a null Context. Otherwise each reads the SCREEN entry to decide whether the shared
 * post-list extras go along, then passes the same data to FAHelper, FacebookHelper, HAHelper and
 * CrashlyticsHelper in a fixed order. The mutable static fields launchType, ga_from and
 * sPostListDmpExtras are process-wide. Set them before the log calls that should carry them, since
 * the dimension map reads launchType each time it is built.
 */
package soldelia.forum.util;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import soldelia.forum.app.R;

import unnamed.ForumHelper;

/**
 * All members are static, so the class is never instantiated in this file; its mutable static
 * fields are the only state, and every caller in the process sees and changes the same values.
 */
@Deprecated
public class GAHelper implements Serializable{
    /**
     * Key text for the source of a visit; it matches the string that CustomDimension.id2Str gives
     * for FROM, so both spell the same name.
     */
    public static final String GA_STAT_KEY_FROM = "from";

    /**
     * Default source value: ga_from and launchType start with it, and createCommonCustomDimension
     * puts it in the FROM dimension whenever the caller passes a null from.
     */
    public static final String GA_FROM_NAV = "nav";
    /**
     * Source labels for entries from push messages and reminders; they are plain strings that
     * callers place in ga_from, launchType or a from argument.
     */
    public static final String GA_FROM_SUBSCRIPTION_PUSH            = "subscription_push";
    public static final String GA_FROM_FOLLOWING_PUSH               = "following_new_topic_push";
    public static final String GA_FROM_REMINDER                     = "return_notification";
    public static final String GA_FROM_NEW_FAN_PUSH                 = "new_fan_push";
    public static final String GA_FROM_GIFT_PUSH                    = "gift_push";
    public static final String GA_FROM_LIVE_VIDEO_PUSH              = "live_video_push";
    public static final String GA_FROM_RANK_PUSH                    = "rank_push";
    public static final String GA_FROM_TAG_USER_PUSH                = "tag_user_push";
    public static final String GA_FROM_PM_PUSH                      = "pm_push";
    public static final String GA_FROM_QUOTE_PUSH                   = "quote_push";
    public static final String GA_FROM_VOTE_PUSH                    = "vote_push";
    public static final String GA_FROM_MARKETING_PUSH               = "marketing_push";
    /**
     * Labels for how the side menu was opened, by swipe or by button; log_leftMenuOpen_event
     * receives such a value as its type argument.
     */
    public static final String GA_FROM_MENU_SLIDE = "slide";
    public static final String GA_FROM_MENU_BUTTON = "button";

    public static final String GA_FROM_STYLEPAGE_EXTERNAL_LINK = "stylepage";
    public static final String GA_FROM_STYLEPAGE_POST_LIST = "stylepage";
    /**
     * Category names for the home list click events; each one is the category argument of one tap
     * method further down, in place of the usual behavior group.
     */
    public final static String GA_EVENT_GROUP_FOCUS_TOPICS = "Focus Topics";
    public final static String GA_EVENT_GROUP_LATEST_THREAD = "Latest Thread Topics";
    public final static String GA_EVENT_GROUP_PERSONAL_TOPICS = "Personal Topics";
    public final static String GA_EVENT_GROUP_LIVE_TOPICS = "Live Topics";
    public final static String GA_EVENT_GROUP_RANK_TOPICS = "Rank Topics";
    public final static String GA_EVENT_GROUP_GROUP_HOTTOPIC = "Group Hottopic Topics";
    /**
     * Intent extra key under which a screen's source can be passed between components before it
     * reaches setGa_from or a from argument.
     */
    public static final String INTENT_EXTRA_GA_FROM                 = "ga_from";
    /**
     * The "app" group is also the category that the two-argument googleStatEvent overload fills in
     * when the caller gives none.
     */
    public final static String GA_EVENT_GROUP_APP = "app";
    public final static String GA_EVENT_GROUP_BEHAVIOR = "behavior";
    public final static String GA_EVENT_GROUP_USER = "user";
    public final static String GA_EVENT_GROUP_SHARE = "share";
    public final static String GA_EVENT_GROUP_SESSION = "session";
    public final static String GA_EVENT_GROUP_AD = "ad";

    public static final String VALUE_THREAD = "thread";

    /**
     * Status words for the ad-load event; log_track_adnetwork_ad_request_event glues one after
     * "load", so GA_AD_REQUEST_SUCCESS gives the prefix "loadSuccess".
     */
    public final static String GA_AD_REQUEST_BEGIN_LOAD = "beginLoad";
    public final static String GA_AD_REQUEST_SUCCESS = "Success";
    public final static String GA_AD_REQUEST_FAILED = "Failed";

    /**
     * Shared source value, initialised to the nav default; only the accessor pair below reads or
     * writes it here, and methods that take a parameter named ga_from shadow it.
     */
    public static String ga_from = GA_FROM_NAV;
    /**
     * Extra key-value pairs for post-list screens; it stays null until setPostListDmpExtras runs,
     * and the dispatchers pass it only when the screen dimension begins with "Post List".
     */
    public static Map<String, String> sPostListDmpExtras = null;
    /**
     * Launch type read by almost every builder call through getLaunchType; it starts as the nav
     * default and lasts until the next setLaunchType.
     */
    public static String launchType = GA_FROM_NAV;

    /**
     * Returns the current shared source value with no fallback; after setGa_from(null) this
     * returns null.
     */
    public static String getGa_from() {
        return ga_from;
    }

    /**
     * Replaces the shared source value for every later reader in the process; no check rejects
     * null or empty text.
     */
    public static void setGa_from(String ga_from) {
        GAHelper.ga_from = ga_from;
    }

    /**
     * Read at the moment each dimension map is built, so the value in an event is whatever was set
     * last before that call.
     */
    public static String getLaunchType() {
        return launchType;
    }

    /**
     * Writes a debug log line first, then stores the value; maps built earlier keep the old launch
     * type and only later calls see the new one.
     */
    public static void setLaunchType(String launchType) {
        TUtil.log("ga set launch type " + launchType);
        GAHelper.launchType = launchType;
    }

    /**
     * Returns the stored map itself, or null if nothing was set, so callers and the GTM calls
     * receive the same instance.
     */
    public static Map<String, String> getPostListDmpExtras(){
        return sPostListDmpExtras;
    }

    /**
     * Keeps the caller's reference rather than a copy, so later changes to that map show up in
     * later post-list events; passing null turns the extras off.
     */
    public static void setPostListDmpExtras(final Map<String, String> sPostListDmpExtras) {
        GAHelper.sPostListDmpExtras = sPostListDmpExtras;
    }

    /**
     * Integer keys for the dimension map; createCommonCustomDimension fills them, and id2Str turns
     * each one into a readable field name.
     */
    public static class CustomDimension {
        public static final int USER_TYPE        = 1;
        public static final int SCREEN_ORIENTATION   = 2;
        public static final int SECTION = 3;
        public static final int SCREEN = 4;
        public static final int FROM = 5;
        public static final int GID = 6;
        public static final int FID = 7;
        public static final int LAUNCH_TYPE = 8;
        public static final int IMAGE = 9;
        public static final int THREAD = 10;
        public static final int RED_MONTH = 11;
        public static final int RED_BY = 12;

        /**
         * Maps a dimension id to its name through the switch; any id outside 1 to 12 matches no
         * case and gets the empty initial value. For example id2Str(9) gives "images", id2Str(11)
         * gives "regMonth" and id2Str(42) gives "".
         */
        public static String id2Str(int id) {
            String key = "";
            switch (id) {
                case USER_TYPE :
                    key = "userType";
                    break;
                case SCREEN_ORIENTATION :
                    key = "screenOrientation";
                    break;
                case SECTION :
                    key = "section";
                    break;
                case SCREEN :
                    key = "screen";
                    break;
                case FROM :
                    key = "from";
                    break;
                case GID :
                    key = "gid";
                    break;
                case FID :
                    key = "fid";
                    break;
                case LAUNCH_TYPE :
                    key = "launchType";
                    break;
                case IMAGE :
                    key = "images";
                    break;
                case THREAD :
                    key = "thread";
                    break;
                case RED_MONTH :
                    key = "regMonth";
                    break;
                case RED_BY :
                    key = "regBy";
                    break;
            }
            return key;
        }
    }

    /**
     * Builds the shared dimension map for one event from the call's own arguments plus member and
     * device state read at call time. Every key is written even when its value is null, so a
     * caller that passes nulls for gid, fid and tid still gets those keys with null values, which
     * HashMap accepts. The map is new on each call, so callers may add to it without affecting any
     * other event.
     */
    public static HashMap<Integer, String> createCommonCustomDimension(
            Context c,
            String section,
            String screen,
            String gid,
            String fid,
            String tid,
            String from,
            String images,
            String launchType) {
        // A new map per call, so no two events share or leak dimensions.
        HashMap<Integer, String> customDimensionMap = new HashMap<>();
        // With a null Context nothing is read and an empty map is returned; both dispatchers then
        // return early anyway because they test the same Context first.
        if (c != null) {
            // user type
            customDimensionMap.put(CustomDimension.USER_TYPE,
                    MemberManager.memberGroupTitle() != null ?
                            MemberManager.memberGroupTitle() :
                            c.getString(R.string.xd_member_guest));

            // screen orientation
            customDimensionMap.put(CustomDimension.SCREEN_ORIENTATION,
                    DeviceUtil.isPortraitMode(c) ?
                            "portrait" : "landscape");

            // section
            customDimensionMap.put(CustomDimension.SECTION, section);

            // screen
            customDimensionMap.put(CustomDimension.SCREEN, screen);

            // gid, fid
            customDimensionMap.put(CustomDimension.GID, gid);
            // The forum id goes in unchanged; callers that have a sub id combine it first with
            // ForumHelper.concatStrings.
            customDimensionMap.put(CustomDimension.FID, fid);

            // The thread id is stored under THREAD, which id2Str names "thread"; many callers pass
            // null here, leaving the key with a null value.
            customDimensionMap.put(CustomDimension.THREAD, tid);

            // from
            customDimensionMap.put(CustomDimension.FROM, from != null ? from : GA_FROM_NAV);

            // The images value is written as given, with no default; most callers pass null.
            customDimensionMap.put(CustomDimension.IMAGE, images);
            // launch type
            customDimensionMap.put(CustomDimension.LAUNCH_TYPE, launchType);
            // registered data
            customDimensionMap.put(CustomDimension.RED_MONTH,
                    MemberManager.memberRegDate() != null ? MemberManager.memberRegDate() : "0");
            // Unlike the month, the registration source has no fallback, so a null from
            // MemberManager stays null in the map.
            customDimensionMap.put(CustomDimension.RED_BY, MemberManager.memberRegBy());
        }
        // The map always has twelve keys when Context was non-null and none otherwise.
        return customDimensionMap;
    }

    public static void stopGoogleAnalytic() {
    }

    public static void startNewGoogleAnalytic(Context context) {
    }

    public static void log_utm(Context context, String entry, String screen){
    }

    /**
     * Records a Facebook permission choice in the user group; with value "1" and screen "Login"
     * the action reads "allow_facebook_permission=1&type=Login". The page argument becomes the
     * screen dimension, while screen only goes into the action text.
     */
    public static void log_allow_facebook_permission(Context context, String page, String value, String screen){
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context,
                        "Account",
                        page,
                        null,
                        null,
                        null,
                        null,
                        null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("allow_facebook_permission=%s&type=%s", value, screen), map);
    }

    /**
     * Logs the restore-session toggle on the home screen; value "true" gives
     * "button_click=enable_restore_session&enable=true", and a null value is formatted as the text
     * "null".
     */
    public static void log_click_on_restore_session_item(Context context, String value){
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context,
                        "Home",
                        "Home",
                        null,
                        null,
                        null,
                        null,
                        null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=enable_restore_session&enable=%s", value), map);
    }

    /**
     * Logs whether the return-notification prompt was shown; the screen dimension is null here, so
     * the dispatcher's post-list check is false and no extras are sent.
     */
    public static void log_display_prompt_user_return_notification(Context context, String value){
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context,
                        "User",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("prompt_user_return_notification&status=%s", value), map);
    }

    /**
     * String.format with no arguments and no format specifiers returns its text as is, so the
     * action is the fixed string "triggering_restore_session".
     */
    public static void log_triggering_restore_session(Context context){
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context,
                        "Home",
                        "Home",
                        null,
                        null,
                        null,
                        null,
                        null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("triggering_restore_session"), map);
    }

    /**
     * The value argument goes into the FROM slot of the map, not into the action text, so the
     * action stays "quickgen_register_successfully" and the source shows only as a dimension; a
     * null value there becomes the nav default.
     */
    public static void log_quickgen_register_successfully_event(Context context, String value){
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context,
                        "Account",
                        "QuickGenRegister",
                        null,
                        null,
                        null,
                        value,
                        null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("quickgen_register_successfully"), map);
    }

    /**
     * Sent through the event dispatcher rather than googleStatLogging even though it describes a
     * screen, so it is counted as a behavior event with the label "" and value 1.
     */
    public static void log_user_following_screen_view(Context context){
        HashMap<Integer, String> c =
                createCommonCustomDimension(
                        context,
                        "My",
                        "User Following",
                        null,
                        null,
                        null,
                        null,
                        null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("section=user_following"), c);
    }

    /**
     * Logs switching to the hot topic tab; switch_by, such as "swipe", fills the action
     * "button_click=hot_topic&switch_by=swipe".
     */
    public static void log_switch_to_hottopic_event(Context context, String switch_by) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(
                        context,
                        "Home",
                        "Hot Topic", null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=hot_topic&switch_by=%s", switch_by), map);
    }

    /**
     * Same shape as the hot topic switch, only the screen dimension is "Personal" and the action
     * names the personal tab.
     */
    public static void log_switch_to_personal_event(Context context, String switch_by) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(
                        context,
                        "Home",
                        "Personal", null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=personal&switch_by=%s", switch_by), map);
    }

    /**
     * Filed under the "Setting" screen of the My section because the scrollbar option is changed
     * from settings.
     */
    public static void log_click_on_postlist_scrollbar_event(Context context) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(
                        context,
                        "My",
                        "Setting", null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=postlist_scrollbar"), map);
    }

    /**
     * The type argument becomes the screen dimension and from becomes part of the action; from
     * "Home" gives "button_click=custom_forum_list&from=Home".
     */
    public static void log_click_on_custom_shortcut_event(Context context, String type, String from){
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context, "My", type, null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=custom_forum_list&from=%s", from), map);
    }

    /**
     * Here the caller's from value fills the screen dimension instead of the FROM dimension, which
     * therefore falls back to the nav default.
     */
    public static void log_click_on_add_friends_event(Context context, String from){
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context, "My", from, null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, "button_click=add_friend", map);
    }

    /**
     * Logs a saved quiet-hours range; start "23:00" and end "07:00" give
     * "sumbit_dnd_time_successfully&start=23:00&end=07:00", with the spelling of the action kept
     * as is.
     */
    public static void log_submit_dnd_time_successfully(Context context, String start, String end){
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(
                        context, "My","DND Mode", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("sumbit_dnd_time_successfully&start=%s&end=%s", start, end), map);

    }

    /**
     * Logs the on or off state of the quiet mode switch from the Setting screen; on "1" gives
     * "switch=dnd_mode&activate=1".
     */
    public static void log_on_off_dnd_mode(Context context, String on) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(
                        context,
                        "My",
                        "Setting", null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("switch=dnd_mode&activate=%s", on), map);
    }

    /**
     * The %1$s form refers to the first argument explicitly and behaves like a plain %s here; on
     * "0" gives "switch=image_watermark&enable=0".
     */
    public static void log_switch_watermark_setting(Context context, String on) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(
                        context,
                        "My",
                        "Setting", null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("switch=image_watermark&enable=%1$s", on), map);
    }

    /**
     * Uses two indexed placeholders, so on fills enable and type fills remote_image; on "1" with
     * type "0" gives "switch=image_location&enable=1&remote_image=0".
     */
    public static void log_switch_single_image_location(Context context, String from, String on, String type) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context, "Create Content", from, null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("switch=image_location&enable=%1$s&remote_image=%2$s", on, type), map);
    }

    /**
     * The from argument is the screen dimension, and the single placeholder in the action is
     * filled from type.
     */
    public static void log_switch_all_image_location(Context context, String from, String type) {

        HashMap<Integer, String> map =
                createCommonCustomDimension(context, "Create Content", from, null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("switch=all_image_location&enable=%1$s", type), map);
    }

    /**
     * Screenshot share taps carry ids: gid and fid are each combined with their sub ids by
     * ForumHelper.concatStrings before they go into the map, while tid goes in unchanged under
     * THREAD.
     */
    public static void log_click_on_screenshot_share_button(Context context,
                                                            String from,
                                                            String gid, String subgid,
                                                            String fid, String subfid,
                                                            String tid) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context, "Screenshot", "Share Screenshot",
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        tid,
                        null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=screenshot_share&from=%s", from), map);
    }

    /**
     * The from argument names the screen dimension, while type fills the action's from field, so
     * type "inbox" gives "button_click=reply_pm&from=inbox".
     */
    public static void log_click_on_reply_pm_event(Context context, String from, String type) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context, "PM", from, null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=reply_pm&from=%s", type), map);
    }

    /**
     * Mirrors the reply method: from is the screen, type goes into the action text after
     * "forward_pm".
     */
    public static void log_click_on_forward_pm_event(Context context, String from, String type) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context, "PM", from, null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=forward_pm&from=%s", type), map);
    }

    /**
     * Report taps carry no ids and always use the fixed "Pm Content" screen.
     */
    public static void log_click_on_report_pm_event(Context context) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context, "PM", "Pm Content", null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=report_pm"), map);
    }

    /**
     * The item type is used twice, as the screen dimension and as the button name; type "coupon"
     * with redeemId "5" gives "button_click=coupon&redeemid=5". The from value goes into the FROM
     * dimension.
     */
    public static void log_click_on_redeem_store_item_purchased(Context context, String redeemId, String type, String from) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context, "RedeemStore", type, null, null, null, from, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=%s&redeemid=%s", type, redeemId), map);
    }

    /**
     * Logs opening or closing the sticky section of a thread list; type fills the open field and
     * the ids go only into the map.
     */
    public static void log_click_on_open_sticky_thread_section(Context context, String type, String gid, String subgid, String fid, String subfid) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context, "Content", "Thread List",
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("click=sticky_thread&open=%s", type), map);
    }

    /**
     * Here tid is also combined with subtid, unlike methods that store tid alone, and the action
     * holds only the item type.
     */
    public static void log_click_on_sticky_thread_item(Context context, String type,
                                                       String gid, String subgid,
                                                       String fid, String subfid,
                                                       String tid, String subtid) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context, "Content", "Thread List",
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        ForumHelper.concatStrings(tid, subtid),
                        null,
                        null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("click=sticky_thread_item&type=%s", type), map);
    }

    /**
     * Its screen is spelled "ThreadList" without a space, unlike the "Thread List" used by most
     * other thread list events, so the two spellings arrive as separate screen values.
     */
    public static void log_click_on_expan_sub_forum_event(Context context) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context, "Content", "ThreadList", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=expand_sub_forum"), map);
    }

    /**
     * Logs the start of video playback; the domain argument fills the action and only gid is set
     * among the ids, with fid and tid null.
     */
    public static void log_video_started(Context context, String screen, String gid, String perfer_thread_domain) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context, "Video",
                        screen,
                        gid,
                        null,
                        null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("video_started&domain=%s", perfer_thread_domain), map);
    }

    /**
     * Mirrors the start event with "video_ended" so both ends of a playback share the same
     * dimensions.
     */
    public static void log_video_ended(Context context, String screen, String gid, String perfer_thread_domain) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context, "Video",
                        screen,
                        gid,
                        null,
                        null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("video_ended&domain=%s", perfer_thread_domain), map);
    }

    /**
     * The location flag is worked out at call time: a granted location permission gives "1",
     * otherwise "0", so type "push" with permission gives "app_launch&from=push&location=1". The
     * category is the app group, not behavior.
     */
    public static void log_AppLaunch_event(Context context, String type) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context,"App Launch", "Opening", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_APP,
                String.format("app_launch&from=%s&location=%s", type, PermissionManager.isPermissionGranted_LOCATION(context) ? "1" : "0"), map);
    }

    /**
     * Video channel taps put the type and the thread id, passed as value, into the action text
     * rather than into the THREAD dimension.
     */
    public static void log_click_on_video_thread(Context context, String type, String value) {
        HashMap<Integer, String> map = GAHelper.createCommonCustomDimension(context, "Home", "Video Channel", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=video_channel&type=%s&tid=%s", type, value), map);
    }

    /**
     * Logs the tap that starts adding a second account on the multiple login screen; no ids are
     * sent.
     */
    public static void log_click_on_login_with_other_account_button(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Multiple Login", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("click=login_with_other_account"), map);
    }

    /**
     * The chosen account's uid goes into the action, for example
     * "click=login_with_existing_account&uid=42"; a null uid appears as "null".
     */
    public static void log_click_on_login_with_existing_account(Context context, String uid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Multiple Login", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("click=login_with_existing_account&uid=%s", uid), map);
    }

    /**
     * The screen "Post List - Polling" begins with "Post List", so the dispatcher also attaches
     * the stored post-list extras to this event.
     */
    public static void log_Vote_btn_clicked_event(Context context,
                                                  String gid, String subgid,
                                                  String fid, String subfid) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context,
                        "Content", "Post List - Polling",
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, "button_click=vote", map);
    }

    /**
     * Same dimensions as the vote tap, so the tap and the later submit can be matched by screen
     * and ids.
     */
    public static void log_submit_vote_btn_clicked_event(Context context, String gid, String subgid, String fid, String subfid) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context, "Content", "Post List - Polling", ForumHelper.concatStrings(gid, subgid), ForumHelper.concatStrings(fid, subfid), null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=submit_vote"), map);
    }

    /**
     * Logs the sort choice on a thread list; type such as "latest" gives
     * "button_click=sorting&type=latest".
     */
    public static void log_sorting_btn_clicked_event(Context context, String type) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context, "Content", "Thread List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=sorting&type=%s", type), map);
    }

    /**
     * The action is built by string concatenation instead of format, but the result is the same,
     * and a null type still becomes "null".
     */
    public static void log_filter_btn_clicked_event(Context context, String type) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context,
                        "Content", "Thread List", null, null, null, null, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, "button_click=filter&type="+type, map);
    }

    /**
     * Poll tap for the alternative poll kind; the fixed "&type=wedpoll" suffix separates it from
     * the plain vote tap, which sends "button_click=vote" alone.
     */
    public static void log_WedPoll_Clicked_event(Context context,
                                                 String gid, String subgid,
                                                 String fid, String subfid, String tid) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context,
                        "Content", "Post List - Polling",
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        tid,
                        null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, "button_click=vote&type=wedpoll", map);
    }

    /**
     * Pairs with the poll tap above; the shared screen and ids let the two be matched, and the
     * action adds the poll kind.
     */
    public static void log_submit_wedvote_btn_clicked_event(Context context, String gid, String subgid, String fid, String subfid, String tid) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context,
                        "Content", "Post List - Polling",
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        tid,
                        null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=submit_vote&type=wedpoll"), map);
    }

    /**
     * Shortest entry point: it chooses the app group as category, then relies on the next
     * overloads to add the empty label, the value 1 and a null map.
     */
    public static void googleStatEvent(Context context, String action) {
        googleStatEvent(context, GA_EVENT_GROUP_APP, action);
    }

    /**
     * Fills in an empty label and passes on down the chain.
     */
    public static void googleStatEvent(Context context,
                                       String category,
                                       String action) {
        googleStatEvent(context, category, action, "");
    }

    /**
     * Adds the default value 1 and passes on down the chain.
     */
    public static void googleStatEvent(Context context,
                                       String category,
                                       String action,
                                       String label) {
        googleStatEvent(context, category, action, label, 1);
    }

    /**
     * The entry most log methods use: empty label, value 1, and the caller's dimension map.
     */
    public static void googleStatEvent(Context context,
                                       String category,
                                       String action,
                                       HashMap<Integer, String> customDimensionMap) {
        googleStatEvent(context, category, action, "", 1, customDimensionMap);
    }

    /**
     * Reaches the full dispatcher with a null map, so the screen check finds no page name and no
     * post-list extras are sent.
     */
    public static void googleStatEvent(Context context,
                                       String eventCategory,
                                       String eventAction,
                                       String label,
                                       long value) {
        googleStatEvent(context, eventCategory, eventAction, label, value, null);
    }

    /**
     * Central dispatcher for events; every overload above ends here.
     */
    public static void googleStatEvent(Context context,
                                       String eventCategory,
                                       String eventAction,
                                       String label,
                                       long value,
                                       HashMap<Integer, String> customDimensionMap) {
        // A null Context stops the event before any helper is called, so nothing is logged at all.
        if (context == null) {
            return;
        }
        // Writes a fixed error line on every event before forwarding it.
        TUtil.logError("GAHelper", "googleStatEvent() Data collection and processing for those properties will stop on October 31, 2019.");

        // The page name is the SCREEN dimension, not the category or action; a null map, or a null
        // value under SCREEN, gives a null page name.
        String pageName = (customDimensionMap == null) ? null : customDimensionMap.get(CustomDimension.SCREEN);
        // A prefix test, so "Post List" and "Post List - Polling" both match, while "PostList" and
        // "Control Panel" do not and those events go out without extras.
        if (pageName != null && pageName.startsWith("Post List")) {
            FAHelper.logGAEventThruGTM(context, eventCategory, eventAction, label, value, customDimensionMap, getPostListDmpExtras());
        } else {
            FAHelper.logGAEventThruGTM(context, eventCategory, eventAction, label, value, customDimensionMap, null);
        }
        // After the GTM call, the same arguments go to four more helpers one after another; the
        // order is fixed, and a helper that throws stops the later ones.
        FAHelper.logGAEvent(context, eventCategory, eventAction, label, value, customDimensionMap);


        FacebookHelper.logEvent(context, eventCategory, eventAction, label, value, customDimensionMap);

        HAHelper.logGAEvent(context, eventCategory, eventAction, label, value, customDimensionMap);

        // Only the action and the page name go to CrashlyticsHelper, not the category or the
        // dimensions.
        CrashlyticsHelper.logGA(eventAction, pageName);
    }

    /**
     * Screen view without dimensions; the null map means no page name and so no post-list extras.
     */
    public static void googleStatLogging(Context context, String screenName) {
        googleStatLogging(context, screenName, null);
    }

    /**
     * Dispatcher for screen views, shaped like googleStatEvent but with a screen name in place of
     * category, action, label and value.
     */
    @SuppressWarnings("ConstantConditions")
    public static void googleStatLogging(Context context,
                                         String screenName,
                                         HashMap<Integer, String> customDimension) {
        // Same early return as the event dispatcher, so a null Context drops the screen view
        // silently.
        if (context == null) {
            return;
        }
        TUtil.logError("GAHelper", "googleStatLogging() Data collection and processing for those properties will stop on October 31, 2019.");

        // Like the event path, the extras choice depends on the SCREEN dimension, not on the
        // screenName argument.
        String pageName = (customDimension == null) ? null : customDimension.get(CustomDimension.SCREEN);
        if (pageName != null && pageName.startsWith("Post List")) {
            FAHelper.logGAScreenViewThruGTM(context, screenName, customDimension, getPostListDmpExtras());
        } else {
            FAHelper.logGAScreenViewThruGTM(context, screenName, customDimension, null);
        }

        // Forwards to the same set of helpers as events but through their screen-view methods, in
        // the same order.
        FAHelper.logGAScreenView(context, screenName, customDimension);

        FacebookHelper.logScreenView(context, screenName, customDimension);

        HAHelper.logGAScreenView(context, screenName, customDimension);

        // The screenName takes the place of the action in the CrashlyticsHelper call.
        CrashlyticsHelper.logGA(screenName, pageName);
    }

    /**
     * Track the loading ad request via GA event.  The event format will be: load[X]&[Y]&[Z], where [X]
     * is the status, [Y] is "postlist" for the "POST_LIST" list type and "forumdisplay" otherwise, and
     * [Z] is the ad network.
     */
    public static void log_track_adnetwork_ad_request_event(Context context,
                                                            String status,
                                                            String listType,
                                                            String adNetwork) {
        // Any list type other than the exact text "POST_LIST", including null, is reported as
        // "forumdisplay". For example status "Failed", listType "POST_LIST" and network "admob"
        // give "loadFailed&postlist&admob".
        String listTypeString = "POST_LIST".equals(listType) ? "postlist" : "forumdisplay";
        String action = String.format("load%s&%s&%s", status, listTypeString, adNetwork);
        TUtil.log("GAHelper", action);
        // The cast picks the four-argument overload that takes a map; a bare null would match both
        // that overload and the one taking a label, which does not compile. The null map means no
        // dimensions at all.
        googleStatEvent(context, GA_EVENT_GROUP_SESSION, action, (HashMap<Integer, String>) null);
    }

    /**
     * Screen view for the rewarded video page; the map is built inline as the third argument, so
     * it is created before googleStatLogging checks the Context.
     */
    public static void log_rewarded_video_screen_view(Context context) {
        googleStatLogging(
            context,
            "section=rewarded_video",
            createCommonCustomDimension(context, "RewardedVideo", "Rewarded Video", null, null, null, null, null, getLaunchType()));
    }

    /**
     * The action text is the same "button_click=forum_game" that log_click_on_go_to_forum_game
     * sends, with the same dimensions, so the two taps cannot be told apart downstream.
     */
    public static void log_click_on_watch_rewarded_video(Context context) {
        googleStatEvent(
            context,
            GA_EVENT_GROUP_BEHAVIOR,
            String.format("button_click=forum_game"),
            createCommonCustomDimension(context, "RewardedVideo", "Rewarded Video", null, null, null, null, null, getLaunchType()));
    }

    /**
     * Completion, close and reward events share the rewarded video screen and differ only in the
     * value after "rewarded_video=".
     */
    public static void log_rewarded_video_completed(Context context) {
        googleStatEvent(
            context,
            GA_EVENT_GROUP_BEHAVIOR,
            String.format("rewarded_video=completed"),
            createCommonCustomDimension(context, "RewardedVideo", "Rewarded Video", null, null, null, null, null, getLaunchType()));
    }

    /**
     * Sent when the rewarded video is closed; see the completion event for the shared shape.
     */
    public static void log_rewarded_video_closed(Context context) {
        googleStatEvent(
            context,
            GA_EVENT_GROUP_BEHAVIOR,
            String.format("rewarded_video=closed"),
            createCommonCustomDimension(context, "RewardedVideo", "Rewarded Video", null, null, null, null, null, getLaunchType()));
    }

    /**
     * Sent when the reward item is granted; it uses the same dimensions as the other rewarded
     * video events.
     */
    public static void log_rewarded_video_reward_item(Context context) {
        googleStatEvent(
            context,
            GA_EVENT_GROUP_BEHAVIOR,
            String.format("rewarded_video=reward_item"),
            createCommonCustomDimension(context, "RewardedVideo", "Rewarded Video", null, null, null, null, null, getLaunchType()));
    }

    /**
     * Logs a Facebook link result in the user group; binding "success" and uid "7" give
     * "facebook_binding=success&uid=7".
     */
    public static void log_facebook_account_binding(Context context, String binding, String uid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Register", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("facebook_binding=%s&uid=%s", binding, uid), map);
    }

    /**
     * FROM is set to "My" here, so the friend list view records that it was entered from the My
     * section.
     */
    public static void log_friendList_Screen_View(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Friend List", null, null, null, "My", null, getLaunchType());
        googleStatLogging(context, String.format("section=friend_list"), map);
    }

    /**
     * The page argument becomes the screen dimension and type goes into the screen name, such as
     * "section=history&type=thread".
     */
    public static void log_history_Screen_View(Context context, String page, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", page, null, null, null, "History", null, getLaunchType());
        googleStatLogging(context, String.format("section=history&type=%s", type), map);
    }

    /**
     * Although FROM is "Post List", the SCREEN value "Control Panel" decides the extras check, so
     * no post-list extras go with this view.
     */
    public static void log_control_panel_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, null, "Post List", null, getLaunchType());
        googleStatLogging(context, String.format("section=control_panel"), map);
    }

    /**
     * Logged as a behavior event, not as a screen view, although its text is a section name.
     */
    public static void log_my_blacklist_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Black List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, "section=black_list", map);
    }

    /**
     * The page argument fills FROM, so the register event records where the user came from while
     * the action stays "register".
     */
    public static void log_register_event(Context context, String page) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Register", null, null, null, page, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("register"), map);
    }

    /**
     * Same dimensions as the plain register event, with the method marked as
     * "register&type=facebook".
     */
    public static void log_register_with_facebook_event(Context context, String page) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Register", null, null, null, page, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("register&type=facebook"), map);
    }

    /**
     * Completes the register set; the screen and FROM match the two events above so the steps can
     * be grouped.
     */
    public static void log_register_successfully_event(Context context, String page) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Register", null, null, null, page, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("register_successfully"), map);
    }

    /**
     * Facebook login attempt in the user group, with the page as FROM.
     */
    public static void log_login_with_facebook_event(Context context, String page) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Login", null, null, null, page, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("login&type=facebook"), map);
    }

    /**
     * Plain login attempt, with the same dimensions as the Facebook one.
     */
    public static void log_login_event(Context context, String page) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Login", null, null, null, page, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("login"), map);
    }

    /**
     * FROM is fixed to "Settings", the single place this file sends a logout.
     */
    public static void log_logout_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Logout", null, null, null, "Settings", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("logout"), map);
    }

    /**
     * Menu tap toward private messages; the screen dimension is "My".
     */
    public static void log_pm_btn_clicked_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Menu", "My", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=pm"), map);
    }

    /**
     * Logged in the user group, not the behavior group; type fills the action field, such as
     * "button_click=live_removelist&action=add".
     */
    public static void log_home_live_removelist_menu_item_click_event(Context context, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", "Live", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("button_click=live_removelist&action=%s", type), map);
    }

    /**
     * Screen view for the QR scanner, marked as entered from My.
     */
    public static void log_qrcode_scanner_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "QR Code Scanner", null, null, null, "My", null, getLaunchType());
        googleStatLogging(context, String.format("section=qr_code_scanner"), map);
    }

    /**
     * The page argument is the screen on which the My button was tapped.
     */
    public static void log_my_btn_clicked_event(Context context, String page) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Menu", page, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=my"), map);
    }

    /**
     * Plain screen view of the coins history with no ids.
     */
    public static void log_coins_history_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Coins History", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=coins_history"), map);
    }

    /**
     * Section and screen are both "Notification Center".
     */
    public static void log_notification_center_Screen_View(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Notification Center", "Notification Center", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=notification_center"), map);
    }

    /**
     * The push action type of the tapped item fills the action, such as
     * "click=notification_center_item&type=quote".
     */
    public static void log_click_on_notification_center_item(Context context, String pushAction) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Notification Center", "Notification Center", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("click=notification_center_item&type=%s", pushAction), map);
    }

    /**
     * The redeem id is part of the screen name, so each item gives its own screen name, such as
     * "section=open_gift&redeemId=9".
     */
    public static void log_open_gift_screen_view(Context context, String redeemId) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "RedeemStore", "Open Gift", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=open_gift&redeemId=%s", redeemId), map);
    }

    /**
     * Same screen and id as the open gift view, logged as an event for the tap.
     */
    public static void log_click_on_open_gift(Context context, String redeemId) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "RedeemStore", "Open Gift", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=open_gift&redeemId=%s", redeemId), map);
    }

    /**
     * Send gift tap inside the dialog; it shares the screen with the send gift view below.
     */
    public static void log_click_on_send_gift_in_dialog(Context context, String redeemId) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "RedeemStore", "Send Gift", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=send_gift&redeemId=%s", redeemId), map);
    }

    /**
     * The screen name says "redeem_store" while the screen dimension says "Send Gift"; the redeem
     * id follows.
     */
    public static void log_send_gift_screen_view(Context context, String redeemId) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "RedeemStore", "Send Gift", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=redeem_store&redeemId=%s", redeemId), map);
    }

    /**
     * showMode becomes the screen dimension and type the action value; type "slide" gives
     * "show_menu_by=slide".
     */
    public static void log_leftMenuOpen_event(Context context, String showMode, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Menu", showMode, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("show_menu_by=%s", type), map);
    }

    /**
     * The combined gid and subfid go into the GID slot and fid is null; the screen name carries
     * only gid, such as "section=forumlist&gid=3".
     */
    public static void log_Forum_SubForum_Screen_View(Context context, String gid, String subfid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Forum List", ForumHelper.concatStrings(gid, subfid), null, null, null, null,
                getLaunchType());
        googleStatLogging(context, String.format("section=forumlist&gid=%s", gid), map);
    }

    /**
     * Logs a thread type section tap; the plain fid, not the combined one, appears in the action
     * text next to type.
     */
    public static void log_click_on_thread_list_thread_type(Context context, String type, String gid, String subgid, String fid, String subfid) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(
                        context,
                        "Content", "Thread List",
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid), null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("click=thread_type_section&fid=%s&type=%s", fid, type), map);
    }

    /**
     * Member thread history view, marked as coming from member info.
     */
    public static void log_view_member_history_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Member", "Member thread", null, null, null, "Member Info", null, getLaunchType());
        googleStatLogging(context, String.format("section=member_history"), map);
    }

    /**
     * Bookmark overview screen view, marked as entered from My.
     */
    public static void log_bookmark_Screen_View(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Bookmark", null, null, null, "My", null, getLaunchType());
        googleStatLogging(context, String.format("section=bookmark"), map);
    }

    /**
     * page is the screen dimension and type the list kind, such as
     * "section=bookmark_list&type=post".
     */
    public static void log_bookmark_list_screen_view(Context context, String page, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", page, null, null, null, "My", null, getLaunchType());
        googleStatLogging(context, String.format("section=bookmark_list&type=%s", type), map);
    }

    /**
     * Follower list sent as a behavior event under the My section.
     */
    public static void log_followers_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Follower", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("section=follower"), map);
    }

    /**
     * The section argument is used as the screen dimension while FROM is the fixed text "my
     * section".
     */
    public static void log_PMList_Screen_View(Context context, String type, String section) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "PM", section, null, null, null, "my section", null, getLaunchType());
        googleStatLogging(context, String.format("section=pm_list&type=%s", type), map);
    }

    /**
     * from is used twice, as the FROM dimension and inside the screen name after type.
     */
    public static void log_PMContent_Screen_View(Context context, String type, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "PM", "PM Content", null, null, null, from, null, getLaunchType());
        googleStatLogging(context, String.format("section=pm_content&type=%s&from=%s", type, from), map);
    }

    /**
     * Plain screen view for notification settings.
     */
    public static void log_notification_settings_Screen_View(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Notification Settings", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=notification_settings"), map);
    }

    /**
     * The source ids go only into the screen name; the map's id slots stay null.
     */
    public static void log_edit_post_Screen_View(Context context, String fromGid, String fromFid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", "Edit post Form", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=edit_post_form&from_gid=%s&from_fid=%s", fromGid, fromFid), map);
    }

    /**
     * Image viewer view with FROM "Post List"; the screen is "Image Viewer", so no post-list
     * extras are sent.
     */
    public static void log_image_view_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Image Viewer", null, null, null, "Post List", null, getLaunchType());
        googleStatLogging(context, String.format("section=image_viewer"), map);
    }

    /**
     * The draft flag goes into the screen name as load_from_draft, next to the source gid and fid.
     */
    public static void log_new_thread_Screen_View(Context context,
                                                  String fromGid, String fromFid,
                                                  String loadingFromDraftOrNot) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context, "Create Content", "New Thread Form", null, null, null, null, null,
                        getLaunchType());
        googleStatLogging(context,
                String.format("section=new_thread_form&from_gid=%s&from_fid=%s&load_from_draft=%s",
                        fromGid, fromFid, loadingFromDraftOrNot), map);
    }

    /**
     * Logs that a server push reached the device, with type naming the push, in the behavior
     * group.
     */
    public static void log_push_reach(Context context, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Push", "Push Reach", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("push_reach=server_push&type=%s", type), map);
    }

    /**
     * Store list logged as a behavior event instead of a screen view.
     */
    public static void log_redeem_store_view_list(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "RedeemStore", "Store List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("section=redeem_store_list"), map);
    }

    /**
     * Item detail event; the redeem id goes into the action, such as
     * "section=redeem_store_detail&redeemid=12".
     */
    public static void log_redeem_store_detail_view(Context context, String redeemId) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "RedeemStore", "Item Detail", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("section=redeem_store_detail&redeemid=%s", redeemId), map);
    }

    /**
     * Logs a thread page view. isPollPost only changes the screen dimension, and both screen
     * values start with "Post List", so the post-list extras are attached either way.
     */
    public static void log_Post_List_Screen_View(Context context, String gid, String subgid, String fid, String subfid, String from, boolean isPollPost, String ga_from, String style) {

        HashMap<Integer, String> customDimensions;
        if (isPollPost) {
            customDimensions = createCommonCustomDimension(context, "Content", "Post List - Polling", ForumHelper.concatStrings(gid, subgid), ForumHelper.concatStrings(fid, subfid), null, from, null, getLaunchType());
        } else {
            customDimensions = createCommonCustomDimension(context, "Content", "Post List", ForumHelper.concatStrings(gid, subgid), ForumHelper.concatStrings(fid, subfid), null, from, null, getLaunchType());
        }
        // Suffix for the non-style screen name; it stays empty unless AppUtil.isValidStr accepts
        // ga_from.
        String addNav = "";
        if (AppUtil.isValidStr(ga_from)) {
            addNav = ForumHelper.concatStrings("&from_fid=", ga_from);
        }
        // A non-null style chooses a shorter screen name without fid or the suffix; for example
        // gid "2", from "Home", style "card" gives
        // "section=viewthread&gid=2&from=Home&style=card".
        if (style != null) {
            googleStatLogging(context, String.format("section=viewthread&gid=%s&from=%s&style=%s", gid, from, style), customDimensions);
        } else {
            // Otherwise fid and the suffix are added; gid "2", fid "8", from "Home" and an
            // accepted ga_from give "section=viewthread&gid=2&fid=8&from=Home" followed by the
            // text ForumHelper.concatStrings builds from "&from_fid=" and ga_from.
            googleStatLogging(context, String.format("section=viewthread&gid=%s&fid=%s&from=%s%s", gid, fid, from, addNav), customDimensions);
        }
    }

    /**
     * Gallery mode view; the caller's from goes into FROM.
     */
    public static void log_gallery_mode_screen_view(Context context, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Gallery Mode", null, null, null, from, null, getLaunchType());
        googleStatLogging(context, String.format("section=gallery_mode"), map);
    }

    /**
     * Sent as a screen view although it records a search, with keyword and result in the screen
     * name.
     */
    public static void log_search_at_custom_shortcut_event(Context context, String keyword, String location) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Custom Forum List", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("search=custom_forum_list&keyword=%s&result=%s", keyword, location), map);
    }

    /**
     * Plain screen view of the live remove-list setting.
     */
    public static void log_live_removelist_settings_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Settings", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=live_removelist"), map);
    }

    /**
     * Add-to-blacklist page, logged as a behavior event like the blacklist page.
     */
    public static void log_add_blacklist_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Add Black List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, "section=add_black_list", map);
    }

    /**
     * Go-to-top tap on a home tab; tabName fills the from field, such as
     * "button_click=go_to_top&from=Hot".
     */
    public static void log_click_on_home_tab_go_to_top(Context context, String tabName, int position) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", "Home", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=go_to_top&from=%s", tabName), map);
    }

    public static void log_Draft_Delete_event(Context context) {
        // Every caller argument, including launch type, is null here, so section, screen, ids and
        // launch type all go out as nulls; only member, orientation and the default FROM have
        // values.
        HashMap<Integer, String> map = createCommonCustomDimension(context, null, null, null, null, null, null, null, null);
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=delete_draft"), map);
    }

    /**
     * Thread list view with two screen name forms, chosen by whether ga_from is null.
     */
    public static void log_Thread_List_Screen_View(Context context,
                                                   String gid, String subgid,
                                                   String fid, String subfid,
                                                   String from, String subforumType,
                                                   String ga_from) {
        HashMap<Integer, String> customDimensions = createCommonCustomDimension(context, "Content", "Thread List", ForumHelper.concatStrings(gid, subgid), ForumHelper.concatStrings(fid, subfid), null, from, null, getLaunchType());
        // Any non-null ga_from, even an empty one, chooses the style form, where ga_from fills the
        // style field and fid and subforumType are left out.
        if (ga_from != null) {
            googleStatLogging(context, String.format("section=forumdisplay&gid=%s&from=%s&style=%s", gid, from, ga_from), customDimensions);
        } else {
            // Otherwise the full form lists fid and the subforum type; gid "1", fid "4", type
            // "sub" and from "Home" give
            // "section=forumdisplay&gid=1&fid=4&subforum=sub&from=Home".
            googleStatLogging(context, String.format("section=forumdisplay&gid=%s&fid=%s&subforum=%s&from=%s", gid, fid, subforumType, from), customDimensions);
        }
    }

    /**
     * Logs a successful new thread with fifteen flags and counts in the action, in the order of
     * the format placeholders; each argument is already text, and a null one shows as "null".
     */
    public static void log_Successfully_Create_New_Thread_event(Context context,
                                                                String from,
                                                                String type,
                                                                String gid, String subgid,
                                                                String fid, String subfid,
                                                                String images,
                                                                String confirmedReply,
                                                                String draftCreated,
                                                                String isPollPost,
                                                                String fromDraft,
                                                                String hasPrice,
                                                                String hasTradeType,
                                                                String hasTradeRemark,
                                                                String photoTook,
                                                                String photoSubmit,
                                                                String videoTook,
                                                                String videoSubmit,
                                                                String userTag) {
        // from is the screen dimension here, and images fills the IMAGE slot, which most other
        // events leave null.
        HashMap<Integer, String> customDimension =
                createCommonCustomDimension(
                        context,
                        "Create Content",
                        from,
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        null,
                        null,
                        images,
                        getLaunchType());
        googleStatEvent(
                context,
                GA_EVENT_GROUP_BEHAVIOR,
                String.format("submit_thread_success&type=%s&gid=%s&fid=%s&accept_reply_notify=%s&id_changed=%s&is_polling=%s&isUseDraft=%s&is_use_price=%s&is_use_trade_type=%s&is_use_trade_remark=%s&num_of_photos_took=%s&num_of_photos_sumbit=%s&num_of_videos_took=%s&num_of_videos_sumbit=%s&num_of_user_tag=%s",
                        type,
                        gid,
                        fid,
                        confirmedReply,
                        draftCreated,
                        isPollPost,
                        fromDraft,
                        hasPrice,
                        hasTradeType,
                        hasTradeRemark,
                        photoTook,
                        photoSubmit,
                        videoTook,
                        videoSubmit,
                        userTag),
                customDimension);
    }

    /**
     * Failure counterpart of the success event; the error message goes raw into the action, so any
     * "&" in it ends up inside the action text.
     */
    public static void log_Unsuccessfully_Create_New_Thread_event(Context context,
                                                                  String type,
                                                                  String gid, String subgid,
                                                                  String fid, String subfid,
                                                                  String images,
                                                                  String errorMsg) {
        // Fixed screen "Submit Thread Failed"; images still goes to the IMAGE slot.
        HashMap<Integer, String> map = createCommonCustomDimension(context,
                "Create Content", "Submit Thread Failed",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, images,
                getLaunchType());
        googleStatEvent(
                context,
                GA_EVENT_GROUP_BEHAVIOR,
                String.format("submit_thread_failed&type=%s&gid=%s&fid=%s&error_msg=%s",
                        type, gid, fid, errorMsg),
                map);
    }

    /**
     * Logs the submit tap before the result is known. Unlike the success event it also reports
     * target ids, with gid and fid used as from_gid and from_fid and toGid and toFid as to_gid and
     * to_fid.
     */
    public static void log_Submit_New_Thread_event(Context context,
                                                   String type,
                                                   String from,
                                                   String gid, String subgid,
                                                   String fid, String subfid,
                                                   String toGid, String toFid,
                                                   String images,
                                                   String draftCreated,
                                                   String isPollPost,
                                                   String fromDraft,
                                                   String hasPrice,
                                                   String hasTradeType,
                                                   String hasTradeRemark,
                                                   String photoTook,
                                                   String photoSubmit,
                                                   String videoTook,
                                                   String videoSubmit,
                                                   String userTag) {
        HashMap<Integer, String> customDimension =
                createCommonCustomDimension(
                        context,
                        "Create Content",
                        from,
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        null, null,
                        images,
                        getLaunchType());
        // The action omits accept_reply_notify, which only the success event reports.
        googleStatEvent(
                context,
                GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=submit_thread&type=%s&from_gid=%s&from_fid=%s&to_gid=%s&to_fid=%s&id_changed=%s&is_polling=%s&isUseDraft=%s&is_use_price=%s&is_use_trade_type=%s&is_use_trade_remark=%s&num_of_photos_took=%s&num_of_photos_sumbit=%s&num_of_videos_took=%s&num_of_videos_sumbit=%s&num_of_user_tag=%s",
                        type,
                        gid,
                        fid,
                        toGid,
                        toFid,
                        draftCreated,
                        isPollPost,
                        fromDraft,
                        hasPrice,
                        hasTradeType,
                        hasTradeRemark,
                        photoTook,
                        photoSubmit,
                        videoTook,
                        videoSubmit,
                        userTag),
                customDimension);
    }

    /**
     * Shortcut that treats the share as coming from "Post List"; because that screen matches the
     * prefix test, post-list extras go along.
     */
    public static void log_click_on_share_btn_event(Context context) {
        log_click_on_share_btn_event(context, "Post List");
    }

    /**
     * Share tap logged in the share group; from_screen becomes the screen dimension.
     */
    public static void log_click_on_share_btn_event(Context context, String from_screen) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", from_screen, null, null, null, null, null,
                getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_SHARE, String.format("button_click=share"), map);
    }

    /**
     * Home tap from the menu, recorded against the forum list screen.
     */
    public static void log_click_on_home_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Menu", "Forum List", null, null, null, null, null,
                getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=home"), map);
    }

    /**
     * Screen dimension is null; the action is "auto login" with a space.
     */
    public static void log_Auto_Login_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", null, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("auto login"), map);
    }

    /**
     * Event form of the new thread view, with the same source ids and draft flag in the action
     * instead of the screen name.
     */
    public static void log_Display_New_Thread_Screen_event(Context context,
                                                           String fromGid, String fromFid,
                                                           String loadingFromDraftOrNot) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", "New Thread Form", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=new_thread&from_gid=%s&from_fid=%s&load_from_draft=%s",
                        fromGid, fromFid, loadingFromDraftOrNot), map);
    }

    /**
     * The int position is formatted by %s as decimal text; tabName "Hot" at position 2 gives
     * "section=home&page=Hot&position=2".
     */
    public static void log_Home_Tab_Screen_View(Context context, String tabName, int position) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", tabName, null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=home&page=%s&position=%s", tabName, position), map);
    }

    /**
     * Banner click logged as a screen view; the fixed screen name marks the zodiac kind of click.
     */
    public static void log_Home_Zhw_Banner_Click_Chinese_Zodiac_Screen_View(Context context) {
        googleStatLogging(
            context,
            "section=zhw_banner&click=chinese_zodiac",
            createCommonCustomDimension(context, "Home", "Home", null, null, null, null, null, getLaunchType()));
    }

    /**
     * Same banner and dimensions as above, with a different click value in the name.
     */
    public static void log_Home_Zhw_Banner_Click_Zodiac_Screen_View(Context context) {
        googleStatLogging(
            context,
            "section=zhw_banner&click=zodiac",
            createCommonCustomDimension(context, "Home", "Home", null, null, null, null, null, getLaunchType()));
    }

    /**
     * View of the banner itself, with no click value.
     */
    public static void log_Home_Zhw_Banner_Screen_View(Context context) {
        googleStatLogging(
            context,
            "section=zhw_banner",
            createCommonCustomDimension(context, "Home", "Home", null, null, null, null, null, getLaunchType()));
    }

    /**
     * Live video view; the TV id and the from value go into the screen name.
     */
    public static void log_UwantsTV_LiveVideo_Screen_View(Context context, String uwantsTvId, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Uwants TV", "Uwants TV Live Video", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=live_video&uwants_tv_id=%s&from=%s", uwantsTvId, from), map);
    }

    /**
     * Details view for the same TV id format as the live video view.
     */
    public static void log_UwantsTV_Screen_View(Context context, String uwantsTvId, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Uwants TV", "Uwants TV Details", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=uwants_tv&uwants_tv_id=%s&from=%s", uwantsTvId, from), map);
    }

    /**
     * The page goes into the screen name and screen into the dimension.
     */
    public static void log_Uwants_extra_gid_screenView(Context context, String page, String screen) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", screen, null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=home_extra_gid&page=%s", page), map);
    }

    /**
     * Poll thread view; voted tells whether the user already voted, and the Polling screen gets
     * the post-list extras.
     */
    public static void log_WedPoll_Screen_View(Context context,
                                               String gid, String subgid,
                                               String fid, String subfid,
                                               String from, String voted) {
        HashMap<Integer, String> map =
                createCommonCustomDimension(context,
                        "Content", "Post List - Polling",
                        ForumHelper.concatStrings(gid, subgid),
                        ForumHelper.concatStrings(fid, subfid),
                        null,
                        from, null, getLaunchType());
        googleStatLogging(context, String.format("section=viewthread&gid=%s&fid=%s&from=%s&voted=%s", gid, fid, from, voted), map);
    }

    /**
     * Achievement list view; isMy tells whether the list is the user's own.
     */
    public static void log_achievement_list_screen_view(Context context, String from, String isMy, String uid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Achievement List", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=achievement_list&from=%s&is_my=%s&uid=%s", from, isMy, uid), map);
    }

    /**
     * Recent forum list action, logged under the "Forum List" screen.
     */
    public static void log_action_on_forumlist_recent_event(Context context, String action) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Forum List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("section=forumlist_recent&action=%s", action), map);
    }

    /**
     * Sent under the Notification Settings section with a null screen.
     */
    public static void log_activate_notification_setting_fake_bug(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Notification Settings", null, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("activate_notification_setting_fake_bug"), map);
    }

    /**
     * Add friends screen view, with no from value.
     */
    public static void log_add_friend_screen_view(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Add Friends", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=add_friends"), map);
    }

    /**
     * Result of blocking or unblocking a follower; status and uid go into the action.
     */
    public static void log_block_unblock_fans_successfully(Context context, String status, String uid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Follower", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("block_unblock_successfully&status=%s&uid=%s", status, uid), map);
    }

    /**
     * screen names the page and from the entry point in the action.
     */
    public static void log_block_user_button_on_off(Context context, String screen, String from, String status) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=black_list_user&status=%s&from=%s", status, from), map);
    }

    /**
     * The action opens with "switch=subject_font_size=" and so holds two equals signs in its first
     * field; both sizes and both changed flags follow.
     */
    public static void log_change_on_subject_content_font_size(Context context,
                                                               String subjectFontSize, String subjectFontChanged,
                                                               String contentFontSize, String contentFontChanged) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "FontSize", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("switch=subject_font_size=%s&subject_font_changed=%s&content_font_size=%s&content_font_changed=%s",
                        subjectFontSize, subjectFontChanged, contentFontSize, contentFontChanged), map);
    }

    /**
     * Username change success in the user group.
     */
    public static void log_change_username_successfully(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Account Verify", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("changed_username"), map);
    }

    /**
     * TV share tap logged in the share group with the TV id.
     */
    public static void log_click_on_UwantsTV_share_btn_event(Context context, String uwantsTvId) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Uwants TV", "Uwants TV Details", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_SHARE, String.format("button_click=share_uwants_tv&uwants_tv_id=%s", uwantsTvId), map);
    }

    /**
     * Same channel screen as the video channel tap, with the type fixed to the TV kind.
     */
    public static void log_click_on_UwantsTV_thread(Context context, String uwantsTvId) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", "Video Channel", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=video_channel&type=uwants_tv&uwants_tv_id=%s", uwantsTvId), map);
    }

    /**
     * Home list thread tap; the combined tid goes in the map, while the plain tid appears in the
     * action.
     */
    public static void log_click_on_Uwants_blow_water_thread(Context context, String screen,
                                                             String gid, String subgid,
                                                             String fid, String subfid,
                                                             String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=uwants_blow_water_thread&tid=%s", tid), map);
    }

    /**
     * Same shape as the previous tap, with a different button name in the action.
     */
    public static void log_click_on_Uwants_extra_gid(Context context, String screen,
                                                     String gid, String subgid,
                                                     String fid, String subfid,
                                                     String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=extra_gid_thread&tid=%s", tid), map);
    }

    /**
     * Same shape again, for the latest feed list.
     */
    public static void log_click_on_Uwants_latest_feed_thread(Context context, String screen,
                                                              String gid, String subgid,
                                                              String fid, String subfid,
                                                              String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=uwants_latest_feed_thread&tid=%s", tid), map);
    }

    /**
     * Same shape again, for the news list.
     */
    public static void log_click_on_Uwants_news_thread(Context context, String screen,
                                                       String gid, String subgid,
                                                       String fid, String subfid,
                                                       String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Home", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=uwants_news_thread&tid=%s", tid), map);
    }

    /**
     * Accept-reply-notify toggle on a create screen; accepted, gid, fid and from all go into the
     * action.
     */
    public static void log_click_on_accept_reply_notify_event(Context context, String screen,
                                                              String gid, String subgid,
                                                              String fid, String subfid,
                                                              String from, String accepted) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=accept_reply_notify&accepted=%s&gid=%s&fid=%s&from=%s", accepted, gid, fid, from), map);
    }

    /**
     * Achievement item tap with its id in the action.
     */
    public static void log_click_on_achievement_item(Context context, String achievementId) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Achievement List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("click=achievement_item&achievement_id=%s", achievementId), map);
    }

    /**
     * Post bookmark in the user group; the pid and the do_bookmark flag go into the action.
     */
    public static void log_click_on_add_remove_bookmark_post_event(Context context, String screen, String from,
                                                                   String gid, String subgid,
                                                                   String fid, String subfid,
                                                                   String pid, String doBookmark) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER,
                String.format("button_click=bookmark_post&pid=%s&do_bookmark=%s&from=%s", pid, doBookmark, from), map);
    }

    /**
     * Thread bookmark without the author-only flag; the overload below adds that field.
     */
    public static void log_click_on_add_remove_bookmark_thread_event(Context context, String screen,
                                                                     String gid, String subgid,
                                                                     String fid, String subfid,
                                                                     String tid, String doBookmarked) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER,
                String.format("button_click=bookmark&tid=%s&do_bookmarked=%s", tid, doBookmarked), map);
    }

    /**
     * Adds subscribe_author_only to the end of the same action.
     */
    public static void log_click_on_add_remove_bookmark_thread_event(Context context, String screen,
                                                                     String gid, String subgid,
                                                                     String fid, String subfid,
                                                                     String tid, String doBookmarked,
                                                                     String subscribeAuthorOnly) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER,
                String.format("button_click=bookmark&tid=%s&do_bookmarked=%s&subscribe_author_only=%s", tid, doBookmarked, subscribeAuthorOnly), map);
    }

    /**
     * Personal list add or remove from a thread list; isfav gives the new state.
     */
    public static void log_click_on_add_remove_personal_event(Context context,
                                                              String gid, String subgid,
                                                              String fid, String subfid,
                                                              String isFav) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Thread List",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("button_click=personal&fid=%s&isfav=%s", fid, isFav), map);
    }

    /**
     * User tag add; isSuggestionList tells which list the tapped cell came from.
     */
    public static void log_click_on_add_user_tag_cell(Context context, String isSuggestionList,
                                                      String gid, String subgid,
                                                      String fid, String subfid,
                                                      String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "User Tag", "User Tag Search List",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                tid, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=add_user_tag&is_suggestion_list=%s", isSuggestionList), map);
    }

    /**
     * Cancel of a user tag, with the same dimensions as the add.
     */
    public static void log_click_on_cancel_add_user_tag_cell(Context context,
                                                             String gid, String subgid,
                                                             String fid, String subfid,
                                                             String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "User Tag", "User Tag Search List",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                tid, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=cancel_add_user_tag"), map);
    }

    /**
     * Cache clear from settings.
     */
    public static void log_click_on_clear_cache(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Setting", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=clear_cache"), map);
    }

    /**
     * The GID slot is null, and only the combined fid goes into the map.
     */
    public static void log_click_on_control_panel(Context context, String fid, String subfid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Thread List", null,
                ForumHelper.concatStrings(fid, subfid), null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=control_panel&fid=%s", fid), map);
    }

    /**
     * Control panel tap from a thread page; "Post List" as screen means post-list extras are
     * attached.
     */
    public static void log_click_on_control_panel_event(Context context,
                                                        String gid, String subgid,
                                                        String fid, String subfid,
                                                        String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Post List",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=control_panel&tid=%s", tid), map);
    }

    /**
     * Create PM tap; screen and from come from the caller.
     */
    public static void log_click_on_create_pm_event(Context context, String screen, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "PM", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=create_pm&from=%s", from), map);
    }

    /**
     * Delete PM tap, shaped like the create tap.
     */
    public static void log_click_on_delete_pm_event(Context context, String screen, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "PM", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=delete_pm&from=%s", from), map);
    }

    /**
     * The image URL goes raw into the action text.
     */
    public static void log_click_on_download_image(Context context, String url) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Image Viewer", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=image_viewer&url=%s", url), map);
    }

    /**
     * Tutorial completion event.
     */
    public static void log_click_on_earnpoints_tutorial_completed_successfully(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Earn Points Tutorial", "Tutorial Completed", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("submit_earnpoints_tutorial_completed"), map);
    }

    /**
     * Tutorial post step, with the two edit flags.
     */
    public static void log_click_on_earnpoints_tutorial_createpost_successfully(Context context, String isTitleEdited, String isContentEdited) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Earn Points Tutorial", "Create Post", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=earnpoints_tutorial_create_post&is_title_edited=%s&is_content_edited=%s", isTitleEdited, isContentEdited), map);
    }

    /**
     * Tutorial header tap.
     */
    public static void log_click_on_earnpoints_tutorial_header(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Earn Points Tutorial", "Notification Center", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=earnpoints_tutorial_header"), map);
    }

    /**
     * Extended reading tap from a thread page; the combined tid goes under THREAD.
     */
    public static void log_click_on_extended_reading_thread(Context context,
                                                            String gid, String subgid,
                                                            String fid, String subfid,
                                                            String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Post List",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=extended_reading"), map);
    }

    /**
     * Facebook login button tap.
     */
    public static void log_click_on_facebook_login(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Login", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=facebook_login"), map);
    }

    /**
     * Facebook register button tap.
     */
    public static void log_click_on_facebook_register(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "Register", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=facebook_register"), map);
    }

    /**
     * Focus list tap in the focus category; the action lists subtid before tid.
     */
    public static void log_click_on_focus_item_event(Context context, boolean isTop,
                                                     String gid, String subgid,
                                                     String fid, String subfid,
                                                     String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Focus", "Home",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        // Top items get a prefix; subtid "3" and tid "100" give "Top - 3 - 100", and "3 - 100"
        // otherwise.
        if (isTop) {
            googleStatEvent(context, GA_EVENT_GROUP_FOCUS_TOPICS, String.format("Top - %s - %s", subtid, tid), map);
        } else {
            googleStatEvent(context, GA_EVENT_GROUP_FOCUS_TOPICS, String.format("%s - %s", subtid, tid), map);
        }
    }

    /**
     * Follower filter with its type.
     */
    public static void log_click_on_follower_filter(Context context, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Follower", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=follower_fliter&type=%s", type), map);
    }

    /**
     * Sends the same action and dimensions as log_click_on_watch_rewarded_video.
     */
    public static void log_click_on_go_to_forum_game(Context context) {
        googleStatEvent(
            context,
            GA_EVENT_GROUP_BEHAVIOR,
            "button_click=forum_game",
            createCommonCustomDimension(context, "RewardedVideo", "Rewarded Video", null, null, null, null, null, getLaunchType()));
    }

    /**
     * Graphic mode switch on a thread list.
     */
    public static void log_click_on_graphic_mode_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Thread List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=graphic_mode"), map);
    }

    /**
     * Hot topic group item in its own category; the action is "subtid - tid".
     */
    public static void log_click_on_group_hottopic_item_event(Context context,
                                                              String gid, String subgid,
                                                              String fid, String subfid,
                                                              String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Group Hottopic", null,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_GROUP_HOTTOPIC, String.format("%s - %s", subtid, tid), map);
    }

    /**
     * PM report handling tap.
     */
    public static void log_click_on_handle_pm(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "PM", "PM Content", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=pm_handle_report"), map);
    }

    /**
     * Image reaction with its type, pid and URL in order.
     */
    public static void log_click_on_image_reaction(Context context, String reactionType, String pid, String url) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Image Viewer", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=image_reaction&reaction_type=%1$s&pid=%2$s&url=%3$s", reactionType, pid, url), map);
    }

    /**
     * The screen "PostList" has no space and fails the "Post List" prefix test, so jump and page
     * events go out without extras.
     */
    public static void log_click_on_jump_bottom_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "PostList", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=jump_bottom"), map);
    }

    /**
     * Jump to page tap with the same screen spelling.
     */
    public static void log_click_on_jump_to_page(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "PostList", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=jump_to_page"), map);
    }

    /**
     * Jump to top tap with the same screen spelling.
     */
    public static void log_click_on_jump_top_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "PostList", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=jump_top"), map);
    }

    /**
     * Toolbar tap; type, gid, fid and from go into the action.
     */
    public static void log_click_on_keyboard_btn_event(Context context, String screen, String type,
                                                       String gid, String subgid,
                                                       String fid, String subfid,
                                                       String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=toolbar&type=%s&gid=%s&fid=%s&from=%s", type, gid, fid, from), map);
    }

    /**
     * Both section and screen come from the caller.
     */
    public static void log_click_on_land_to_post_event(Context context, String section, String screen, String tid, String pid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, section, screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=land_to_post&tid=%s&pid=%s", tid, pid), map);
    }

    /**
     * Same action as the generic land tap, fixed to the search section and control panel screen.
     */
    public static void log_click_on_land_to_post_from_control_panel_search_list_event(Context context, String tid, String pid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Control Panel", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=land_to_post&tid=%s&pid=%s", tid, pid), map);
    }

    /**
     * Latest thread list tap in its own category, with status in the action.
     */
    public static void log_click_on_latest_thread_item_event(Context context,
                                                             String gid, String subgid,
                                                             String fid, String subfid,
                                                             String tid, String subtid,
                                                             String status) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Latest Thread", null,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_LATEST_THREAD, String.format("button_click=latest_thread&status=%s", status), map);
    }

    /**
     * Live list tap in the live category; the action is "subtid - tid".
     */
    public static void log_click_on_live_item_event(Context context,
                                                    String gid, String subgid,
                                                    String fid, String subfid,
                                                    String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Live", "Home",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_LIVE_TOPICS, String.format("%s - %s", subtid, tid), map);
    }

    /**
     * Camera button tap; the indexed placeholders place type before from.
     */
    public static void log_click_on_new_thread_camera_floating_button(Context context, String type, String from, String screen) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=new_create_thread_camera&type=%1$s&from=%2$s", type, from), map);
    }

    /**
     * Next page tap with the "PostList" screen.
     */
    public static void log_click_on_next_page(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "PostList", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=next_page"), map);
    }

    /**
     * Night mode toggle from settings.
     */
    public static void log_click_on_night_mode(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Setting", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=night_mode&enable=%s", enable), map);
    }

    /**
     * Personal list item in its own category, with gid and fid in the action.
     */
    public static void log_click_on_personal_item_event(Context context,
                                                        String gid, String subgid,
                                                        String fid, String subfid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Personal", null,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_PERSONAL_TOPICS, String.format("gid=%s&fid=%s", gid, fid), map);
    }

    /**
     * PM filter on the inbox list.
     */
    public static void log_click_on_pm_filter(Context context, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "PM", "PM Inbox List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=pm_fliter&type=%s", type), map);
    }

    /**
     * Post reaction; the screen dimension is null.
     */
    public static void log_click_on_post_reaction(Context context,
                                                  String gid, String subgid,
                                                  String fid, String subfid,
                                                  String tid, String subtid,
                                                  String reactionType, String pid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", null,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=post_reaction&reaction_type=%s&pid=%s", reactionType, pid), map);
    }

    /**
     * Power save toggle from settings.
     */
    public static void log_click_on_power_save_mode(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Setting", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=power_save_mode&enable=%s", enable), map);
    }

    /**
     * Previous page tap with the "PostList" screen.
     */
    public static void log_click_on_previous_page(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "PostList", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=previous_page"), map);
    }

    /**
     * Push enable dialog answer; the action field name is spelled "endable".
     */
    public static void log_click_on_prompt_to_enable_push_dialog(Context context, String screen, String enable, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=enable_push&endable=%s&type=%s", enable, type), map);
    }

    public static void log_click_on_push_action_post_quote(Context context,
                                                           String gid, String subgid,
                                                           String fid, String subfid,
                                                           String tid, String subtid,
                                                           String pid, String from) {
        // the from value is also reported as the launch type
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Push", null,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                from, null, from);
        // Push quote action in the behavior group, with fid, tid and pid.
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("push_button_click=quote&fid=%s&tid=%s&pid=%s", fid, tid, pid), map);
    }

    /**
     * Push reaction; like the quote push, from fills both FROM and launch type.
     */
    public static void log_click_on_push_action_post_reaction(Context context,
                                                              String gid, String subgid,
                                                              String fid, String subfid,
                                                              String tid, String subtid,
                                                              String reactionType, String pid,
                                                              String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Push", null,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                from, null, from);
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("push_button_click=post_reaction&reaction_type=%s&pid=%s", reactionType, pid), map);
    }

    /**
     * Quick register button tap.
     */
    public static void log_click_on_quickgen_register(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "QuickGenRegister", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=quickgen_register"), map);
    }

    /**
     * Suggested name tap on quick register.
     */
    public static void log_click_on_quickgen_suggestname(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Account", "QuickGenRegister", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=quickgen_suggestname"), map);
    }

    /**
     * Quote tap on a thread page, with fid and tid in the action.
     */
    public static void log_click_on_quote_event(Context context,
                                                String gid, String subgid,
                                                String fid, String subfid,
                                                String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Post List",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=quote&fid=%s&tid=%s", fid, tid), map);
    }

    /**
     * Ranking item in the rank category, with the rank in the action.
     */
    public static void log_click_on_ranking_item_event(Context context, String rank,
                                                       String gid, String subgid,
                                                       String fid, String subfid,
                                                       String tid, String subtid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Ranking", null,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_RANK_TOPICS, String.format("rank=%s", rank), map);
    }

    /**
     * The screen is chosen at call time: "Notification Settings" when
     * NotificationCenterManager.isFeatureOn returns true, otherwise "Setting".
     */
    public static void log_click_on_receive_bookmark_notify_event(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My",
                NotificationCenterManager.isFeatureOn(context) ? "Notification Settings" : "Setting",
                null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=receive_bookmark_notify&enable=%s", enable), map);
    }

    /**
     * Follow notify toggle, fixed to the notification settings screen.
     */
    public static void log_click_on_receive_follow_notify(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Notification Settings", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=receive_follow_user_notify&enable=%s", enable), map);
    }

    /**
     * Gift notify toggle.
     */
    public static void log_click_on_receive_gift_notify(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Notification Settings", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=receive_gift_notify&enable=%s", enable), map);
    }

    /**
     * New fan notify toggle.
     */
    public static void log_click_on_receive_new_fan_notify_event(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Notification Settings", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=receive_new_fan_notify&enable=%s", enable), map);
    }

    /**
     * Picks its screen the same way as the bookmark notify toggle.
     */
    public static void log_click_on_receive_pm_notify_event(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My",
                NotificationCenterManager.isFeatureOn(context) ? "Notification Settings" : "Setting",
                null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=receive_pm_notify&enable=%s", enable), map);
    }

    /**
     * Quote notify toggle.
     */
    public static void log_click_on_receive_quote_notify(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Notification Settings", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=receive_quote_notify&enable=%s", enable), map);
    }

    /**
     * Rank notify toggle.
     */
    public static void log_click_on_receive_rank_notify(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Notification Settings", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=receive_rank_notify&enable=%s", enable), map);
    }

    /**
     * Picks its screen like the bookmark and PM notify toggles.
     */
    public static void log_click_on_receive_recommend_notify_event(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My",
                NotificationCenterManager.isFeatureOn(context) ? "Notification Settings" : "Setting",
                null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=receive_recommend_notify&enable=%s", enable), map);
    }

    /**
     * Recommended forum toggle; the added flag follows fid.
     */
    public static void log_click_on_recommend_fid(Context context, String fid, String subfid, String added) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Thread List", null,
                ForumHelper.concatStrings(fid, subfid), null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=recommend_customize&fid=%s&added=%s", fid, added), map);
    }

    /**
     * The type is the screen dimension and the redeem id goes into the action.
     */
    public static void log_click_on_redeem_store_send_gift(Context context, String redeemId, String type, String from) {
        HashMap<Integer, String> map =
                GAHelper.createCommonCustomDimension(context, "RedeemStore", type, null, null, null, from, null,
                        getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=send_gift&redeemid=%s", redeemId), map);
    }

    /**
     * Reduce data toggle; the action spells "made".
     */
    public static void log_click_on_reduce_data_mode(Context context, String enable) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Setting", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=reduce_data_made&enable=%s", enable), map);
    }

    /**
     * Reply tap; type, fid and tid go into the action.
     */
    public static void log_click_on_reply_event(Context context, String screen,
                                                String gid, String subgid,
                                                String fid, String subfid,
                                                String tid, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=reply&type=%s&fid=%s&tid=%s", type, fid, tid), map);
    }

    /**
     * Search autocomplete on a forum, in the user group.
     */
    public static void log_click_on_search_autocomplete_forums(Context context, String fid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("section=search_autocomplete_forums&fid=%s", fid), map);
    }

    /**
     * Autocomplete on a keyword; the keyword goes raw into the action text.
     */
    public static void log_click_on_search_autocomplete_keywords(Context context, String keyword) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("section=search_autocomplete_keywords&keyword=%s", keyword), map);
    }

    /**
     * Autocomplete on a thread.
     */
    public static void log_click_on_search_autocomplete_threads(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("section=search_autocomplete_threads&tid=%s", tid), map);
    }

    /**
     * Plain search tap.
     */
    public static void log_click_on_search_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("search"), map);
    }

    /**
     * Search history action.
     */
    public static void log_click_on_search_history_event(Context context, String action) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("section=search_history&action=%s", action), map);
    }

    /**
     * Control panel search, with tid and keyword in the action.
     */
    public static void log_click_on_search_in_control_panel_event(Context context, String tid, String keyword) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Control Panel", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=control_panel_search&tid=%s&keyword=%s", tid, keyword), map);
    }

    /**
     * Forum result tap.
     */
    public static void log_click_on_search_result_forums(Context context, String fid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("section=search_result&type=forums&fid=%s", fid), map);
    }

    /**
     * Thread result tap; tidMatch follows tid.
     */
    public static void log_click_on_search_result_threads(Context context, String type, String tid, String tidMatch) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER,
                String.format("section=search_result&type=%s&tid=%s&tid_match=%s", type, tid, tidMatch), map);
    }

    /**
     * User result tap with its type.
     */
    public static void log_click_on_search_result_user_event(Context context, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("section=search_result&type=%s", type), map);
    }

    /**
     * Suggested keyword tap.
     */
    public static void log_click_on_search_suggest_keyword(Context context, String keyword) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Search", "Search", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER, String.format("section=search_suggest_keywords&keyword=%s", keyword), map);
    }

    /**
     * Post share in the share group, with the pid.
     */
    public static void log_click_on_share_btn_in_post_level_event(Context context, String screen, String pid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_SHARE, String.format("button_click=share_post&pid=%s", pid), map);
    }

    /**
     * Forum share from a thread list.
     */
    public static void log_click_on_share_fid_btn_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Thread List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_SHARE, String.format("button_click=share_fid"), map);
    }

    /**
     * type and suffix are joined with nothing between them; "line" and "_post" give
     * "button_click=sharing&type=line_post".
     */
    public static void log_click_on_share_to_event(Context context, String type, String suffix) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Sharing", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_SHARE, String.format("button_click=sharing&type=%s%s", type, suffix), map);
    }

    /**
     * Custom list submit, with add, sub and search counts.
     */
    public static void log_click_on_sumbit_at_custom_shortcut_event(Context context, String add, String sub, String search) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Custom Forum List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_USER,
                String.format("button_click=submit_custom_forum_list&add=%s&sub=%s&search=%s", add, sub, search), map);
    }

    /**
     * Text mode switch on a thread list.
     */
    public static void log_click_on_text_mode_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Thread List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=text_mode"), map);
    }

    /**
     * Member info tap; screen and from come from the caller.
     */
    public static void log_click_on_view_member_info_event(Context context, String screen, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=view_member_Info&from=%s", from), map);
    }

    /**
     * External link in a thread, with its domain in the action.
     */
    public static void log_click_on_viewthread_external_link(Context context, String screen,
                                                             String gid, String subgid,
                                                             String fid, String subfid,
                                                             String tid, String subtid,
                                                             String domain) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                ForumHelper.concatStrings(tid, subtid),
                null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=viewthread_external_link&domain=%s", domain), map);
    }

    /**
     * Water post filter; the ids go into the map and type into the action.
     */
    public static void log_click_on_water_post_filter_event(Context context, String screen,
                                                            String gid, String subgid,
                                                            String fid, String subfid,
                                                            String tid, String type) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", screen,
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=water_post_fliter&type=%s", type), map);
    }

    /**
     * Image editor cancel; gid and fid are stored as given, with no sub ids.
     */
    public static void log_clicks_on_cancel_edit_image(Context context, String screen, String gid, String fid, String useEditFunction) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", screen, gid, fid, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("cancel_image_editor&use_edit_function=%s", useEditFunction), map);
    }

    /**
     * Image editor open, with its from value.
     */
    public static void log_clicks_on_edit_image(Context context, String screen, String gid, String fid, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", screen, gid, fid, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=edit_image&from=%s", from), map);
    }

    /**
     * External link tap outside threads, with the link domain.
     */
    public static void log_clicks_on_external_links(Context context, String screen, String domain) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "External Link", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=external_link&domain=%s", domain), map);
    }

    /**
     * Editor done, with four tool flags.
     */
    public static void log_clicks_on_finish_edit_image(Context context, String screen, String gid, String fid,
                                                       String useRotate, String useCrop, String useDraw, String useText) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", screen, gid, fid, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=done_edit_image&use_rotate=%s&use_crop=%s&use_draw=%s&use_text=%s",
                        useRotate, useCrop, useDraw, useText), map);
    }

    /**
     * Save of an edited image, with the same four flags as the done event.
     */
    public static void log_clicks_on_save_edited_image(Context context, String screen, String gid, String fid,
                                                       String useRotate, String useCrop, String useDraw, String useText) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", screen, gid, fid, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=save_edited_image&use_rotate=%s&use_crop=%s&use_draw=%s&use_text=%s",
                        useRotate, useCrop, useDraw, useText), map);
    }

    /**
     * from is both the screen dimension and the action value.
     */
    public static void log_clicks_on_suggest_username(Context context, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", from, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=suggest_username&from=%s", from), map);
    }

    /**
     * Follow toggle; the action starts with "button=" instead of "button_click=".
     */
    public static void log_follow_button_on_off(Context context, String screen, String follow) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", screen, null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button=follow_user&follow=%s", follow), map);
    }

    /**
     * Full reply form view, with the source ids in the screen name.
     */
    public static void log_full_reply_Screen_View(Context context, String fromGid, String fromFid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", "Reply Thread Form", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=reply_thread_form&from_gid=%s&from_fid=%s", fromGid, fromFid), map);
    }

    /**
     * Tutorial quit, with four filled flags.
     */
    public static void log_quit_earnpoints_tutorial(Context context, String isFidSelected, String isTitleFilled,
                                                    String isContentFilled, String isReplyFilled) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Earn Points Tutorial", "Quit Tutorial", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR,
                String.format("button_click=quit_earnpoints_tutorial&is_fid_selected=%s&is_title_filled=%s&is_content_filled=%s&is_reply_filled=%s",
                        isFidSelected, isTitleFilled, isContentFilled, isReplyFilled), map);
    }

    /**
     * Quote form view; entry names where it was opened from.
     */
    public static void log_quote_Screen_View(Context context, String fromGid, String fromFid, String entry) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Create Content", "Quote Post Form", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=quote_post_form&from_gid=%s&from_fid=%s&entry=%s", fromGid, fromFid, entry), map);
    }

    /**
     * Quote list view, with from, tid and the quoted pid.
     */
    public static void log_quote_list_Screen_View(Context context, String from, String tid, String quotePid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Quote List", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=quote_list&from=%s&tid=%s&quote_pid=%s", from, tid, quotePid), map);
    }

    /**
     * Ranking view, marked as entered from Home.
     */
    public static void log_ranking_Screen_View(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Ranking", "Ranking", null, null, null, "Home", null, getLaunchType());
        googleStatLogging(context, String.format("section=ranking"), map);
    }

    /**
     * Screenshot share view, with its from value.
     */
    public static void log_share_screenshot_screenView(Context context, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Share Screenshot", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=share_screenshot&from=%s", from), map);
    }

    /**
     * Tutorial header shown, with the uid.
     */
    public static void log_show_earnpoints_tutorial_header(Context context, String uid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Earn Points Tutorial", "Notification Center", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("show_earnpoints_tutorial_header&uid=%s", uid), map);
    }

    /**
     * Swipe between threads; action is used directly as the button name.
     */
    public static void log_swipe_tids_on_post_list_event(Context context,
                                                         String gid, String subgid,
                                                         String fid, String subfid,
                                                         String tid, String action, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Post List",
                ForumHelper.concatStrings(gid, subgid),
                ForumHelper.concatStrings(fid, subfid),
                null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=%s&from=%s", action, from), map);
    }

    /**
     * Bookmark post list switch and how it was made.
     */
    public static void log_switch_to_bookmark_post_list_event(Context context, String switch_by) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Bookmark Post List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=bookmark_post&switch_by=%s", switch_by), map);
    }

    /**
     * Bookmark thread list switch.
     */
    public static void log_switch_to_bookmark_thread_list_event(Context context, String switch_by) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "My", "Bookmark Thread List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=bookmark_thread&switch_by=%s", switch_by), map);
    }

    /**
     * Inbox switch on the PM list.
     */
    public static void log_switch_to_pm_inbox_event(Context context, String switch_by) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "PM", "PM List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=pm_inbox&switch_by=%s", switch_by), map);
    }

    /**
     * Outbox switch on the PM list.
     */
    public static void log_switch_to_pm_outbox_event(Context context, String switch_by) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "PM", "PM List", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=pm_outbox&switch_by=%s", switch_by), map);
    }

    /**
     * User tag search list view.
     */
    public static void log_user_tag_search_list_screenView(Context context, String from) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "User Tag Search List", null, null, null, null, null, getLaunchType());
        googleStatLogging(context, String.format("section=user_tag_search_list&from=%s", from), map);
    }

    /**
     * Sticker tap from the menu.
     */
    public static void log_whatsapp_sticker_btn_clicked_event(Context context) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Menu", "My", null, null, null, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=whatsapp_sticker"), map);
    }
    /**
     * Admin actions from here on share one map shape: screen "Control Panel", tid under THREAD and
     * FROM "Post List", so no post-list extras are sent; each sends "admin=<step>&tid=<tid>".
     */
    public static void log_admin_ban_id(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=ban_id&tid=%s", tid), map);
    }

    /**
     * The confirm step sends its own action so the prompt and the confirm can be counted apart.
     */
    public static void log_admin_ban_id_confirm(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=ban_id_confirm&tid=%s", tid), map);
    }

    /**
     * Highlight step; its confirm follows below.
     */
    public static void log_admin_highlight(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=highlight&tid=%s", tid), map);
    }

    /**
     * Highlight confirm.
     */
    public static void log_admin_highlight_confirm(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=highlight_confirm&tid=%s", tid), map);
    }

    /**
     * Lock action; no separate confirm event is sent for it.
     */
    public static void log_admin_locked_event(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=locked&tid=%s", tid), map);
    }

    /**
     * Move-away step.
     */
    public static void log_admin_move_away(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=move_away&tid=%s", tid), map);
    }

    /**
     * Move-away confirm.
     */
    public static void log_admin_move_away_confirm(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=move_away_confirm&tid=%s", tid), map);
    }

    /**
     * Move thread action.
     */
    public static void log_admin_move_thread(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=move_thread&tid=%s", tid), map);
    }

    /**
     * Remove step.
     */
    public static void log_admin_remove(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=remove&tid=%s", tid), map);
    }

    /**
     * Remove confirm.
     */
    public static void log_admin_remove_confirm(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=remove_confirm&tid=%s", tid), map);
    }

    /**
     * Avatar removal confirm, with only the tid.
     */
    public static void log_admin_remove_all_avatar_confirm_event(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=remove_all_avatar_confirm&tid=%s", tid), map);
    }

    /**
     * From here fid also fills the FID slot and appears in the action before tid.
     */
    public static void log_admin_close_marketing_thread_event(Context context, String fid, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, fid, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=close_marketing_thread&fid=%s&tid=%s", fid, tid), map);
    }

    /**
     * Main page edit action, with fid and tid.
     */
    public static void log_admin_edit_thread_main_page_event(Context context, String fid, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, fid, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=edit_thread_main_page&fid=%s&tid=%s", fid, tid), map);
    }

    /**
     * Push to main page action.
     */
    public static void log_admin_push_thread_to_mainpage_event(Context context, String fid, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, fid, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=push_thread_to_mainpage&fid=%s&tid=%s", fid, tid), map);
    }

    /**
     * Ungrey action.
     */
    public static void log_admin_ungrey_thread_event(Context context, String fid, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, fid, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("admin=ungrey_thread&fid=%s&tid=%s", fid, tid), map);
    }

    /**
     * Bookmark links tap with the control panel dimensions; type comes before tid in the action.
     */
    public static void log_click_on_add_bookmark_thread_links_event(Context context, String type, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Control Panel", null, null, tid, "Post List", null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=add_bookmark_links&type=%s&tid=%s", type, tid), map);
    }

    /**
     * Post search list tap; FROM is null, so it falls back to the nav default.
     */
    public static void log_view_influenced_threads_in_post_search_list_event(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Post Search List", null, null, tid, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=view_influenced_threads&tid=%s", tid), map);
    }

    /**
     * Original threads tap with the same dimensions as the influenced threads tap.
     */
    public static void log_view_original_threads_in_post_search_list_event(Context context, String tid) {
        HashMap<Integer, String> map = createCommonCustomDimension(context, "Content", "Post Search List", null, null, tid, null, null, getLaunchType());
        googleStatEvent(context, GA_EVENT_GROUP_BEHAVIOR, String.format("button_click=view_original_threads&tid=%s", tid), map);
    }
}
