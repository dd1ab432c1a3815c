/*
 * Holds the SDK's public, mutable settings. IMAdSdk reads the limits, server and timeout only when
 * it is built.
 */
package com.evlerio.imadsdk.core.sdk;

import com.evlerio.imadsdk.engage.urls.EngageUrls;

/**
 * Settings of the SDK: the ad server, how clicks open (1752: external browser, any other mode:
 * in-app browser), the rate limit and the network timeout.
 */
public class SdkConfiguration {

    public static final int CLICK_TAG_EXTERNAL = 1752;
    public static final int CLICK_TAG_IN_APP = 1358;

    /** The syndication server that also serves the engage ads; asked with output=json. */
    public String serverUrl = EngageUrls.syndBaseUrl;
    public int clickTagMode = CLICK_TAG_IN_APP;
    /** At most maxRequests loads per zone within windowMs. */
    public int maxRequests = 10;
    public long windowMs = 60_000L;
    /**
     * Used by the loader for both connect and read timeouts, and passed to the asset cache and the
     * tracking.
     */
    public int timeoutMs = 15_000;

    public int getClickTagMode() {
        return clickTagMode;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
