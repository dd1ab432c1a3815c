/*
 * Handles the "backKey" link by calling onBackPressed on the activity given at construction, so
 * the app's own back handling runs.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "backKey": the ad's own back button, which acts as the device's back key.
 */
public class BackKeyHandler extends UriHandler {

    public Activity activity;

    public BackKeyHandler(Activity activity) {
        super("backKey");
        this.activity = activity;
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        activity.onBackPressed();
    }
}
