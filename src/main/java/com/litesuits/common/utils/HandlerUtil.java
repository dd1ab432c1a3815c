/*
 * On the main thread the runnable runs at once, before runOnUiThread returns; from other threads
 * it is queued on the shared handler.
 */
package com.litesuits.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when already there, else posted to it.
 */
public class HandlerUtil {

    public static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else uiHandler.post(runnable);
    }
}
