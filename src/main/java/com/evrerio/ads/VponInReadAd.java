/*
 * An in-read ad view that keeps no ad state of its own: it builds a controller from the factory at
 * construction and forwards readiness, pause, resume, destroy, listener and load calls to it. It
 * adds only debug logging and a hook that tells the controller when the view leaves its window.
 */
package com.evrerio.ads;

import android.content.Context;

import unnamed.ForumHelper;

import pelvarix.AdFactory;
import pelvarix.AdLoadCallback;
import pelvarix.AdLogger;
import pelvarix.WebAdListener;

public class VponInReadAd extends BaseAdView implements VponAd {
    /**
     * Created once in the constructor and used by every other method, so it is set before any of
     * them can run.
     */
    public WebAdListener adController;

    public VponInReadAd(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = VponAdSize.IN_READ;
        // The factory receives this view, so the controller is bound to it from the start.
        this.adController = AdFactory.createInReadController(this);
        setContentDescription("VponInReadAd");
    }

    @Override // com.evrerio.ads.VponAd
    public boolean isReady() {
        return this.adController.isReady();
    }

    @Override // com.evrerio.ads.VponAd
    public void pause() {
        AdLogger.debug("VponInReadAd", "pause invoked!!");
        this.adController.pause();
    }

    @Override // com.evrerio.ads.VponAd
    public void resume() {
        AdLogger.debug("VponInReadAd", "resume invoked!!");
        this.adController.resume();
    }

    @Override // com.evrerio.ads.VponAd
    public void destroy() {
        AdLogger.debug("VponInReadAd", "destroy invoked!!");
        this.adController.destroy();
    }

    @Override
    public void onDetachedFromWindow() {
        // The superclass detach handling runs first; then the controller is told through onReady,
        // with the log tagged by this view's hashCode.
        super.onDetachedFromWindow();
        AdLogger.debug("VponInReadAd", ForumHelper.newBuilderFromString("onDetachedFromWindow(").append(hashCode()).append(") invoked!!").toString());
        this.adController.onReady();
    }

    @Override // com.evrerio.ads.VponAd
    public void setAdListener(VponAdListener adListener) {
        AdLogger.debug("VponInReadAd", "setAdListener invoked!!");
        this.adController.setAdListener(adListener);
    }

    @Override // com.evrerio.ads.VponAd
    public void loadAd(VponAdRequest adRequest) {
        // Only the request's requestData reaches the controller, together with a callback wrapping
        // that same controller; a null adRequest throws on the field access.
        this.adController.loadRequest(adRequest.requestData, new AdLoadCallback<>(this.adController));
    }
}
