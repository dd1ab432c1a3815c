/*
 * Builds analytics payloads for the forum app and sends them to Firebase Analytics, either as
 * plain GA-style events and page views or as a single tag-manager event that carries the track
 * type, production flag and data-management (Lotame-keyed) parameters. All senders share one
 * FirebaseAnalytics instance that getInstance creates on first use, tagging it with the device
 * UUID and the member's user properties. Each sender fills a Bundle, passes it through
 * processCustomDimension, adds DMP extras for the tag-manager variants, and then logs it. Screen
 * views sent through the tag manager on devices without Google Play services are handed to
 * ABTestManager for Lotame tracking instead.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TMember;

import unnamed.ForumHelper;

public class FAHelper {
    /* For normal Firebase Analytics (FA) tracking */
    public static FirebaseAnalytics _instance = null;

    /* For Firebase Analytics thru Google Tag Manager */
    public static final String GTM_EVENT_LOG_GA = "log_ga_thru_gtm";

    public static final String KEY_IS_PROD = "is_prod"; // "1" = prod, "0" = debugging
    /**
     * The tag-manager senders write their track type under this key, while the direct GA senders
     * use KEY_GA_TRACK_TYPE below.
     */
    public static final String KEY_TRACK_TYPE = "track_type";
    public static final String KEY_GA_TRACK_TYPE = "trackType";
    public static final String KEY_GA_SCREEN_NAME = "screenNameString";
    public static final String KEY_GA_SERVER = "server";
    public static final String KEY_GA_CATEGORY = "category";
    public static final String KEY_GA_ACTION = "action";
    public static final String KEY_GA_LABEL = "label";
    public static final String KEY_GA_VALUE = "value";
    public static final String KEY_GAID = "GAID";

    /**
     * Of these DMP keys, only dmp_nwtc and dmp_uid are filled in here, by addCommonDmpParams.
     */
    public static final String KEY_LOTAME_DMP_TYPES = "dmp_types";
    public static final String KEY_LOTAME_DMP_NWTC = "dmp_nwtc";
    public static final String KEY_LOTAME_DMP_UID = "dmp_uid";
    public static final String KEY_LOTAME_DMP_FID = "dmp_fid";
    public static final String KEY_LOTAME_DMP_FID_NAME = "dmp_fid_name";
    public static final String KEY_LOTAME_DMP_SUBFID = "dmp_subfid";
    public static final String KEY_LOTAME_DMP_SUBFID_NAME = "dmp_subfid_name";
    public static final String KEY_LOTAME_DMP_GID = "dmp_gid";
    public static final String KEY_LOTAME_DMP_GID_NAME = "dmp_gid_name";
    public static final String KEY_LOTAME_DMP_IS_FIRST_API_CALL = "dmp_isfirstapicall";

    /**
     * Event name that logGAScreenView uses for every direct screen view.
     */
    public static final String EVENT_GA_PAGE_VIEW = "page_view";

    /**
     * Synchronized so that concurrent first calls create, tag and fill only one instance; later
     * calls just return the cached object.
     */
    public static synchronized @NonNull
    FirebaseAnalytics getInstance(@NonNull Context context) {
        if (_instance == null) {
            _instance = FirebaseAnalytics.getInstance(context);
            _instance.setUserId(NWUuidManager.getUUID(context));
            // Runs after _instance is assigned, because updateUserInfo returns early while the
            // field is still null.
            FAHelper.updateUserInfo(context);

            TUtil.log("FAHelper", "init FirebaseAnalytics done");
        }

        return _instance;
    }

    /**
     * Turns each integer dimension id into its name via GAHelper.CustomDimension.id2Str and stores
     * the raw value under that name. A null bundle or map makes this a no-op. Only callers whose
     * tag starts with "GA_FA" (the direct senders) also set Firebase's current screen; the
     * "GA_GTM_*" callers never do.
     */
    public static void processCustomDimension(Context context, String from, Bundle bundle, HashMap<Integer, String> customDimension) {
        if (bundle == null || customDimension == null) { return; }

        for (Map.Entry<Integer, String> entry: customDimension.entrySet()) {
            String dimension = GAHelper.CustomDimension.id2Str(entry.getKey());
            String key = entry.getValue();

            // give proper ScreenName for Firebase Analytics
            if ("screen".equals(dimension)
            && from != null && from.startsWith("GA_FA")
            && context != null && context instanceof Activity) {
                // The screen name is mapped, but the bundle below still gets the raw key; e.g.
                // "hottopic" sets the current screen "Home - Hottopic" while the dimension value
                // stays "hottopic".
                String screenName = getScreenNameForLogging(context, key);
                getInstance(context).setCurrentScreen((Activity)context, screenName, null);
            }

            // store the value under the dimension's readable name
            bundle.putString(dimension, TUtil.Null2Str(key));
        }
    }

    /**
     * Swaps every " : " for " - " before URL-encoding, e.g. "a : b" is encoded as "a - b"; null is
     * returned unchanged.
     */
    public static String convertBehaviorValueForDmpLotame(String behaviorVal) {
        String modifiedVal = behaviorVal;

        if (behaviorVal != null) {
            String needEncodedString = behaviorVal.replace(" : ", " - ");
            modifiedVal = StringCodec.urlencode(needEncodedString);
        }

        return modifiedVal;
    }

    /**
     * Adds the "nwtc" cookie value and the member uid to the bundle; a null bundle or context adds
     * nothing.
     */
    public static void addCommonDmpParams(Context context, Bundle bundle) {
        if (bundle == null || context == null) { return; }

        // Default for guests, so a signed-out user is sent as dmp_uid "000000000".
        String uid = "0";

        String nwtcBehavior = CookieManager.getInstance().getCookie("nwtc");
        if (MemberManager.getInstance(context).getMember() != null) {
            uid = MemberManager.getInstance(context).getMember().getUid();
        }

        if (AppUtil.isValidStr(nwtcBehavior)) {
            bundle.putString(KEY_LOTAME_DMP_NWTC, convertBehaviorValueForDmpLotame(nwtcBehavior));
        }

        // uid is padded with leading zeros to nine digits
        if (AppUtil.isValidStr(uid)) {
            // %09d sets a minimum width, so "1234" becomes "000001234", while ids longer than nine
            // digits are kept whole.
            bundle.putString(KEY_LOTAME_DMP_UID, String.format("%09d", NumberUtil.parseInt(uid)));
        }
    }

    /**
     * Maps internal screen keys to readable names; unknown keys pass through unchanged. A null
     * context returns the raw value without any mapping.
     */
    public static String getScreenNameForLogging(Context context, String rawScreen) {
        if (context == null) {
            return rawScreen;
        }

        String screen = rawScreen;

        if (screen != null) {
            switch (rawScreen) {
                case "history_my_polled":
                    screen = "History - My Polled";
                    break;
                case "history_my_thread":
                    screen = "History - My Thread";
                    break;
                case "custom":
                    screen = "Home - Custom";
                    break;
                case "videochannel":
                    // The same key gets a different readable name depending on whether this build
                    // is the Uwants app.
                    screen = AppUtil.isUwantsApp() ? "Home - Uwants TV" : "Home - Videochannel";
                    break;
                case "Uwants Latest Feed":
                    screen = "Home - Uwants Latest Feed";
                    break;
                case "search":
                    screen = "Search";
                    break;
                case "uwants_tv":
                    screen = "Home - Uwants TV";
                    break;
                case "hottopic":
                    screen = "Home - Hottopic";
                    break;
                case "history_recent":
                    screen = "History - Recent";
                    break;
                case "history_my_reply":
                    screen = "History - My Reply";
                    break;
                case "latest_threads":
                    screen = "Home - Latest Threads";
                    break;
                case "history_my_poll":
                    screen = "History - My Poll";
                    break;
                case "history":
                    screen = "History";
                    break;
                case "hotrank":
                    screen = "Home - Hotrank";
                    break;
                case "Uwants Blow Water":
                    screen = "Home - Uwants Blow Water";
                    break;
                case "group_hottopic":
                    screen = "Home - Group Hottopic";
                    break;
                case "hotrankfollower":
                    screen = "Home - Hotrank Follower";
                    break;
                case "thread_list":
                    screen = "Thread List";
                    break;
                case "post_list":
                    screen = "Post List";
                    break;
            }

            // Only unmapped keys can reach this, since no mapped name starts with "fid". replace
            // strips every "fid", so "fid12" becomes "Home - Fid12" and "fid5fid" becomes "Home -
            // Fid5".
            if (screen.startsWith("fid")) {
                screen = String.format("Home - Fid%s", screen.replace("fid", ""));
            }
        }

        return screen;
    }

    /**
     * Logs under the event name with an "Answers_" prefix, e.g. "share" becomes "Answers_share".
     * Nothing is sent if the context or name is null.
     */
    public static void logFabricAnswersEvent(Context context, String eventName, Bundle bundle) {
        if (context != null && eventName != null) {
            final String answersEventName = String.format("Answers_%s", eventName);

            if (bundle == null) {
                // A missing bundle is replaced by an empty one, so both printBundle and logEvent
                // get a bundle.
                bundle = new Bundle();
            }

            TUtil.log("FAHelper", String.format("*** logFA --> logFabricAnswersEvent[%s] ***", answersEventName));
            ABTestManager.printBundle(bundle);

            getInstance(context).logEvent(answersEventName, bundle);
        }
    }

    /**
     * The category becomes the event name, with spaces turned into underscores ("Thread List"
     * becomes "Thread_List"). The value argument is not added to the bundle.
     */
    public static void logGAEvent(Context context, String type, String action, String label, long value, HashMap<Integer, String> customDimension) {
        if (context != null && type != null && action != null) {
            final String eventName = type.replace(" ", "_");
            final Bundle bundle = ForumHelper.bundleWithTwoStrings(KEY_GA_TRACK_TYPE, "event", KEY_GA_CATEGORY, type);
            bundle.putString(KEY_GA_ACTION, action);
            bundle.putString(KEY_GA_LABEL, label);
            bundle.putString(KEY_GA_SERVER, "https://www.forum.example/");

            processCustomDimension(context, "GA_FA_Event", bundle, customDimension);

            getInstance(context).logEvent(eventName, bundle);
        }
    }

    /**
     * Every direct screen view is logged as "page_view", with the screen name carried as a
     * parameter.
     */
    public static void logGAScreenView(Context context, String screenName, HashMap<Integer, String> customDimension) {
        if (context != null && screenName != null) {
            final Bundle bundle = ForumHelper.bundleWithTwoStrings(KEY_GA_TRACK_TYPE, "screenView", KEY_GA_SCREEN_NAME, screenName);
            bundle.putString(KEY_GA_SERVER, "https://www.forum.example/");

            processCustomDimension(context, "GA_FA_ScreenView", bundle, customDimension);

            getInstance(context).logEvent(EVENT_GA_PAGE_VIEW, bundle);
        }
    }

    /**
     * Does nothing before getInstance has created the instance. Guests get empty strings for all
     * four member properties, which replace any values left from an earlier member.
     */
    public static void updateUserInfo(Context context) {
        if (context == null || _instance == null) { return; }

        _instance.setUserProperty("uuid", NWUuidManager.getUUID(context));

        String uid = "",
                groupid = "",
                grouptitle = "",
                isFacebookUser = "";

        TMember member = MemberManager.getInstance(context).getMember();
        if (member != null) {
            uid = TUtil.Null2Str(MemberManager.getInstance(context).getMember().getUid());
            groupid = TUtil.Null2Str(MemberManager.getInstance(context).getMember().getGroupid());
            grouptitle = TUtil.Null2Str(MemberManager.getInstance(context).getMember().getGrouptitle());
            isFacebookUser = TUtil.Null2Str(MemberManager.getInstance(context).getMember().getIsFacebookUser());
        }

        _instance.setUserProperty("uid", uid);
        _instance.setUserProperty("group_id", groupid);
        _instance.setUserProperty("group_title", grouptitle);
        _instance.setUserProperty("is_facebook_user", isFacebookUser);
    }

    /**
     * Unlike the direct senders, this one has no null guard on context or category. The order
     * matters: DMP extras are added after the custom dimensions, so an extra with the same key
     * replaces a dimension value.
     */
    public static void logGAEventThruGTM(Context context, String category, String action, String status, long value, HashMap<Integer, String> customDimensionHashMap, Map<String, String> additionalDMPItems) {
        final String eventName = GTM_EVENT_LOG_GA;
        final Bundle bundle = new Bundle();
        // The receiving side can tell debug builds ("0") apart from production ("1").
        bundle.putString(KEY_IS_PROD, TUtil.isDebugging() ? "0" : "1");
        bundle.putString(KEY_TRACK_TYPE, "event");
        bundle.putString(KEY_GA_CATEGORY, category);
        bundle.putString(KEY_GA_ACTION, action);
        bundle.putString(KEY_GA_LABEL, status);
        // The long value is sent as a string parameter.
        bundle.putString(KEY_GA_VALUE, ForumHelper.appendLongString(new StringBuilder(), value, ""));
        bundle.putString(KEY_GAID, NWUuidManager.getUUID(context));

        processCustomDimension(context, "GA_GTM_Event", bundle, customDimensionHashMap);

        processDmpExtras(context, bundle, additionalDMPItems);

        // Events always go to Firebase, even on devices without Google Play services; only screen
        // views check for it.
        getInstance(context).logEvent(eventName, bundle);
    }

    /**
     * Builds the same tag-manager payload as logGAEventThruGTM, but with the screen name instead
     * of category, action and label. The device's Google Play services support decides where it is
     * sent.
     */
    public static void logGAScreenViewThruGTM(Context context, String screenName, HashMap<Integer, String> customDimensionHashMap, Map<String, String> additionalDMPItems) {
        final String eventName = GTM_EVENT_LOG_GA;
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_IS_PROD, TUtil.isDebugging() ? "0" : "1");
        bundle.putString(KEY_TRACK_TYPE, "screenView");
        bundle.putString(KEY_GA_SCREEN_NAME, screenName);
        bundle.putString(KEY_GAID, NWUuidManager.getUUID(context));

        processCustomDimension(context, "GA_GTM_ScreenView", bundle, customDimensionHashMap);
        processDmpExtras(context, bundle, additionalDMPItems);

        if (NWUuidManager.isGmsDevice(context)) {
            getInstance(context).logEvent(eventName, bundle);
        } else { // devices without Google Play services are tracked through Lotame
            ABTestManager.addRequestForLotameTrack(context, bundle);
        }
    }

    /**
     * Copies the caller's entries into the bundle, then the common DMP parameters, so dmp_nwtc and
     * dmp_uid replace any same-named entries from the caller. A null context skips both steps.
     */
    public static void processDmpExtras(Context context, Bundle bundle, Map<String, String> additionalDMPItems) {
        if (context != null) {
            if (additionalDMPItems != null) {
                for (Map.Entry<String, String> entry : additionalDMPItems.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    bundle.putString(TUtil.Null2Str(key), TUtil.Null2Str(value));
                }
            }
            addCommonDmpParams(context, bundle);
        }
    }

}
