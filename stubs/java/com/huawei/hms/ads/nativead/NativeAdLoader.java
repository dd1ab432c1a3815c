/* A stand-in for the Huawei HMS native ad NativeAdLoader (not served by any registry): no HMS service here, so it answers loadAd with onAdFailed and never with an ad. */
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.NoAd;

public class NativeAdLoader {
    private final AdListener adListener;

    private NativeAdLoader(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdParam param) { NoAd.fail(adListener); }

    public boolean isLoading() { return false; }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adId) {}

        /**
         * Drops the listener, unlike HMS, which calls it with each native ad it loads.
         */
        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) { return this; }

        public Builder setAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder setNativeAdOptions(NativeAdConfiguration configuration) { return this; }

        public NativeAdLoader build() { return new NativeAdLoader(adListener); }
    }
}
