/*
 * Turns the page's clickTag link into a click event and opens its url in one of two browsers,
 * chosen by the clickTagMode fixed at construction.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;

import com.evlerio.imadsdk.core.browser.InAppBrowser;
import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "clickTag?url=..": the ad was clicked; the url opens in the external browser with click tag mode
 * 1752, in the in-app browser with any other.
 */
public class ClickTagHandler extends UriHandler {

    public Activity activity;
    public AdEventDispatcher dispatcher;
    public int clickTagMode;

    public ClickTagHandler(Activity activity, AdEventDispatcher dispatcher, int clickTagMode) {
        super("clickTag");
        this.activity = activity;
        this.dispatcher = dispatcher;
        this.clickTagMode = clickTagMode;
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        String url = uri.getQueryParameter("url");
        // The click is reported before the url is checked, so a link without a url still counts as
        // a click but opens nothing.
        dispatcher.dispatchAdWasClicked();
        if (url == null) return;
        // With 1752 the app is told it is being left before the external browser starts; otherwise
        // an in-app action begins.
        if (clickTagMode == 1752) {
            dispatcher.dispatchAdActionWillLeaveApplication();
            InAppBrowser.startExternal(activity, url);
        } else {
            dispatcher.dispatchAdActionWillBegin();
            InAppBrowser.start(activity, url);
        }
    }
}
