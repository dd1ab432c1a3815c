/*
 * Turns an ad's click URL into an ACTION_VIEW intent and starts it from the given activity. The
 * two public entry points differ only in whether the intent gets FLAG_ACTIVITY_NEW_TASK.
 */
package com.evlerio.imadsdk.core.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evlerio.imadsdk.internal.log.Logger;

/**
 * Opens an ad's click URL: start in the app's own task, startExternal in the browser's own task.
 */
public class InAppBrowser {

    public static void start(Activity activity, String url) {
        open(activity, url, false);
    }

    public static void startExternal(Activity activity, String url) {
        open(activity, url, true);
    }

    static void open(Activity activity, String url, boolean external) {
        // A null activity, or a null or empty URL, does nothing.
        if (activity == null || url == null || url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (external) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can show the URL, the failure is only logged and the caller is not told.
            Logger.log("Browser", "no app for " + url, e);
        }
    }
}
