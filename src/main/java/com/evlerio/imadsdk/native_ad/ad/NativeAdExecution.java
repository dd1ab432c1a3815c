/*
 * Runs one native ad request on the executor. It fetches the ad tag for a zone, parses the first
 * element of the returned JSON array, starts loading the first thumbnail, portrait and landscape
 * images, then waits on all three and hands a NativeAd to the callback. Failures other than
 * interruption and cancellation are reported through adFailed. stop marks the execution stopped
 * and cancels any image loads already started. release clears the futures, callback and
 * collaborators, both in the finally block of run and at the end of stop.
 */
package com.evlerio.imadsdk.native_ad.ad;

import android.graphics.Bitmap;

import com.evlerio.imadsdk.internal.asset.AssetManager;
import com.evlerio.imadsdk.internal.tracking.AdTracking;
import com.evlerio.imadsdk.internal.log.Logger;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.SdkConfiguration;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.core.task.AdLoader;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Perform the task related to the retrieval of the native ad
 */
public class NativeAdExecution extends AdExecutor.AdExecution {
    public String zoneId 					= null;
    public AssetManager imageLoader 	= null;
    public AdLoader adFetcher 			= null;
    public Future<Bitmap> thumbnailFuture  = null;
    public Future<Bitmap> portraitFuture 	= null;
    public Future<Bitmap> landscapeFuture  = null;

    /**
     * Set by stop; run checks it only after all three image loads have started, and then returns
     * without calling the callback.
     */
    public boolean stopped         = false;

    public SdkConfiguration configuration;
    public AdTracking tracker;

    public TargetProperties targetProperties;

    public NativeAdExecution(String zoneId, TargetProperties targetProperties,
                             AssetManager imageAssetManager, AdLoader adFetcher, AdTracking tracker,
                             SdkConfiguration configuration){
        this.zoneId         = zoneId;
        this.imageLoader    = imageAssetManager;
        this.adFetcher      = adFetcher;
        this.tracker        = tracker;
        this.targetProperties   = targetProperties;
        this.configuration      = configuration;
    }

    @Override
    public void run() {
        try{
            String adResponse = adFetcher.fetchTag(zoneId, targetProperties);

            // Only the first object of the response array is used; an empty array throws
            // JSONException, which reaches the generic catch and is reported through adFailed.
            JSONObject responseObject = new JSONArray(adResponse).getJSONObject(0);
            NativeAdResponse nativeAdResponse = new NativeAdResponse(responseObject);

            // NativeAdResponse sorts each list by order, so index 0 is the lowest-order image; an
            // empty list throws IndexOutOfBoundsException, which is reported as a failure.
            thumbnailFuture = imageLoader.loadImage(nativeAdResponse.getThumbnailImages().get(0).getUrl());
            portraitFuture  = imageLoader.loadImage(nativeAdResponse.getPortraitImages().get(0).getUrl());
            landscapeFuture = imageLoader.loadImage(nativeAdResponse.getLandscapeImages().get(0).getUrl());

            if(stopped) return;
            if(callback != null){
                // Each get blocks this thread until its image finishes loading; a cancelled future
                // throws CancellationException and an interrupted wait throws
                // InterruptedException, and both are handled below without invoking the callback.
                callback.adReady(
                        new NativeAd(
                                zoneId,
                                nativeAdResponse.getTitle(),
                                nativeAdResponse.getDescription(),
                                nativeAdResponse.getAdvertiser(),
                                nativeAdResponse.getClickUrl(),
                                thumbnailFuture.get(),
                                portraitFuture.get(),
                                landscapeFuture.get(),
                                nativeAdResponse.getImpressionTracking(),
                                nativeAdResponse.getClickTracking(),
                                tracker,
                                configuration.getClickTagMode()
                        )
                );
            }

        } catch (InterruptedException e){
            Logger.log("NativeAd","interrupted", e);
        } catch (CancellationException e){
            Logger.log("NativeAd","cancelled", e);
        } catch (Exception e) {
            Logger.log("NativeAd", "error", e);

            // Any other failure, including parse errors and image load errors wrapped in
            // ExecutionException by get, goes to adFailed if a callback is still set.
            if(callback != null)
                callback.adFailed(zoneId, e);
        }finally{
            // Runs on every exit path, including the early return for a stopped execution.
            release();
        }
    }

    @Override
    public void stop() {
        stopped         = true;

        // A future is null if run has not reached its load yet or release already cleared it;
        // cancel(true) may interrupt the thread running that load.
        if(this.thumbnailFuture != null) thumbnailFuture.cancel(true);
        if(this.portraitFuture	!= null) portraitFuture.cancel(true);
        if(this.landscapeFuture	!= null) landscapeFuture.cancel(true);

        release();
    }

    /**
     * zoneId, targetProperties and configuration are kept; everything this clears is needed again
     * by run.
     */
    public final void release(){
        thumbnailFuture = null;
        portraitFuture  = null;
        landscapeFuture = null;

        callback        = null;
        tracker         = null;
        imageLoader     = null;
        adFetcher       = null;
    }
}
