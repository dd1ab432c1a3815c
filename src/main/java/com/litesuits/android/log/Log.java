/*
 * Forwards to android.util.Log.d, writing the text "null" for a null message.
 */
package com.litesuits.android.log;

/**
 * Debug logging under a tag, onto the platform's log.
 */
public class Log {

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg == null ? "null" : msg);
    }
}
