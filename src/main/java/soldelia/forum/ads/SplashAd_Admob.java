/*
 * Loads a Google Mobile Ads interstitial to use as a splash ad and reports its lifecycle to an
 * NWSplashAdListener. Each constructor stores its arguments and calls init at once. init runs two
 * stop checks through NWAdManager, builds an AdRequest and starts an asynchronous load. The load
 * callback keeps the ad in admobSplash and attaches full-screen callbacks, then either shows the
 * ad right away or leaves it for show(), depending on isShowAdAfterLoaded. Callbacks read
 * nwAdListener when they fire, so a listener set with setAdListener after construction still
 * receives events that arrive later.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public class SplashAd_Admob extends NWSplashAd {
    /**
     * Receives loaded, opened, closed and error events; every callback checks it for null, so
     * events are dropped while it is unset.
     */
    public NWSplashAdListener nwAdListener;
    /**
     * Holds the loaded ad between onAdLoaded and showing; it is set back to null on load failure,
     * dismissal, show failure and once the ad is shown, so a second show() call does nothing.
     */
    public InterstitialAd admobSplash;
    public Context context;
    public TAd targetAd;
    public TAdParam adParam;
    public String adUnitId;

    /**
     * True by default, which shows the ad from onAdLoaded and makes show() a no-op; when false,
     * the caller must call show() after onNWAdLoaded.
     */
    public boolean isShowAdAfterLoaded = true;

    public SplashAd_Admob(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // Loading starts here, before the caller has had a chance to call setAdListener.
        init();
    }

    public SplashAd_Admob(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;
        this.isShowAdAfterLoaded = isShowAdAfterLoaded;

        init();
    }

    /**
     * With a null targetAd or adParam nothing is requested and no listener event is ever fired.
     */
    public final void init() {
        if ((this.targetAd != null) && (this.adParam != null)) {
            // First stop check is keyed by the ad source of targetAd; when stopped, it returns
            // without logging.
            isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop(this.targetAd.getSource());
            if (isThisAdNetworkStopped) return;

            // Second check judges adParam itself; when it blocks, the block is logged and no
            // request is made.
            isThisAdNetworkStopped = NWAdManager.getInstance(context).isGoogleAdsNetworkStop(this.adParam);
            if (isThisAdNetworkStopped) {
                TUtil.logError(NWAdManager.TAG, String.format("SplashAd_Admob AD block detected! pageClass[%s] adParam:%s", this.adParam.getPageClassName(), this.adParam.toString()));
            } else {
                setAdUnitId(this.targetAd.getKey());

                // An empty key from targetAd skips loading silently, with no error event.
                if (!TUtil.isEmpty(adUnitId)) {
                    if (admobSplash != null) {
                        admobSplash = null;
                    }

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // The content URL is attached only when the feature flag is on and the URL is
                    // a valid string.
                    if (NWAdManager.isFeatureOnGoogleAdRequestWithContentUrl(this.context) && AppUtil.isValidStr(this.adParam.getContentUrl())) {
                        adRequestBuilder.setContentUrl(this.adParam.getContentUrl());
                        TUtil.log(NWAdManager.TAG, String.format("SplashAd admob AdRequest with contentUrl:>%s", this.adParam.getContentUrl()));
                    }
                    AdRequest adRequest = adRequestBuilder.build();

                    // The load is asynchronous, so the callbacks below run after the constructor
                    // has returned.
                    InterstitialAd.load(context,
                            adUnitId,
                            adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    TUtil.log(NWAdManager.TAG, String.format("SplashAd_Admob::onAdFailedToLoad error: %s", loadAdError!=null?loadAdError.getMessage():"NULL"));

                                    admobSplash = null;
                                    if (nwAdListener != null) {
                                        // -999 is the fallback code when there is no error object;
                                        // it is still mapped to a message by
                                        // getGoogleErrMsgByErrCode.
                                        int errCode = -999;
                                        if (loadAdError != null) {
                                            errCode = loadAdError.getCode();
                                        }
                                        if ((loadAdError != null) && (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL)) {
                                            errCode = AdRequest.ERROR_CODE_NO_FILL;
                                        }
                                        String errMsg = NWAd.getGoogleErrMsgByErrCode(errCode);
                                        nwAdListener.onNWAdError(errCode, errMsg, SplashAd_Admob.this);
                                    }
                                }

                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    admobSplash = interstitialAd;
                                    // With a null context the ad is stored but gets no callbacks,
                                    // is never shown and no onNWAdLoaded event is sent.
                                    if (context != null) {
                                        admobSplash.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when fullscreen content is dismissed.
                                                TUtil.logError(NWAdManager.TAG, String.format("onAdDismissedFullScreenContent"));
                                                admobSplash = null;
                                                if (nwAdListener != null) {
                                                    nwAdListener.onNWAdClosed();
                                                }
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                                TUtil.logError(NWAdManager.TAG, String.format("onAdFailedToShowFullScreenContent ERROR: %s", adError));
                                                admobSplash = null;
                                                if (nwAdListener != null) {
                                                    int errCode = -999;
                                                    if (adError != null) {
                                                        errCode = adError.getCode();
                                                    }
                                                    if ((adError != null) && (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL)) {
                                                        errCode = AdRequest.ERROR_CODE_NO_FILL;
                                                    }
                                                    String errMsg = NWAd.getGoogleErrMsgByErrCode(errCode);
                                                    nwAdListener.onNWAdError(errCode, errMsg, SplashAd_Admob.this);
                                                }
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                TUtil.log(NWAdManager.TAG, String.format("onAdShowedFullScreenContent"));
                                                if (nwAdListener != null) {
                                                    nwAdListener.onNWAdOpened(SplashAd_Admob.this);
                                                }
                                                // Cleared after opening so the same ad object cannot
                                                // be shown again through show().
                                                admobSplash = null;
                                            }
                                        });

                                        // Showing needs an Activity; with any other Context the ad
                                        // loads and onNWAdLoaded is still reported, but nothing
                                        // displays it.
                                        if (isShowAdAfterLoaded && (context instanceof Activity)) {
                                            admobSplash.show((Activity) context);
                                        }

                                        TUtil.log(NWAdManager.TAG, "NWAdManager Admob Splash Ad onAdLoaded >>>>>>>>>");
                                        if (nwAdListener != null) {
                                            // In auto-show mode, this event comes after show() was
                                            // already requested, so the listener may see the
                                            // opened event first.
                                            nwAdListener.onNWAdLoaded(SplashAd_Admob.this);
                                        }
                                    }
                                }
                            });

                }
            }
        }
    }

    @Override
    public void setAdListener(NWSplashAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void show() {
        // Set by init when either stop check applies.
        if (isThisAdNetworkStopped) return;

        // In auto-show mode the ad was already shown from onAdLoaded. If show() is called before
        // loading finishes, admobSplash is still null, nothing happens and nothing retries.
        if (!isShowAdAfterLoaded) {
            if ((admobSplash != null) && (context != null) && (context instanceof Activity)) {
                admobSplash.show((Activity) context);
            }
        }
    }
}
