/* A stand-in for the Huawei HMS ads BannerAdSize (not served by any registry): no HMS service here, so it only holds the size. */
package com.huawei.hms.ads;

public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize(320, 50);
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize(300, 250);
    /** Full width, height chosen by the SDK. */
    public static final BannerAdSize BANNER_SIZE_SMART = new BannerAdSize(-1, -2);

    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
