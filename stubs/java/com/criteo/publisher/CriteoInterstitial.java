/* A stand-in for the Criteo publisher SDK CriteoInterstitial (not served by any registry): no bidding here, so it is never made, as no bid comes. */
package com.criteo.publisher;

public abstract class CriteoInterstitial {
    public abstract void show();
}
