/*
 * Passes the page's capture flag to the parent's requestDisallowInterceptTouchEvent, so ancestors
 * such as a scrolling container stop taking the gesture.
 */
package com.evlerio.imadsdk.engage.view.handlers;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewParent;

import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;

/**
 * "touch?capture=true|false": while the ad handles a gesture (a swipe in a spin ad) the parents
 * must not take the touches.
 */
public class TouchHandler extends UriHandler {

    public TouchHandler(EngageAdExecution execution, Activity activity, boolean mraidEnv,
                        AdEventDispatcher dispatcher) {
        super("touch");
    }

    @Override
    protected void onCommand(EngageAdView view, Uri uri) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            // Only the exact string true captures; any other or missing value releases the
            // parents, and a view without a parent ignores the link.
            parent.requestDisallowInterceptTouchEvent("true".equals(uri.getQueryParameter("capture")));
        }
    }
}
