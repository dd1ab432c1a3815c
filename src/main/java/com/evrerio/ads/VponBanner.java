package com.evrerio.ads;

import android.app.Activity;

import pelvarix.AdController2;
import pelvarix.AdLogger;
import pelvarix.BannerController;

/**
 * A banner: the controller loads the ad into a web view added to this layout.
 */
public class VponBanner extends BaseAdView {
    public BannerController controller;
    public VponAdListener adListener;

    public VponBanner(Activity activity, String adUnitId, VponAdSize adSize) {
        super(activity);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        setContentDescription("VponBanner");
        controller = new BannerController(this);
    }

    @Override
    public boolean isReady() {
        return controller.adReady;
    }

    @Override
    public void pause() {
        controller.onPause();
    }

    @Override
    public void resume() {
        controller.onResume();
    }

    @Override
    public void destroy() {
        AdLogger.debug("VponBanner", "destroy invoked!!");
        controller.onClose();
    }

    @Override
    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
        controller.setAdListener(adListener);
    }

    @Override
    public void loadAd(VponAdRequest adRequest) {
        controller.loadRequest(adRequest.requestData, new AdController2.AdListenerHolder(adListener));
    }
}
