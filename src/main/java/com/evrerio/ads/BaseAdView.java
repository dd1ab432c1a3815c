/*
 * Layout base for ads placed in a host layout; subclass constructors fill its public id and size
 * fields.
 */
package com.evrerio.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Container of an ad that shows inside the host's layout.
 */
public abstract class BaseAdView extends RelativeLayout implements VponAd {
    public String adUnitId;
    public VponAdSize adSize;

    public BaseAdView(Context context) {
        super(context);
    }

    /**
     * Returns the ad unit id itself.
     */
    public String getLicenseKey() {
        return adUnitId;
    }

    public VponAdSize getAdSize() {
        return adSize;
    }
}
