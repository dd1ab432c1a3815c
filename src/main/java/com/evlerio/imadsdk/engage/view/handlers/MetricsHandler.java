/*
 * Answers the page with the view's current size in dp by calling the named JavaScript function
 * with a JSON object.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.engage.view.EngageAdView;
import com.evlerio.imadsdk.internal.log.Logger;

/**
 * "metrics?callback=fn": answers the page's JavaScript function fn with the view's size in dp.
 */
public class MetricsHandler extends UriHandler {

    public EngageAdExecution execution;

    public MetricsHandler(EngageAdExecution execution, Activity activity, boolean mraidEnv) {
        super("metrics");
        this.execution = execution;
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        String function = uri.getQueryParameter("callback");
        float density = view.getResources().getDisplayMetrics().density;
        // Pixels are divided by density: 360 by 600 px at density 2.0 gives
        // {"width":180.0,"height":300.0}.
        String size = "{\"width\":" + view.getWidth() / density + ",\"height\":" + view.getHeight() / density + "}";
        // Only an identifier or a dotted name such as ad.onMetrics is called; a missing or other
        // value just logs the size.
        if (function == null || !function.matches("[A-Za-z_$][\\w$.]*")) {
            Logger.log("Engage", "metrics " + size);
            return;
        }
        view.evaluateJavascript(function + "(" + size + ")", null);
    }
}
