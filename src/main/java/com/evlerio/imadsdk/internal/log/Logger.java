/*
 * log without a throwable writes at debug level and with one at warning level, and error writes at
 * error level; String.valueOf turns a null message into "null".
 */
package com.evlerio.imadsdk.internal.log;

import android.util.Log;

/**
 * The SDK's one logger: messages go to logcat under "IMAd/" + tag.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d("IMAd/" + tag, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable e) {
        Log.w("IMAd/" + tag, String.valueOf(message), e);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e("IMAd/" + tag, String.valueOf(message), e);
    }
}
