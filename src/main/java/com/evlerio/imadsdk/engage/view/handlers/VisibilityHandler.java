/*
 * Shows or hides the ad view on the page's request, letting one page address several views by slot
 * number.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "visibility?visible=true|false[&slot=n]": the page shows or hides its view; a slot number other
 * than this view's is not for it.
 */
public class VisibilityHandler extends UriHandler {

    public int adSlot;

    public VisibilityHandler(EngageAdExecution execution, Activity activity, int adSlot, boolean mraidEnv,
                             AdEventDispatcher dispatcher) {
        super("visibility");
        this.adSlot = adSlot;
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        String slot = uri.getQueryParameter("slot");
        // Without a slot every view acts; with slot=2 only the view made with adSlot 2 does.
        if (slot != null && !slot.equals(Integer.toString(adSlot))) return;
        // Only visible=false hides, as GONE, which also frees the layout space; any other value
        // shows the view.
        view.setVisibility("false".equals(uri.getQueryParameter("visible")) ? View.GONE : View.VISIBLE);
    }
}
