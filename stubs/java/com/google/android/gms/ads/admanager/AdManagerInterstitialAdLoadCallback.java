/* A stand-in for the Google Mobile Ads 20.x Ad Manager AdManagerInterstitialAdLoadCallback, which play-services-ads 19.0.1 (the version served here) lacks. */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
