/*
 * Presents a VponInterstitialAd as a splash ad. init checks whether the ad's source network is
 * stopped and takes the unit id from the TAd key. It then builds the interstitial with the shared
 * listener, applies NWAd_Vpon's test-device setup and starts loading during construction. In the
 * default mode the listener shows the ad itself as soon as it is loaded and ready. With
 * isShowAdAfterLoaded false, the caller shows it later through show(). Both paths record the
 * splash shown time unless adParam asks to skip the cool-down check, and both log a display event
 * through ABTestManager.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponInterstitialAd;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashAd_Vpon extends NWSplashAd
{
    public VponInterstitialAd vponSplash = null;
    public Context context = null;
    public TAd targetAd = null;
    public TAdParam adParam = null;
    public String adUnitId;
    public NWSplashAdListener nwAdListener = null;
    public boolean isShowAdAfterLoaded = true;

    public VponAdListener adListener = new VponAdListener()
    {
        // Set when the ad closes and never reset, so leaving the app after a close is reported
        // only as left-application and not as a click.
        private boolean isAdClosing = false;
        @Override
        public void onAdLoaded()
        {
            // Without a context this returns before any listener is notified, so neither loaded
            // nor opened is reported.
            if (context == null) return;

            if (vponSplash != null && vponSplash.isReady())
            {
                // Only the default mode shows the ad here; in pre-load mode it stays ready until
                // show() is called.
                if (isShowAdAfterLoaded)
                {
                    vponSplash.show();
                    if (adParam != null) {
                        if (!adParam.isShouldSkipSplashAdCoolDownCheck()) {
                            NWAdManager.updateSplashAdShownTime();
                        }

                        ABTestManager.getInstance(context).generalLog_SplashScreenAdDisplayedTracking(adParam);
                    }
                }
            }

            TUtil.log(NWAdManager.TAG, "NWAdManager Vpon Splash Ad onAdLoaded >>>>>>>>>");
            // Loaded and opened are reported back to back, even in pre-load mode where the ad has
            // not been shown yet.
            if (nwAdListener != null) nwAdListener.onNWAdLoaded(SplashAd_Vpon.this);
            if (nwAdListener != null) nwAdListener.onNWAdOpened(SplashAd_Vpon.this);
        }

        @Override
        public void onAdClosed()
        {
            this.isAdClosing = true;
            if (nwAdListener != null) nwAdListener.onNWAdClosed();
        }

        @Override
        public void onAdLeftApplication()
        {
            if (nwAdListener != null) nwAdListener.onNWAdLeftApplication();
            if (!this.isAdClosing)
            {
                if (nwAdListener != null) nwAdListener.onNWAdClicked();
            }
        }

        @Override
        public void onAdFailedToLoad(int i)
        {
            // The SDK's integer code is passed through unchanged, with an empty message.
            if (nwAdListener != null) nwAdListener.onNWAdError(i, "", SplashAd_Vpon.this);
        }
    };

    //region Constructor
    public SplashAd_Vpon(Context context, TAd targetAd, TAdParam adParam)
    {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        init();
    }

    public SplashAd_Vpon(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded)
    {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;
        this.isShowAdAfterLoaded = isShowAdAfterLoaded;

        init();
    }
    //endregion

    //region Methods
    public final void init()
    {
        // A null TAd leaves the ad uncreated and the stop flag at its inherited value.
        if (targetAd == null) return;

        this.isThisAdNetworkStopped = NWAdManager.getInstance(this.context).isAdNetworkStop(targetAd.getSource());
        if (isThisAdNetworkStopped) return;
        else
            setAdUnitId(targetAd.getKey());

        if (context != null || context instanceof Activity)
        {
            // Loading starts during construction. Callbacks reach the generic listener only if
            // setAdListener has been called by the time they fire.
            vponSplash = new VponInterstitialAd(context, this.adUnitId);
            vponSplash.setAdListener(adListener);

            VponAdRequest.Builder builder = new VponAdRequest.Builder();
            // Test-device settings must be applied to the builder before build(), since the
            // request is built from it.
            NWAd_Vpon.enableTestDevice(builder);
            VponAdRequest adRequest = builder.build();
            vponSplash.loadAd(adRequest);
        }
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void show()
    {
        if (isThisAdNetworkStopped)
            return;

        // In the default mode show() does nothing, because onAdLoaded already displayed the ad. If
        // the ad is not yet ready, the call is silently ignored and no error is reported.
        if (!isShowAdAfterLoaded)
        {
            if (vponSplash != null && vponSplash.isReady())
            {
                vponSplash.show();
                if (adParam != null) {
                    if (!adParam.isShouldSkipSplashAdCoolDownCheck())
                        NWAdManager.updateSplashAdShownTime();

                    ABTestManager.getInstance(context).generalLog_SplashScreenAdDisplayedTracking(adParam);
                }
            }
        }
    }

    public void setAdListener(NWSplashAdListener splashAdListener)
    {
        this.nwAdListener = splashAdListener;
    }
    //endregion
}
