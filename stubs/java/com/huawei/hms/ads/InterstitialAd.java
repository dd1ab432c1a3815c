/* A stand-in for the Huawei HMS ads InterstitialAd (not served by any registry): no HMS service here, so it never loads: loadAd answers with onAdFailed. */
package com.huawei.hms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adId;
    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdId(String adId) { this.adId = adId; }

    public void setAdListener(AdListener listener) { this.adListener = listener; }

    public void loadAd(AdParam param) { NoAd.fail(adListener); }

    public boolean isLoaded() { return false; }

    public void show() {}
}
