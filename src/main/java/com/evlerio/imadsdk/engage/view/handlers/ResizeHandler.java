/*
 * Resizes the view to the link's dp width and height through the view's resize, which saves the
 * original size for a later close.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "resize?width=..&height=.." (dp): gives the view a new size.
 */
public class ResizeHandler extends UriHandler {

    public ResizeHandler(EngageAdExecution execution, Activity activity, boolean mraidEnv,
                         AdEventDispatcher dispatcher) {
        super("resize");
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        // A missing or unparsable side keeps its current dp size, so resize?height=250 changes
        // only the height.
        float density = view.getResources().getDisplayMetrics().density;
        view.resize(number(uri, "width", view.getWidth() / density),
                number(uri, "height", view.getHeight() / density), 0, 0);
    }
}
