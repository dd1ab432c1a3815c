/* A stand-in for the Criteo publisher SDK model AdSize (not served by any registry): no bidding here, so it only holds the size. */
package com.criteo.publisher.model;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
