/* A stand-in for the Criteo publisher SDK model BannerAdUnit (not served by any registry): no bidding here, so it only holds the id and size. */
package com.criteo.publisher.model;

public final class BannerAdUnit extends AdUnit {
    private final AdSize size;

    public BannerAdUnit(String adUnitId, AdSize size) {
        super(adUnitId);
        this.size = size;
    }

    public AdSize getSize() { return size; }
}
