/* A stand-in for the Google Mobile Ads 20.x Ad Manager AdManagerAdView, which play-services-ads 19.0.1 (the version served here) lacks: it answers every load with no ad (onAdFailedToLoad) and stays empty. */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;

    public AdManagerAdView(Context context) { super(context); }

    public AdManagerAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdSizes(AdSize... adSizes) { this.adSizes = adSizes; }

    public AdSize[] getAdSizes() { return adSizes; }

    /**
     * Gives the first size set, or null before setAdSizes; the SDK's view gives the size of its
     * loaded ad.
     */
    public AdSize getAdSize() { return adSizes != null && adSizes.length > 0 ? adSizes[0] : null; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public AdListener getAdListener() { return adListener; }

    public void loadAd(AdManagerAdRequest request) {
        final AdListener listener = adListener;
        if (listener == null) return;
        LoadAdError.post(new Runnable() {
            @Override public void run() { listener.onAdFailedToLoad(LoadAdError.noFill()); }
        });
    }

    /**
     * Pause and resume do nothing in this stub.
     */
    public void pause() {}

    public void resume() {}

    public void destroy() { adListener = null; }
}
