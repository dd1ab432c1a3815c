/*
 * Adds one cover ImageView at construction and, when setNativeAd is called, loads the native ad's
 * cover image URL into it with Glide.
 */
package com.evrerio.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

/**
 * Shows the cover image of a native ad. Its clicks go to the ad (see NativeAdController).
 */
public class VponMediaView extends RelativeLayout {
    public ImageView coverView;

    public VponMediaView(Context context) {
        this(context, null);
    }

    public VponMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag("VponMediaView");
        coverView = new ImageView(context);
        // FIT_CENTER with adjusted bounds lets the wrap-content height follow the image's aspect
        // ratio, so the whole cover shows.
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setAdjustViewBounds(true);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNativeAd(VponNativeAd nativeAd, VponNativeAd.NativeAdData data) {
        // Without data or a cover Image the view is left unchanged; a URL set only through
        // setCoverUrl is not used here.
        if (data == null || data.getCoverImage() == null) {
            return;
        }
        Glide.with(getContext()).load(data.getCoverImage().getUrl()).into(coverView);
    }
}
