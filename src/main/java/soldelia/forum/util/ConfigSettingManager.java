/*
 * Keeps the forum's configuration, a TConfigSettingWrapper, in a static cache that is backed by
 * one preference entry and seeded from a bundled JSON asset. It also copies the known numeric
 * name/value settings into public static fields. getWrapper loads lazily: it reads the preference
 * first, and only when that yields nothing does it parse the asset, which save then writes back.
 * save writes the preference, replaces the cache when the write succeeds, and then reruns
 * initSettingPerPage so the static fields follow the stored list. sync asks TPhoneService for a
 * fresh wrapper, saves a valid one and reports through Callbacks, while request errors go through
 * CustomErrorListener.
 */
package soldelia.forum.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.TConfigSetting;
import soldelia.forum.dto.TConfigSettingWrapper;
import soldelia.forum.dto.TLocalization;
import soldelia.forum.dto.TSearchSetting;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

public class ConfigSettingManager {

    //============================================================================================================
    // Custom constants
    //============================================================================================================
    public static final String PREF_FILENAME = "setting-v2";
    /**
     * The whole wrapper, not just its setting list, is serialized under this one key inside the
     * PREF_FILENAME preference file.
     */
    public static final String PREF_KEY_SETTING_LIST = "setting_list";

    //============================================================================================================
    // Server constants
    //============================================================================================================
    public static final String CONFIG_SETTING_LIST_THREADS_PERPAGE = "threads_perpage";
    public static final String CONFIG_SETTING_LIST_POSTS_PERPAGE = "posts_perpage";
    public static final String CONFIG_SETTING_LIST_PM_PERPAGE = "pm_perpage";
    public static final String CONFIG_SETTING_LIST_MY_PERPAGE = "my_perpage";
    public static final String CONFIG_SETTING_LIST_SEARCH_PERPAGE = "search_perpage";
    public static final String CONFIG_SETTING_LIST_EXTENDEDREADING_POSTS = "extendedreading_posts";
    public static final String CONFIG_SETTING_LIST_EXTENDEDREADING_DISMISS_SECS = "extendedreading_dismiss_secs";
    public static final String CONFIG_SETTING_LIST_EXTENDEDREADING_MULTI_FLOOR = "extendedreading_multi_floor";
    public static final String CONFIG_SETTING_LIST_EXTENDEDREADING_COOLDOWN_SECS = "extendedreading_cooldown_secs";
    /**
     * These names and the other server constants are compared with TConfigSetting.getName(); only
     * the keys that have a case in initSettingPerPage reach a static field, and the rest can still
     * be read as strings through getValueByKey.
     */
    public static final String CONFIG_SETTING_LIST_FORUMDETAILS_CACHE_SECS = "forumdetailslocalcache_secs";
    public static final String CONFIG_SETTING_LIST_EXTENDED_READING_CACHE_SECS = "extendedreadinglocalcache_secs";
    public static final String CONFIG_SETTING_LIST_REMOTE_NOTIFICATION_COUNTS_SECS = "getremotenotificationcountcache_secs";
    public static final String CONFIG_SETTING_LIST_THREAD_EXPOSURE = "exposure_report_interval";
    public static final String CONFIG_SETTING_LIST_MULTIPLE_READING_PROGRESS_SECS = "setmultiprogress_secs"; // In sec.
    public static final String CONFIG_SETTING_LIST_MAX_MULTIPLE_READING_PROGRESS = "setmultiprogress_max";
    public static final String CONFIG_SETTING_LIST_THREAD_POLL_EXPIRY_DEFAULT = "thread_poll_expiry_default"; // In days
    public static final String CONFIG_SETTING_LIST_THREAD_POLL_EXPIRY_MAX = "thread_poll_expiry_max"; // In days
    public static final String CONFIG_SETTING_LIST_POSTS_IMAGE_MAX_HEIGHT = "posts_image_max_height";
    public static final String CONFIG_SETTING_LIST_POSTS_IMAGE_MAX_HEIGHT_WIDTH_RATIO = "posts_image_max_height_width_ratio";
    public static final String CONFIG_USER_TAG_TIME_INTERVAL = "tag_user_interval";

    /**
     * Built-in values used until a setting list is applied. initSettingPerPage overwrites a field
     * only when the list holds its key, so a key that is absent from a newer list leaves the field
     * at whatever an earlier list set.
     */
    public static int THREADS_PERPAGE = 25;
    public static int POSTS_PERPAGE = 15;
    public static int PM_PERPAGE = 25;
    public static int MY_PERPAGE = 25;
    public static int SEARCH_PERPAGE = 50;
    public static int EXTENDEDREADING_POSTS = 15;
    public static int EXTENDEDREADING_DISMISS_SECS = 20;
    public static int EXTENDEDREADING_MULTI_FLOOR = 10;
    public static int EXTENDEDREADING_COOLDOWN_SECS = 20;
    public static int THREAD_EXPOSURE = 0;
    public static int POSTS_IMAGE_MAX_HEIGHT = 1600;
    /**
     * Parsed with NumberUtil.parseFloat rather than parseInt, so a fractional server value such as
     * "1.5" is kept whole.
     */
    public static float POSTS_IMAGE_MAX_HEIGHT_WIDTH_RATIO = 0.0f;
    public static int THREAD_POLL_EXPIRY_DAYS_DEFAULT = 7;
    public static int THREAD_POLL_EXPIRY_DAYS_MAX = 90;

    /** How long (ms) the search text must stay unchanged before its suggestions are asked for. */
    public static final long SEARCH_AUTOCOMPLETE_QUERY_DELAY = 500;

    //============================================================================================================
    // Asset constants
    //============================================================================================================
    public static final String ASSET_FILE_NAME = "setting.json";

    //============================================================================================================
    // Class variables
    //============================================================================================================
    public static TConfigSettingWrapper sWrapper;

    //============================================================================================================
    // Interfaces
    //============================================================================================================
    public interface Callbacks {
        /**
         * On a successful sync, pIsSyncSuccess is true, wrapper is the saved response and e is
         * null. On an invalid response it is false, wrapper may still be the unusable response,
         * and e carries the no-data string. On a request error it is false, wrapper is null and e
         * is the Volley error.
         */
        void onConfigSettingFinished(boolean pIsSyncSuccess, TConfigSettingWrapper wrapper, VolleyError e);
    }

    /**
     * Never returns null: a fresh TLocalization stands in when context is null, no wrapper can be
     * loaded, or the wrapper holds no localization.
     */
    public static TLocalization getLocalization(Context context) {
        TLocalization res = null;
        // The context is only null-checked here; getWrapper ignores its argument and loads with
        // BaseApplication's application context.
        if (context != null && ConfigSettingManager.getWrapper(context) != null) {
            res = ConfigSettingManager.getWrapper(context).getLocalization();
        }
        if (res == null) {
            res = new TLocalization();
        }

        return res;
    }

    /**
     * An empty list comes back only when no wrapper exists; otherwise the wrapper's reward list is
     * returned as it is, with no null fallback.
     */
    public static ArrayList<TConfigSetting> getRewardSettingList(Context context) {
        TUtil.log("ConfigSettingManager", "getVideoSettingList()");
        ArrayList<TConfigSetting> res = new ArrayList<>();
        if (ConfigSettingManager.getWrapper(context) != null) {
            res = ConfigSettingManager.getWrapper(context).getRewardSettingList();
        }
        return res;
    }

    /**
     * Like getLocalization, substitutes a new TSearchSetting so callers never get null.
     */
    public static TSearchSetting getSearchSetting(Context context) {
        TUtil.log("ConfigSettingManager", "getSearchSetting()");
        TSearchSetting res = null;
        if (ConfigSettingManager.getWrapper(context) != null) {
            res = ConfigSettingManager.getWrapper(context).getSearchSetting();
        }
        if (res == null) {
            res = new TSearchSetting();
        }
        return res;
    }

    /**
     * The empty list is only the no-wrapper case; with a wrapper, whatever its getSettingList
     * returns is passed through, which is why getValueByKey still checks for null.
     */
    public static ArrayList<TConfigSetting> getSettingList(Context context) {
        ArrayList<TConfigSetting> res = new ArrayList<>();
        if (ConfigSettingManager.getWrapper(context) != null) {
            res = ConfigSettingManager.getWrapper(context).getSettingList();
        }
        return res;
    }

    public static ArrayList<TConfigSetting> getSettingSrchtimeOptions(Context context) {
        TUtil.log("ConfigSettingManager", "getSettingSrchtimeOptions()");
        ArrayList<TConfigSetting> res = new ArrayList<>();

        if (ConfigSettingManager.getWrapper(context) != null) {
            TSearchSetting sSearchSetting = ConfigSettingManager.getWrapper(context).getSearchSetting();
            if (sSearchSetting != null) {
                // Copying into a new ArrayList lets callers add or remove options without changing
                // the search setting held in the cached wrapper.
                res = new ArrayList<>(sSearchSetting.getSrchtimeOptions());
            }
        }
        return res;
    }

    /**
     * Scans the setting list in order and returns the first match, so with duplicate names the
     * earliest entry wins. A missing list, an empty list and an unknown key all give "", so a
     * caller cannot tell them from a setting whose value is empty. For example, with
     * [threads_perpage=30], the key "threads_perpage" gives "30" and "pm_perpage" gives "".
     */
    public static String getValueByKey(Context context, String pSettingKey) {
        ArrayList<TConfigSetting> sSettingList = getSettingList(context);
        if (sSettingList == null || sSettingList.isEmpty()) {
            return "";
        }

        for (TConfigSetting setting : sSettingList) {
            if (setting.getName().equals(pSettingKey)) {
                return setting.getValue();
            }
        }

        return "";
    }

    public static ArrayList<TConfigSetting> getVideoSettingList(Context context) {
        TUtil.log("ConfigSettingManager", "getVideoSettingList()");
        ArrayList<TConfigSetting> res = new ArrayList<>();
        if (ConfigSettingManager.getWrapper(context) != null) {
            res = ConfigSettingManager.getWrapper(context).getVideoSettingList();
        }
        return res;
    }

    /**
     * A null result from load leaves sWrapper null, so every later call retries the load until one
     * succeeds. Once set, the cache stays until setWrapper replaces it.
     */
    public static TConfigSettingWrapper getWrapper(Context context) {
        if (sWrapper == null) {
            sWrapper = load(BaseApplication.getAppContext());
        }
        return sWrapper;
    }

    /**
     * Runs from save after each write. It walks the whole list, so when a name appears twice the
     * later entry wins, which is the opposite of getValueByKey. Null entries and unknown names are
     * skipped. For example, [threads_perpage="40", posts_perpage="20"] leaves THREADS_PERPAGE 40
     * and POSTS_PERPAGE 20 and every other field unchanged.
     */
    public static void initSettingPerPage(final Context context) {
        if (context == null) {
            return;
        }
        
        try {
            ArrayList<TConfigSetting> sSettingList = getSettingList(context);

            for (TConfigSetting configSetting : sSettingList) {
                if (configSetting != null) {
                    String name = configSetting.getName();
                    // A switch on a String throws on a null name, so such an entry ends the loop
                    // through the catch below. Fields set by earlier entries keep their new values
                    // and later entries are not applied.
                    switch (name) {
                        case CONFIG_SETTING_LIST_THREADS_PERPAGE:
                            THREADS_PERPAGE = NumberUtil.parseInt(configSetting.getValue(), 25);
                            break;
                        case CONFIG_SETTING_LIST_POSTS_PERPAGE:
                            POSTS_PERPAGE = NumberUtil.parseInt(configSetting.getValue(), 15);
                            break;
                        case CONFIG_SETTING_LIST_MY_PERPAGE:
                            MY_PERPAGE = NumberUtil.parseInt(configSetting.getValue(), 25);
                            break;
                        case CONFIG_SETTING_LIST_PM_PERPAGE:
                            PM_PERPAGE = NumberUtil.parseInt(configSetting.getValue(), 25);
                            break;
                        case CONFIG_SETTING_LIST_SEARCH_PERPAGE:
                            SEARCH_PERPAGE = NumberUtil.parseInt(configSetting.getValue(), 50);
                            break;
                        case CONFIG_SETTING_LIST_THREAD_EXPOSURE:
                            THREAD_EXPOSURE = NumberUtil.parseInt(configSetting.getValue(), 0);
                            break;
                        
                        // Extended reading
                        case CONFIG_SETTING_LIST_EXTENDEDREADING_POSTS:
                            EXTENDEDREADING_POSTS = NumberUtil.parseInt(configSetting.getValue(), 15);
                            break;
                        case CONFIG_SETTING_LIST_EXTENDEDREADING_DISMISS_SECS:
                            EXTENDEDREADING_DISMISS_SECS = NumberUtil.parseInt(configSetting.getValue(), 20);
                            break;
                        case CONFIG_SETTING_LIST_EXTENDEDREADING_MULTI_FLOOR:
                            EXTENDEDREADING_MULTI_FLOOR = NumberUtil.parseInt(configSetting.getValue(), 10);
                            break;
                        case CONFIG_SETTING_LIST_EXTENDEDREADING_COOLDOWN_SECS:
                            EXTENDEDREADING_COOLDOWN_SECS = NumberUtil.parseInt(configSetting.getValue(), 20);
                            break;

                        // Thread poll expiry
                        case CONFIG_SETTING_LIST_THREAD_POLL_EXPIRY_DEFAULT:
                            THREAD_POLL_EXPIRY_DAYS_DEFAULT = NumberUtil.parseInt(configSetting.getValue(), 7);
                            break;

                        case CONFIG_SETTING_LIST_THREAD_POLL_EXPIRY_MAX:
                            THREAD_POLL_EXPIRY_DAYS_MAX = NumberUtil.parseInt(configSetting.getValue(), 90);
                            break;
                        case CONFIG_SETTING_LIST_POSTS_IMAGE_MAX_HEIGHT:
                            POSTS_IMAGE_MAX_HEIGHT = NumberUtil.parseInt(configSetting.getValue(), 1600);
                            break;
                        case CONFIG_SETTING_LIST_POSTS_IMAGE_MAX_HEIGHT_WIDTH_RATIO:
                            POSTS_IMAGE_MAX_HEIGHT_WIDTH_RATIO = NumberUtil.parseFloat(configSetting.getValue(), 0.0f);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Logged only after the loop finishes, so it shows the values that callers will read
            // from now on.
            TUtil.log("ConfigSettingManager"
                    , String.format(
                        "initSettingPerPage:\n" +
                        "------\n" +
                        "THREADS_PERPAGE: %s\n" +
                        "POSTS_PERPAGE: %s\n" +
                        "MY_PERPAGE: %s\n" +
                        "PM_PERPAGE: %s\n" +
                        "SEARCH_PERPAGE: %s\n" +
                        "THRED_EXPOSURE: %s\n" +
                        "EXTENDEDREADING_POSTS: %s\n" +
                        "EXTENDEDREADING_DISMISS_SECS: %s\n" +
                        "EXTENDEDREADING_MULTI_FLOOR: %s\n" +
                        "EXTENDEDREADING_COOLDOWN_SECS: %s\n" +
                        "THREAD_POLL_EXPIRY_DAYS_DEFAULT: %s\n" +
                        "THREAD_POLL_EXPIRY_DAYS_MAX: %s\n" +
                        "POSTS_IMAGE_MAX_HEIGHT: %s\n" +
                        "POSTS_IMAGE_MAX_HEIGHT_WIDTH_RATIO: %s\n" +
                        "------",

                        THREADS_PERPAGE,
                        POSTS_PERPAGE,
                        MY_PERPAGE,
                        PM_PERPAGE,
                        SEARCH_PERPAGE,
                        THREAD_EXPOSURE,
                        EXTENDEDREADING_POSTS,
                        EXTENDEDREADING_DISMISS_SECS,
                        EXTENDEDREADING_MULTI_FLOOR,
                        EXTENDEDREADING_COOLDOWN_SECS,
                        THREAD_POLL_EXPIRY_DAYS_DEFAULT,
                        THREAD_POLL_EXPIRY_DAYS_MAX,
                        POSTS_IMAGE_MAX_HEIGHT,
                        POSTS_IMAGE_MAX_HEIGHT_WIDTH_RATIO
                    )
            );
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so save and its callers never learn that
            // applying the list stopped partway.
            TUtil.printException(e);
        }
    }

    /**
     * Tries the stored preference first. The asset is read only when the preference yields
     * nothing, and loadFromAssets then saves it, so the first run seeds the preference and later
     * runs skip the asset. This method does not assign sWrapper itself; getWrapper and save do.
     */
    public static TConfigSettingWrapper load(Context context) {
        TConfigSettingWrapper res = null;
        if (context != null) {
                res = (TConfigSettingWrapper) PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_SETTING_LIST, TConfigSettingWrapper.class);

            if (res == null) {
                res = loadFromAssets(context);
                if (res != null) {
                    TUtil.logError("ConfigSettingManager", "Pre-load data list successfully");
                }
            }
        }
        return res;
    }

    /**
     * Parses the asset only when AppUtil.isValidStr accepts its text. A parsed wrapper is
     * persisted at once through save, which also fills the cache and the static fields. Gson
     * throws on malformed JSON, and nothing here catches it.
     */
    public static TConfigSettingWrapper loadFromAssets(Context context) {
        String jsonStr = FileUtil.getStringFromAssets(context, ASSET_FILE_NAME);

        TUtil.log("ConfigSettingManager", "loadFromAsset(): " + jsonStr);
        TConfigSettingWrapper wrapper = null;
        if (AppUtil.isValidStr(jsonStr)) {
            Gson gson = GsonHelper.getGson();
            wrapper = gson.fromJson(jsonStr, TConfigSettingWrapper.class);
        }
        if (wrapper != null) {
            save(context, wrapper);
        }
        return wrapper;
    }

    /**
     * Deletes only the stored entry: sWrapper and the static fields keep their values, so
     * getWrapper keeps returning the cached wrapper until setWrapper changes it.
     */
    public static boolean remove(Context context) {
        boolean res = false;

        if (context != null) {
            res = PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_SETTING_LIST);
        }

        return res;
    }

    /**
     * Returns whether the preference write succeeded. The cache is replaced only on success, but
     * initSettingPerPage runs either way, so after a failed write the fields are recomputed from
     * the wrapper still cached.
     */
    public static boolean save(Context context, TConfigSettingWrapper wrapper) {
        TUtil.log("ConfigSettingManager", "save()");
        boolean res = false;
        if (context != null) {
            res = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_SETTING_LIST, wrapper);
            // Setting the cache before initSettingPerPage matters because that method reads the
            // list through getWrapper, and it must see the wrapper just written.
            if (res) {
                setWrapper(wrapper);
            }
            initSettingPerPage(context);
        }
        return res;
    }

    /**
     * Reports every request failure to the callbacks with pIsSyncSuccess false and a null wrapper,
     * after the parent listener has handled the error.
     */
    public static class CustomErrorListener extends ToastErrorListener {
        public Callbacks callbacks;

        public CustomErrorListener(Context context, Callbacks callbacks) {
            super(context);
            this.callbacks = callbacks;
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            super.onErrorResponse(e);
            // A service status error can carry an attached object, which is logged as JSON next to
            // the readable message to show what the server answered.
            if (e instanceof NWServiceStatusError) {
                TUtil.logError("ConfigSettingManager", VolleyErrorHelper.getMessage(e, getContext()));

                Object obj = ((NWServiceStatusError)e).getObject();
                if (obj != null) {
                    TUtil.logError("ConfigSettingManager", "onErrorResponse: " + GsonHelper.getGson().toJson(obj));
                }
            }

            if (callbacks != null) {
                callbacks.onConfigSettingFinished(false, null, e);
            }
        }
    }

    /**
     * Replaces the cache without writing the preference or rerunning initSettingPerPage. Passing
     * null makes the next getWrapper reload from storage.
     */
    public static void setWrapper(TConfigSettingWrapper wrapper) {
        sWrapper = wrapper;
    }

    /**
     * Returns the queued request, or null without calling the callbacks when context is null. The
     * response is cast to TConfigSettingWrapper, so the service must deliver that type.
     */
    public static Request<?> sync(final Context context, final Callbacks callbacks) {
        TUtil.log("ConfigSettingManager", "sync() w/ Callbacks");
        if (context == null) return null;

        return TPhoneService.newInstance("ConfigSettingManager").configGetConfigSetting(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                TConfigSettingWrapper wrapper = (TConfigSettingWrapper) response;

                // A response without a setting list counts as failure: nothing is saved, and the
                // cached wrapper and static fields stay as they were.
                if (wrapper == null || wrapper.getSettingList() == null) {
                    TUtil.logError("ConfigSettingManager", "sync(): Invalid response");
                    if (callbacks != null) {
                        callbacks.onConfigSettingFinished(false, wrapper, new VolleyError(context.getString(R.string.xd_general_noData)));
                    }
                } else {
                    // Saving before the callback means the callback already sees the new wrapper
                    // through getWrapper and the updated static fields.
                    save(context, wrapper);

                    if (callbacks != null) {
                        callbacks.onConfigSettingFinished(true, wrapper, null);
                    }
                }
            }
        }, new CustomErrorListener(context, callbacks));
    }
}
