/* A stand-in for the IAB Open Measurement SDK Owner as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it is the enum only. */
package com.iab.omid.library.vpon.adsession;

public enum Owner { NATIVE, JAVASCRIPT, NONE }
