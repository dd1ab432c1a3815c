/*
 * Creates its BannerController on construction, handing it this layout, and measures itself at the
 * ad size converted to pixels. The ControlledAd defaults route the lifecycle and the load to that
 * controller.
 */
package com.evrerio.ads;

import android.app.Activity;

import pelvarix.AbsAdnController;
import pelvarix.BannerController;

/**
 * A banner: the controller loads the ad into a web view added to this layout.
 */
public class VponBanner extends BaseAdView implements ControlledAd {
    public BannerController controller;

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
        // Only positive sizes are forced. At density 2.0 a 320x50 banner measures exactly 640x100
        // px; at 2.625 its height of 131.25 rounds to 131.
        if (adSize != null && adSize.getWidth() > 0 && adSize.getHeight() > 0) {
            float density = getResources().getDisplayMetrics().density;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(adSize.getWidth() * density), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(adSize.getHeight() * density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public AbsAdnController controller() {
        return controller;
    }
}
