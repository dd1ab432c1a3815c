/* A stand-in for the IAB Open Measurement SDK ImpressionType as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it is the enum only. */
package com.iab.omid.library.vpon.adsession;

public enum ImpressionType { DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER }
