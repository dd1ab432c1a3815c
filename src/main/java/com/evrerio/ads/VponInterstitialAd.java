/*
 * Owns an InterstitialController built from the context and ad unit id; show() asks it to display
 * the loaded ad, and the rest comes from ControlledAd.
 */
package com.evrerio.ads;

import android.content.Context;

import pelvarix.AbsAdnController;
import pelvarix.InterstitialController;

/**
 * A full-screen ad, shown once per load in VponAdActivity.
 */
public class VponInterstitialAd implements ControlledAd {
    public InterstitialController controller;

    public VponInterstitialAd(Context context, String adUnitId) {
        controller = new InterstitialController(context, adUnitId);
    }

    @Override
    public boolean isReady() {
        // Reads the controller's ready field rather than the adReady flag the default uses.
        return controller.ready;
    }

    public void show() {
        controller.showInterstitial(false);
    }

    @Override
    public AbsAdnController controller() {
        return controller;
    }
}
