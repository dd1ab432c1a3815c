/* A stand-in for the Criteo publisher SDK model AdUnit (not served by any registry): no bidding here, so it only holds the ad unit id. */
package com.criteo.publisher.model;

public abstract class AdUnit {
    private final String adUnitId;

    protected AdUnit(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }
}
