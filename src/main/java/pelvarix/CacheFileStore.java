/*
 * Holds a context and builds a new ImageCacheReader over it on every create call.
 */
package pelvarix;

import android.content.Context;

/**
 * Makes the splash ad's image cache.
 */
public class CacheFileStore {
    public final Context context;

    public CacheFileStore(Context context) {
        this.context = context;
    }

    public ImageCacheReader create() {
        return new ImageCacheReader(context);
    }
}
