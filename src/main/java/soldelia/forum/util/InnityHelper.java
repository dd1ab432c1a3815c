/*
 * Builds a single IMAdSdk on first use and hands the same one to every caller.
 */
package soldelia.forum.util;

import android.content.Context;

import com.evlerio.imadsdk.core.sdk.IMAdSdk;

/**
 * The one IMAdSdk (Innity's engage, native and video ads) of the app, made on first use with
 * the application context.
 */
public class InnityHelper {

    /** The app's publisher id at the Innity ad server, set for each build like the app's other ad keys. */
    public static final String PUBLISHER_ID = "INNITY_PUBLISHER_ID";

    private static IMAdSdk sSdk;

    /** Null when there is no context to make it with. */
    public static synchronized IMAdSdk getInstance(Context context) {
        // A null context leaves sSdk unset, so a later call that has a context still builds it.
        // The application context keeps the SDK from holding an activity.
        if (sSdk == null && context != null) {
            sSdk = new IMAdSdk(context.getApplicationContext());
        }
        return sSdk;
    }
}
