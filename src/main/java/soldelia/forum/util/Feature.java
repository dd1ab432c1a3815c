/*
 * Declares app-wide feature switches as interface constants. The boolean flags are either fixed
 * literals or derived once from which app build is running, through AppUtil.isDiscussApp() and
 * AppUtil.isUwantsApp(). The string constants are lower-case keys, the kind of names that
 * FeatureManager's lookups compare by exact equality. The interface declares no methods and holds
 * nothing beyond these constants.
 */
package soldelia.forum.util;

public interface Feature {
    /**
     * Literal true and false fields are compile-time constants, so Java copies their values into
     * every class that reads them. Changing one means recompiling those readers, not just this
     * interface.
     */
    boolean ENABLE_SEARCH_AUTOCOMPLETE_BY_GOOGLE_SUGGEST = false;
    boolean ENABLE_API_PASSWORD_CHECK = true;
    boolean ENABLE_DISCUSS_INTEREST_GROUP = true;
    boolean ENABLE_UWANTS_SP28_SCREENCAP = true;

    boolean ENABLE_UWANTS_SP34_HOME_LATEST_FEED = false;
    boolean ENABLE_UWANTS_SP34_NEW_USER_PROFILE = true;

    /**
     * If a key is passed to a name lookup, it is the quoted value, not the field name, that must
     * equal the entry's name. A field can be renamed freely, but its value must keep matching.
     */
    String QUICKGEN = "quickgen";

    /**
     * Flags computed by AppUtil calls are not compile-time constants. They are evaluated once,
     * when the interface is first initialized, and stay fixed for the life of the process.
     */
    boolean IS_ENABLED_VIDEO_UPLOAD_ENTRY = AppUtil.isDiscussApp();

    /**
     * True when either the Discuss check or the Uwants check passes; a build where both checks
     * fail gets false.
     */
    boolean RESTRICT_ACCESS_BY_FID = AppUtil.isDiscussApp() || AppUtil.isUwantsApp();

    String LOCATION_TAG = "location_tag";
    String POST_REACTION = "post_reaction";
    String BOOKMARK_PID = "bookmark_pid";
    boolean ENABLE_REDEEM_STORE = AppUtil.isDiscussApp();
    String EARN_PT_TUTORIAL = "user_new_tutorial";

    boolean ENABLE_FACEBOOK_LIKE_BUTTON = false;
    boolean ENABLE_MY_BLOCK_USER = AppUtil.isDiscussApp();

    // For UWants Only
    boolean UWANTS_SP22_SHOULD_SHOW_BOTH_REACTION_ICON = AppUtil.isUwantsApp();

    boolean ENABLE_POWER_SAVE_MODE = AppUtil.isDiscussApp();

    boolean ENABLE_MULTIPLE_THREAD_TYPE = AppUtil.isDiscussApp();

    boolean UWANTS_SP23_STORE_VIEW_THREAD_PROGRESS = true;
    String USE_MULTIPLE_READING_PROGRESS = "usesetmultiprogress";
    boolean UWANTS_SP23_DISMISS_AVATAR_ICON = AppUtil.isUwantsApp();

    boolean ENABLE_ONESIGNAL_SUBSCRIPTION_PUSH = AppUtil.isDiscussApp();

    String POST_LIST_SWIPE = "postlist_swipe";

    boolean ENABLE_QR_CODE_SCAN = AppUtil.isDiscussApp() || AppUtil.isUwantsApp();

    boolean ENABLE_WHATSAPP_STICKER = AppUtil.isDiscussApp() || AppUtil.isUwantsApp();
    String POST_LIST_BACK_NAV = "postlist_back_nav";

    // For UWants Only
    boolean UWANTS_SP24_SHOULD_SHOW_TAG_USER = AppUtil.isUwantsApp();
    String TAG_USER = "user_tag";

    boolean ENABLE_DELETE_MULTIPLE_PM = AppUtil.isDiscussApp();

    // For UWants Only
    boolean UWANTS_SP25_SHOULD_SHOW_QUICK_REPLY_BAR = AppUtil.isUwantsApp();
    String AVATAR_OVERLAY = "avatar_overlay";

    // For UWants only
    boolean UWANTS_SP25_NEW_CREATE_POST_UI_UX = AppUtil.isUwantsApp();

    boolean ENABLE_RESTORE_LAST_SESSION_WITH_THREAD_SUBJECT = AppUtil.isDiscussApp();

    boolean ENABLE_QUICK_REPLY_QUOTE = AppUtil.isDiscussApp();

    boolean ENABLE_DISCUSS_CONTROL_PANEL_AUTHOR_ONLY = AppUtil.isDiscussApp();

    // For UWants Only
    boolean UWANTS_SP27_SELECTED_THREAD_TO_FID_4 = AppUtil.isUwantsApp();

    boolean ENABLE_NOTIFICATION_CENTER_TABS = AppUtil.isDiscussApp();
    boolean ENABLE_ADMIN_VIEW_RATINGS_BY_PID = AppUtil.isDiscussApp();

    // For UWants only
    boolean ENABLE_UWANTS_SP29_CLIPBOARD = AppUtil.isUwantsApp();

    boolean ENABLE_POST_LIST_LARGER_CONTENT_VIEW = AppUtil.isDiscussApp();

    // For UWants only
    boolean EMABLE_UWANTS_SP30_WATERMARK = AppUtil.isUwantsApp();

    // For UWants only
    boolean ENABLE_UWANTS_SP31_SHOW_UNBAN_DATE_MSG = AppUtil.isUwantsApp();
    boolean ENABLE_ADMIN_HIDDEN_REPLY = AppUtil.isDiscussApp();

    boolean ENABLE_POST_REACTION_ALLOWED_BY_FID = AppUtil.isDiscussApp();

    boolean ENABLE_FABRIC_ANSWERS = AppUtil.isDiscussApp();

    // For UWants only
    boolean ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW = AppUtil.isUwantsApp();

    boolean DISABLE_POLLING = AppUtil.isDiscussApp();

    boolean ENABLE_POST_LIST_EXIT_SPLASH_AD = AppUtil.isDiscussApp();

    boolean ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION = AppUtil.isDiscussApp();

    boolean ENABLE_LOG_HOME_LIVE_JSON_ERROR = AppUtil.isDiscussApp();

    boolean ENABLE_RECENTLY_VISITED_FIDS_SECTION = AppUtil.isDiscussApp();
    boolean ENABLE_HOME_BUTTON_ALWAYS_ON_TOP = AppUtil.isDiscussApp();
    boolean ENABLE_LOG_HOME_GO_TO_TOP = AppUtil.isDiscussApp();

    boolean ENABLE_DISCUSS_STYLE_PAGE = AppUtil.isDiscussApp();
    boolean ENABLE_SEARCH_HOT_KEYWORDS = AppUtil.isDiscussApp();

    boolean ENABLE_PERSONALIZED_HOME_LIVE_THREADS = AppUtil.isDiscussApp();
    boolean ENABLE_GOOGLE_AD_BLOCK = AppUtil.isDiscussApp();

    boolean ENABLE_HUAWEI_ANALYTICS = AppUtil.isDiscussApp();

    boolean ENABLE_CREATE_POST_ENHANCEMENT = AppUtil.isDiscussApp();

    /**
     * Inside an interface every field is implicitly public, static and final. The explicit final
     * here and the public final further down therefore change nothing, and these keys behave
     * exactly like the unmarked ones above.
     */
    final String GIF_KEYBOARD = "gif_keyboard";

    final String THREADLIST_SAVE_THREADMODE_FOR_GUEST = "threadlist_save_threadmode_for_guest";

    final String SEARCH_IN_THREAD = "search_in_thread";

    final String SEARCH_AUTOCOMPLETE_BY_GOOGLE = "search_autocomplete_by_google";

    final String NOTIFICATION_UPDATE = "notification_update";

    final String LOG_GA_TO_FB = "log_ga_to_fb";

    final String ACHIEVEMENT = "achievement";

    final String ADREQUEST_CONTENT_URL = "adrequest_content_url";
    final String ADREQUEST_NEIGHBORING_URLS = "adrequest_neighboring_urls";

    public final String LOG_LOTAME_TO_FB = "log_lotame_to_fb";

    public final String ALLOW_EMAIL_CHANGE = "allow_email_change";

    /**
     * The constant name and its value differ here, as they do for several keys below. When tracing
     * where a key is matched, search for the quoted value.
     */
    public final String THERAD_EXPOSURE = "exposure";

    public final String POST_LIST_SWIPE_SETTING_ON = "postlist_swipe_setting_on";

    public final String COOKIE_CONSENT_POPUP = "cookieconsent_popup";

    public final String BRANCH_IO = "branchio";

    public final String POST_LEVEL_SHARE_A_REPLY = "postlist_sharepost";

    public final String CAPTCHA_FOR_REGISTER = "captcha_for_register";
    public final String CAPTCHA_FOR_QUICKGEN = "captcha_for_quickgen";

    public final String EXTENDED_READING_POPUP = "extendedreading_popup";

    public final String POST_POPULAR = "post_popular";

    public final String VIDEO_UPLOAD = "video_upload";

    public final String HOME_LIVE_PERSONALIZE = "home_hot_extended_options";

    public final String HOME_FEED_TIMESTAMP = "home_feed_timestamp";

    public final String NATIVE_AD_PROCESSING = "native_ad_processing";

    public final String FOLLOW = "follow";

    /**
     * Another key whose value does not repeat its field name: a lookup must use use_ats_https.
     */
    public final String USE_HTTPS = "use_ats_https";

    public final String NATIVE_STYLEPAGE = "native_stylepage";

    public final String NEARD_IM_SYSTEM = "nd_im_system";

    /**
     * Compile-time true, so unlike the AppUtil-derived flags it holds for every app build.
     */
    public final boolean ENABLE_LOG_LOTAME_AUDIENCE_TRACKING = true;

    /**
     * These four keys share the ab_general prefix. Lookups compare whole strings, so each suffix
     * must match exactly.
     */
    public final String AB_GENERAL_THREAD_TRACE = "ab_general_thread_trace";
    public final String AB_GENERAL_APP_START = "ab_general_app_start";
    public final String AB_GENERAL_SCREEN_TIME = "ab_general_screen_time";
    public final String AB_GENERAL_HOME_THREADS_VIEW_INFO = "ab_general_home_threads_view_info";

    /**
     * Each flag below is tied to one app check, so it is false in any build where that check
     * fails.
     */
    boolean ENABLE_UWANTS_SP33_IMAGE_WITH_LOCATION = AppUtil.isUwantsApp();
    boolean ENABLE_AUTO_LOAD_IMAGES_SETTING = AppUtil.isDiscussApp();
    boolean ENABLE_DARK_MODE = AppUtil.isDiscussApp();
    boolean ENABLE_HOME_PERSONALIZE_HOT_FORUMS = AppUtil.isDiscussApp();

    boolean ENABLE_UWANTS_SP36_DRAG_TO_CLOSE_VIDEO = AppUtil.isUwantsApp();

    boolean ENABLE_GOOGLE_AD_ADAPTIVE_BANNER = AppUtil.isDiscussApp();
}
