/* A stand-in for the Huawei HMS native ad NativeView (not served by any registry): no HMS service here, so it is a plain frame that keeps the views the app registers. */
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeView extends FrameLayout {
    private NativeAd nativeAd;
    /**
     * These views are only stored; HMS registers them so that taps on them report the ad's clicks.
     */
    private View titleView, mediaView, iconView, callToActionView, marketView, adSourceView, descriptionView;

    public NativeView(Context context) { super(context); }

    public NativeView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setNativeAd(NativeAd nativeAd) { this.nativeAd = nativeAd; }

    public void setTitleView(View view) { titleView = view; }

    public void setMediaView(View view) { mediaView = view; }

    public void setIconView(View view) { iconView = view; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public void setMarketView(View view) { marketView = view; }

    public void setAdSourceView(View view) { adSourceView = view; }

    public void setDescriptionView(View view) { descriptionView = view; }

    public void destroy() { nativeAd = null; }
}
