/* A stand-in for the IAB Open Measurement SDK AdSessionConfiguration as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it only holds who owns the events. */
package com.iab.omid.library.vpon.adsession;

public final class AdSessionConfiguration {
    private final Owner impressionOwner;
    private final Owner mediaEventsOwner;

    private AdSessionConfiguration(Owner impressionOwner, Owner mediaEventsOwner) {
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        // Ignores the types and the isolation flag and accepts any owner; the OM SDK rejects an
        // impression owner of NONE.
        return new AdSessionConfiguration(impressionOwner, mediaEventsOwner);
    }

    public boolean isNativeImpressionOwner() { return impressionOwner == Owner.NATIVE; }

    public boolean isNativeMediaEventsOwner() { return mediaEventsOwner == Owner.NATIVE; }
}
