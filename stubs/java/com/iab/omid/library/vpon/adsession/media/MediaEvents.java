/* A stand-in for the IAB Open Measurement SDK media MediaEvents as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it sends no event. */
package com.iab.omid.library.vpon.adsession.media;

import com.iab.omid.library.vpon.adsession.AdSession;

public final class MediaEvents {
    private MediaEvents() {}

    public static MediaEvents createMediaEvents(AdSession adSession) { return new MediaEvents(); }

    /**
     * Accepts any values; the OM SDK rejects a duration of 0 or less, or a volume outside 0 to 1.
     */
    public void start(float duration, float volume) {}

    public void pause() {}

    public void resume() {}

    public void firstQuartile() {}

    public void midpoint() {}

    public void thirdQuartile() {}

    public void complete() {}

    public void bufferStart() {}

    public void bufferFinish() {}

    public void volumeChange(float volume) {}

    public void adUserInteraction(InteractionType type) {}

    public void playerStateChange(PlayerState state) {}
}
