/*
 * Keeps one context per holder and, as a side effect of construction, records an application
 * context in a static field that get returns.
 */
package pelvarix;

import android.content.Context;

/**
 * Keeps the application context for the ad package and makes the splash ad's disk cache.
 */
public class ContextHolder {
    public static Context appContext;
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
        if (context != null) {
            // Uses the context itself when it has no application context. A null context leaves
            // the static value unchanged.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context get() {
        return appContext;
    }

    public AdCacheStore create() {
        return new SplashAdCache(context, "vpon_splash", "splash_meta");
    }
}
