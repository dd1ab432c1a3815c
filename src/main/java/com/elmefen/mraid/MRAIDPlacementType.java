/*
 * Lists the MRAID placements and the names the bridge script reports for them.
 */
package com.elmefen.mraid;

/**
 * Where an MRAID creative is placed: in the page (a banner) or over the whole screen.
 */
public enum MRAIDPlacementType {
    INLINE, INTERSTITIAL;

    /** The value of mraid.getPlacementType(). */
    public String toJavascriptString() {
        // Locale.ROOT gives "interstitial" under any device locale, Turkish included.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
