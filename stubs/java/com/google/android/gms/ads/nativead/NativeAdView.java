/* A stand-in for the Google Mobile Ads 20.x nativead NativeAdView, which play-services-ads 19.0.1 (the version served here) lacks: a plain frame that keeps the views the app registers. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;
    private View headlineView, bodyView, callToActionView, iconView, advertiserView, storeView;
    private MediaView mediaView;

    public NativeAdView(Context context) { super(context); }

    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Only stores the ad in this stub; the SDK's view also registers it so clicks and impressions
     * are tracked.
     */
    public void setNativeAd(NativeAd nativeAd) { this.nativeAd = nativeAd; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getHeadlineView() { return headlineView; }

    public void setBodyView(View view) { bodyView = view; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public void setIconView(View view) { iconView = view; }

    public void setAdvertiserView(View view) { advertiserView = view; }

    public void setStoreView(View view) { storeView = view; }

    public void setMediaView(MediaView view) { mediaView = view; }

    public void destroy() { nativeAd = null; }
}
