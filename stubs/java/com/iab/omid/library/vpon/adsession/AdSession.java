/* A stand-in for the IAB Open Measurement SDK AdSession as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it measures nothing: it keeps an id, the ad view and whether it runs. */
package com.iab.omid.library.vpon.adsession;

import android.view.View;

import java.util.UUID;

public final class AdSession {
    private final String adSessionId = UUID.randomUUID().toString();
    private View adView;
    private boolean started;

    private AdSession() {}

    /**
     * There is no check that Omid was activated; the OM SDK throws IllegalStateException when it
     * was not.
     */
    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void start() { started = true; }

    public void finish() { started = false; adView = null; }

    public void registerAdView(View view) { adView = view; }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {}

    public String getAdSessionId() { return adSessionId; }
}
