/*
 * EngageAdView calls onAdLoaded at most once; onAdUnloaded may repeat.
 */
package com.evlerio.imadsdk.engage.view.handlers;

/**
 * Told by the ad view when its page has an ad (loaded) or gives it up (unloaded).
 */
public interface ViewListener {
    void onAdLoaded();

    void onAdUnloaded();
}
