/*
 * Keeps the sticker store catalogue in memory behind a weak reference and saved in preferences,
 * and seeds it from a bundled JSON asset when nothing is saved. getWrapper is the entry point for
 * every lookup. When the cache is empty or has been collected, it calls load, which reads
 * preferences and falls back to loadFromAssets. That fallback's save call writes preferences and
 * refreshes the cache. The lookups then scan the cached stores in order. It also resolves a
 * sticker folder under the app's external pictures directory and unpacks bundled preview images
 * into it.
 */
package soldelia.forum.util;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.dto.TStickerStore;
import soldelia.forum.dto.TStickerStoreItem;
import soldelia.forum.dto.TStickerStoreWrapper;

public class StickerManager {
    public static final String PREF_FILENAME = "sticker-store";
    public static final String PREF_KEY_IS_REQUIRED_UPDATE = "PREF_KEY_IS_REQUIRED_UPDATE";

    public static final String ASSET_FILE_NAME_STICKER_LIST = "sticker_default.json";

    /**
     * Weak, so the parsed catalogue can be garbage collected; getWrapper then reloads it from
     * preferences.
     */
    public static WeakReference<TStickerStoreWrapper> sWrapperRef;

    public static TStickerStoreItem getStickerByItemId(Context context, String id) {
        if (null == getWrapper(context))
            return null;
        // Searches each store's items in order and returns the first id match; returns null when
        // nothing matches or no catalogue loads.
        for (TStickerStore store : getWrapper(context).getStores()) {
            for (TStickerStoreItem item : store.getItems()) {
                if (item.getId().equals(id))
                    return item;
            }
        }
        return null;
    }

    @Nullable
    public static File getStickerFolder(Context context) {
        // A null context falls back to the application context; if that is also null there is no
        // folder.
        if (null == context)
            context = BaseApplication.getAppContext();
        if (null == context)
            return null;
        File pictureFolderDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File stickerFolderFile = null;
        // Returns null when the external pictures directory is unavailable, so callers must check
        // before using the folder.
        if (null != pictureFolderDir && pictureFolderDir.exists()) {
            String stickerFolderPath = pictureFolderDir.getAbsolutePath() + "/sticker";
            stickerFolderFile = new File(stickerFolderPath);
            if (!stickerFolderFile.exists()) {
                stickerFolderFile.mkdirs();
            }
        }
        return stickerFolderFile;
    }

    public static TStickerStore getStickerStoreById(Context context, String id) {
        if (null == getWrapper(context))
            return null;
        for (TStickerStore store : getWrapper(context).getStores()) {
            if (store.getId().equals(id))
                return store;
        }
        return null;
    }

    public static ArrayList<TStickerStore> getStickerStoreList(Context context) {
        if (null == getWrapper(context))
            return new ArrayList<TStickerStore>();
        return getWrapper(context).getStores();
    }

    public static TStickerStoreWrapper getWrapper(Context context) {
        if (sWrapperRef == null || sWrapperRef.get() == null) {
            // Loads with the application context, not the passed one; if loading yields null, the
            // reference holds null and this returns null.
            setWrapper(load(BaseApplication.getAppContext()));
        }
        return sWrapperRef.get();
    }

    public static void resetEmoticonPackValid(Context context) {
        PrefUtil.setBoolean(context, "PREF_KEY_IS_STICKER_DOWNLOAD_FAILED", true);
    }

    public static TStickerStoreWrapper load(Context context) {
        if (context == null)
            return null;
        TStickerStoreWrapper EmoticonPackWrapper = (TStickerStoreWrapper) PrefUtil.getClass(context, PREF_FILENAME, "sticker-store-list", TStickerStoreWrapper.class);
        if (EmoticonPackWrapper == null) {
            // No catalogue is saved yet, so parse the bundled asset, which also saves it to
            // preferences for later loads.
            return loadFromAssets(context);
        }
        return EmoticonPackWrapper;
    }

    public static TStickerStoreWrapper loadFromAssets(Context context) {
        String jsonStr = FileUtil.getStringFromAssets(context, ASSET_FILE_NAME_STICKER_LIST);
        TStickerStoreWrapper wrapper = null;
        if (AppUtil.isValidStr(jsonStr)) {
            wrapper = GsonHelper.getGson().fromJson(jsonStr, TStickerStoreWrapper.class);
        }
        if (wrapper != null) {
            save(context, wrapper);
        }
        return wrapper;
    }

    public static boolean save(Context context, TStickerStoreWrapper emoticonPackWrapper) {
        if (context == null)
            return false;
        boolean isSuccess = PrefUtil.setClass(context, PREF_FILENAME, "sticker-store-list", emoticonPackWrapper);
        // The in-memory cache is replaced only after the preference write succeeds.
        if (isSuccess) {
            setWrapper(emoticonPackWrapper);
        }
        return isSuccess;
    }

    public static void setWrapper(TStickerStoreWrapper wrapper) {
        sWrapperRef = new WeakReference<TStickerStoreWrapper>(wrapper);
    }

    public static void unzip(Context context) {
        // The unzip runs through NWAsyncTask.doAsync; it is skipped when there is no folder, and
        // IO failures are only printed.
        NWAsyncTask.doAsync(new Runnable() {
            @Override
            public void run() {
                File stickerFolderFile = getStickerFolder(context);
                if (null != stickerFolderFile && stickerFolderFile.exists()) {
                    try {
                        FileUtil.unZipFromAssets(context, "sticker_preview.zip", stickerFolderFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
