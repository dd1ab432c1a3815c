/*
 * handle matches the link's host to command and runs onCommand, which subclasses replace; number
 * parses numeric query values for the sizing handlers.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.net.Uri;

import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * Takes the evlerio:// links of an ad page whose host is its command. This one takes "noAdFill",
 * which the page sends when the server had no ad: the load fails and the view is given up. The
 * other handlers extend it for their own command.
 */
public class UriHandler {

    public String command;
    /**
     * Set only by the noAdFill constructor; null in the command subclasses.
     */
    public AdExecutor.AdLoadCallback callback;
    public String zoneId;

    protected UriHandler(String command) {
        this.command = command;
    }

    public UriHandler(AdExecutor.AdLoadCallback callback, String zoneId) {
        this("noAdFill");
        this.callback = callback;
        this.zoneId = zoneId;
    }

    /** True when the link was this handler's command and it acted on it. */
    public boolean handle(EngageAdView view, Uri uri) {
        if (!command.equals(uri.getHost())) return false;
        onCommand(view, uri);
        return true;
    }

    protected void onCommand(EngageAdView view, Uri uri) {
        // Does nothing once the page has reported its ad. callback is taken and cleared first, so
        // a repeated noAdFill fails the load once but tells the listener each time.
        if (view.loadReported) return;
        AdExecutor.AdLoadCallback loadCallback = callback;
        callback = null;
        if (loadCallback != null) {
            loadCallback.adFailed(zoneId, new Exception("No ad fill"));
        }
        if (view.viewListener != null) view.viewListener.onAdUnloaded();
    }

    /**
     * width=320.5 gives 320.5, and width=abc or no width gives fallback; NaN and Infinity parse
     * and are returned as they are.
     */
    static double number(Uri uri, String name, double fallback) {
        String value = uri.getQueryParameter(name);
        if (value == null) return fallback;
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
