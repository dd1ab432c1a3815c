/*
 * Wraps a Huawei HMS interstitial as a splash ad behind NWSplashAd. init() needs both targetAd and
 * adParam and checks the stop flag for the ad's own source name. It also checks that HMS is
 * available on the device, treating its absence like a stopped network and reporting an error. It
 * then creates the interstitial, sets the key as the ad id, attaches adListener and loads. HMS
 * callbacks are relayed through adListener to the NWSplashAdListener, and isShowAdAfterLoaded
 * chooses between showing in onAdLoaded and waiting for show().
 */
package soldelia.forum.ads;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.HuaweiHmsSdkUtil;
import soldelia.forum.util.TUtil;

public class SplashAd_Huawei extends NWSplashAd {

	public Context context;
	public NWSplashAdListener nwAdListener;
	public InterstitialAd splashAd;
	public String adUnitId;
    public TAd targetAd;
    /**
     * Read only in init(): a null value ends init early, and its page class name goes into the
     * HMS-unavailable log.
     */
    public TAdParam adParam;
    public boolean isShowAdAfterLoaded = true;

	public SplashAd_Huawei(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;
        init();
	}

    /**
     * Taking the listener here, before init() runs, is the only way the HMS-unavailable error can
     * reach it, because that error is raised during construction.
     */
    public SplashAd_Huawei(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded, NWSplashAdListener nwAdListener) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;
        this.isShowAdAfterLoaded = isShowAdAfterLoaded;
        this.nwAdListener = nwAdListener;
        init();
    }

    public final void init(){
        // Returning here leaves splashAd null, so show() finds nothing to display and no callbacks
        // ever arrive.
        if(targetAd == null || adParam == null){
            return;
        }
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop(targetAd.getSource());
        if(isThisAdNetworkStopped) {
            return;
        }

        if(!HuaweiHmsSdkUtil.isHmsAvailable(context)){
            // Setting the flag makes later show() calls return at once, just as for a network that
            // NWAdManager stopped.
            isThisAdNetworkStopped = true;
            TUtil.logError(NWAdManager.TAG, String.format("SplashAd_Huawei HMS is unavailable! pageClass[%s] adParam:%s",
                    adParam.getPageClassName(), adParam.toString()));
            if (nwAdListener != null) {
                // Code 0 with a fixed message marks this local failure apart from HMS load errors.
                nwAdListener.onNWAdError(0, "HMS is unavailable", SplashAd_Huawei.this);
            }
            return;
        }

        setAdUnitId(targetAd.getKey());
        splashAd = (null == context) ? null : new InterstitialAd(context);
        if(splashAd != null) {
            splashAd.setAdId(TUtil.Null2Str(adUnitId));
            splashAd.setAdListener(adListener);

            // The request is built with no options set.
            AdParam.Builder builder = new AdParam.Builder();
            // Load the ad asynchronously
            splashAd.loadAd(builder.build());
        }
    }

    @Override
    public void setAdListener(NWSplashAdListener listener) {
        this.nwAdListener = listener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void show() {
        if(isThisAdNetworkStopped) {
            return;
        }
        if(!isShowAdAfterLoaded && splashAd != null && splashAd.isLoaded()){
            splashAd.show();
        }
    }

    public AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            TUtil.log(NWAdManager.TAG, "NWAdManager Huawei Splash Ad onAdClicked >>>>>>>>>");
            if(nwAdListener != null) {
                nwAdListener.onNWAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if(nwAdListener != null) {
                nwAdListener.onNWAdClosed();
            }
        }

        @Override
        public void onAdFailed(int errCode) {
            super.onAdFailed(errCode);
            if(nwAdListener != null) {
                String errMsg = NWAd.getGoogleErrMsgByErrCode(errCode);
                // Only HMS code 3 keeps its value and every other code becomes -999. For example,
                // a failure with code 2 reaches the listener as -999, while its message is still
                // looked up from the original code 2.
                int internalErrCode = (errCode == 3) ? 3 : -999;
                nwAdListener.onNWAdError(internalErrCode, errMsg, SplashAd_Huawei.this);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            TUtil.log(NWAdManager.TAG, "NWAdManager Huawei Splash Ad onAdImpression >>>>>>>>>");
            if(nwAdListener != null) {
                nwAdListener.onNWImpressionLogged();
            }
        }

        @Override
        public void onAdLeave() {
            super.onAdLeave();
            TUtil.log(NWAdManager.TAG, "NWAdManager Huawei Splash Ad onAdLeave >>>>>>>>>");
            if(nwAdListener != null) {
                // A leave is reported twice, first as leaving the application and then as a click,
                // so the listener also counts it as a click.
                nwAdListener.onNWAdLeftApplication();
            }
            if(nwAdListener != null) {
                nwAdListener.onNWAdClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Without a context, the ad is neither shown nor reported as loaded.
            if(context == null) {
                return;
            }
            // Show the ad
            if(splashAd != null && splashAd.isLoaded()){
                if(isShowAdAfterLoaded) {
                    splashAd.show();
                }
            }
            TUtil.log(NWAdManager.TAG, "NWAdManager Huawei Splash Ad onAdLoaded >>>>>>>>>");
            if(nwAdListener != null) {
                nwAdListener.onNWAdLoaded(SplashAd_Huawei.this);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            TUtil.log(NWAdManager.TAG, "NWAdManager Huawei Splash Ad onAdOpened >>>>>>>>>");
            if(nwAdListener != null) {
                nwAdListener.onNWAdOpened(SplashAd_Huawei.this);
            }
        }
    };
}
