/* A stand-in for the Google Mobile Ads 20.x AdListener. It replaces the one of play-services-ads 19.0.1 (the version served here), whose API the app's code can't call (onAdFailedToLoad(LoadAdError)); it keeps 19.0.1's members, and its onAdFailedToLoad(int) hands on to onAdFailedToLoad(LoadAdError), so the served ad views reach the app's listeners. */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {
        onAdFailedToLoad(new LoadAdError(errorCode, "Error code " + errorCode, LoadAdError.DOMAIN));
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdLeftApplication() {}

    public void onAdOpened() {}

    public void onAdLoaded() {}

    public void onAdClicked() {}

    public void onAdImpression() {}
}
