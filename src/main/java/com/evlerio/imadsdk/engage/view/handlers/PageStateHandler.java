/*
 * Turns the page's preview and action states into the matching dispatcher events; an unknown or
 * missing state is ignored.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "pageState?state=..": the page's preview and action states, passed on as ad events.
 */
public class PageStateHandler extends UriHandler {

    public AdEventDispatcher dispatcher;

    public PageStateHandler(EngageAdExecution execution, Activity activity, boolean mraidEnv,
                            AdEventDispatcher dispatcher) {
        super("pageState");
        this.dispatcher = dispatcher;
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        // Matches are exact and case-sensitive, and the dispatcher drops each event until
        // dispatchAdReady has given it an ad.
        String state = uri.getQueryParameter("state");
        if ("previewBegin".equals(state)) dispatcher.dispatchAdDidBeginPreview();
        else if ("previewEnd".equals(state)) dispatcher.dispatchAdDidEndPreview();
        else if ("actionBegin".equals(state)) dispatcher.dispatchAdActionWillBegin();
        else if ("actionEnd".equals(state)) dispatcher.dispatchAdActionDidEnd();
    }
}
