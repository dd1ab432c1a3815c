/*
 * Wraps the android.util.Log level methods so that each message is prefixed with the calling
 * thread's numeric id and a space. Each method returns whatever the matching Log call returns.
 */
package app.logging;

import android.util.Log;

import unnamed.ForumHelper;

public class ThreadLog {

    public static int error(String tag, String msg, Throwable tr) {
        return Log.e(tag, formatMessage(msg), tr);
    }

    public static int error(String tag, String msg) {
        return Log.e(tag, formatMessage(msg));
    }

    public static int info(String tag, String msg) {
        return Log.i(tag, formatMessage(msg));
    }

    public static int verbose(String tag, String msg) {
        return Log.v(tag, formatMessage(msg));
    }

    public static int warn(String tag, String msg) {
        return Log.w(tag, formatMessage(msg));
    }

    public static int debug(String tag, String msg) {
        return Log.d(tag, formatMessage(msg));
    }

    /**
     * Appends the current thread's id, a space and the message, in that order, before converting
     * the result to a String.
     */
    public static String formatMessage(String msg) {
        return ForumHelper.newBuilderFromString("").append(Thread.currentThread().getId()).append(" ").append(msg).toString();
    }
}
