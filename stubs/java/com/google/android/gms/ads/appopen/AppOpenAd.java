/* A stand-in for the Google Mobile Ads 20.x app open AppOpenAd. It replaces the one of play-services-ads 19.0.1 (the version served here), whose API the app's code can't call (onAdLoaded/onAdFailedToLoad(LoadAdError) callbacks, setFullScreenContentCallback, show); as a stand-in it answers every load with no ad. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    /**
     * The orientation, request and ad unit are ignored in this stub; only the callback is used.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        LoadAdError.post(new Runnable() {
            @Override public void run() { callback.onAdFailedToLoad(LoadAdError.noFill()); }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {}

        public void onAdFailedToLoad(LoadAdError loadAdError) {}
    }
}
