/*
 * Singleton that reports the app's Java heap use and flags low memory when free heap headroom
 * drops to MIN_FREE_MEMORY or below.
 */
package soldelia.ui.util;

import android.content.Context;

public class MemoryManager {
    public static MemoryManager mInstance = null;
    private Context context;
    public final long MIN_FREE_MEMORY = 50000000; // Min is 50MB

    private MemoryManager(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass, and the stored one is the application context, not the caller's.
     */
    public static MemoryManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new MemoryManager(ctx);
        }
        return mInstance;
    }

    public long getAllocatedMemory() {
        long allocatedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        return allocatedMemory;
    }
    
    public long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }
    
    /**
     * Headroom is max heap minus used heap. For example, max 256,000,000 and allocated 210,000,000
     * leave 46,000,000, which is at most 50,000,000, so this returns true.
     */
    public boolean isLowMemory() {
        long availableMemory = getMaxMemory() - getAllocatedMemory();
        return availableMemory <= MIN_FREE_MEMORY;
    }
    
    public static class LowMemory {
        public LowMemory() {
          super();
        }
    }

}
