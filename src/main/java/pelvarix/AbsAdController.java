/*
 * Holds the state every ad controller shares and turns view, click and load events into listener
 * calls. A load resets the ready and impression flags and copies the request's obstructions; the
 * subclass sets adReady once an ad arrives. scheduleObsPayload sends the impression at most once
 * per load through sendImpression, which subclasses extend. Every listener call runs while holding
 * listenerLock, so swapping the listener never overlaps a callback. onClose is where the public
 * destroy, closeAd and close commands all end: it removes the viewability listeners, drops the
 * controller from the static registry and clears adReady.
 */
package pelvarix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.pojo.VponObstructView;
import com.evrerio.view.VponVideoView;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * The state and life cycle every ad controller shares: its ad view, listener, viewability
 * tracking, impression and clicks. T is the kind of ad response the controller shows.
 */
public abstract class AbsAdController<T> extends AdController {
    public final String licenseKey;
    /**
     * dataStore and deviceInfo always refer to the same DeviceInfoProvider instance; the
     * constructor assigns one to the other.
     */
    public final DeviceInfoProvider dataStore;
    public final DeviceInfoProvider deviceInfo;
    public final LocationProvider appInfo;
    /**
     * Guards adListener: callbacks run while holding it, so a listener being replaced is never
     * called halfway through.
     */
    public final Object listenerLock = new Object();
    public VponAdListener adListener;
    public View adView;
    public Activity activity;
    public ExposureListener layoutListener;
    /**
     * Each loadRequest with a non-null request replaces these lists; friendlyObstructs is then the
     * very same list object as obstructs.
     */
    public List<VponObstructView> obstructs = new ArrayList<>();
    public List<VponObstructView> friendlyObstructs = new ArrayList<>();
    public List<View> obsViews = new ArrayList<>();
    /**
     * Percentage that AbsAdnController.sendImpression rounds and writes into the exposure urls.
     */
    public double viewability = 0;
    public Rect visibleRect;
    public Rect screenRect;
    public boolean adReady = false;
    public boolean impressionSent = false;
    /**
     * "-1" means no known click position; recordClick overwrites both before the click is handled.
     */
    public String clickX = "-1";
    public String clickY = "-1";

    public AbsAdController(Context context, String licenseKey) {
        super(context);
        this.licenseKey = licenseKey;
        dataStore = DeviceInfoProvider.getInstance(context);
        deviceInfo = dataStore;
        appInfo = LocationProvider.getInstance(context);
    }

    public abstract void setAdResponse(T response);

    public abstract T getAdResponse();

    public void setAdListener(VponAdListener adListener) {
        synchronized (listenerLock) {
            this.adListener = adListener;
        }
    }

    /**
     * Starts a load; subclasses send the request. The host's friendly obstructions come with it.
     */
    public void loadRequest(AdLoadRequest request, AdLoadCallback<T> callback) {
        // Cleared so the new ad can report ready and send its own impression even if the previous
        // ad already did.
        adReady = false;
        impressionSent = false;
        // A null request keeps the obstruction lists of the previous load.
        if (request != null) {
            obstructs = new ArrayList<>(request.getObstructions());
            friendlyObstructs = obstructs;
            obsViews = new ArrayList<>();
            // obsViews holds each obstruction's view, in the same order as obstructs.
            for (VponObstructView o : obstructs) {
                obsViews.add(o.getObstructView());
            }
        }
    }

    /**
     * Tells the listener the load ended: errorCode null means an ad was loaded.
     */
    public void notifyAdLoadResult(VponAdRequest.VponErrorCode errorCode) {
        // With no listener the result is dropped, and it is not kept for a listener set later.
        synchronized (listenerLock) {
            if (adListener == null) {
                return;
            }
            if (errorCode == null) {
                adListener.onAdLoaded();
            } else {
                AdLogger.warn("AbsAdController", "ad load failed : " + errorCode);
                // The listener gets the value of errorCode.getErrorCode(), not the enum.
                adListener.onAdFailedToLoad(errorCode.getErrorCode());
            }
        }
    }

    public void onRequestFailed(VponAdRequest.VponErrorCode errorCode) {
        notifyAdLoadResult(errorCode);
    }

    public void onAdClicked() {
        synchronized (listenerLock) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
    }

    public void onAdOpened() {
        synchronized (listenerLock) {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }
    }

    public void sendImpression() {
        // getMeasureController returns null here, so this does nothing unless a subclass supplies
        // a presenter.
        AdPresenter presenter = getMeasureController();
        if (presenter != null) {
            presenter.recordImpression();
        }
    }

    /**
     * Runs once per loaded ad, when the ad view first shows enough.
     */
    public void scheduleObsPayload() {
        // Later calls do nothing until loadRequest clears impressionSent for the next ad.
        if (!impressionSent) {
            impressionSent = true;
            sendImpression();
        }
    }

    public AdPresenter getMeasureController() {
        return null;
    }

    public AdPresenter createAdLayout() {
        return getMeasureController();
    }

    public void onViewAttached(View view) {
        adView = view;
    }

    public View getAdView() {
        return adView;
    }

    public void setViewabilityListeners(boolean enabled) {
        if (adView == null || layoutListener == null) {
            return;
        }
        // Both listeners are removed first, so enabling twice never registers them twice, and
        // false only removes. A dead observer, once the view is detached, is skipped.
        ViewTreeObserver observer = adView.getViewTreeObserver();
        if (!observer.isAlive()) {
            return;
        }
        observer.removeOnGlobalLayoutListener(layoutListener);
        observer.removeOnScrollChangedListener(layoutListener);
        if (enabled) {
            observer.addOnGlobalLayoutListener(layoutListener);
            observer.addOnScrollChangedListener(layoutListener);
        }
    }

    public boolean isVisibleOnScreen() {
        // isShown also requires every ancestor to be visible; getGlobalVisibleRect is false when
        // the view is fully clipped or off screen.
        return adView != null && adView.isShown() && adView.getGlobalVisibleRect(new Rect());
    }

    public void setClickCoordinates(String x, String y) {
        clickX = x;
        clickY = y;
    }

    /**
     * Opens the ad's link outside the app.
     */
    public void openClickUrl(String url) {
        // With no url nothing opens and onAdLeftApplication is not sent.
        if (url == null || url.isEmpty()) {
            AdLogger.warn("AbsAdController", "no click url");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work when the stored context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLogger.error("AbsAdController", "cannot open " + url);
            return;
        }
        // The listener hears onAdLeftApplication only once the activity actually started.
        synchronized (listenerLock) {
            if (adListener != null) {
                adListener.onAdLeftApplication();
            }
        }
    }

    /**
     * Sends a GET whose answer only gets logged.
     */
    public void logToServer(String tag, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // A security error while building the client is logged; the request is not sent and not
        // retried.
        try {
            RetrofitClient.getInstance(AdWebView.buildUserAgent(getContext()))
                    .enqueueGet(url, new HttpCallbacks.ResponseCallback(tag, false));
        } catch (GeneralSecurityException e) {
            AdLogger.error("AbsAdnController", e.getMessage(), e);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * onCloseCommand, destroy and closeAd all end here, so subclass overrides of onClose cover
     * every way of closing.
     */
    public void onClose() {
        setViewabilityListeners(false);
        unregisterController(this);
        adReady = false;
    }

    public void onExitFullScreen() {
    }

    public void onCloseCommand() {
        onClose();
    }

    public void onExpandCommand() {
    }

    public void adjustFullScreenPanel(VponVideoView videoView, int orientation) {
    }

    // ---- the calls the public ad classes make (VponAdController, WebAdListener) ----

    public boolean isReady() {
        return adReady;
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void destroy() {
        onClose();
    }

    /**
     * The ad view left the window: playback and tracking pause until it comes back.
     */
    public void onReady() {
        // Reuses onPause, so subclasses handle leaving the window and pausing the same way.
        onPause();
    }

    public void clearView() {
        if (adView instanceof ViewGroup) {
            ((ViewGroup) adView).removeAllViews();
        }
    }

    public void onExpired() {
        adReady = false;
    }

    public void onVideoEvent(VponVideoView videoView, int autoPlay) {
        if (videoView == null) {
            return;
        }
        // Only 1 plays; every other value, such as 0, pauses.
        if (autoPlay == 1) {
            videoView.playVideo();
        } else {
            videoView.pauseVideo();
        }
    }

    // ---- AdController ----

    @Override
    public boolean isAttached() {
        return adView != null;
    }

    @Override
    public Rect getAdRect() {
        if (adView == null) {
            return null;
        }
        int[] location = new int[2];
        // Screen coordinates: a view at (0, 200) that is 320 by 50 gives Rect(0, 200, 320, 250).
        adView.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + adView.getWidth(), location[1] + adView.getHeight());
    }

    @Override
    public void recordClick(String x, String y) {
        // Coordinates are stored first because onAdClicked overrides read clickX and clickY when
        // they log the click.
        setClickCoordinates(x, y);
        onAdClicked();
    }

    @Override
    public void onClickHandled() {
        // Only logs; no click tracking is sent for clicks the creative handles itself.
        AdLogger.debug("AbsAdController", "click handled by the creative");
    }

    @Override
    public void openUrl(String url) {
        openClickUrl(url);
    }

    @Override
    public void closeAd() {
        onClose();
    }
}
