/*
 * Turns in-read video player events into VAST tracking calls through the InReadController and into
 * events on an optional InReadMeasureController. State is kept per listener: impressions go out
 * once, on the first start, and a quartile count makes each quartile go out once even when
 * progress jumps. Every call to the measurement controller is guarded against null, so it must be
 * set before playback for its events to arrive.
 */
package pelvarix;

import com.iab.omid.library.vpon.adsession.media.InteractionType;

import java.util.List;

/**
 * Hears an in-read video's playback and reports it: VAST impressions and tracking events to the
 * urls of the ad, and the same events to the measurement session.
 */
public class ViewershipListener {
    public final InReadController controller;
    public final VastAd ad;
    /**
     * Null until setMeasureController is called, and events before then reach only the tracking
     * urls.
     */
    public InReadMeasureController measureController;
    /**
     * How many quartiles have been reported so far, from 0 to 3.
     */
    public int quartilesSent = 0;
    public boolean impressionsSent = false;

    public ViewershipListener(InReadController controller, VastAd ad) {
        this.controller = controller;
        this.ad = ad;
    }

    public void setMeasureController(InReadMeasureController measureController) {
        this.measureController = measureController;
    }

    public void track(String eventType) {
        List<VastAd.TrackingEvent> events = ad.getTrackingEventsByType(eventType);
        for (VastAd.TrackingEvent e : events) {
            // Every url of that event type is sent, labelled with the type. A type the ad has no
            // events for sends nothing.
            controller.logToServer("VastTracking-" + eventType, e.getUrl());
        }
    }

    public void onVideoPrepared(VponMediaPlayer player) {
        AdLogger.debug("ViewershipListener", "prepared, duration " + player.getDuration());
    }

    public void onVideoStart(int duration, float volume) {
        // Impressions go out only on the first start, and later starts send only the start
        // tracking.
        if (!impressionsSent) {
            impressionsSent = true;
            for (String url : ad.impressions) {
                controller.logToServer("VastImpression", url);
            }
            controller.sendImpression();
        }
        track("start");
        if (measureController != null) {
            // The duration is divided by 1000 before it is passed on. For example, 15000 becomes
            // 15.0.
            measureController.startPlayback(duration / 1000f, volume);
        }
    }

    /**
     * Sends each quartile once as playback passes it.
     */
    public void onVideoProgress(int position, int duration) {
        if (duration <= 0) {
            return;
        }
        // Multiplying by 4L keeps the product in long, so a large position cannot overflow. For
        // example, position 31000 of 60000 gives 124000 / 60000 = 2.
        int quartile = (int) (4L * position / duration);
        // Sends every skipped quartile in order, so a jump from 0 to 2 sends firstQuartile and
        // then midpoint. The cap at 3 stops a position at or past the end from sending anything
        // more.
        while (quartilesSent < quartile && quartilesSent < 3) {
            quartilesSent++;
            if (quartilesSent == 1) {
                track("firstQuartile");
                if (measureController != null) {
                    measureController.onFirstQuartile();
                }
            } else if (quartilesSent == 2) {
                track("midpoint");
                if (measureController != null) {
                    measureController.onMidpoint();
                }
            } else {
                track("thirdQuartile");
                if (measureController != null) {
                    measureController.onThirdQuartile();
                }
            }
        }
    }

    public void onVideoPause() {
        track("pause");
        if (measureController != null) {
            measureController.pausePlayback();
        }
    }

    public void onVideoResume() {
        track("resume");
        if (measureController != null) {
            measureController.resumePlayback();
        }
    }

    public void onVideoComplete() {
        // Progress of 3 out of 4 sends any quartile not yet reported before complete.
        onVideoProgress(3, 4);
        track("complete");
        if (measureController != null) {
            measureController.onComplete();
        }
    }

    public void onVideoClick() {
        if (measureController != null) {
            measureController.onUserInteraction(InteractionType.CLICK);
        }
        // The measurement click is recorded before the controller handles the click.
        controller.onAdClicked();
    }
}
