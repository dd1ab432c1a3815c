/*
 * Starts engage ad loads for one publisher. load checks the zone against the SDK's rate limiter
 * and counts it. It then gives the load a process-wide slot number and submits an
 * EngageAdExecution to the SDK's executor. The caller can stop the returned execution. The load
 * callback hears the result, and the event callback hears what the shown ad does later.
 */
package com.evlerio.imadsdk.engage;

import android.app.Activity;

import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.ad.EngageAd;
import com.evlerio.imadsdk.engage.ad.EngageAdExecution;
import com.evlerio.imadsdk.internal.annotation.Keep;
import com.evlerio.imadsdk.internal.exception.RateLimitException;

/**
 * Entry point for engage (web page) ads of a publisher; it follows the same rate-limit and submit
 * steps as IMAdNative.
 */
@Keep
public class IMAdEngage {

    /** Each load gets its own slot number, so the ads of one page tell apart. */
    static int nextAdSlot = 0;

    public IMAdSdk sdk;
    public String publisherId;

    public IMAdEngage(IMAdSdk sdk, String publisherId) {
        this.sdk = sdk;
        this.publisherId = publisherId;
    }

    /**
     * Same as the constructor: a new instance on each call, sharing only the SDK and the static
     * slot counter.
     */
    public static IMAdEngage with(IMAdSdk sdk, String publisherId) {
        return new IMAdEngage(sdk, publisherId);
    }

    /**
     * Loads the ad of zoneId into a view of the activity. Load results reach loadCallback, the ad's
     * later events reach eventCallback. Null when the zone is rate limited.
     */
    public AdExecutor.AdExecution load(Activity activity, String zoneId, TargetProperties targetProperties,
                                       AdExecutor.AdLoadCallback loadCallback, AdEventCallback eventCallback,
                                       EngageAdConfiguration configuration) {
        // adFailed runs on the caller's thread before load returns, and the rejected request is
        // not counted.
        if (sdk.getRateLimitController().isRateLimited(zoneId)) {
            if (loadCallback != null) {
                loadCallback.adFailed(zoneId, new RateLimitException());
            }
            return null;
        }
        // The request is counted before the load runs, so loads that later fail still use up the
        // window.
        sdk.getRateLimitController().registerRequest(zoneId);

        int adSlot;
        // Locking the class makes slot numbers unique across all instances and threads; they start
        // at 0 and only grow.
        synchronized (IMAdEngage.class) {
            adSlot = nextAdSlot++;
        }
        AdExecutor.AdExecution task = new EngageAdExecution(activity, zoneId, publisherId, adSlot,
                targetProperties, eventCallback, configuration, sdk.getConfiguration());
        // The callback is attached before submission so it is already set when the pool thread
        // runs the task.
        task.setCallback(loadCallback);
        sdk.getAdExecutor().submitAd(task);
        return task;
    }

    /**
     * What a shown engage ad does; called on the main thread.
     */
    public interface AdEventCallback {
        void adDidBeginPreview(EngageAd ad);
        void adDidEndPreview(EngageAd ad);
        void adWasClicked(EngageAd ad);
        void adDidExpand(EngageAd ad);
        void adDidCancelExpand(EngageAd ad);
        void adDidCloseExpanded(EngageAd ad);
        void adActionWillBegin(EngageAd ad);
        void adActionWillLeaveApplication(EngageAd ad);
        void adActionDidEnd(EngageAd ad);
        void adDidUnload(EngageAd ad);
    }
}
