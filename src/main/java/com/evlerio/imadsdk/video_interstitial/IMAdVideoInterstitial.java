package com.evlerio.imadsdk.video_interstitial;

import com.evlerio.imadsdk.internal.annotation.Keep;
import com.evlerio.imadsdk.internal.exception.RateLimitException;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.video_interstitial.ad.VideoInterstitialAdExecution;

/**
 * Entry point only: builds a VideoInterstitialAdExecution from the SDK's shared services and hands
 * it to the SDK's AdExecutor.
 */
@Keep
/**
 * IMAdVideoInterstitial is the static class for creating a executable object of
 * IMAdAdExecution with video interstitial ad type. Refer to
 * {@link com.evlerio.imadsdk.video_interstitial.ad.VideoInterstitialAdExecution} for
 * more implementation details.
 */
public class IMAdVideoInterstitial {

    /**
     * Define the request code when starting the video interstitial ad's activity
     * {@link #REQUEST_VIDEO_INTERSTITIAL_PLAYBACK}
     */
    public static final int REQUEST_VIDEO_INTERSTITIAL_PLAYBACK = 0x3D50;
    public IMAdSdk sdk;

    public IMAdVideoInterstitial(IMAdSdk sdk) {
        this.sdk = sdk;
    }

    /**
     * Get a instance of this class from {@link IMAdSdk}.
     *
     * @param sdk Pass in IMAdSdk instance.
     * @return an instance of this class
     */
    public static IMAdVideoInterstitial with(IMAdSdk sdk) {
        // Each call builds a new wrapper, and nothing is cached per sdk.
        return new IMAdVideoInterstitial(sdk);
    }

    /**
     * Load a Video interstitial Ad from IMAd server with a specific zone ID. The loaded ad (if any)
     * will be handled by the provided callback class. Running instance can be stopped by invoking
     * stop method from {@see AdExecution#stop()}
     *
     * @param zoneId zone ID of the ad
     * @param callback callback to handle loaded ad or fail
     * @param properties target properties
     * @return an instance of AdExecution to control
     */
    public AdExecutor.AdExecution load(String zoneId, TargetProperties properties, AdExecutor.AdLoadCallback callback) {
        //Check rate limit
        if (sdk.getRateLimitController().isRateLimited(zoneId)) {
            // A rate-limited zone never reaches the executor. The callback gets RateLimitException
            // at once and the caller gets null, so callers must check the return. The count is
            // raised before fetching, so loads that fail later still count.
            if (callback != null) callback.adFailed(zoneId, new RateLimitException());
            return null;
        } else {
            //Increase rate limit
            sdk.getRateLimitController().registerRequest(zoneId);
        }

        // Create a executable object with video interstitial ad type and submit it to AdExecutor
        AdExecutor.AdExecution adExecution = new VideoInterstitialAdExecution(zoneId, properties,
                sdk.getAssetManager(), sdk.getAdLoader(), sdk.getAdTracking(), sdk.getConfiguration());
        // The callback is attached before submission so the execution can report as soon as it
        // runs.
        adExecution.setCallback(callback);
        sdk.getAdExecutor().submitAd(adExecution);
        return adExecution;
    }
}
