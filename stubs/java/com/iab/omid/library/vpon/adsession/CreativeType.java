/* A stand-in for the IAB Open Measurement SDK CreativeType as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it is the enum only. */
package com.iab.omid.library.vpon.adsession;

public enum CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }
