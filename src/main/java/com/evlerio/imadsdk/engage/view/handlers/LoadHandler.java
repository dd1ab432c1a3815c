/*
 * Lets the page report its ad by link as well as by script. Both reach the view's adLoaded, which
 * passes on only the first report, so sending both still gives one onAdLoaded.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "load": the page has its ad, like the JavaScript adLoaded(); the waiting load goes on.
 */
public class LoadHandler extends UriHandler {

    public LoadHandler(EngageAdExecution execution, Activity activity, boolean mraidEnv,
                       AdEventDispatcher dispatcher) {
        super("load");
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        view.adLoaded();
    }
}
