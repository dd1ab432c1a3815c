package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.List;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.dto.TCheckConfig;
import soldelia.forum.dto.TConfig;
import soldelia.forum.dto.TConfigCheckWrapper;

/**
 * Loads the configs bundled in assets into their managers. This only happens when the bundled
 * lastmod is newer than the one saved after the previous sync.
 */
public class AssetConfigSyncManager {

    public static final String PREF_FILENAME = "assetConfigSync-v2";
    public static final String PREF_KEY_LAST_VERSION = "last_version";

    /**
     * Null when nothing was saved yet or the context is null.
     */
    public static String getLastVersion(@NonNull Context context) {
        String ver = null;

        if (context != null) {
            ver = PrefUtil.getString(context, PREF_FILENAME, PREF_KEY_LAST_VERSION);
        }

        return ver;
    }

    /**
     * Null when the asset is missing or empty. Gson throws on malformed JSON.
     */
    public static TConfigCheckWrapper loadConfigFromAssets(Context context) {
        String configListJson = FileUtil.getStringFromAssets(context, "config_list.json");

        TConfigCheckWrapper obj = null;
        if (AppUtil.isValidStr(configListJson)) {
            Gson gson = GsonHelper.getGson();
            obj = gson.fromJson(configListJson, TConfigCheckWrapper.class);
        }

        return obj;
    }

    public static boolean removeLastVersion(@NonNull Context context) {
        boolean result = false;

        if (context != null) {
            result = PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_LAST_VERSION);
        }

        return result;
    }

    public static void saveLastVersion(@NonNull Context context, String version) {
        TUtil.log("AssetConfigSyncManager", String.format("saveLastVersion() version: %s", version));

        if (context != null) {
            PrefUtil.setString(context, PREF_FILENAME, PREF_KEY_LAST_VERSION, version);
        }
    }

    public static void sync(@NonNull Context context, Callbacks callbackHandler) {
        TConfigCheckWrapper localConfig = loadConfigFromAssets(context);
        if (localConfig == null || localConfig.getCheckConfig() == null)
            return;

        String lastVersion = getLastVersion(context);
        TCheckConfig remoteConfig = localConfig.getCheckConfig();

        if (remoteConfig == null || remoteConfig.getConfigList() == null || !(remoteConfig.getConfigList().size() > 0))
            return;

        List<TConfig> remotes = remoteConfig.getConfigList();
        // The version of the whole list is taken from the first entry's lastmod only.
        String newVersion = remotes.get(0).getLastmod();

        // No saved version always syncs. Otherwise versions are compared as strings, character by
        // character, so they must share one fixed-width format to order correctly. A null
        // newVersion never syncs once a version is saved.
        boolean isUpdateNeeded = (lastVersion == null || (newVersion != null && newVersion.compareTo(lastVersion) > 0));

        TUtil.log("AssetConfigSyncManager", String.format("sync() lastVersion[%s] <> newVersion[%s], isUpdateNeeded: %s", lastVersion, newVersion, isUpdateNeeded));

        if (isUpdateNeeded) {
            // iterate remote config list
            for (TConfig remote : remotes) {
                // Entries with a null name are skipped. Unknown names match no case, leave result
                // false, but are still stamped below.
                if (remote == null || remote.getName() == null) continue;

                // Each entry has its own try, so one failing loader does not stop the rest.
                try {
                    boolean result = false;

                    switch (remote.getName()) {
                        case "forum": {
                            ForumTreeManager.loadFromAssets(context);
                            result = true;
                            break;
                        }
                        case "adconfig": {
                            NWAdManager.loadFromAssets(context);
                            result = true;
                            break;
                        }
                        case "smilies_groups": {
                            ConfigSmiliesManager.loadFromAssets(context);
                            result = true;
                            break;
                        }
                        case "forum_user_right": {
                            ForumUserRightManager.loadFromAssets(context);
                            result = true;
                            break;
                        }
                        case "recommend_bookmark": {
                            ConfigRecommendBookmarkManager.loadFromAssets(context);
                            result = true;
                            break;
                        }
                        case "homepage_tabs": {
                            ConfigHomepageTabsManager.loadFromAssets(context);
                            result = true;
                            break;
                        }
                        case "setting": {
                            ConfigSettingManager.loadFromAssets(context);
                            result = true;
                            break;
                        }
                    }

                    // Stamps the app's version name on the entry; it is persisted through
                    // ConfigCheckManager.save() below.
                    remote.setLastVersion(AppUtil.getAppVersionName(context));

                    if (result) {
                        TUtil.log("AssetConfigSyncManager", String.format("\t>>> config[%s] sync done! [version: %s]", remote.getName(), remote.getLastVersion()));
                    }

                } catch (Exception e) {
                    TUtil.printException(e);
                }
            }

            // The version is saved even if some loaders threw, so those entries are not retried
            // until lastmod increases.
            if (newVersion != null) {
                // save latest version for check
                saveLastVersion(context, newVersion);

                // persist config locally
                ConfigCheckManager.save(context, localConfig);
            }
        }

        // Always reports success, including when no sync was needed. It is not called on the early
        // returns above.
        if (callbackHandler != null) {
            callbackHandler.onConfigSyncFinished(true, lastVersion, newVersion);
        }
    }

    public interface Callbacks {
        void onConfigSyncFinished(boolean isSuccess, String oldVersion, String newVersion);
    }
}
