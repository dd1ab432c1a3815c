/*
 * Drives a banner ad inside its VponBanner view: a request is checked for an ad size, passed to
 * the shared AbsAdnController logic and, when auto-refresh is on, run again on a Timer after
 * timeoutMillis. When an ad arrives, onReceived builds a fresh AdWebView, places it in the banner
 * and installs a BannerExposureListener. That listener's viewability callbacks write into the
 * controller's viewability, visibleRect and screenRect fields, which onScrollChanged then pushes
 * to the MRAID bridge. The open measurement presenter is built lazily and reset on each request
 * that does not fail, and pause or close stops the refresh timer.
 */
package pelvarix;

import android.graphics.Rect;
import android.view.View;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponBanner;
import com.evrerio.pojo.VponObstructView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class BannerController extends AbsAdnController {

    /**
     * The view the ad is shown in; its ad size gates loadRequest, and its visibility is switched
     * on receive and on failure.
     */
    public VponBanner banner;
    /**
     * Null after cancelRefreshTimer; loadRequest replaces it with a new Timer before any
     * scheduling.
     */
    public Timer refreshTimer = new Timer();
    /**
     * Built lazily by getMeasureController and cleared on each request that does not fail, so each
     * loaded ad gets its own presenter.
     */
    public AdPresenter openMeasureController = null;

    public BannerController(VponBanner banner) {
        super(banner.getContext(), banner.getLicenseKey());
        this.banner = banner;
        // Registers the banner itself as the ad view for the base controller.
        onViewAttached(banner);
    }

    /**
     * cancel refresh timer
     */
    public final void cancelRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled Timer cannot schedule again, so the reference is dropped and loadRequest
            // creates a new one; purge removes the cancelled tasks from its queue.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }

    @Override
    public void onPause() {
        // Stopping refresh first keeps a pending refresh task from firing after the ad is paused.
        cancelRefreshTimer();
        super.onPause();
    }

    @Override
    public void onClose() {
        cancelRefreshTimer();
        super.onClose();
    }

    @Override
    public void loadRequest(final AdLoadRequest request,
            final AdLoader.AdLoadCallback callback) {
        // Without a size no request is sent: the failure is reported as INVALID_REQUEST and the
        // base request logic is never reached.
        if (banner.getAdSize() == null) {
            AdLogger.error("VponBannerController", "VponAdSize is null, fail to requestAd");
            notifyAdLoadResult(VponAdRequest.VponErrorCode.INVALID_REQUEST);
            return;
        }
        super.loadRequest(request, callback);
        // failed is read after the base request runs; on failure the old timer and presenter are
        // left as they are.
        if (failed) {
            return;
        }
        // for request to reconstruct open measure SDK
        openMeasureController = null;

        // Any earlier refresh cycle is stopped before the new timer is made, so old and new
        // refresh tasks do not both run.
        if (refreshTimer != null) {
            cancelRefreshTimer();
        }
        refreshTimer = new Timer();
        AdLogger.debug("VponBannerController", "refreshAdTimer is null ? " + (refreshTimer == null));
        // With auto-refresh off the new timer stays empty, so the ad is loaded once.
        if (!request.isAutoRefresh()) {
            return;
        }
        if (refreshTimer != null) {
            // The task runs once on the timer's own thread after timeoutMillis: it ends the
            // current ad's measurement session, then calls loadRequest again with the same request
            // and callback, which replaces this timer and schedules the next run, so refreshes
            // repeat every timeoutMillis while the request asks for auto-refresh.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AdPresenter adPresenter = getMeasureController();
                    if (adPresenter != null) {
                        adPresenter.finishSession();
                    }
                    loadRequest(request, callback);
                }
            }, timeoutMillis);
        }
    }

    /**
     * scroll event needs to be triggered on first loading,
     * so the web view is simply scrolled by one pixel and back.
     */
    @Override
    public MraidHost.WebViewCallback createWebViewListener() {
        return new WebViewScrollNudger(this);
    }

    @Override
    public void sendImpression() {
        // An impression counts only when the ad view and its direct parent are fully opaque; an
        // alpha of 0.5 on either skips it, while a null ad view goes straight to the base
        // impression.
        if (adView != null) {
            if (adView.getAlpha() != 1) {
                AdLogger.debug("VponBannerController", "ad view adView.getAlpha() != 1, impression not sent");
                return;
            } else if (adView.getParent() instanceof View && ((View) adView.getParent()).getAlpha() != 1) {
                AdLogger.debug("VponBannerController", "ad view adView.parent.getAlpha() != 1, impression not sent");
                return;
            }
        }
        super.sendImpression();
    }

    @Override
    public AdPresenter getMeasureController() {
        // The presenter wraps the current webView; verification is requested only when adData
        // exists and reports it.
        if (openMeasureController == null) {
            AdLogger
                    .debug("VponBannerController", "getOpenMeasureController null, construct new");
            openMeasureController = new OpenMeasureController(getContext(),
                    webView, adData != null && adData.hasVerification());
        }
        AdLogger
                .debug("VponBannerController", "getOpenMeasureController not null, return old");
        return openMeasureController;
    }

    @Override
    public String getAdFormat() {
        // The size's text form is the format; null when there is no banner or no size.
        if (banner != null && banner.getAdSize() != null) {
            return banner.getAdSize().toString();
        }
        return null;
    }

    /*
     * ================Ad Event================
     */
    @Override
    public void onReceived(AdConfig adData) {
        AdLogger.debug("VPON-AD-LIFECYCLE", "onReceived invoked!!");
        super.onReceived(adData);
        // The previous web view is released before a new AdWebView replaces it; the new view also
        // serves as the MRAID exposure bridge.
        release();
        webView = new AdWebView(this);
        setMraidBridge((MraidHost.ExposureCallback) webView);

        if (webView != null) {
            bindWebView(webView, adData);
            // The web view is added only when the first child is not already an AdWebView, so
            // repeated receives do not stack web views.
            if (!(banner.getChildAt(0) instanceof AdWebView)) {
                banner.addView(webView);
            }
            // Makes visible again a banner that onRequestFailed may have set to GONE.
            banner.setVisibility(View.VISIBLE);
        } else {
            AdLogger.error("VponBannerController", "vponWebView is null");
        }

        // A fresh exposure listener is bound to adView for each received ad, and the viewability
        // listeners are switched on for it.
        layoutListener = new BannerExposureListener(adView);
        setViewabilityListeners(true);
    }

    /*
     * ================Ad Event End================
     */

    @Override
    public void onRequestFailed(VponAdRequest.VponErrorCode errorCode) {
        super.onRequestFailed(errorCode);
        // GONE hides a failed banner and also removes it from layout, so it takes no space.
        banner.setVisibility(View.GONE);
    }

    /**
     * Feeds the controller's obstruction lists and license key to ExposureListener, and writes
     * viewability changes back into the controller's fields.
     */
    public class BannerExposureListener extends ExposureListener {

        public BannerExposureListener(View adView) {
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
            AdLogger.debug("BannerExposureListener", "onAdViewVisible invoked!!");
            // Reads the current viewable percentage and rectangle into the controller before the
            // payload is scheduled, so those fields are current even if no viewability change has
            // arrived yet.
            viewability = getViewablePercent();
            visibleRect = getVisibleRect();

            scheduleObsPayload();
        }

        @Override
        public void onGlobalLayout() {
            // Layout changes while the ad is off screen are dropped before the base handling.
            if (!isVisibleOnScreen()) {
                AdLogger.debug("BannerExposureListener", "ad view not visible on screen");
                return;
            }
            super.onGlobalLayout();
        }

        @Override
        public void onScrollChanged() {
            if (!isVisibleOnScreen()) {
                AdLogger.debug("BannerExposureListener", "ad view not visible on screen");
                return;
            }
            super.onScrollChanged();
            // After the base scroll handling, the latest viewability, visible rectangle and screen
            // rectangle go to the MRAID bridge, with no obstruction rectangle.
            if (mraidBridge != null) {
                mraidBridge.updateExposure(viewability, visibleRect, null, screenRect);
            }
        }

        @Override
        public void onViewabilityChanged(double viewablePercent, Rect visibleRect, Rect obstructedRect, Rect boundingRect) {
            // The percentage is logged with two decimals, so 37.5 is written as 37.50%.
            AdLogger.debug("BannerExposureListener", "viewablePercent : " + String.format(Locale.TAIWAN, "%.2f", viewablePercent) + "%");
            // Stored in the outer controller so the next onScrollChanged sends these values to the
            // bridge.
            BannerController.this.viewability = viewablePercent;
            BannerController.this.visibleRect = visibleRect;
            BannerController.this.screenRect = boundingRect;

            if (visibleRect != null) {
                AdLogger.debug("BannerExposureListener", "rect : "
                        + "(" + visibleRect.left + "/"
                        + visibleRect.top + "/"
                        + visibleRect.right + "/"
                        + visibleRect.bottom
                        + ") ");
            }
        }
    }

}
