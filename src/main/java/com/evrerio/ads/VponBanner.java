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

    /**
     * The banner takes its ad size (dp), so the creative's web view has room in a wrap-content
     * parent.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize != null && adSize.getWidth() > 0 && adSize.getHeight() > 0) {
            float density = getResources().getDisplayMetrics().density;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(adSize.getWidth() * density), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(adSize.getHeight() * density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
