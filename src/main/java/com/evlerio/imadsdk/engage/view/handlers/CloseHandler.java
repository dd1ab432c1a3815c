/*
 * Maps the "close" link to the view's close, which restores the size saved by the first resize or
 * expand and reports adDidCloseExpanded.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "close": the expanded ad goes back to its own size.
 */
public class CloseHandler extends UriHandler {

    public CloseHandler(Activity activity, AdEventDispatcher dispatcher) {
        super("close");
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        view.close(0, 0, 0, 0);
    }
}
