/*
 * Every format implements these six calls, so a host can drive any ad through this type alone.
 */
package com.evrerio.ads;

/**
 * What every Vpon ad format offers its host.
 */
public interface VponAd {
    void destroy();

    boolean isReady();

    void pause();

    void resume();

    void setAdListener(VponAdListener adListener);

    void loadAd(VponAdRequest adRequest);
}
