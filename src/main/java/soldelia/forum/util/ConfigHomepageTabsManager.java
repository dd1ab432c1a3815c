/*
 * Keeps one cached homepage tab configuration for the whole process, stored in preferences and
 * seeded from a bundled JSON asset. getHomepageTabs fills the static cache through load, which
 * reads preferences and falls back to loadFromAssets; that method parses the asset and saves it.
 * save writes to preferences and replaces the cache only when the write succeeds. sync asks the
 * phone service for a fresh configuration: a response with a tab list is saved and reported as
 * success, and anything else reaches Callbacks as a failure, with transport errors going through
 * CustomErrorListener.
 */
package soldelia.forum.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.TConfigHomepageTabsWrapper;
import soldelia.forum.dto.THomepageTab;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

public class ConfigHomepageTabsManager
{
    /**
     * Bundled asset read by loadFromAssets when preferences give no stored wrapper.
     */
    public static final String ASSET_FILE_NAME = "homepage_tabs.json";

    /**
     * Preferences file and key shared by load, save and remove; changing either makes a previously
     * stored copy unreachable, so load falls back to the asset.
     */
    public static final String PREF_FILENAME = "homepageTabs-v2";
    public static final String PREF_KEY_HOMEPAGE_TABS = "homepage_tabs";

    /**
     * Cache shared by every caller; set by getHomepageTabs on first use or forced reload, and
     * replaced by each successful save, including saves made by sync.
     */
    public static TConfigHomepageTabsWrapper sWrapper;

    /**
     * Reads storage only when isForceLoad is true or nothing is cached yet; otherwise returns the
     * tabs of the cached wrapper. A null context is replaced by the application context.
     */
    public static ArrayList<THomepageTab> getHomepageTabs(Context context, final boolean isForceLoad) {
        TUtil.log("ConfigHomepageTabsManager", String.format("getHomepageTabs() isForceLoad: %s", isForceLoad));

        if (context == null) {
            context = BaseApplication.getAppContext();
        }

        if (isForceLoad || sWrapper == null) {
            sWrapper  = load(context);
        }

        return sWrapper.getHomepageTabs();
    }

    /**
     * The stored copy wins; only a null lookup falls back to the asset, and that path also writes
     * to storage so the next load finds it there. Returns null for a null context or when neither
     * source yields a wrapper.
     */
    public static TConfigHomepageTabsWrapper load(Context context) {
        TConfigHomepageTabsWrapper wrapper = null;
        if (context != null) {
            wrapper = (TConfigHomepageTabsWrapper) PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_HOMEPAGE_TABS, TConfigHomepageTabsWrapper.class);
            if (wrapper == null) {
                wrapper = loadFromAssets(context);
                if (wrapper != null) {
                    TUtil.logError("ConfigHomepageTabsManager", "Pre-load data list successfully");
                }
            }
        }
        return wrapper;
    }

    /**
     * Parses only text that passes isValidStr, using the shared Gson instance, and saves any
     * parsed result, which also sets sWrapper.
     */
    public static TConfigHomepageTabsWrapper loadFromAssets(Context context) {
        TConfigHomepageTabsWrapper wrapper = null;
        String buffer = FileUtil.getStringFromAssets(context, ASSET_FILE_NAME);
        TUtil.log("ConfigHomepageTabsManager", "loadFromAsset(): " + buffer);
        if (AppUtil.isValidStr(buffer)) {
            wrapper = GsonHelper.getGson().fromJson(buffer, TConfigHomepageTabsWrapper.class);
        }
        if (wrapper != null) {
            save(context, wrapper);
        }
        return wrapper;
    }

    /**
     * Deletes only the stored entry; the in-memory sWrapper is left as it is.
     */
    public static boolean remove(Context context) {
        boolean result = false;
        if (context != null) {
            result = PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_HOMEPAGE_TABS);
        }
        return result;
    }

    /**
     * The cache is updated only after a successful write, so a failed write keeps the previous
     * cached value; a null context returns false without touching anything.
     */
    public static boolean save(Context context, TConfigHomepageTabsWrapper wrapper) {
        TUtil.log("ConfigHomepageTabsManager", "save()");

        boolean result = false;
        if (context != null) {
            result = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_HOMEPAGE_TABS, wrapper);
            if (result) {
                sWrapper = wrapper;
            }
        }
        return result;
    }

    /**
     * Returns the queued request, or null with no callback at all when context is null.
     */
    public static Request<?> sync(final Context context, final Callbacks callbacks) {
        TUtil.log("ConfigHomepageTabsManager", "sync() w/ Callbacks");

        if (context != null) {
            Response.Listener<TConfigHomepageTabsWrapper> listener = new Response.Listener<TConfigHomepageTabsWrapper>() {
                @Override
                public void onResponse(TConfigHomepageTabsWrapper response) {
                    // A response is valid only if it carries a tab list; it is saved before the
                    // callback runs, so after a successful save the callback sees the new list
                    // through getHomepageTabs.
                    if (response != null && response.getHomepageTabs() != null) {
                        save(context, response);
                        if (callbacks != null) {
                            callbacks.onConfigHomepageTabsFinished(true, response, null);
                        }
                    } else {
                        // Nothing is saved here; the failure carries a VolleyError built from the
                        // no-data string resource.
                        TUtil.logError("ConfigHomepageTabsManager", "sync(): Invalid response");
                        if (callbacks != null) {
                            callbacks.onConfigHomepageTabsFinished(
                                    false, response, new VolleyError(context.getString(R.string.xd_general_noData))
                            );
                        }
                    }
                }
            };

            Request<?> request = TPhoneService.newInstance(ConfigHomepageTabsManager.class.getSimpleName())
                    .configGetConfigHomepageTabs(listener, new CustomErrorListener(context, callbacks));
            return request;
        }
        return null;
    }

    /**
     * Receives one outcome per sync: success with the response and a null error, or failure with
     * an error and a response that is null or lacks tabs.
     */
    public interface Callbacks {
        void onConfigHomepageTabsFinished(boolean isSuccess, TConfigHomepageTabsWrapper response, VolleyError error);
    }

    /**
     * Relays transport and service errors from sync to the same Callbacks as failures.
     */
    public static class CustomErrorListener extends ToastErrorListener {

        public Callbacks callbacks;

        public CustomErrorListener(Context context, Callbacks callbacks) {
            super(context);
            this.callbacks = callbacks;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Base handling runs first; service-status errors then have their message and any
            // attached payload logged as JSON before the callback gets a null response.
            super.onErrorResponse(error);
            if (error instanceof NWServiceStatusError) {
                TUtil.logError("ConfigHomepageTabsManager", VolleyErrorHelper.getMessage(error, getContext()));
                Object json = ((NWServiceStatusError) error).getObject();
                if (json != null) {
                    TUtil.logError("ConfigHomepageTabsManager", ForumHelper.newBuilderFromString("onErrorResponse: ").append(GsonHelper.getGson().toJson(json)).toString());
                }
            }
            if (callbacks != null) {
                callbacks.onConfigHomepageTabsFinished(false, null, error);
            }
        }
    }
}
