/*
 * Adds nothing to VideoInterstitialAdExecution: the zone, targeting, asset cache, loader, tracking
 * and configuration go straight to its constructor. Every behaviour is therefore the parent's, and
 * a change there changes native video too.
 */
package com.evlerio.imadsdk.native_video.ad;

import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.SdkConfiguration;
import com.evlerio.imadsdk.core.task.AdLoader;
import com.evlerio.imadsdk.internal.asset.AssetManager;
import com.evlerio.imadsdk.internal.tracking.AdTracking;
import com.evlerio.imadsdk.video_interstitial.ad.VideoInterstitialAdExecution;

/**
 * A native video ad has the server's video format: the load is the video interstitial's (fetch,
 * parse, cache the file) and the ad it hands out plays through the same video view.
 */
public class NativeVideoAdExecution extends VideoInterstitialAdExecution {

    public NativeVideoAdExecution(String zoneId, TargetProperties properties, AssetManager fileCache,
                                  AdLoader fetcher, AdTracking adTracking, SdkConfiguration configuration) {
        super(zoneId, properties, fileCache, fetcher, adTracking, configuration);
    }
}
