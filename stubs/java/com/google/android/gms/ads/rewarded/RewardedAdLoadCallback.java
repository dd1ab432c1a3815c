/* A stand-in for the Google Mobile Ads 20.x rewarded RewardedAdLoadCallback. It replaces the one of play-services-ads 19.0.1 (the version served here), whose API the app's code can't call (onAdLoaded(RewardedAd), onAdFailedToLoad(LoadAdError)). */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
