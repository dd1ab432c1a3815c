/*
 * Checks for HMS Core by its package name, then either reads the ads identifier through the HMS
 * AdvertisingIdClient or only logs whether push can deliver a token. Every call returns early when
 * the package is absent or the context is null.
 */
package soldelia.forum.util;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

/**
 * Huawei Mobile Services on the device: whether HMS Core is installed, the OAID of its ads
 * identifier, and the push token.
 */
public class HuaweiHmsSdkUtil {

    public static final String TAG = "HuaweiHmsSdkUtil";
    public static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    public static boolean isHmsAvailable(Context context) {
        // The null check comes first, so isPackageInstalled is never given a null context.
        return context != null && TUtil.isPackageInstalled(context, HMS_CORE_PACKAGE);
    }

    /** The OAID, null without HMS or when it can't be read. Call it off the main thread. */
    public static AdvertisingIdClient.Info getOaid(Context context) {
        if (!isHmsAvailable(context)) return null;
        // Any failure of the identifier call is logged and mapped to null, the same result a
        // device without HMS gets.
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            TUtil.printException(e);
            return null;
        }
    }

    /**
     * HMS push hands its token to the app's HmsMessageService (HcmService) once HMS Core runs;
     * here only whether it can is checked and logged.
     */
    public static void getPushToken(Context context) {
        if (!isHmsAvailable(context)) {
            TUtil.logError(TAG, "getPushToken(): HMS Core is not available");
            return;
        }
        TUtil.log(TAG, "getPushToken(): the token comes to HcmService from HMS push");
    }
}
