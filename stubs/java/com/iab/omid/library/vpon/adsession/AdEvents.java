/* A stand-in for the IAB Open Measurement SDK AdEvents as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it sends no event. */
package com.iab.omid.library.vpon.adsession;

public final class AdEvents {
    private AdEvents() {}

    public static AdEvents createAdEvents(AdSession adSession) { return new AdEvents(); }

    public void impressionOccurred() {}
}
