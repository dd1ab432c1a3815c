/*
 * Keeps a singleton holding the application context. Its analytics calls, on devices where
 * HuaweiHmsSdkUtil reports HMS available, only write the event or screen view to the log. The
 * user-info and service-event calls log their own name and do nothing else.
 */
package soldelia.forum.util;

import android.content.Context;

import java.util.HashMap;

/**
 * Huawei Analytics, GAHelper's last analytics path beside FAHelper. The Huawei Analytics SDK is
 * not part of this build (no registry serves it): this is a plain stand-in that only logs what
 * would be sent, on Huawei devices with HMS Core; the member's info and the HMS service events
 * have nothing to update.
 */
public class HAHelper {

    public static final String TAG = "HAHelper";

    private static HAHelper sInstance;
    private final Context mContext;

    /**
     * The first context wins; later calls get the same instance, whatever context they pass.
     */
    public static synchronized HAHelper getInstance(Context context) {
        if (sInstance == null) sInstance = new HAHelper(context);
        return sInstance;
    }

    private HAHelper(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
    }

    public static void logGAEvent(Context context, String category, String action, String label, long value,
                                  HashMap<Integer, String> customDimensions) {
        // Without HMS the event is dropped without a trace. For example, category "share", action
        // "tap", label "x" and value 1 log as "event share/tap/x=1" followed by the dimensions
        // map.
        if (!HuaweiHmsSdkUtil.isHmsAvailable(context)) return;
        TUtil.log(TAG, String.format("event %s/%s/%s=%s %s", category, action, label, value, customDimensions));
    }

    public static void logGAScreenView(Context context, String screenName, HashMap<Integer, String> customDimensions) {
        if (!HuaweiHmsSdkUtil.isHmsAvailable(context)) return;
        TUtil.log(TAG, String.format("screen %s %s", screenName, customDimensions));
    }

    /**
     * Only logs, with no HMS check.
     */
    public static void updateUserInfo(Context context) {
        TUtil.log(TAG, "updateUserInfo()");
    }

    public void unRegHmsSvcEvent() {
        TUtil.log(TAG, "unRegHmsSvcEvent()");
    }
}
