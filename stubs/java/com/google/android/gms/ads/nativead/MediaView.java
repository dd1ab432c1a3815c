/* A stand-in for the Google Mobile Ads 20.x nativead MediaView, which play-services-ads 19.0.1 (the version served here) lacks: a plain empty frame. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }

    public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }
}
