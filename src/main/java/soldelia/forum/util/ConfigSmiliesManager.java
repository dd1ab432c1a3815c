/*
 * Holds the emoticon group configuration, a TConfigSmiliesWrapper, in a weakly referenced cache
 * backed by a preference entry and seeded from a bundled JSON asset. Because the reference is
 * weak, the collector may drop the wrapper, and getWrapper then reloads it from the preference.
 * Falling back to the asset and every accepted sync both reset EmoticonManager's pack validity, so
 * icons are downloaded again. sync is throttled through lastSyncTime to one request per 10
 * seconds, and after saving a valid response it downloads icons and posts a sticky
 * ReloadQuickReplyEvent.
 */
package soldelia.forum.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TConfigSmilies;
import soldelia.forum.dto.TConfigSmiliesGroup;
import soldelia.forum.dto.TConfigSmiliesWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.simple_webview.EmoticonManager;

public class ConfigSmiliesManager {

    //============================================================================================================
    // Custom constants
    //============================================================================================================
    public static final String PREF_FILENAME = "smilieslist-v2";
    public static final String PREF_KEY_SMILIES_LIST = "smilies_list";

    //============================================================================================================
    // Asset constants
    //============================================================================================================
    public static final String ASSET_FILE_NAME_SMILIES_LIST = "smilies_default.json";

    //============================================================================================================
    // Class variables
    //============================================================================================================
    public static WeakReference<TConfigSmiliesWrapper> sWrapperRef;
    /**
     * Wall-clock milliseconds when the last request was started, with 0 meaning none yet. It is
     * set before the request is sent, so a failed request also blocks retries for 10 seconds.
     */
    public static long lastSyncTime = 0L;

    //============================================================================================================
    // Interfaces
    //============================================================================================================
    public interface Callbacks {
        /**
         * A throttled sync also reports success, but with a null wrapper and null error, so a
         * success with no wrapper means nothing was fetched.
         */
        void onConfigSmiliesFinished(boolean pIsSyncSuccess, TConfigSmiliesWrapper wrapper, VolleyError e);
    }

    /* PUBLIC METHODS ********************************************************/
    /**
     * Download all smilies icons when the emoticon pack is not valid
     */
    public static void downloadSmiliesIcons(Context context) {
        // Nothing is downloaded while the pack is valid, or when the flattened list is empty.
        if (!EmoticonManager.isEmoticonPackValid(context)) {
            ArrayList<TConfigSmilies> sSmiliesList = getAllSmiliesList(context);
            TUtil.log("ConfigSmiliesManager", "Emoticon pack total size: " + sSmiliesList.size());
            if (sSmiliesList.size() > 0) {
                EmoticonManager.downloadEmoticon(context, sSmiliesList);
            }
        } else {
            TUtil.log("ConfigSmiliesManager", "Emoticon pack is already up-to-date");
        }
    }

    /**
     * Flattens every group's entries into one new list, in group order; it is empty when no
     * wrapper can be loaded.
     */
    public static ArrayList<TConfigSmilies> getAllSmiliesList(Context context) {
        ArrayList<TConfigSmilies> res = new ArrayList<>();
        if (getWrapper(context) != null) {
            for (TConfigSmiliesGroup group : getWrapper(context).getSmiliesGroupsList()) {
                res.addAll(group.getGroupList());
            }
        }
        return res;
    }

    public static ArrayList<TConfigSmiliesGroup> getSmiliesGroupList(Context context) {
        if (getWrapper(context) != null) {
            return getWrapper(context).getSmiliesGroupsList();
        } else {
            return new ArrayList<>();
        }
    }

    public static ArrayList<TConfigSmilies> getSmiliesList(Context context) {
        if (getWrapper(context) != null) {
            return getWrapper(context).getConfigSmiliesList();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Reloads when there is no reference yet or the collector has cleared it. After the first call
     * sWrapperRef is never null, though it may wrap null when load fails. The context argument is
     * ignored in favour of the application context.
     */
    public static TConfigSmiliesWrapper getWrapper(Context context) {
        if (sWrapperRef == null || sWrapperRef.get() == null) {
            setWrapper(load(BaseApplication.getAppContext()));
        }
        return sWrapperRef.get();
    }

    /**
     * Prefers the stored entry. Only when the asset is used is the pack marked invalid, so the
     * next downloadSmiliesIcons fetches icons for the bundled list.
     */
    public static TConfigSmiliesWrapper load(Context context) {
        TConfigSmiliesWrapper res = null;
        if (context != null) {
            res = (TConfigSmiliesWrapper) PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_SMILIES_LIST, TConfigSmiliesWrapper.class);

            if (res == null) {
                res = loadFromAssets(context);
                if (res != null) {
                    EmoticonManager.resetEmoticonPackValid(context);
                    TUtil.logError("ConfigSmiliesManager", "Pre-load config smilies list, reset to trigger to download emoticon pack");
                }
            }
        }
        return res;
    }

    /**
     * Same flow as the settings asset load: parse when AppUtil.isValidStr accepts the text, then
     * persist and cache through save. A malformed asset makes Gson throw.
     */
    public static TConfigSmiliesWrapper loadFromAssets(Context context) {
        String jsonStr = FileUtil.getStringFromAssets(context, ASSET_FILE_NAME_SMILIES_LIST);

        TUtil.log("ConfigSmiliesManager", "loadFromAsset(): " + jsonStr);
        TConfigSmiliesWrapper wrapper = null;
        if (AppUtil.isValidStr(jsonStr)) {
            Gson gson = GsonHelper.getGson();
            wrapper = gson.fromJson(jsonStr, TConfigSmiliesWrapper.class);
        }
        if (wrapper != null) {
            save(context, wrapper);
        }
        return wrapper;
    }

    /**
     * Both removals are attempted whatever the first returns, and true comes back only if both
     * succeed. The weakly held cache is left as it is.
     */
    public static boolean remove(Context context) {
        boolean rem1 = false;
        boolean rem2 = false;
        if (context != null) {
            rem1 = PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_SMILIES_LIST);
            rem2 = PrefUtil.remove(context, "PREF_EMO_FREQ_USED");
        }
        return rem1 && rem2;
    }

    /**
     * The cache is replaced only when the preference write succeeds. There is no follow-up step
     * like the settings manager's initSettingPerPage.
     */
    public static boolean save(Context context, TConfigSmiliesWrapper wrapper) {
        TUtil.log("ConfigSmiliesManager", "save()");
        boolean res = false;
        if (context != null) {
            res = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_SMILIES_LIST, wrapper);
            if (res) {
                setWrapper(wrapper);
            }
        }
        return res;
    }

    /**
     * The weak reference does not keep the wrapper alive, so the cache lasts only while something
     * else holds a strong reference to it.
     */
    public static void setWrapper(TConfigSmiliesWrapper wrapper) {
        sWrapperRef = new WeakReference<>(wrapper);
    }

    public static Request<?> sync(final Context context, final Callbacks callbacks) {
        TUtil.log("ConfigSmiliesManager", "sync() w/ Callbacks");
        if (context == null) return null;

        // For example, with lastSyncTime at 1,000,000 ms, a call at 1,008,000 gives 8,000 <
        // 10,000, so it reports success and returns null without a request. A call at 1,010,000
        // gives 10,000, which is not less, so it sends one.
        if (lastSyncTime > 0 && (System.currentTimeMillis() - lastSyncTime < 10000L)) {
            if (callbacks != null) {
                callbacks.onConfigSmiliesFinished(true, null, null);
            }
            return null;
        }
        lastSyncTime = System.currentTimeMillis();

        return TPhoneService.newInstance("ConfigSmiliesManager").getConfigSmiliesGroups(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                TConfigSmiliesWrapper wrapper = (TConfigSmiliesWrapper) response;

                // A response without groups is treated as failure: nothing is saved, no icons are
                // downloaded and no reload event is posted.
                if (wrapper == null || wrapper.getSmiliesGroupsList() == null) {
                    TUtil.logError("ConfigSmiliesManager", "sync(): Invalid response");
                    if (callbacks != null) {
                        callbacks.onConfigSmiliesFinished(false, wrapper, new VolleyError(context.getString(R.string.xd_general_noData)));
                    }
                } else {
                    // Pre-processing, remove invalid emotions compared with the new groups
                    EmoticonManager.removeInvalidEmotions(context, getSmiliesGroupList(context), wrapper.getSmiliesGroupsList());

                    // Saving only after the comparison above keeps getSmiliesGroupList returning
                    // the old groups there; once saved, the cache holds the new wrapper.
                    save(context, wrapper);

                    if (callbacks != null) {
                        callbacks.onConfigSmiliesFinished(true, wrapper, null);
                    }

                    // Post-processing, download all emoticon icons
                    EmoticonManager.resetEmoticonPackValid(context);
                    // Runs after save so getAllSmiliesList flattens the newly stored groups, and
                    // after the reset so the pack is treated as needing these icons.
                    EmoticonManager.downloadEmoticon(context, getAllSmiliesList(context));

                    // Reload quickReplies since there is an update for smiles list
                    EventBus.getDefault().postSticky(new PostListFragment.ReloadQuickReplyEvent());
                }
            }
        }, new CustomErrorListener(context, callbacks));
    }

    /**
     * Reports failure with a null wrapper after the parent listener has run. lastSyncTime is not
     * cleared, so the 10-second throttle still applies after an error.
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

            if (e instanceof NWServiceStatusError) {
                TUtil.logError("ConfigSmiliesManager", VolleyErrorHelper.getMessage(e, getContext()));

                Object obj = ((NWServiceStatusError)e).getObject();
                if (obj != null) {
                    TUtil.logError("ConfigSmiliesManager", "onErrorResponse: " + GsonHelper.getGson().toJson(obj));
                }
            }

            if (callbacks != null) {
                callbacks.onConfigSmiliesFinished(false, null, e);
            }
        }
    }
}
