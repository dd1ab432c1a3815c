/* A stand-in for the Criteo publisher SDK Bid (not served by any registry): no bidding here, so it never makes one. */
package com.criteo.publisher;

public final class Bid {
    private final double price;

    private Bid(double price) { this.price = price; }

    public double getPrice() { return price; }
}
