/*
 * Shows a full-screen interstitial ad in its own activity. onReceived inflates a container with a
 * close button, puts a fresh AdWebView beneath it and installs an exposure listener.
 * showInterstitial, allowed once per ready ad, unblocks image loading, notifies the MRAID bridge,
 * registers the controller under the ad id and starts either PelvarixActivity or VponAdActivity.
 * Closing finishes that activity and reports onAdClosed, and each scheduled exposure payload
 * reports onAdOpened.
 */
package pelvarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.pelvarix.widget.PelvarixActivity;
import com.evrerio.ads.R;
import com.evrerio.ads.VponAdActivity;
import com.evrerio.pojo.VponObstructView;

import java.util.List;

public final class InterstitialController extends AbsAdnController {

    public AdPresenter measureController = null;

    public InterstitialController(Context context, String appPelvarixLicenseKey) {
        super(context, appPelvarixLicenseKey);
    }

    public final ViewGroup createContainerView() {
        // The inflated layout has no parent; its default close button routes to onClose, the same
        // path as any other close.
        ViewGroup containerView = (RelativeLayout)
                LayoutInflater.from(getContext()).inflate(R.layout.vpon_interstitial_ad_container, null, false);
        containerView.findViewById(R.id.vpon_interstitial_default_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLogger.debug("VponInterstitialController", "close clicked!!");
                onClose();
            }
        });

        return containerView;
    }

    @Override
    public void loadRequest(AdLoadRequest request, AdLoader.AdLoadCallback callback) {
        // As with the banner, a request that does not fail clears the presenter so the next ad
        // builds its own.
        super.loadRequest(request, callback);
        if (failed) {
            return;
        }
        // for request to reconstruct open measure SDK
        measureController = null;
    }

    public void showInterstitial(boolean isAllowPelvarixActivity) {
        AdLogger.debug("VponInterstitialController", "showInterstitialAd(" + isAllowPelvarixActivity +") invoked!!");
        // ready is consumed by the first call, so a second call without a new ad logs and returns;
        // the flag is cleared even when adData then turns out to be null.
        if (ready) {
            ready = false;
        } else {
            AdLogger.error("VponInterstitialController", "InterstitialAd had been fired only once");
            return;
        }

        if (adData == null) {
            AdLogger.error("VponInterstitialController", "showInterstitialAd invoked, but ad data null");
            return;
        }

        if (webView != null) {
            // setBlockLoadImage runs on the main thread: from another thread it is posted to the
            // main looper, so it may run after this method returns and the activity has been
            // started.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setBlockLoadImage(false);
                    }
                });
            } else {
                webView.setBlockLoadImage(false);
            }
        }

        if (mraidBridge != null) {
            mraidBridge.notifyShow();
        }

        // The controller is registered before the activity starts, under the same id that the
        // intent carries.
        registerController(adData.getAdId(), this);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("k3y_vp0n_controller_", adData.getAdId());

        // The flag only chooses which activity shows the ad; both get the same flags and extra.
        if (isAllowPelvarixActivity) {
            intent.setClass(getContext(), PelvarixActivity.class);
        } else {
            intent.setClass(getContext(), VponAdActivity.class);
        }

        getContext().startActivity(intent);
    }

    @Override
    public void onClose() {
        // The activity is finished first, then onAdClosed is reported while holding listenerLock,
        // then the base close runs.
        if (activity != null) {
            activity.finish();
        }
        synchronized (listenerLock) {
            if (adListener != null) {
                AdLogger.debug("VPON-AD-LIFECYCLE", "###onAdClosed invoked!!");
                adListener.onAdClosed();
            }
        }
        super.onClose();
    }

    @Override
    public AdPresenter getMeasureController() {
        if (measureController == null) {
            // Built once per request and expects adData to be set, as it is after onReceived.
            measureController = new OpenMeasureController(getContext(),
                    webView, adData.hasVerification());
        }
        return measureController;
    }

    @Override
    public void scheduleObsPayload(){
        // Each scheduled payload, such as the one from onAdViewVisible, is also reported to the
        // listener as onAdOpened.
        super.scheduleObsPayload();
        AdLogger.debug("VPON-AD-LIFECYCLE", "###onAdOpened invoked!!");
        synchronized (listenerLock){
            if(adListener != null){
                adListener.onAdOpened();
            }
        }
    }

    @Override
    public void onReceived(AdConfig adData) {
        super.onReceived(adData);

        // A new container is inflated for each received ad and becomes the ad view before the web
        // view is built.
        ViewGroup containerView = createContainerView();
        onViewAttached(containerView);

        release();
        webView = new AdWebView(this);
        setMraidBridge((MraidHost.ExposureCallback) webView);

        if (webView != null) {
            bindWebView(webView, adData);
            ViewParent viewParent = webView.getParent();
            AdLogger.debug("VponInterstitialController", "viewParent instanceOf ViewGroup ? " + (viewParent instanceof ViewGroup));
            // A view that has a parent cannot be added to another ViewGroup, so the web view is
            // detached first; index 0 draws it beneath the close button.
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup)viewParent).removeView(webView);
            }
            containerView.addView(webView, 0);
        }

        // The exposure listener watches the whole container, not the web view alone.
        layoutListener = new InterstitialExposureListener(containerView);
        setViewabilityListeners(true);
    }

    public class InterstitialExposureListener extends ExposureListener {

        public InterstitialExposureListener(View adView) {
            super(adView);
        }

        @Override
        public List<VponObstructView> getObstructViews() {
            return obstructs ;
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
            AdLogger.debug("VponInterstitialController", "onAdViewVisible invoked!!");
            viewability = getViewablePercent();
            visibleRect = getVisibleRect();

            scheduleObsPayload();
        }

        @Override
        public void onViewabilityChanged(double viewablePercent, Rect visibleRect, Rect obstructedRect, Rect boundingRect) {
            // Only the percentage and visible rectangle are kept; the screen rectangle is not
            // stored here.
            InterstitialController.this.viewability = viewablePercent;
            InterstitialController.this.visibleRect = visibleRect;
        }

    }

    @Override
    public String placementType() {
        return "mraid.PLACEMENT_TYPE.INTERSTITIAL";
    }

    @Override
    public String getAdFormat() {
        return "mi";
    }

}
