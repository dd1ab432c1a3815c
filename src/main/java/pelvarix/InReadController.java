/*
 * Runs an in-read video ad: onAdLoaded inflates a VponVideoView into the VponInReadAd container,
 * attaches a ViewershipListener, points the view at the first VAST media file and starts an open
 * measurement session. Playback follows viewability, playing at 50 percent or more and pausing
 * below. The fullScreen flag switches between the inline view and a full-screen activity:
 * onExpandCommand launches it, createFullScreenView hands the inline media player and listener to
 * the full-screen view, and onExitFullScreen gives them back. While full screen, pause, resume and
 * close do nothing, and a close command waits in closePending until the exit.
 */
package pelvarix;

import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrerio.ads.R;
import com.evrerio.ads.VponAdActivity;
import com.evrerio.ads.VponInReadAd;
import com.evrerio.pojo.VponObstructView;
import com.evrerio.view.VponVideoView;

import java.io.IOException;
import java.util.List;

public final class InReadController extends InReadBaseController {

    public InReadController(VponInReadAd inRead) {
        super(inRead.getContext(), inRead.getLicenseKey());
        // Makes the in-read view the ad view, which through the override below also installs the
        // InReadExposureListener.
        onViewAttached(inRead);
    }

    /**
     * ad view listener
     */
    public ViewershipListener viewershipListener = null;

    /**
     * inRead view container
     */
    public VponInReadAd inReadContainer = null;

    /**
     * open measure controller
     */
    public AdPresenter measureController = null;

    /**
     * save from local view to full screen view
     */
    public VponMediaPlayer mediaPlayer = null;

    /**
     * a mean as a state machine : open / close full screen
     */
    public boolean fullScreen = false;

    /**
     * close requested, applied after leaving full screen
     */
    public boolean closePending = false;

    /*
     * ================Ad Event================
     */
    @Override
    public void onAdLoaded(VastAd vastAd) {
        // The base handles the VAST ad first; the container is then taken from the ad view when it
        // is a VponInReadAd.
        super.onAdLoaded(vastAd);

        if (getAdView() instanceof VponInReadAd) {
            inReadContainer = (VponInReadAd) getAdView();
        }

        // Inflated with the container as layout parent but not attached, so the container's layout
        // params apply and the explicit addView places it.
        videoView = (VponVideoView) LayoutInflater.from(this.getContext())
                .inflate(R.layout.vpon_inread_ad_container, inReadContainer, false);
        inReadContainer.addView(videoView);
        inReadContainer.setVisibility(View.VISIBLE);

        try {
            // The listener is attached before the media path is set; an IOException from the path
            // is only printed and loading goes on to the measurement step.
            viewershipListener = new ViewershipListener(this, vastAd);
            videoView.setVideoViewershipListener(viewershipListener);
            videoView.setVideoPath(vastAd.getFirstMediaFile().getUrl());
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(hasAds()) {
            // The session order is prepare, obstructions, ad view, start, loaded; without an ad
            // view the presenter is prepared but no session starts.
            AdPresenter adPresenter = getMeasureController();
            adPresenter.prepare() ;
            adPresenter.setObstructViews(obstructs) ;
            if(adView != null) {
                adPresenter.setAdView(adView);
                adPresenter.startSession();
                adPresenter.notifyLoaded();
            }
        }
    }

    @Override
    public void setViewabilityListeners(boolean isVisible) {
        super.setViewabilityListeners(isVisible);
    }
    @Override
    public void onExitFullScreen() {
        // Does nothing unless full screen; it finishes the activity and reattaches the listener
        // and the media player saved by createFullScreenView to the inline video view, so inline
        // playback uses the same player.
        if (fullScreen) {
            if (activity != null) {
                activity.finish();
            }
            if (videoView != null) {
                if (viewershipListener != null) {
                    videoView.setVideoViewershipListener(viewershipListener);
                }

                if (mediaPlayer != null) {
                    videoView.setVponMediaPlayer(mediaPlayer);
                }
            }

            // Back to inline; a close that arrived while full screen is now carried out through
            // onClose.
            fullScreen = !fullScreen;

            if (closePending) {
                onClose();
            }
        }
    }
    @Override
    public void onClose() {
        // Ignored while full screen; the closePending that onCloseCommand sets makes
        // onExitFullScreen close then.
        if (!fullScreen) {
            // The measurement session is finished and the video released before the base close
            // runs.
            if(hasAds()) {
                AdPresenter adPresenter = getMeasureController();
                adPresenter.finishSession();
            }
            if (videoView != null) {
                videoView.releaseVideo();
            }
            super.onClose();
        }
    }

    @Override
    public void onCloseCommand() {
        // The flag is set before onClose so that, when full screen blocks the close,
        // onExitFullScreen performs it later.
        closePending = true;
        onClose();
    }

    @Override
    public void onExpandCommand() {
        if (!fullScreen) {
            // The controller is registered under the ad id, and the intent carries the same id as
            // its k3y_vp0n_controller_ extra; NEW_TASK is required because the activity is started
            // from a Context that need not be an activity.
            registerController(adResponse.getAdId(), this);

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("k3y_vp0n_controller_", adResponse.getAdId());
            intent.setClass(this.getContext(), VponAdActivity.class);
            this.getContext().startActivity(intent);

            // Marked full screen at launch, so from now on onPause, onResume and onClose leave the
            // inline view alone.
            fullScreen = !fullScreen;
        }
    }
    @Override
    public void sendImpression() {
        // Same opacity rule as the banner: no impression unless the ad view and its parent have
        // alpha 1.
        if (adView != null) {
            if (adView.getAlpha() != 1) {
                AdLogger.debug("VponInReadAdController", "ad view adView.getAlpha() != 1, impression not sent");
                return;
            } else if (adView.getParent() instanceof View && ((View)adView.getParent()).getAlpha() != 1) {
                AdLogger.debug("VponInReadAdController", "ad view adView.parent.getAlpha() != 1, impression not sent");
                return;
            }
        }
        super.sendImpression();
    }

    @Override
    public void onResume() {
        // Ignored while full screen, where the shared media player is driven by the full-screen
        // view.
        if (!fullScreen) {
            if (this.videoView != null) {
                this.videoView.resumeVideo();
            }
        }
    }

    @Override
    public void onViewAttached(View adView) {
        super.onViewAttached(adView);
        // Replaces the layout listener with one bound to the newly attached view.
        layoutListener = new InReadExposureListener(adView);
    }
    /*
     * ================Ad Event End================
     */

    /**
     * stop video play
     */
    @Override
    public void onPause() {
        if (!fullScreen) {
            if (this.videoView != null) {
                this.videoView.pauseVideo();
            }
        }
    }

    /**
     *  return open measure SDK
     *  @return open measure SDK
     */
    @Override
    public AdPresenter getMeasureController() {
        // Created once from the ad parameters and handed to viewershipListener, so it relies on
        // onAdLoaded having built that listener first.
        if (measureController == null) {
            measureController = new InReadMeasureController(getContext(), adResponse.getAdParameters(), true);
            viewershipListener.setMeasureController((InReadMeasureController) measureController);
        }
        return measureController;
    }
    /**
     * @return the viewership listener
     */
    public ViewershipListener getViewershipListener() {
        return viewershipListener;
    }

    public VponVideoView createFullScreenView() {
        // The full-screen view takes the inline view's media player, which is also kept in
        // mediaPlayer so onExitFullScreen can return it; both views therefore use one player.
        VponVideoView videoView = (VponVideoView) LayoutInflater.from(this.getContext())
                .inflate(R.layout.vpon_inread_ad_container_full, inReadContainer, false);
        if(this.videoView != null && this.videoView.getVponMediaPlayer() != null) {
            mediaPlayer = this.videoView.getVponMediaPlayer();
            videoView.setVponMediaPlayer(mediaPlayer);
        }

        if (viewershipListener != null) {
            videoView.setVideoViewershipListener(viewershipListener);
        }

        return videoView;
    }

    @Override
    public void adjustFullScreenPanel(VponVideoView videoView, int orientation) {
        AdLogger.debug("VponInReadAdController", "adjustFullScreenVideoPanelByDirection(" + orientation + ") invoked!!");
        if (videoView != null && mediaPlayer != null) {

            RelativeLayout.LayoutParams videoLayoutParams;
            // Needs the player saved by createFullScreenView. Value 1 sizes the video to the
            // screen width, scales its height by the video's proportions and centers it: a 1080
            // pixel wide screen and a 640 by 360 video give 1080 * 360 / 640 = 607 after integer
            // division. Any other value uses full width and wrapped height.
            switch (orientation) {
                case 1:
                    DisplayMetrics displayMetrics =
                            AdSettings.getInstance(ContextHolder.get()).getDisplayMetrics();
                    videoLayoutParams = new RelativeLayout.LayoutParams(
                            displayMetrics.widthPixels,
                            displayMetrics.widthPixels * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth());
                    videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                default:
                    videoLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            videoView.adjustVideoLayout(videoLayoutParams);
        }
    }

    /**
     * Like the banner listener, but viewability changes start or pause playback instead of being
     * stored as rectangles.
     */
    public class InReadExposureListener extends ExposureListener {

        public InReadExposureListener(View adView) {
            super(adView);
        }

        @Override
        public List<VponObstructView> getObstructViews() {
            return obstructs;
        }

        @Override
        public String getAdUnitId() {
            return licenseKey;
        }

        @Override
        public List<VponObstructView> getObstructViewsList() {
            return friendlyObstructs;
        }

        @Override
        public List<View> getFriendlyViews() {
            return obsViews;
        }

        @Override
        public void onAdViewVisible() {
            // Schedules the payload without first reading viewability into the controller.
            scheduleObsPayload();
        }

        @Override
        public void onGlobalLayout() {
            // Off-screen layout events are dropped before the base handling, as are off-screen
            // scrolls below.
            if (!isVisibleOnScreen()) {
                AdLogger.debug("VponInReadAdController", "ad view not visible on screen");
                return;
            }
            super.onGlobalLayout();
        }

        @Override
        public void onScrollChanged() {
            if (!isVisibleOnScreen()) {
                AdLogger.debug("VponInReadAdController", "ad view not visible on screen");
                return;
            }
            super.onScrollChanged();
        }

        @Override
        public void onViewabilityChanged(double percent, Rect visibleRect, Rect obstructedRect, Rect boundingRect) {
            AdLogger.debug("VponInReadAdController", "viewablePercent : " + percent);
            viewability = percent;
            if (videoView != null) {
                // 50 percent or more plays and anything lower pauses, so 50.0 plays and 49.9
                // pauses; this runs on every viewability change.
                if (percent >= 50.0) {
                    videoView.playVideo();
                } else {
                    videoView.pauseVideo();
                }
            }
        }
    }
}
