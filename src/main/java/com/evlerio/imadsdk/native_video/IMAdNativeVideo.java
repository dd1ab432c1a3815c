/*
 * Entry point for requesting a native video ad. load rejects a rate-limited zone by calling
 * adFailed with a RateLimitException and returning null. Otherwise it records the request, builds
 * a NativeVideoAdExecution from the SDK's shared asset manager, loader, tracking and
 * configuration, and submits it to the SDK's executor.
 */
package com.evlerio.imadsdk.native_video;

import com.evlerio.imadsdk.internal.annotation.Keep;
import com.evlerio.imadsdk.internal.exception.RateLimitException;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.native_video.ad.NativeVideoAdExecution;

@Keep
public class IMAdNativeVideo {
    public IMAdSdk sdk;

    public static IMAdNativeVideo with(IMAdSdk sdk){
        return new IMAdNativeVideo(sdk);
    }

    public AdExecutor.AdExecution load(String zoneId,
                                       TargetProperties targetProperties,
                                       AdExecutor.AdLoadCallback callback){
        if(sdk.getRateLimitController().isRateLimited(zoneId)){
            if(callback != null){
                callback.adFailed(zoneId, new RateLimitException());
            }
            return null;
        }

        // Registering before submission means the request counts against the zone's limit even if
        // it later fails.
        sdk.getRateLimitController().registerRequest(zoneId);

        AdExecutor.AdExecution task = new NativeVideoAdExecution(
                zoneId,
                targetProperties,
                sdk.getAssetManager(),
                sdk.getAdLoader(),
                sdk.getAdTracking(),
                sdk.getConfiguration()
        );
        // Set before submitting, so the callback is in place before the task can start.
        task.setCallback(callback);

        sdk.getAdExecutor().submitAd(task);

        return task;
    }

    public IMAdNativeVideo(IMAdSdk sdk){
        this.sdk = sdk;
    }
}
