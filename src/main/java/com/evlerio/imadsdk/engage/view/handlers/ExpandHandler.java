/*
 * Handles "expand" links: a cancel only reports adDidCancelExpand; otherwise the view's expand
 * grows it and reports adDidExpand.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "expand?width=..&height=.." (dp) grows the view; "expand?cancel=true" tells that the user
 * cancelled the expansion.
 */
public class ExpandHandler extends UriHandler {

    public AdEventDispatcher dispatcher;

    public ExpandHandler(EngageAdExecution execution, Activity activity, boolean mraidEnv,
                         AdEventDispatcher dispatcher) {
        super("expand");
        this.dispatcher = dispatcher;
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        // Cancel is tested first, so a link with cancel=true and a size never resizes.
        if ("true".equals(uri.getQueryParameter("cancel"))) {
            dispatcher.dispatchAdDidCancelExpand();
            return;
        }
        // A missing or unparsable side keeps its current size in dp: a 300 px wide view at density
        // 2.0 keeps width 150.
        float density = view.getResources().getDisplayMetrics().density;
        view.expand(number(uri, "width", view.getWidth() / density),
                number(uri, "height", view.getHeight() / density));
    }
}
