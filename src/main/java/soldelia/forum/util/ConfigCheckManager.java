/*
 * Wraps the config-check request and its stored result. load() reads the wrapper from preferences
 * once and keeps it in the static sWrapper, so every later getter reads memory. save() writes
 * first and replaces the cache only when the write succeeds; remove() clears both. sync() only
 * fetches and reports. The getters derive values from the cached TCheckConfig with defaults, so
 * they also work before any answer was stored.
 */
package soldelia.forum.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import soldelia.forum.dto.TCheckConfig;
import soldelia.forum.dto.TConfig;
import soldelia.forum.dto.TConfigCheckWrapper;
import soldelia.forum.dto.TTrackingUrl;
import soldelia.forum.service.TPhoneService;

/**
 * Keeps the server's config check (app update, global message, tracking urls, tutorial url,
 * timings, and the list of configs with their lastmod) in a static cache backed by a preferences
 * entry, like its sibling managers. sync() asks the server and hands a valid answer on; errors,
 * "maintenance" among them, go to the callbacks as they came, for the opening to decide. The
 * answer is not saved by sync(): the opening first compares its config list with the stored one
 * (isConfigUpdated), stamps the versions, and saves it when it is done (step 5).
 */
public class ConfigCheckManager {

    public static final String TAG = "ConfigCheckManager";

    public static final String PREF_FILENAME = "configCheck-v2";
    public static final String PREF_KEY_CHECK_CONFIG = "check_config";

    /** Used while the config check names no value. */
    public static final long DEFAULT_ADMIN_EXPIRY_MIN = 30;
    public static final long DEFAULT_FOCUS_PAUSE_MILLI = 5000;

    /**
     * Shared by every caller. It is null when nothing has been loaded yet or after remove(), and
     * load() then tries preferences again on each call.
     */
    public static TConfigCheckWrapper sWrapper;

    public interface Callbacks {
        void onConfigCheckFinished(boolean isSuccess, TConfigCheckWrapper configCheckWrapper, VolleyError error);
    }

    /** The stored config check, null when none was saved yet. */
    public static TConfigCheckWrapper load(Context context) {
        // Only the first call with a non-null context reads preferences. After that the cached
        // copy is returned, and changes made to the file other than through save() are not seen.
        if (sWrapper == null && context != null) {
            sWrapper = (TConfigCheckWrapper) PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_CHECK_CONFIG, TConfigCheckWrapper.class);
        }
        return sWrapper;
    }

    public static boolean save(Context context, TCheckConfig checkConfig) {
        // Wraps a bare TCheckConfig, so both overloads store the same shape under one key.
        TConfigCheckWrapper wrapper = new TConfigCheckWrapper();
        wrapper.setCheckConfig(checkConfig);
        return save(context, wrapper);
    }

    /** The cache changes only when the write succeeded. */
    public static boolean save(Context context, TConfigCheckWrapper wrapper) {
        TUtil.log(TAG, "save()");
        boolean result = false;
        if (context != null && wrapper != null) {
            result = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_CHECK_CONFIG, wrapper);
            if (result) {
                sWrapper = wrapper;
            }
        }
        return result;
    }

    public static boolean remove(Context context) {
        // The cache is cleared even when context is null and nothing leaves preferences, so a
        // later load() with a context reads the file again.
        sWrapper = null;
        return context != null && PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_CHECK_CONFIG);
    }

    /**
     * Fires the config check. A success without a check_config is a failure with an error of its
     * own. Returns null without a request when context is null.
     */
    public static Request<?> sync(final Context context, final Callbacks callbacks) {
        TUtil.log(TAG, "sync() w/ Callbacks");
        // Without a context nothing is sent, and the callbacks are never called.
        if (context == null) return null;

        return TPhoneService.newInstance(TAG).configCheckConfig(new Response.Listener<TConfigCheckWrapper>() {
            @Override
            public void onResponse(TConfigCheckWrapper response) {
                // The wrapper is passed on even when it lacks check_config, so the callback can
                // still inspect it. It is null only when the response itself was null.
                if (response == null || response.getCheckConfig() == null) {
                    TUtil.logError(TAG, "sync(): Invalid response");
                    if (callbacks != null) {
                        callbacks.onConfigCheckFinished(false, response, new VolleyError("Invalid config check response"));
                    }
                    return;
                }
                if (callbacks != null) {
                    callbacks.onConfigCheckFinished(true, response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError reaches the callback unchanged, so callers can read its kind and
                // status themselves.
                TUtil.logError(TAG, "sync() error: " + VolleyErrorHelper.getMessage(error, context));
                if (callbacks != null) {
                    callbacks.onConfigCheckFinished(false, null, error);
                }
            }
        });
    }

    public static TCheckConfig getCheckConfig(Context context) {
        TConfigCheckWrapper wrapper = load(context);
        return wrapper != null ? wrapper.getCheckConfig() : null;
    }

    /** The stored entry of the config list with this name (without regard to case), or null. */
    public static TConfig getConfigByName(Context context, String name) {
        TCheckConfig checkConfig = getCheckConfig(context);
        List<TConfig> list = checkConfig != null ? checkConfig.getConfigList() : null;
        // A null name or a missing list gives null before any entry is looked at.
        if (list == null || name == null) return null;
        for (TConfig config : list) {
            if (config != null && name.equalsIgnoreCase(config.getName())) return config;
        }
        return null;
    }

    /**
     * Whether a config must be fetched again: nothing is stored for it, the server's lastmod is
     * not the stored one, or it was stored by another version of the app.
     */
    public static boolean isConfigUpdated(TConfig stored, TConfig remote) {
        // With no remote entry there is nothing to fetch, even when one is stored.
        if (remote == null) return false;
        if (stored == null) return true;
        // Both lastmods pass through Null2Str before comparing, so a stored and a remote entry
        // that both lack a lastmod compare as equal.
        if (!TUtil.Null2Str(remote.getLastmod()).equals(TUtil.Null2Str(stored.getLastmod()))) return true;
        // A stored entry whose lastVersion differs from IConstant.APP_VERSION, a null one
        // included, forces a refetch after every app update.
        return !IConstant.APP_VERSION.equals(stored.getLastVersion());
    }

    public static TTrackingUrl getTrackingUrl(Context context) {
        TCheckConfig checkConfig = getCheckConfig(context);
        return checkConfig != null ? checkConfig.getTrackingUrl() : null;
    }

    public static String getTutorialPageUrl(Context context) {
        TCheckConfig checkConfig = getCheckConfig(context);
        return checkConfig != null ? checkConfig.getTutorialUrl() : null;
    }

    /** admin_expiry_min in milliseconds. */
    public static long getAdminExpiryTimeMillis(Context context) {
        TCheckConfig checkConfig = getCheckConfig(context);
        // An admin_expiry_min that can't be parsed also falls back to 30. For example, "45" gives
        // 45 × 60 × 1000 = 2,700,000 ms.
        long minutes = checkConfig != null ? NumberUtil.parseLong(checkConfig.getAdminExpiryMin(), DEFAULT_ADMIN_EXPIRY_MIN) : DEFAULT_ADMIN_EXPIRY_MIN;
        return minutes * 60L * 1000L;
    }

    /** How long the home focus slides stay, focus_pause_milliseconds; the default when not positive. */
    public static long getFocusPauseMilli(Context context) {
        TCheckConfig checkConfig = getCheckConfig(context);
        long millis = checkConfig != null ? NumberUtil.parseLong(checkConfig.getFocusPauseMilliseconds(), DEFAULT_FOCUS_PAUSE_MILLI) : DEFAULT_FOCUS_PAUSE_MILLI;
        // For example, "3000" gives 3000, while "-1" parses to -1 and returns 5000.
        return millis > 0 ? millis : DEFAULT_FOCUS_PAUSE_MILLI;
    }
}
