/*
 * Wraps a Facebook Audience Network interstitial as a splash ad behind the NWSplashAd interface.
 * Construction runs init(), which asks NWAdManager whether the "nwfb" network is stopped and, if
 * it is not, starts loading with the targetAd key as the placement id. Load results and user
 * actions arrive in adListener, which relays them to the NWSplashAdListener set through
 * setAdListener. The isShowAdAfterLoaded flag decides who displays the ad: true shows it inside
 * onAdLoaded, and false leaves it for a later show() call.
 */
package soldelia.forum.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashAd_Fb extends NWSplashAd {

	public Context context;
	public NWSplashAdListener nwAdListener;
	public InterstitialAd fbSplash;
	public String adUnitId;
    public TAd targetAd;
    /**
     * Defaults to true, so the three-argument constructor shows the ad as soon as it loads.
     */
    public boolean isShowAdAfterLoaded = true;

	public SplashAd_Fb(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        init();
	}

    public SplashAd_Fb(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded) {
        this.context = context;
        this.targetAd = targetAd;
        this.isShowAdAfterLoaded = isShowAdAfterLoaded;
        init();
    }

    public final void init(){
        // When the network is stopped, fbSplash stays null and nothing is requested.
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("nwfb");
        if(isThisAdNetworkStopped) {
            return;
        }
        setAdUnitId(targetAd.getKey());
        // A null context leaves fbSplash null, and every later use checks for that.
        fbSplash = (null == context) ? null : new InterstitialAd(context, adUnitId);
        if(fbSplash != null) {
            fbSplash.loadAd(fbSplash.buildLoadAdConfig().withAdListener(adListener).build());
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
        // Acts only in deferred mode, because with isShowAdAfterLoaded true the ad was already
        // shown on load; an ad that has not loaded is skipped without notice.
        if(fbSplash != null && fbSplash.isAdLoaded() && !isShowAdAfterLoaded) {
            fbSplash.show();
        }
    }

	/**
	 * Each relay checks nwAdListener for null, so events that arrive before setAdListener is
	 * called are dropped.
	 */
	public InterstitialAdListener adListener = new InterstitialAdListener() {

		@Override
		public void onAdClicked(Ad ad) {
			if(nwAdListener != null) {
				nwAdListener.onNWAdClicked();
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
            // With no context, the ad is neither displayed nor reported as loaded.
            if(context == null) {
                return;
            }
			TUtil.log(NWAdManager.TAG, "NWAdManager Facebook Splash Ad onAdLoaded >>>>>>>>>");
            // Show the ad
            if(fbSplash != null && fbSplash.isAdLoaded()) {
                if(isShowAdAfterLoaded) {
                    fbSplash.show();
                }
            }

			if(nwAdListener != null) {
				nwAdListener.onNWAdLoaded(SplashAd_Fb.this);
			}
		}

		@Override
		public void onError(Ad ad, AdError adErr) {
			if(nwAdListener != null) {
                String errMsg = adErr.getErrorMessage();
                int errCode = adErr.getErrorCode();
                nwAdListener.onNWAdError(errCode, errMsg, SplashAd_Fb.this);
			}
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			if(nwAdListener != null) {
				nwAdListener.onNWAdClosed();
			}
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			if(nwAdListener != null) {
				nwAdListener.onNWAdOpened(SplashAd_Fb.this);
			}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			TUtil.log(NWAdManager.TAG, "FB: onLoggingImpression(Ad ad)");
		}
	};

}
