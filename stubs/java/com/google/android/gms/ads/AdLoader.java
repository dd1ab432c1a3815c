/* A stand-in for the Google Mobile Ads 20.x AdLoader. It replaces the one of play-services-ads 19.0.1 (the version served here), whose API the app's code can't call (forNativeAd and the nativead package); as a stand-in it answers every load with no ad. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener == null) return;
        LoadAdError.post(new Runnable() {
            @Override public void run() { listener.onAdFailedToLoad(LoadAdError.noFill()); }
        });
    }

    public boolean isLoading() { return false; }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {}

        /**
         * The listener is dropped, so onNativeAdLoaded never runs; the SDK's builder keeps it and
         * calls it with each loaded ad.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) { return this; }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public AdLoader build() { return new AdLoader(adListener); }
    }
}
