/*
 * Sets the host activity's requested orientation from the page's lock parameter.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "orientation?lock=portrait|landscape|none": the ad locks the screen orientation or frees it.
 */
public class OrientationHandler extends UriHandler {

    public Activity activity;

    public OrientationHandler(Activity activity, AdEventDispatcher dispatcher) {
        super("orientation");
        this.activity = activity;
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        // Anything but portrait or landscape, including a missing lock, means unspecified, which
        // hands orientation back to the system.
        String lock = uri.getQueryParameter("lock");
        if ("portrait".equals(lock)) {
            // Uses the fixed forms, not the sensor ones, so the screen stays in normal portrait or
            // landscape while locked.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(lock)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
