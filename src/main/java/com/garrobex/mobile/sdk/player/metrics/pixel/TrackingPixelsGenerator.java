/*
 * Holds only static helpers; the private constructor stops instantiation.
 */
package com.garrobex.mobile.sdk.player.metrics.pixel;

import java.util.List;

/**
 * Builds the text of the player's tracking pixels.
 */
public final class TrackingPixelsGenerator {

    private TrackingPixelsGenerator() {
    }

    /**
     * The items in their order, with the separator between each two; an empty list gives "".
     */
    public static String join(String separator, List<String> items) {
        // E.g. join(",", ["a", "b"]) gives "a,b"; a null item becomes "null", and a null list
        // throws NullPointerException.
        return String.join(separator, items);
    }
}
