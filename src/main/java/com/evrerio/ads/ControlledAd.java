/*
 * Default methods forward each lifecycle call, the listener and the load to the controller() a
 * format supplies, so an implementer needs only that method and may override any default.
 */
package com.evrerio.ads;

import pelvarix.AbsAdnController;
import pelvarix.VponAdController;
import pelvarix.AdLogger;

/**
 * An ad format driven by its pelvarix controller (banner, interstitial, native): the lifecycle, the listener and the
 * load go to the controller, and the result of a load to the listener.
 */
interface ControlledAd extends VponAd {
    AbsAdnController controller();

    @Override
    default boolean isReady() {
        // Reads the controller's adReady field; VponInterstitialAd reads a different flag instead.
        return controller().adReady;
    }

    @Override
    default void pause() {
        controller().onPause();
    }

    @Override
    default void resume() {
        controller().onResume();
    }

    @Override
    default void destroy() {
        AdLogger.debug(getClass().getSimpleName(), "destroy invoked!!");
        controller().onClose();
    }

    @Override
    default void setAdListener(VponAdListener adListener) {
        controller().setAdListener(adListener);
    }

    @Override
    default void loadAd(VponAdRequest adRequest) {
        // The listener is read when loadAd runs, so setAdListener must come before loadAd for this
        // load to report to it.
        controller().loadRequest(adRequest.requestData, new VponAdController.AdListenerHolder(controller().adListener));
    }
}
