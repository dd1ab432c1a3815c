/*
 * Wraps a Flurry interstitial as a splash ad behind NWSplashAd. init() runs from either
 * constructor and checks whether the "nwflurry" network is stopped. If it is not, init() creates
 * the interstitial with the trimmed key, attaches adListener and fetches. Fetch results and user
 * events reach adListener, which forwards them to the NWSplashAdListener if one is set. With
 * isShowAdAfterLoaded true the ad displays itself in onFetched; with false, a later show()
 * displays it once isReady() holds.
 */
package soldelia.forum.ads;

import android.content.Context;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashAd_Flurry extends NWSplashAd {

	public Context context;
	public NWSplashAdListener nwAdListener;
	public FlurryAdInterstitial flurrySplash;
	public String adUnitId;
	public TAd targetAd;
	/**
	 * Defaults to true, so the three-argument constructor displays the ad as soon as the fetch
	 * completes.
	 */
	public boolean isShowAdAfterLoaded = true;

	public SplashAd_Flurry(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        init();
    }

    public SplashAd_Flurry(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded) {
        this.context = context;
        this.targetAd = targetAd;
        this.isShowAdAfterLoaded = isShowAdAfterLoaded;
        init();
    }

    public final void init(){
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("nwflurry");
        if(isThisAdNetworkStopped) {
		    return;
        }
        // Trimming keeps surrounding whitespace in the configured id from reaching Flurry; a null
        // targetAd or key throws here.
        setAdUnitId(targetAd.getKey().trim());
	    // A null context leaves flurrySplash null, so no listener is attached and nothing is
	    // fetched.
	    flurrySplash = (null == context) ? null : new FlurryAdInterstitial(context, adUnitId);
        if(flurrySplash != null) {
            flurrySplash.setListener(adListener);
            flurrySplash.fetchAd();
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
        // Deferred mode only; isReady() keeps the ad from being displayed before the fetch
        // completes.
        if(flurrySplash != null && flurrySplash.isReady() && !isShowAdAfterLoaded) {
            flurrySplash.displayAd();
        }
	}

	/**
	 * onAppExit, onRendered and onVideoCompleted are empty, so those three events are not
	 * forwarded.
	 */
	public FlurryAdInterstitialListener adListener = new FlurryAdInterstitialListener() {

		@Override
		public void onAppExit(FlurryAdInterstitial interstitial) {}

		@Override
		public void onClicked(FlurryAdInterstitial interstitial) {
			if(nwAdListener != null) {
				nwAdListener.onNWAdClicked();
			}
		}

		@Override
		public void onClose(FlurryAdInterstitial interstitial) {
			if(nwAdListener != null) {
				nwAdListener.onNWAdClosed();
			}
		}

		@Override
		public void onDisplay(FlurryAdInterstitial interstitial) {
			if(nwAdListener != null) {
				nwAdListener.onNWAdOpened(SplashAd_Flurry.this);
			}
		}

		@Override
		public void onError(FlurryAdInterstitial interstitial, FlurryAdErrorType errType, int errCode) {
			if(nwAdListener != null) {
                // Flurry supplies an error type enum rather than text, so the constant's name
                // serves as the message, and Flurry's numeric code is passed on unchanged.
                String errMsg = errType.name();
                nwAdListener.onNWAdError(errCode, errMsg, SplashAd_Flurry.this);
			}
		}

		@Override
		public void onFetched(FlurryAdInterstitial interstitial) {
            // With no context, the ad neither displays nor reports loaded.
            if(context == null) {
                return;
            }
			TUtil.log(NWAdManager.TAG, "NWAdManager Flurry Splash Ad onAdLoaded >>>>>>>>>");
            // Show the ad
            if(flurrySplash != null && flurrySplash.isReady()) {
                if(isShowAdAfterLoaded) {
                    flurrySplash.displayAd();
                }
            }
			if(nwAdListener != null) {
				nwAdListener.onNWAdLoaded(SplashAd_Flurry.this);
			}
		}

		@Override
		public void onRendered(FlurryAdInterstitial interstitial) {}

		@Override
		public void onVideoCompleted(FlurryAdInterstitial interstitial) {}
	};

}
