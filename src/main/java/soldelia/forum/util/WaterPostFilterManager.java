/*
 * Remembers, for each thread id and for the current user profile, whether the water-post filter is
 * on, off or never chosen. Reads check a five-entry LRU cache first and then a preference file
 * named after the profile, where each tid is its own int key. save() writes to both stores and
 * remove() clears both. The shared instance comes from getInstance(), and destroy() empties the
 * cache and nulls the context, after which the old instance skips every preference access.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

public class WaterPostFilterManager {
    public static final int FILTER_OFF = 0;
    public static final int FILTER_ON  = 1;
    /**
     * isFilterEnabled() depends on this value being negative to decide that the preferences must
     * be read.
     */
    public static final int UNDEFINED = -1;

    public static WaterPostFilterManager sManager;

    public Context context;
    /**
     * Holds at most five tids. Eviction drops only the cached copy, and the preference value is
     * read back on the next miss.
     */
    public LruCache<String, Integer> mFilterOnCache = new WaterPostFilterLruCache(5);
    public String mPrefFilenameByUserProfile;

    public WaterPostFilterManager(Context context) {
        if (context == null) throw new IllegalStateException("init data cannot be null.");
        this.context = context.getApplicationContext();
        // The file name is fixed when the instance is built, so a profile switch needs destroy()
        // and getInstance() to take effect.
        mPrefFilenameByUserProfile = getSharedPreferenceFile(context);
    }

    public static synchronized WaterPostFilterManager getInstance(@NonNull Context context) {
        if (sManager == null) {
            sManager = new WaterPostFilterManager(context);
            TUtil.log("WaterPostFilterManager", "created new instance!");
        }

        return sManager;
    }

    public synchronized void destroy() {
        context = null;
        mPrefFilenameByUserProfile = null;
        mFilterOnCache.evictAll();
        sManager = null;
        TUtil.logError("WaterPostFilterManager", "destroy() done");
    }

    public String getSharedPreferenceFile(Context context) {
        MemberManager.getInstance(context);
        return  String.format("postlistWaterPostFilter-v2-%s", MemberManager.getUserProfile(context));
    }

    public int isFilterEnabled(String tid) {
        // A cache hit gives 0 or 1 and a miss gives -1. Example: tid "42" saved as on and then
        // evicted by five newer tids misses here, gets -1, and then reads 1 from the preferences.
        int result = mFilterOnCache != null && mFilterOnCache.get(tid) != null ? mFilterOnCache.get(tid) : UNDEFINED;
        // After destroy() the context is null, so the result stays UNDEFINED.
        if (result < 0 && context != null && tid != null) {
            result =  PrefUtil.getInt(context, mPrefFilenameByUserProfile, tid, UNDEFINED);
        }

        return result;
    }

    public boolean remove(String tid) {
        TUtil.logError("WaterPostFilterManager", "remove()");
        mFilterOnCache.remove(tid);
        // After destroy() only the cache entry is removed and false is returned.
        return context != null ? PrefUtil.remove(context, mPrefFilenameByUserProfile, tid) : false;
    }

    public void save(String tid, boolean isFilterEnabled) {
        if (context != null && tid != null) {
            // The cache and the preferences get the same 1 or 0. A null tid or a call after
            // destroy() changes nothing.
            mFilterOnCache.put(tid, isFilterEnabled ? FILTER_ON : FILTER_OFF);
            PrefUtil.setInt(context, mPrefFilenameByUserProfile, tid, isFilterEnabled ? FILTER_ON : FILTER_OFF);
            TUtil.log("WaterPostFilterManager", String.format("save() tid: %s, enabled: %s", tid, isFilterEnabled ? FILTER_ON : FILTER_OFF));
        }
    }

    /* Internal Classes*/

    private class WaterPostFilterLruCache extends LruCache<String, Integer> {

        WaterPostFilterLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Integer oldValue, Integer newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // TODO: Consider to implement some logic to remove the excess part from the Prefs
        }
    }
}
