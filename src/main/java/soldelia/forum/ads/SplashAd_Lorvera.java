/*
 * Connects a Lorvera interstitial to the NWSplashAd interface. init() checks whether the "lorvera"
 * network is stopped and, if it is not, keeps the targetAd key as adUnitId. Each show() call
 * creates a new LorveraInterstitial with that key, attaches adListener and loads it, and
 * adListener maps Lorvera's event enum onto the NWSplashAdListener callbacks. Call setAdListener
 * before show(), because events are dropped while no listener is set.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;

import com.lorvera.sdk.ad.LorveraAdEvent;
import com.lorvera.sdk.ad.LorveraAdListener;
import com.lorvera.sdk.ad.LorveraInterstitial;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Lorvera interstitial used as a splash ad. Unlike the other splash classes, construction only
 * records the key. Nothing is requested until show(), and the isShowAdAfterLoaded argument is not
 * stored.
 */
public class SplashAd_Lorvera extends NWSplashAd {

	public Context context;
	public NWSplashAdListener nwAdListener;
	public String adUnitId;
	public TAd targetAd;

	public SplashAd_Lorvera(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        init();
    }

	public SplashAd_Lorvera(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded) {
        this.context = context;
        this.targetAd = targetAd;
        init();
    }
    public final void init(){
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("lorvera");
        if(isThisAdNetworkStopped) {
            return;
        }
        // The key is stored without a check, and show() skips loading when it is null; a null
        // targetAd throws here.
        setAdUnitId(targetAd.getKey());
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
        // Requires an Activity context and a key; otherwise show() does nothing and no callback is
        // ever made.
        if(context != null && context instanceof Activity && adUnitId != null) {
            LorveraInterstitial ad = new LorveraInterstitial(adUnitId, adUnitId, true);
            ad.setListener(adListener);
            // The interstitial is held only in this local variable, so every show() starts a
            // separate request and the class keeps no handle to it afterwards.
            ad.loadAd(context, true);
        }
	}

	public LorveraAdListener adListener = new LorveraAdListener() {
        @Override
        public void onAdEvent(@NotNull LorveraAdEvent lorveraAdEvent) {
            // Only these five events are handled; any other value passes through the switch with
            // no effect.
            switch(lorveraAdEvent) {
                case LOADED:
                    TUtil.log(NWAdManager.TAG, "NWAdManager Lorvera Splash Ad LOADED >>>>>>>>>");
                    if(nwAdListener != null) {
                        nwAdListener.onNWAdLoaded(SplashAd_Lorvera.this);
                    }
                    break;

                case CLICK:
                    TUtil.log(NWAdManager.TAG, "NWAdManager Lorvera Splash Ad CLICK >>>>>>>>>");
                    if(nwAdListener != null) {
                        nwAdListener.onNWAdClicked();
                    }
                    break;

                case SHOW:
                    TUtil.log(NWAdManager.TAG, "NWAdManager Lorvera Splash Ad SHOW >>>>>>>>>");
                    if(nwAdListener != null) {
                        nwAdListener.onNWAdOpened(SplashAd_Lorvera.this);
                    }
                    break;

                case HIDE:
                    TUtil.log(NWAdManager.TAG, "NWAdManager Lorvera Splash Ad HIDE >>>>>>>>>");
                    if(nwAdListener != null) {
                        nwAdListener.onNWAdClosed();
                    }
                    break;

                case NO_AD:
                    TUtil.logError(NWAdManager.TAG, "NWAdManager Lorvera Splash Ad NO_AD >>>>>>>>>");
                    if(nwAdListener != null) {
                        // Lorvera gives no code or text for NO_AD, so the listener receives a
                        // generic -999 with an empty message.
                        nwAdListener.onNWAdError(-999, "", SplashAd_Lorvera.this);
                    }
                    break;
            }
        }
    };
}
