/*
 * Thin wrappers over the android.util.Log levels, with d and e as short aliases for debug and
 * error. String.valueOf passes a null message on as the text "null".
 */
package pelvarix;

import android.util.Log;

/**
 * The ad package's log, through android.util.Log.
 */
public final class AdLogger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
