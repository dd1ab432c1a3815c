/*
 * Turns an ad entry into an MRAID banner. It checks the entry, stores serverExtras in the
 * controller's static adRequestID, and creates an inline controller. It translates each controller
 * callback into the matching CustomEventBannerListener call and starts loading the content.
 * onInvalidate destroys the controller when the host discards the banner.
 */
package com.elmefen.mraid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elmefen.CommonXMLHandler;
import com.elmefen.Config;

/**
 * Loads an MRAID banner (the ad's banner_content_url holds its HTML) and reports it through
 * CustomEventBannerListener; a click opens the page outside the app.
 */
public class MRAIDBanner extends MRAIDBannerListener {
    private MRAIDController controller;

    @Override
    public void loadBanner(final Context context, final CustomEventBannerListener listener,
                           CommonXMLHandler.AdRoot adRoot, String serverExtras) {
        // An entry with no banner or a bannerid of 0 fails at once, before any controller exists.
        if (adRoot == null || adRoot.banner == null || adRoot.banner.bannerid == 0) {
            listener.onBannerFailed("empty mraid banner");
            return;
        }
        // adRequestID is static, so the most recent load sets it for every controller in the
        // process.
        MRAIDController.adRequestID = serverExtras;
        controller = MRAIDControllerFactory.create(context, adRoot, MRAIDPlacementType.INLINE);
        // The listener is set before loadContent, so it is already in place when the load reports
        // back.
        controller.setListener(new MRAIDController.Listener() {
            @Override
            public void onLoaded() {
                listener.onBannerLoaded(controller.getWebView());
            }

            @Override
            public void onFailed(String reason) {
                listener.onBannerFailed(reason);
            }

            @Override
            public void onOpen(String url) {
                // A click is reported even when url is null. Leaving the app is reported only
                // after startActivity succeeds.
                listener.onBannerClicked();
                if (url == null) return;
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    listener.onLeaveApplication();
                } catch (ActivityNotFoundException e) {
                    Config.LogDebug("mraid", "no app for " + url);
                }
            }

            @Override
            public void onClose() {
                listener.onBannerCollapsed();
            }

            @Override
            public void onExpand() {
                listener.onBannerExpanded();
            }
        });
        controller.loadContent(adRoot.banner.banner_content_url);
    }

    @Override
    public void onInvalidate() {
        // controller is null when loadBanner returned early or never ran.
        if (controller != null) controller.destroy();
    }
}
