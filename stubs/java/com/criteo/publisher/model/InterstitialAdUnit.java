/* A stand-in for the Criteo publisher SDK model InterstitialAdUnit (not served by any registry): no bidding here, so it only holds the id. */
package com.criteo.publisher.model;

public final class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String adUnitId) { super(adUnitId); }
}
