/*
 * Loads and shows a Google app-open ad and caches it for repeated use. A load needs a current
 * activity, so the constructor's fetch does nothing until setCurrentActivity supplies one, and
 * each later activity triggers another fetch. isAdAvailable decides whether the cached ad can be
 * reused: it discards an ad whose load orientation no longer matches and rejects one older than
 * mAdRefTimeoutInHour. The SDK load and full-screen callbacks store the ad and load time, toggle
 * the static isShowingAd flag and forward each event to nwAdListener. showAdIfAvailable either
 * shows the cached ad or falls back to fetching.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class AppOpenAd_Google extends NWAppOpenAd {

    public TAd     targetAd;

    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Static, so every instance shares it: while any app-open ad is on screen, showAdIfAvailable
     * on any instance refuses to show.
     */
    public static boolean isShowingAd = false;

    /**
     * Age limit in hours passed to wasLoadTimeLessThanNHoursAgo; a cached ad older than this
     * counts as unavailable.
     */
    public int mAdRefTimeoutInHour = 4;

    /**
     * Recorded when a request is sent; isAdAvailable compares it with the current orientation and
     * drops the ad on a mismatch.
     */
    public int lastAdLoadedOrientation = Configuration.ORIENTATION_UNDEFINED;

    public AppOpenAd_Google(Context context, TAd targetAd, TAdParam adParam) {

        this.context    = context;
        this.targetAd   = targetAd;

        // When the network is stopped, no ad unit is set and nothing loads, and show() returns at
        // once.
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("google_app_open");
        if ( !isThisAdNetworkStopped ) {
            setAdUnitId(this.targetAd.getKey());
            fetchAd();
        }
    }

    public final void fetchAd() {

        // If no activity has been set yet, the constructor's call ends here and loading waits for
        // setCurrentActivity.
        if ( currentActivity == null ) {

            TUtil.logError(NWAdManager.TAG, "AppOpenAd_Google fetchAd() no current activity found! ignore actions!");
            return;
        }

        /**
         * App open ads can be preloaded and the same ad can be shown more than once.**
         */
        if (isAdAvailable()) return;

        // Portrait is the default; only a landscape configuration requests landscape, so an
        // undefined orientation loads portrait.
        int orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        if ( currentActivity != null && currentActivity.getResources() != null
                && currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
            TUtil.log(NWAdManager.TAG, String.format("AppOpenAd_Google will be set as LANDSCAPE"));
        }

        // Stored before the request is sent, so a rotation during loading makes the loaded ad fail
        // the next availability check.
        lastAdLoadedOrientation = getOrientation();
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                AppOpenAd_Google.this.appOpenAd = ad;
                // loadTime feeds the freshness check in isAdAvailable.
                AppOpenAd_Google.this.loadTime = (new Date()).getTime();
                TUtil.log(NWAdManager.TAG, String.format("AppOpenAd_Google onAdLoaded SUCCESS [lastAdLoadedOrientation: %s]", lastAdLoadedOrientation));


                /**
                 * The FullScreenContentCallback is used to notify when the
                 * fullscreen content has been dismissed.
                 * It is recommended that you set a FullScreenContentCallback
                 * before you show AppOpenAds.
                 */
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        if ( currentActivity != null ) {
                            TUtil.logError(NWAdManager.TAG, String.format("onAdDismissedFullScreenContent currentActivity: %s", currentActivity.getClass().getSimpleName()));
                        }

                        // Set the reference to null so isAdAvailable() returns false.
                        AppOpenAd_Google.this.appOpenAd = null;

                        // Clearing the shared flag lets the next show go ahead; the listener is
                        // told only after the ad reference is dropped.
                        AppOpenAd_Google.isShowingAd = false;

                        if ( nwAdListener!=null ) nwAdListener.onNWAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        TUtil.logError(NWAdManager.TAG, String.format("onAdFailedToShowFullScreenContent adError: %s", adError.toString()));
                        if ( nwAdListener!=null ) nwAdListener.onNWAdError(adError.getCode(), adError.getMessage(), AppOpenAd_Google.this);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        AppOpenAd_Google.isShowingAd = true;
                        if ( nwAdListener!=null ) nwAdListener.onNWAdOpened(AppOpenAd_Google.this);
                    }
                };

                // The callback is attached before the listener hears onNWAdLoaded, so a show
                // triggered from that notification already reports dismissal and display.
                if ( AppOpenAd_Google.this.appOpenAd != null ) AppOpenAd_Google.this.appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

                if ( nwAdListener != null ) nwAdListener.onNWAdLoaded(AppOpenAd_Google.this);
            }

            /**
             * Handle the error.**
             */
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                if (loadAdError != null){
                    String errorMsg = String.format("AppOpenAd_Google onAdFailedToLoad loadAdError: %s", loadAdError.toString());
                    TUtil.logError(NWAdManager.TAG, errorMsg);

                    // Load errors are logged and passed to the listener with the SDK's code,
                    // message and this object.
                    if ( nwAdListener != null) nwAdListener.onNWAdError(loadAdError.getCode(), loadAdError.getMessage(), AppOpenAd_Google.this);
                }
            }
        };

        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, adUnitId, request, orientation, loadCallback);
    }

    /**
     * [ADD]: Get current Activity's orientation
     * @return {int} get current orientation. 0 = undefined, 2 = landscape
     */
    public final int getOrientation() {
        // Falls back to ORIENTATION_UNDEFINED when there is no activity or it has no resources.
        return ( currentActivity != null && currentActivity.getResources() != null ) ? currentActivity.getResources().getConfiguration().orientation
                : Configuration.ORIENTATION_UNDEFINED;
    }

    @Override
    public boolean isAdAvailable() {

        // Counts as changed unless a defined orientation was recorded and still matches. A load in
        // portrait (1) checked in landscape (2) gives true, and a recorded UNDEFINED (0) also
        // gives true, so the cached ad is dropped.
        boolean isDeviceOrientationChanged = !(lastAdLoadedOrientation != Configuration.ORIENTATION_UNDEFINED
                && getOrientation() == lastAdLoadedOrientation);

        if ( isDeviceOrientationChanged ) {

            appOpenAd = null;
            TUtil.logError(NWAdManager.TAG, String.format("AppOpenAd_Google isAdAvailable, device orientation was changed!"));
        }

        // Available only if an ad survived the orientation check and is younger than
        // mAdRefTimeoutInHour hours.
        boolean isAdAvailable = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(mAdRefTimeoutInHour);
        TUtil.log(NWAdManager.TAG, String.format("AppOpenAd_Google isAdAvailable: %s [appOpenAd@%s][lastAdLoadedOrientation: %s, configOrientation: %s]", isAdAvailable,
                appOpenAd, lastAdLoadedOrientation, getOrientation()));
        return isAdAvailable;
    }

    @Override
    public void setAdListener(NWAppOpenAdListener adListener) {this.nwAdListener = adListener;}

    @Override
    public void setAdUnitId(String adUnitId) {this.adUnitId = adUnitId;}

    @Override
    public void setCurrentActivity(Activity currentActivity) {

        // Every non-null activity triggers a fetch; fetchAd returns early when a usable ad is
        // already cached.
        this.currentActivity = currentActivity;

        // [ADD]: Fetch ad now
        if ( currentActivity != null ) fetchAd();

    }

    @Override
    public void show() {
        if ( isThisAdNetworkStopped ) {
            return;
        }

        showAdIfAvailable();
    }

    public void showAdIfAvailable() {


        TUtil.log(NWAdManager.TAG, "showAdIfAvailable() >>> from AppOpen_Google");

        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if ( !isShowingAd && isAdAvailable() ) {

            TUtil.log(NWAdManager.TAG, String.format("showAdIfAvailable() will show ad now. CurrentActivity: %s", this.currentActivity));
            if ( this.currentActivity != null ) {
                // With no current activity nothing is shown and no fetch is made, even though an
                // ad is ready.
                appOpenAd.show(currentActivity);
            }

        } else {
            Log.w(NWAdManager.TAG, "showAdIfAvailable() Can not show ad. >>> fetchAd now");
            // Reached when another app-open ad is showing or none is usable; fetchAd itself skips
            // the request if a usable ad is still cached.
            fetchAd();
        }
    }
}
