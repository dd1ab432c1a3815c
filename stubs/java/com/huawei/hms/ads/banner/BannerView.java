/* A stand-in for the Huawei HMS ads BannerView (not served by any registry): no HMS service here, so it stays empty and answers loadAd with onAdFailed. */
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.NoAd;

public class BannerView extends FrameLayout {
    private String adId;
    private BannerAdSize bannerAdSize;
    private AdListener adListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setAdId(String adId) { this.adId = adId; }

    public String getAdId() { return adId; }

    public void setBannerAdSize(BannerAdSize size) { this.bannerAdSize = size; }

    public BannerAdSize getBannerAdSize() { return bannerAdSize; }

    public void setAdListener(AdListener listener) { this.adListener = listener; }

    public AdListener getAdListener() { return adListener; }

    public void loadAd(AdParam param) { NoAd.fail(adListener); }

    public void pause() {}

    public void resume() {}

    public void destroy() { adListener = null; }
}
