/*
 * Wraps android.util.Log under the one fixed tag. Every printer passes its text through Null2Str,
 * so a null message logs as an empty string. The debug gate calls Log.isLoggable on every call and
 * is not cached.
 */
package soldelia.volley.util;

import android.util.Log;

import java.util.Map;

/**
 * Logging and string helpers of the volley library. It stands apart from the app's
 * soldelia.forum.util.TUtil because the library can't reach into the app: messages show when
 * the "NWVolley" tag is loggable at DEBUG (adb shell setprop log.tag.NWVolley DEBUG); warnings
 * and exceptions always.
 */
public class TUtil {

    public static final String TAG = "NWVolley";

    private static boolean isDebugging() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static String Null2Str(String raw) {
        return raw == null ? "" : raw;
    }

    public static void printMessage(String msg) {
        if (isDebugging()) Log.d(TAG, Null2Str(msg));
    }

    public static void printWarning(String msg) {
        Log.w(TAG, Null2Str(msg));
    }

    public static void printMap(Map<String, String> map) {
        if (map == null || !isDebugging()) return;
        // Each entry becomes its own key=value line. A null key or value shows as the text null,
        // through string concatenation.
        for (Map.Entry<String, String> e : map.entrySet()) Log.d(TAG, e.getKey() + "=" + e.getValue());
    }

    public static void printException(Exception e) {
        // A null exception logs nothing. An exception without a message logs an empty text with
        // its stack trace attached.
        if (e != null) Log.e(TAG, Null2Str(e.getMessage()), e);
    }
}
