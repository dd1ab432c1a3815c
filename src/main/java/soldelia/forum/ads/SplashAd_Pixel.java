/*
 * Presents an AdControl as a splash ad and turns its callbacks into NWSplashAdListener events.
 * Each constructor stores its arguments and then calls init. init returns early when NWAdManager
 * reports the "pixel" network stopped. Otherwise it takes the unit id from the TAd key and creates
 * the AdControl when a context exists. With isShowAdAfterLoaded false, init turns on pre-caching
 * and assigns the SID at once, and show() displays the ad, records the shown time and clears the
 * cache. In the default mode, show() only assigns the SID. Events reach the generic listener only
 * after setAdListener has been called.
 */
package soldelia.forum.ads;

import android.content.Context;

import com.elmefen.AdControl;

import soldelia.forum.dto.TAd;

public class SplashAd_Pixel extends NWSplashAd
{
    public AdControl pixelSplash = null;
    public String adUnitId;
    public Context context = null;
    public TAd targetAd = null;
    public TAdParam adParam = null;
    public NWSplashAdListener nwAdListener = null;
    public boolean isShowAdAfterLoaded = true;

    /**
     * Feed completion is reported as loaded, load completion as opened and browser closing as
     * closed. Each event is dropped while nwAdListener is still null.
     */
    public AdControl.OnPMAdListener adListener = new AdControl.OnPMAdListener()
    {
        @Override
        public void onFeedCompleted()
        {
            if (nwAdListener != null)
                nwAdListener.onNWAdLoaded(SplashAd_Pixel.this);
        }

        @Override
        public void onAdLoadCompleted()
        {
            if (nwAdListener != null)
                nwAdListener.onNWAdOpened(SplashAd_Pixel.this);
        }

        @Override
        public void onFailedToLoad(Exception e)
        {
            // AdControl gives no numeric code, so a fixed -999 is reported together with the
            // exception's text.
            if (nwAdListener != null)
                nwAdListener.onNWAdError(-999, e.toString(), SplashAd_Pixel.this);
        }

        @Override
        public void onBrowserClosed()
        {
            if (nwAdListener != null)
                nwAdListener.onNWAdClosed();
        }
    };

    //region Constructor
    public SplashAd_Pixel(Context context, TAd targetAd, TAdParam adParam)
    {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        init();
    }

    public SplashAd_Pixel(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded)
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
        // When stopped, init returns before pixelSplash is created, and show() checks the same
        // flag and does nothing.
        this.isThisAdNetworkStopped = NWAdManager.getInstance(this.context).isAdNetworkStop("pixel");
        if (isThisAdNetworkStopped)
        {
            return;
        }
        else
        {
            // Precondition: targetAd is non-null whenever the network is not stopped, because its
            // key is read here.
            setAdUnitId(targetAd.getKey());

            pixelSplash = (context == null) ? null : new AdControl(context);
            if (pixelSplash != null)
            {
                pixelSplash.setOnPMAdListener(this.adListener);

                // In pre-cache mode the SID is assigned during construction; in the default mode
                // it is assigned only when show() runs.
                if (!isShowAdAfterLoaded)
                {
                    pixelSplash.enablePreCache(true);
                    pixelSplash.setSID(adUnitId);
                }
            }
        }
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void show()
    {
        if (this.isThisAdNetworkStopped)
            return;

        if (pixelSplash != null)
        {
            if (!isShowAdAfterLoaded)
            {
                pixelSplash.showAd();

                // The shown time is recorded only with a non-null adParam that does not ask to
                // skip the cool-down check.
                if (adParam != null && !adParam.isShouldSkipSplashAdCoolDownCheck())
                    NWAdManager.updateSplashAdShownTime();

                // Pre-cached files are deleted right after the ad is shown, so each pre-cache
                // serves one display.
                pixelSplash.preCacheFileOperation("deleteAll");
            }
            else
            {
                pixelSplash.setSID(adUnitId);
            }
        }
    }

    public void setAdListener(NWSplashAdListener splashAdListener)
    {
        this.nwAdListener = splashAdListener;
    }
    //endregion
}
