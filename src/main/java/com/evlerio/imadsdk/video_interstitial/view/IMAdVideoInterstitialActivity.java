/*
 * Plays a cached interstitial video full screen in landscape and reports playback events to the
 * tracker. onCreate reads the settings and URL arrays from the launching Intent, and after
 * recreation it restores the resume time, the last tracked milestone and the impression flag. The
 * view is built only when the device is already landscape, and every later view call is guarded by
 * that same flag. The view calls back into the listener methods, which send tracking requests
 * through the static tracker; the ad ends only through onAdStop, since the back key is ignored.
 */
package com.evlerio.imadsdk.video_interstitial.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evlerio.imadsdk.internal.annotation.Keep;
import com.evlerio.imadsdk.internal.tracking.AdTracking;
import com.evlerio.imadsdk.internal.tracking.TrackingRequest;
import com.evlerio.imadsdk.core.browser.InAppBrowser;

@Keep
public class IMAdVideoInterstitialActivity
        extends Activity
        implements IMAdVideoInterstitialView.VideoInterstitialListener {

    public static final String KEY_IMAD_VIDEO_PATH = "kVideoPath";
    public static final String KEY_IMAD_VIDEO_ENGAGE = "kVideoEngageUrl";
    public static final String KEY_IMAD_VIDEO_CLICK_TAG_MODE = "kClickTagMode";
    public static final String KEY_IMAD_VIDEO_SKIPPABLE = "kVideoSkippable";
    public static final String KEY_IMAD_VIDEO_SKIP_TIME = "kVideoSkipTime";

    public static final String KEY_IMAD_VIDEO_TRACKING_IMPRESSION = "kTracking_Impression"; //URLS[]
    public static final String KEY_IMAD_VIDEO_TRACKING_PLAY_25 = "kTracking_play25"; //URLS[]
    public static final String KEY_IMAD_VIDEO_TRACKING_PLAY_50 = "kTracking_play50"; //URLS[]
    public static final String KEY_IMAD_VIDEO_TRACKING_PLAY_75 = "kTracking_play75"; //URLS[]
    public static final String KEY_IMAD_VIDEO_TRACKING_PLAY_START = "kTracking_playStart";
    public static final String KEY_IMAD_VIDEO_TRACKING_PLAY_COMPLETE = "kTracking_playComplete"; //URLS[]
    public static final String KEY_IMAD_VIDEO_TRACKING_CLICK = "kTracking_click"; //URLS[]
    public static final String KEY_IMAD_VIDEO_TRACKING_REPLAY = "kTracking_replay"; //URLS[]
    public static final String KEY_IMAD_VIDEO_TRACKING_SKIP = "kTracking_skip"; //URLS[]

    /**
     * Shared by all instances and set by the ad's show method before launch; every tracking call
     * dereferences it.
     */
    public static AdTracking adTracking;

    public IMAdVideoInterstitialView videoView;

    public boolean landscape = false;
    public String engageUrl;

    public int clickTagMode;

    public String[] impressionUrls;
    public String[] play25Urls;
    public String[] play50Urls;
    public String[] play75Urls;
    public String[] playCompleteUrls;
    public String[] playStartUrls;
    public String[] replayUrls;
    public String[] skipUrls;
    public String[] clickUrls;

    /**
     * lastTrackPercent records the highest milestone already tracked (-1 for none, then 0, 25, 50,
     * 75, 100) and only increases, so each milestone is sent at most once per activity, and the
     * saved state carries it across recreation.
     */
    public int playbackPosition = 0;
    public int resumeTime = 0;
    public int lastTrackPercent = -1;

    public boolean impressionSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The landscape orientation has just been requested, but the current configuration may not
        // reflect it yet; when it does not, no view is created and the activity shows nothing on
        // this pass.
        landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        Intent intent = getIntent();
        boolean skippable = intent.getBooleanExtra(KEY_IMAD_VIDEO_SKIPPABLE, false);
        int skipTime = intent.getIntExtra(KEY_IMAD_VIDEO_SKIP_TIME, 0);

        if (savedInstanceState != null) {
            resumeTime = savedInstanceState.getInt("kVideoResumeTime", 0);
            lastTrackPercent = savedInstanceState.getInt("kVideoLastTrackPercent", -1);
            impressionSent = savedInstanceState.getBoolean("kVideoImpressionFlag", false);
        }

        if (landscape) {
            // resumeTime is 0 on a fresh start, or the saved position after recreation, so the
            // video continues where it left off.
            videoView = new IMAdVideoInterstitialView(this, resumeTime, skippable, skipTime);
            videoView.setCallback(this);
            setContentView(videoView);
        }

        engageUrl = intent.getStringExtra(KEY_IMAD_VIDEO_ENGAGE);

        Intent i = getIntent();
        impressionUrls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_IMPRESSION);
        play25Urls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_PLAY_25);
        play50Urls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_PLAY_50);
        play75Urls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_PLAY_75);
        playCompleteUrls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_PLAY_COMPLETE);
        playStartUrls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_PLAY_START);
        replayUrls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_REPLAY);
        skipUrls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_SKIP);
        clickUrls = i.getStringArrayExtra(KEY_IMAD_VIDEO_TRACKING_CLICK);


        // When the extra is missing, the default 1358 is used; it is not 1752, so clicks open the
        // in-app browser.
        clickTagMode = i.getIntExtra(KEY_IMAD_VIDEO_CLICK_TAG_MODE, 1358);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (landscape) {
            videoView.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (landscape) {
            videoView.pause();
        }
    }

    /**
     * Back is swallowed so the user cannot leave the ad this way; the activity finishes only in
     * onAdStop.
     */
    @Override
    public void onBackPressed() {
        //Do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        if (landscape) {
            Intent i = getIntent();
            String path = i.getStringExtra(KEY_IMAD_VIDEO_PATH);

            // The first resume starts loading the file path from the Intent; later resumes
            // continue the video that is already loaded.
            if (!videoView.isLoaded()) {
                videoView.startLoading(path);
            } else {
                videoView.resume();
            }

            // The flag is saved in onSaveInstanceState, so recreation does not send the impression
            // again.
            if (!impressionSent) {
                impressionSent = true;
                adTracking.track(new TrackingUrlHolder(impressionUrls));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Positions of 500 or less are not saved, and the earlier resumeTime is kept instead; for
        // example, playbackPosition 300 with resumeTime 0 saves 0.
        if (playbackPosition > 500) {
            outState.putInt("kVideoResumeTime", playbackPosition);
        } else {
            outState.putInt("kVideoResumeTime", resumeTime);
        }

        outState.putInt("kVideoLastTrackPercent", lastTrackPercent);
        outState.putBoolean("kVideoImpressionFlag", impressionSent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAdReplay() {
        adTracking.track(new TrackingUrlHolder(replayUrls));
    }

    @Override
    public void onAdEngage() {
        // 1752 opens the engage URL in the external browser
        if (clickTagMode == 1752) {
            com.evlerio.imadsdk.core.browser.InAppBrowser.startExternal(this, engageUrl);
        } else {
            com.evlerio.imadsdk.core.browser.InAppBrowser.start(this, engageUrl);
        }

        // Click tracking is sent after the browser is started, in either mode.
        adTracking.track(new TrackingUrlHolder(clickUrls));
    }

    @Override
    public void onAdSkip() {
        adTracking.track(new TrackingUrlHolder(skipUrls));
    }

    @Override
    public void onAdStop() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onAdPlayback(int currentPosition, int duration) {
        playbackPosition = currentPosition;
        // For example, position 6000 of 20000 gives 0.3: the start check fails, and the 25 band
        // fires once and sets lastTrackPercent to 25.
        float playPercent = (((float) currentPosition) / duration);

        if (playPercent > 0f && playPercent < 0.25f && lastTrackPercent < 0) {
            lastTrackPercent = 0;
            adTracking.track(new TrackingUrlHolder(playStartUrls));
        }

        // Bands are strict on both ends, so a value exactly at 0.25, 0.5 or 0.75 fires nothing; a
        // jump past a band skips it, since only the band containing the current percent is
        // checked.
        if (playPercent > 0.25f && playPercent < 0.5f) {
            if (lastTrackPercent < 25) {
                lastTrackPercent = 25;
                adTracking.track(new TrackingUrlHolder(play25Urls));
            }
        } else if (playPercent > 0.5f && playPercent < 0.75f) {
            if (lastTrackPercent < 50) {
                lastTrackPercent = 50;
                adTracking.track(new TrackingUrlHolder(play50Urls));
            }
        } else if (playPercent > 0.75f && playPercent < 0.985f) {
            if (lastTrackPercent < 75) {
                lastTrackPercent = 75;
                adTracking.track(new TrackingUrlHolder(play75Urls));
            }
        }

        // At 98.5% or more the play counts as complete, for example 19700 of 20000; because
        // lastTrackPercent becomes 100, later callbacks in this activity send no further
        // milestones, and replays are reported only through onAdReplay.
        if (playPercent >= 0.985 && lastTrackPercent < 100) {
            lastTrackPercent = 100;
            adTracking.track(new TrackingUrlHolder(playCompleteUrls));
        }
    }

    /**
     * Wraps one URL array as a TrackingRequest for the tracker, holding the array as given.
     */
    public static class TrackingUrlHolder implements TrackingRequest {
        public String[] urls;

        public TrackingUrlHolder(String[] urls) {
            this.urls = urls;
        }

        @Override
        public String[] getUrls() {
            return urls;
        }
    }

}
