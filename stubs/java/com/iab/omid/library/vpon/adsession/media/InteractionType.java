/* A stand-in for the IAB Open Measurement SDK media InteractionType as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it is the enum only. */
package com.iab.omid.library.vpon.adsession.media;

public enum InteractionType { CLICK, INVITATION_ACCEPTED }
