/* A stand-in for the Google Mobile Ads 20.x rewarded RewardedAd. It replaces the one of play-services-ads 19.0.1 (the version served here), whose API the app's code can't call (the static load); as a stand-in it answers every load with no ad. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    /**
     * Only the callback is used in this stub; the SDK requests an ad for the unit.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback callback) {
        LoadAdError.post(new Runnable() {
            @Override public void run() { callback.onAdFailedToLoad(LoadAdError.noFill()); }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
