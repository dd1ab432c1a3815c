/*
 * Runs one video interstitial load as a task submitted to the ad executor. It fetches the ad tag
 * for the zone, parses the first ad into VideoAdData, caches the first sorted video file, then
 * builds a VideoInterstitialAd and passes it to the callback. Any exception along the way is
 * logged and reported through adFailed, and the collaborators are released in every outcome. stop
 * marks the task stopped, so run returns early at its next check without calling the callback.
 */
package com.evlerio.imadsdk.video_interstitial.ad;

import com.evlerio.imadsdk.internal.asset.AssetManager;
import com.evlerio.imadsdk.internal.tracking.AdTracking;
import com.evlerio.imadsdk.internal.log.Logger;
import com.evlerio.imadsdk.core.ad.AdResponse;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.SdkConfiguration;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.core.task.AdLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInterstitialAdExecution extends AdExecutor.AdExecution {

    public String zoneId = null;
    public AssetManager fileCache = null;
    public AdLoader fetcher = null;
    /**
     * Checked by run after the fetch and again after caching; once it is true, no callback is
     * invoked.
     */
    public boolean stopped = false;
    public AdTracking adTracking;
    public TargetProperties properties;
    public SdkConfiguration configuration;

    public VideoInterstitialAdExecution(String zoneId, TargetProperties properties,
                                        AssetManager fileCache, AdLoader fetcher,
                                        AdTracking adTracking, SdkConfiguration configuration) {
        this.zoneId = zoneId;
        this.fileCache = fileCache;
        this.fetcher = fetcher;
        this.adTracking = adTracking;
        this.properties = properties;
        this.configuration = configuration;
    }

    /**
     * Drops the cache, loader and tracker references; run calls this in finally, so an execution
     * holds them only while it runs.
     */
    public final void release() {
        fileCache = null;
        fetcher = null;
        adTracking = null;
    }

    @Override
    public void run() {
        try {
            String result = fetcher.fetchTag(zoneId, properties);
            if (stopped) return;

            JSONArray resultArray = new JSONArray(result);
            // Only the first ad in the response array is used; an empty array throws and is
            // reported through adFailed.
            JSONObject object = resultArray.getJSONObject(0);
            VideoAdData videoAdData = new VideoAdData(object);

            ArrayList<AdResponse.ImageUrl> fields = videoAdData.getVideoFields();
            // Element 0 has the lowest order after sorting; an ad with no video keys throws here
            // and is reported as failed.
            String url = fields.get(0).getUrl();
            String assetPath = fileCache.cacheFile(url).getAbsolutePath();

            if (stopped) return;

            if (callback != null) {

                VideoInterstitialAd.TrackingEvents trackingEvents = new VideoInterstitialAd.TrackingEvents
                        (videoAdData.getImpressionUrls().getUrls(),
                                videoAdData.getPlaybackStartUrls().getUrls(),
                                videoAdData.getPlay25Urls().getUrls(),
                                videoAdData.getPlay50Urls().getUrls(),
                                videoAdData.getPlay75Urls().getUrls(),
                                videoAdData.getPlaybackCompleteUrls().getUrls(),
                                videoAdData.getReplayUrls().getUrls(),
                                videoAdData.getSkipUrls().getUrls(),
                                videoAdData.getClickUrls().getUrls());

                // The ad receives the tracker reference while it is still set, because release
                // runs only in finally, after this call.
                callback.adReady(new VideoInterstitialAd(zoneId,
                        new VideoInterstitialAd.VideoAsset(assetPath,
                                videoAdData.getEngageUrl(),
                                videoAdData.isSkippable(),
                                videoAdData.getSkipDuration()),
                        trackingEvents, adTracking,
                        configuration.getClickTagMode()));
            }

        } catch (Exception e) {
            Logger.error("NativeAd", "error", e);
            if (callback != null) callback.adFailed(zoneId, e);
        } finally {
            release();
        }
    }

    @Override
    public void stop() {
        stopped = true;
        release();
    }
}
