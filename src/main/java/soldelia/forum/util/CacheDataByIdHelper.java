/*
 * Holds server answers in one static map that every helper instance shares, keyed by kind and id.
 * Instances differ only in how old an entry they accept. Writes go through the static
 * saveIntoCache, stamped with the time of saving. Reads go through an instance, which checks the
 * entry's age with isCacheCanBeExtract and then returns the data. Every access locks on the map
 * itself.
 */
package soldelia.forum.util;

import android.content.Context;

import java.util.HashMap;

/**
 * A process-wide memory cache of server answers by kind and id (the extended reading of a thread
 * by its tid, ...). How long an entry may be used comes from a config setting in seconds; a
 * negative time keeps entries until clearAllCache(), which the member's login and logout call.
 */
public class CacheDataByIdHelper {

    public static final String TAG = "CacheDataByIdHelper";

    private static final HashMap<String, Entry> sCache = new HashMap<>();

    private final long expiryMillis;

    private static final class Entry {
        final Object data;
        final long savedAt;

        Entry(Object data, long savedAt) {
            this.data = data;
            this.savedAt = savedAt;
        }
    }

    /**
     * A helper whose entries last as long as the setting settingKey says, defaultSecs when the
     * setting is absent. cacheName is a label for the log.
     */
    public static CacheDataByIdHelper init(Context context, String cacheName, String settingKey, int defaultSecs) {
        // With a null context or key the settings lookup is skipped, and the value handed to
        // NumberUtil is null, so defaultSecs applies.
        String value = context != null && settingKey != null ? ConfigSettingManager.getValueByKey(context, settingKey) : null;
        int secs = NumberUtil.parseInt(value, defaultSecs);
        TUtil.log(TAG, String.format("init(%s) %s: %s secs", cacheName, settingKey, secs));
        // Any negative setting becomes -1, which means no expiry. For example, 300 secs gives
        // 300000 ms. 0 gives 0, so an entry is usable only within the millisecond it was saved.
        return new CacheDataByIdHelper(secs < 0 ? -1L : secs * 1000L);
    }

    public CacheDataByIdHelper(long expiryMillis) {
        this.expiryMillis = expiryMillis;
    }

    private static String cacheKey(String key, String id) {
        // For example, kind "extend" with id "12" gives "extend|12".
        return key + "|" + id;
    }

    public static void saveIntoCache(String key, String id, Object data) {
        // A null kind, id or data is dropped without a trace. Saving under an existing key
        // replaces the entry and restarts its age.
        if (key == null || id == null || data == null) return;
        synchronized (sCache) {
            sCache.put(cacheKey(key, id), new Entry(data, System.currentTimeMillis()));
        }
    }

    /** True when an entry is kept and not older than the helper allows. */
    public boolean isCacheCanBeExtract(String key, String id) {
        synchronized (sCache) {
            Entry entry = sCache.get(cacheKey(key, id));
            if (entry == null) return false;
            // Age is counted from savedAt, and an entry exactly expiryMillis old still passes.
            // Expired entries are refused but stay in the map until clearAllCache().
            return expiryMillis < 0 || System.currentTimeMillis() - entry.savedAt <= expiryMillis;
        }
    }

    public Object getDataFromCache(String key, String id) {
        if (!isCacheCanBeExtract(key, id)) return null;
        synchronized (sCache) {
            Entry entry = sCache.get(cacheKey(key, id));
            return entry != null ? entry.data : null;
        }
    }

    public static void clearAllCache() {
        synchronized (sCache) {
            sCache.clear();
        }
    }
}
