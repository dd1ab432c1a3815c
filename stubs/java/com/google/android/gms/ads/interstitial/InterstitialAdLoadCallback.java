/* A stand-in for the Google Mobile Ads 20.x interstitial InterstitialAdLoadCallback, which play-services-ads 19.0.1 (the version served here) lacks. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
