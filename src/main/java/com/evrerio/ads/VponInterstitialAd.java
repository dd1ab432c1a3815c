package com.evrerio.ads;

import android.content.Context;

import pelvarix.AdController2;
import pelvarix.InterstitialController;

/**
 * A full-screen ad, shown once per load in VponAdActivity.
 */
public class VponInterstitialAd implements VponAd {
    public InterstitialController controller;
    public VponAdListener adListener;

    public VponInterstitialAd(Context context, String adUnitId) {
        controller = new InterstitialController(context, adUnitId);
    }

    @Override
    public boolean isReady() {
        return controller.ready;
    }

    public void show() {
        controller.showInterstitial(false);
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
