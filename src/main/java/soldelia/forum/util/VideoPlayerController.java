/*
 * Plays a content video, with ads from the IMA SDK before it. The constructor builds one ads
 * loader bound to the player's ad container and wires the play button to requestAndPlayAds, which
 * sends an ad request for the current tag URL. Once ads load, the ads manager's events pause
 * content for the ad, let taps pause or resume the ad, and hand back to content through
 * resumeContent. If content resumes before any ad has shown, resumeContent makes one more request
 * with the retry tag URL, and hasRetryAd limits each controller to that single retry.
 */
package soldelia.forum.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import soldelia.forum.app.NWVideoPlayerWithAdPlayback;

public class VideoPlayerController {
    public ImaSdkFactory sdkFactory;
    public AdsLoader adsLoader;
    public AdsManager adsManager;
    public AdDisplayContainer adDisplayContainer;
    public NWVideoPlayerWithAdPlayback videoPlayerWithAdPlayback;
    public View playButton;
    public View playPauseToggle;
    /**
     * Ad tag URL used by the next request. setAgTagUrl sets it, and the one retry replaces it with
     * retryAdTagUrl.
     */
    public String currentAgTagUrl;
    public String contentVideoUrl;
    public String retryAdTagUrl;
    /**
     * True while an ad is playing rather than paused. The tap handler reads it to choose between
     * pause and resume.
     */
    public boolean isAdPlaying;
    /**
     * Set once the retry tag has been tried. Nothing here clears it, so each controller retries at
     * most once.
     */
    public boolean hasRetryAd;

    public VideoPlayerController(Context context,
                                 NWVideoPlayerWithAdPlayback videoPlayerWithAdPlayback,
                                 View playButton,
                                 View playPauseToggle,
                                 String language){
        this.videoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
        this.playButton = playButton;
        this.playPauseToggle = playPauseToggle;
        isAdPlaying = false;
        hasRetryAd = false;

        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        imaSdkSettings.setLanguage(language);
        sdkFactory = ImaSdkFactory.getInstance();
        // IMA 3.22 ties the loader to its display container, so the one container is made here.
        adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(videoPlayerWithAdPlayback.getAdUiContainer(), videoPlayerWithAdPlayback.getVideoAdPlayer());
        adsLoader = sdkFactory.createAdsLoader(context, imaSdkSettings, adDisplayContainer);
        // Loader-level errors, such as a failed ad request, go straight back to content.
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                //handle ad error
                resumeContent();
            }
        });
        adsLoader.addAdsLoadedListener(new AdsLoadedListener());
        // When content finishes, the loader is told, so it can play any ads scheduled after the
        // content.
        videoPlayerWithAdPlayback.setOnContentCompleteListener(new NWVideoPlayerWithAdPlayback.OnContentCompleteListener(){
            @Override
            public void onContentComplete() {
                adsLoader.contentComplete();
            }
        });

        // A tap on the play button starts the ad request, and requestAndPlayAds hides the button.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAndPlayAds();
            }
        });
    }

    /**
     * Receives a manager for each successful request, attaches the error and event listeners, then
     * calls init. The LOADED event that follows starts ad playback.
     */
    public class AdsLoadedListener implements com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            adsManager = adsManagerLoadedEvent.getAdsManager();

            // Attach event and error event listeners.
            adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    // Handle the error.
                    resumeContent();
                }
            });
            adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    // LOADED starts the ad, CONTENT_PAUSE_REQUESTED puts the player into ad mode,
                    // CONTENT_RESUME_REQUESTED hands back to content, and ALL_ADS_COMPLETED
                    // releases the manager. RESUMED and PAUSED keep isAdPlaying in step with the
                    // ad, so the tap handler toggles the right way.
                    switch (adEvent.getType()) {
                        case LOADED:
                            adsManager.start();
                            break;
                        case CONTENT_PAUSE_REQUESTED:
                            // AdsManager wants to pause content.
                            videoPlayerWithAdPlayback.pauseContentForAdPlayback();
                            isAdPlaying = true;
                            // Tapping the player toggles ad pause and resume
                            playPauseToggle.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                        if (isAdPlaying) {
                                            adsManager.pause();
                                        } else {
                                            adsManager.resume();
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            // AdsManager wants to resume content.
                            resumeContent();
                            break;
                        case ALL_ADS_COMPLETED:
                            // Clearing the field makes pause and resume fall back to the content
                            // player.
                            if (adsManager != null) {
                                adsManager.destroy();
                                adsManager = null;
                            }
                            break;
                        case RESUMED:
                            isAdPlaying = true;
                            break;
                        case PAUSED:
                            isAdPlaying = false;
                        default:
                            break;
                    }
                }
            });
            adsManager.init();
        }
    }

    public final void requestAndPlayAds(){
        playButton.setVisibility(View.GONE);
        // With a null or empty tag URL the ad step is skipped and content starts directly, which
        // can in turn trigger the one retry in resumeContent.
        if(currentAgTagUrl== null || currentAgTagUrl.equals("")){
            resumeContent();
            return;
        }

        // A manager left from an earlier request is destroyed before the new request is sent.
        if(adsManager!=null){
            adsManager.destroy();
        }

        adsLoader.contentComplete();

        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(currentAgTagUrl);
        // The progress provider lets the SDK follow the content position when timing ads.
        request.setContentProgressProvider(videoPlayerWithAdPlayback.getContentProgressProvider());

        adsLoader.requestAds(request);
    }

    public void play(){
        requestAndPlayAds();
    }

    /**
     * Saves the content position first. It pauses the ad only when a manager exists and an ad is
     * on screen, and pauses the content otherwise.
     */
    public void pause(){
        videoPlayerWithAdPlayback.savePosition();
        if (adsManager != null
                && videoPlayerWithAdPlayback.getIsAdIsDisplayed()){
            adsManager.pause();
        }else{
            videoPlayerWithAdPlayback.pause();
        }
    }

    public final void resumeContent(){
        // If no AD plays after we request for AD, we will try to requst for a retry VAST tag url
        if(videoPlayerWithAdPlayback.getIsAdIsDisplayed() == false && hasRetryAd == false) {
            hasRetryAd = true;
            currentAgTagUrl = retryAdTagUrl;
            requestAndPlayAds();
        }
        videoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        isAdPlaying = false;

        playPauseToggle.setOnTouchListener(null);
    }

    /**
     * Restores the position saved by pause, then resumes the ad or the content under the same
     * check that pause uses.
     */
    public void resume(){
        videoPlayerWithAdPlayback.restorePosition();
        if(adsManager != null
                && videoPlayerWithAdPlayback.getIsAdIsDisplayed()){
            adsManager.resume();
        }else{
            videoPlayerWithAdPlayback.play();
        }
    }

    public String getAgTagUrl() {
        return currentAgTagUrl;
    }

    public String getContentVideoUrl() {
        return contentVideoUrl;
    }

    /**
     * The player reports milliseconds, and dividing by 1000 gives seconds, so 12500 becomes 12.5.
     */
    public double getCurrentContentTime(){
        return videoPlayerWithAdPlayback.getCurrentContentTime()/1000d;
    }

    public String getRetryAdTagUrl() {
        return retryAdTagUrl;
    }

    /**
     * Converts seconds to milliseconds and truncates, so 1.2345 s becomes 1234 ms.
     */
    public void  seek(double sec){
        videoPlayerWithAdPlayback.seek((int)(sec*1000));
    }

    public void setAgTagUrl(String agTagUrl) {
        this.currentAgTagUrl = agTagUrl;
    }

    /**
     * The URL goes to the player and is also kept for getContentVideoUrl.
     */
    public void setContentVideo(String contentVideoUrl) {
        videoPlayerWithAdPlayback.setContentVideoUrl(contentVideoUrl);
        this.contentVideoUrl = contentVideoUrl;
    }

    public void setRetryAdTagUrl(String retryAdTagUrl) {
        this.retryAdTagUrl = retryAdTagUrl;
    }

}
