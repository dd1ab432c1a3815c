/*
 * Is the common face of a loaded ad: its zone and a way to release it.
 */
package com.evlerio.imadsdk.core.ad;

/**
 * A loaded ad of one zone, handed to AdExecutor.AdLoadCallback.adReady.
 */
public interface AdUnit {
    String getZoneId();

    void destroy();
}
