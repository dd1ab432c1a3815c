/*
 * Named sizes pair a width and height in dp with the format string that toString returns; hosts
 * may also build their own.
 */
package com.evrerio.ads;

/**
 * Ad sizes in dp. toString gives the format name sent to the ad server.
 */
public final class VponAdSize {
    public static final VponAdSize BANNER = new VponAdSize(320, 50, "320x50_mb");
    public static final VponAdSize IAB_MRECT = new VponAdSize(300, 250, "300x250_mb");
    /**
     * Negative dimensions make VponBanner.onMeasure skip fixed sizing, so an in-read ad follows
     * the parent's measure specs.
     */
    public static final VponAdSize IN_READ = new VponAdSize(-1, -2, "ir");

    public final int width;
    public final int height;
    public final String format;

    public VponAdSize(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return format;
    }
}
