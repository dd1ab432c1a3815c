/*
 * Keeps one cached recommended-bookmark configuration for the whole process, stored in preferences
 * and seeded from a bundled JSON asset. getSettingList reaches the cache through getWrapper, which
 * fills it once through load; load reads preferences and falls back to loadFromAssets, which
 * parses the asset and saves it. save writes to preferences and, only on success, replaces the
 * cache through setWrapper. sync asks the phone service for a fresh configuration: a response with
 * a settings list is saved and reported as success, and anything else reaches Callbacks as a
 * failure, with transport errors going through CustomErrorListener.
 */
package soldelia.forum.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.TConfigRecommendBookmark;
import soldelia.forum.dto.TConfigRecommendBookmarkWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

public class ConfigRecommendBookmarkManager
{
    /**
     * Bundled asset read by loadFromAssets when preferences give no stored wrapper.
     */
    public static final String ASSET_FILE_NAME = "recommend_bookmark.json";

    /**
     * load and save pass the literal "setting_list", which matches PREF_KEY_SETTING_LIST used by
     * remove, so the key must be changed in all three places together.
     */
    public static final String PREF_FILENAME = "recommendBookmark-v2";
    public static final String PREF_KEY_SETTING_LIST = "setting_list";

    /**
     * Cache read by getWrapper and replaced only through setWrapper, either directly or after a
     * successful save.
     */
    public static TConfigRecommendBookmarkWrapper sWrapper;

    /**
     * Returns null when neither storage nor the asset yields a wrapper. The second getWrapper call
     * returns the value the first one just cached, so storage is read at most once here.
     */
    public static TConfigRecommendBookmark getSettingList(Context context) {
        TUtil.log("ConfigRecommendBookmarkManager", "getSettingList()");

        if (getWrapper(context) != null) {
            return getWrapper(context).getSettingList();
        }
        return null;
    }

    /**
     * The context argument is not used; load always receives the application context. Once the
     * cache is non-null it is never reloaded here, while a null result makes the next call try
     * again.
     */
    public static TConfigRecommendBookmarkWrapper getWrapper(Context context) {
        if (sWrapper == null) {
            sWrapper = load(BaseApplication.getAppContext());
        }
        return sWrapper;
    }

    /**
     * The stored copy wins; only a null lookup falls back to the asset, and that path also writes
     * to storage so the next load finds it there. A null context returns null.
     */
    public static TConfigRecommendBookmarkWrapper load(Context context) {
        TConfigRecommendBookmarkWrapper wrapper = null;
        if (context != null) {
            wrapper = (TConfigRecommendBookmarkWrapper) PrefUtil.getClass(context, PREF_FILENAME, "setting_list", TConfigRecommendBookmarkWrapper.class);
            if (wrapper == null) {
                wrapper = loadFromAssets(context);
                if (wrapper != null) {
                    TUtil.logError("ConfigRecommendBookmarkManager", "Pre-load data list successfully");
                }
            }
        }
        return wrapper;
    }

    /**
     * Parses only text that passes isValidStr, using the shared Gson instance, and saves any
     * parsed result, which also updates the cache.
     */
    public static TConfigRecommendBookmarkWrapper loadFromAssets(Context context) {
        TConfigRecommendBookmarkWrapper wrapper = null;
        String buffer = FileUtil.getStringFromAssets(context, ASSET_FILE_NAME);
        TUtil.log("ConfigRecommendBookmarkManager", "loadFromAsset(): " + buffer);
        if (AppUtil.isValidStr(buffer)) {
            wrapper = GsonHelper.getGson().fromJson(buffer, TConfigRecommendBookmarkWrapper.class);
        }
        if (wrapper != null) {
            save(context, wrapper);
        }
        return wrapper;
    }

    /**
     * Deletes only the stored entry; the cache keeps its value, so getWrapper keeps returning it
     * until setWrapper replaces it.
     */
    public static boolean remove(Context context) {
        boolean result = false;
        if (context != null) {
            result = PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_SETTING_LIST);
        }
        return result;
    }

    /**
     * The cache changes only after a successful write, so a failed write keeps the previous value;
     * a null context returns false.
     */
    public static boolean save(Context context, TConfigRecommendBookmarkWrapper wrapper) {
        TUtil.log("ConfigRecommendBookmarkManager", "save()");

        boolean result = false;
        if (context != null) {
            result = PrefUtil.setClass(context, PREF_FILENAME, "setting_list", wrapper);
            if (result) {
                setWrapper(wrapper);
            }
        }
        return result;
    }

    /**
     * Sets the cache without writing to storage, so a value set only here lasts only as long as
     * the process.
     */
    public static void setWrapper(TConfigRecommendBookmarkWrapper wrapper) {
        sWrapper = wrapper;
    }

    /**
     * Returns the queued request, or null with no callback at all when context is null.
     */
    public static Request<?> sync(final Context context, final Callbacks callbacks) {
        TUtil.log("ConfigRecommendBookmarkManager", "sync() w/ Callbacks");

        if (context != null) {
            Response.Listener<TConfigRecommendBookmarkWrapper> listener = new Response.Listener<TConfigRecommendBookmarkWrapper>() {
                @Override
                public void onResponse(TConfigRecommendBookmarkWrapper response) {
                    // A response is valid only if it carries a settings list; it is saved before
                    // the callback runs, so after a successful save the callback sees it through
                    // getSettingList.
                    if (response != null && response.getSettingList() != null) {
                        save(context, response);
                        if (callbacks != null) {
                            callbacks.onConfigRecommendBookmarkFinished(true, response, null);
                        }
                    } else {
                        // Nothing is saved here; the failure carries a VolleyError built from the
                        // no-data string resource.
                        TUtil.logError("ConfigRecommendBookmarkManager", "sync(): Invalid response");
                        if (callbacks != null) {
                            callbacks.onConfigRecommendBookmarkFinished(
                                    false, response, new VolleyError(context.getString(R.string.xd_general_noData))
                            );
                        }
                    }
                }
            };

            Request<?> request = TPhoneService.newInstance(ConfigRecommendBookmarkManager.class.getSimpleName())
                    .getConfigRecommendBookmark(
                            listener,
                            new CustomErrorListener(context, callbacks)
                    );
            return request;
        }
        return null;
    }

    /**
     * Receives one outcome per sync: success with the response and a null error, or failure with
     * an error and a response that is null or lacks settings.
     */
    public interface Callbacks {
        void onConfigRecommendBookmarkFinished(boolean isSuccess, TConfigRecommendBookmarkWrapper response, VolleyError error);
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
            // attached payload logged as JSON, and the callback always gets a null response.
            super.onErrorResponse(error);
            if (error instanceof NWServiceStatusError) {
                TUtil.logError("ConfigRecommendBookmarkManager", VolleyErrorHelper.getMessage(error, getContext()));
                Object json = ((NWServiceStatusError) error).getObject();
                if (json != null) {
                    TUtil.logError("ConfigRecommendBookmarkManager", ForumHelper.newBuilderFromString("onErrorResponse: ").append(GsonHelper.getGson().toJson(json)).toString());
                }
            }
            if (callbacks != null) {
                callbacks.onConfigRecommendBookmarkFinished(false, null, error);
            }
        }
    }
}
