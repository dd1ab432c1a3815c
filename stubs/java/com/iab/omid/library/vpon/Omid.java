/* A stand-in for the IAB Open Measurement SDK Omid as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it only records that it was activated. */
package com.iab.omid.library.vpon;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {}

    public static boolean activate(Context context) {
        active = true;
        return true;
    }

    public static boolean isActive() { return active; }
}
