/*
 * Holds a loaded video interstitial ready for display: the cached file path and playback settings,
 * the tracking URL lists, the tracker and the click mode. Showing it copies these values into an
 * Intent for the full-screen player activity and hands the tracker over through that activity's
 * static field. It then starts the activity for a result with the shared request code, so the host
 * activity receives the outcome in onActivityResult. destroy drops the references that show reads,
 * so show must be called before destroy.
 */
package com.evlerio.imadsdk.video_interstitial.ad;

import android.app.Activity;
import android.content.Intent;

import com.evlerio.imadsdk.internal.tracking.AdTracking;
import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.video_interstitial.IMAdVideoInterstitial;
import com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity;

public class VideoInterstitialAd implements AdUnit {

    public String zoneId;
    public VideoAsset asset;
    public TrackingEvents tracking;
    public AdTracking adTracking;
    /**
     * Passed through unchanged to the player, which opens the engage URL externally only when this
     * equals 1752.
     */
    public int clickTagMode;

    public VideoInterstitialAd(String zoneId, VideoAsset asset, TrackingEvents tracking,
                        AdTracking adTracking, int clickTagMode) {


        this.zoneId = zoneId;
        this.asset = asset;
        this.tracking = tracking;
        this.adTracking = adTracking;
        this.clickTagMode = clickTagMode;
    }

    @Override
    public void destroy() {
        // Only the zone ID survives, so getZoneId still works after destroy.
        asset = null;
        adTracking = null;
        tracking = null;
    }

    @Override
    public String getZoneId() {
        return zoneId;
    }

    public void show(Activity activity) {
        // The explicit Intent targets the player activity, and the extra keys used below are the
        // constants that activity reads back in onCreate and onResume.
        Intent activityIntent = new Intent(activity, com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.class);

        //Ads
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_PATH, asset.path);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_ENGAGE, asset.engageUrl);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_SKIPPABLE, asset.skippable);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_SKIP_TIME, asset.skipTime);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_CLICK_TAG_MODE, clickTagMode);

        //Tracking
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_IMPRESSION,
                tracking.impressionUrls);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_PLAY_25,
                tracking.play25Urls);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_PLAY_50,
                tracking.play50Urls);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_PLAY_75,
                tracking.play75Urls);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_PLAY_START,
                tracking.playbackStartUrls);
        // The player reads this array as its playback-complete list; the field is named
        // differently from VideoAdData's, but it holds the same URLs.
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_PLAY_COMPLETE,
                tracking.playCompleteUrls);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_CLICK,
                tracking.clickUrls);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_REPLAY,
                tracking.replayUrls);
        activityIntent.putExtra(com.evlerio.imadsdk.video_interstitial.view.IMAdVideoInterstitialActivity.KEY_IMAD_VIDEO_TRACKING_SKIP,
                tracking.skipUrls);

        // The tracker travels through a static field of the activity rather than the Intent, so it
        // must be set here before the activity starts, and a later show replaces it for any player
        // that is still running.
        IMAdVideoInterstitialActivity.adTracking = adTracking;

        // Started for a result so that the calling activity gets RESULT_OK when the player
        // finishes after the ad stops.
        activity.startActivityForResult(activityIntent,
                IMAdVideoInterstitial.REQUEST_VIDEO_INTERSTITIAL_PLAYBACK);
    }

    /**
     * Holds the URL arrays for each playback event; each array is passed to the player as a
     * separate string array extra.
     */
    public static class TrackingEvents {
        public String[] impressionUrls;
        public String[] playbackStartUrls;
        public String[] play25Urls;
        public String[] play50Urls;
        public String[] play75Urls;
        public String[] playCompleteUrls;
        public String[] replayUrls;
        public String[] skipUrls;
        public String[] clickUrls;

        public TrackingEvents(String[] impressionUrls, String[] playbackStartUrls, String[] play25Urls,
                              String[] play50Urls, String[] play75Urls, String[] playCompleteUrls,
                              String[] replayUrls, String[] skipUrls, String[] clickUrls) {

            this.impressionUrls = impressionUrls;
            this.playbackStartUrls = playbackStartUrls;
            this.play25Urls = play25Urls;
            this.play50Urls = play50Urls;
            this.play75Urls = play75Urls;
            this.playCompleteUrls = playCompleteUrls;
            this.replayUrls = replayUrls;
            this.skipUrls = skipUrls;
            this.clickUrls = clickUrls;
        }
    }

    /**
     * Playback settings for the cached video; skipTime is in milliseconds when it is built from
     * VideoAdData's skip duration.
     */
    public static class VideoAsset {
        public String engageUrl;
        public String path;
        public boolean skippable;
        public int skipTime;

        /**
         * The argument order puts path before engageUrl, the reverse of the field order.
         */
        public VideoAsset(String path, String engageUrl, boolean skippable, int skipTime) {
            this.path = path;
            this.engageUrl = engageUrl;
            this.skippable = skippable;
            this.skipTime = skipTime;
        }
    }
}
