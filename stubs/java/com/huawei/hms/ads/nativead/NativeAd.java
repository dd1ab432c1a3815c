/* A stand-in for the Huawei HMS native ad NativeAd (not served by any registry): no HMS service here, so it is never made, as no ad comes. */
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;

import java.util.List;

public abstract class NativeAd {
    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract String getMarket();

    public abstract String getAdSource();

    public abstract VideoOperator getVideoOperator();

    public abstract void destroy();

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
