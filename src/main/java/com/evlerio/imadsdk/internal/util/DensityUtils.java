/*
 * Divides pixels by the display's density factor to get dp.
 */
package com.evlerio.imadsdk.internal.util;

import android.util.DisplayMetrics;

/**
 * Conversions between pixels and density-independent pixels.
 */
public class DensityUtils {

    /**
     * 1080 px at density 3.0 gives 360.0 dp, unrounded.
     */
    public static double pxToDp(float px, DisplayMetrics metrics) {
        return px / metrics.density;
    }

    public static double getScreenWidthDp(DisplayMetrics metrics) {
        return pxToDp(metrics.widthPixels, metrics);
    }
}
