/*
 * AdTracking skips a null array and null or empty entries.
 */
package com.evlerio.imadsdk.internal.tracking;

/**
 * The URLs to call for one tracked event (impression, click, playback milestone...).
 */
public interface TrackingRequest {
    String[] getUrls();
}
