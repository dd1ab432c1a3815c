package com.evlerio.imadsdk.native_ad;

import com.evlerio.imadsdk.internal.annotation.Keep;
import com.evlerio.imadsdk.internal.exception.RateLimitException;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.native_ad.ad.NativeAdExecution;

/**
 * Class used to start the process to request a native ad.
 */
@Keep
public class IMAdNative {
    public IMAdSdk sdk;

    /**
     * Leaves sdk null; assign it before calling load, which dereferences it immediately.
     */
    public IMAdNative() {}

    /**
     * Return a new {@link IMAdNative} instance.
     * @param sdk - {@link IMAdSdk} instance
     * @return {@link IMAdNative} - new instance
     */
    public static IMAdNative with(IMAdSdk sdk) {
        return new IMAdNative(sdk);
    }

    /**
     * To load the native ad.
     * @param zoneId - the ad zone id.
     * @param targetProperties - {@link TargetProperties} instance.
     * @param callback - {@link AdExecutor.AdLoadCallback} instance.
     *
     * @return @Nullable {@link com.evlerio.imadsdk.core.task.AdExecutor.AdExecution}
     */
    public AdExecutor.AdExecution load(String zoneId,
                                       TargetProperties targetProperties,
                                       AdExecutor.AdLoadCallback callback) {
        // A rate-limited zone fails synchronously through the callback and returns null without
        // submitting any task.
        if(sdk.getRateLimitController().isRateLimited(zoneId)){
            if(callback != null){
                callback.adFailed(zoneId, new RateLimitException());
            }
            return null;
        }

        // Registered before the task runs, so requests that later fail still count toward the
        // zone's limit.
        sdk.getRateLimitController().registerRequest(zoneId);

        AdExecutor.AdExecution task = new NativeAdExecution(
                zoneId,
                targetProperties,
                sdk.getAssetManager(),
                sdk.getAdLoader(),
                sdk.getAdTracking(),
                sdk.getConfiguration()
        );

        // The callback is attached before submitting, so the task is never queued without it.
        task.setCallback(callback);
        sdk.getAdExecutor()
                .submitAd(task);

        return task;
    }

    public IMAdNative(IMAdSdk sdk) {
        this.sdk = sdk;
    }
}
