/*
 * Base for an ad source's app-open ad listener: it logs each ad event and relays it to an optional
 * NWAdListener set through setCallbacks, and on the first error it asks NWAdManager for a
 * replacement ad. The fallback path bids among the ads in fallbackAd's fallback-to list and passes
 * the winner, the same callbacks and the same preload holder to genAppOpenAd, so the listener
 * chain continues with each new ad. The isErrorHandled flag limits fallback to once per listener.
 */
package soldelia.forum.ads;

import android.content.Context;

import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * 每一廣告來源都要實現一個 NWAppOpenAdListener
 *
 */
public abstract class NWAppOpenAdListener {

    public NWAdListener callbacks;
    /**
     * Set on the first onNWAdError; later errors on this listener still clear the preload holder
     * but neither fall back nor reach the callbacks again.
     */
    public boolean isErrorHandled = false;
    public Context context;
    public TAd fallbackAd;
    public TAdParam adParam;
    public NWPreloadAppOpenAd preloadAppOpenAd;

    public NWAppOpenAdListener(Context context, TAd fallbackAd, TAdParam adParam, NWPreloadAppOpenAd preloadAppOpenAd){

        this.context = context;
        this.fallbackAd = fallbackAd;
        this.adParam = adParam;
        this.preloadAppOpenAd = preloadAppOpenAd;
    }

    public NWAdListener getCallbacks() {
        return callbacks;
    }

    /**
     * Bid the fallback ad list (if any) and generate the next app open ad
     */
    public void handleFallback(){

        // Stays null unless fallbackAd is flagged with Fb "1" and has a non-empty fallback-to
        // list; genAppOpenAd is called either way, with or without a bid winner. fallbackAd must
        // be non-null here.
        TAd tFallbackTo = null;
        if ("1".equals(this.fallbackAd.getFb())){

            if(this.fallbackAd.getFallbackTo() !=null && this.fallbackAd.getFallbackTo().size() > 0){

                List<TAd> fallbackList = NWAdManager.getInstance(this.context).extractAdList_fromFbTo(this.fallbackAd.getFallbackTo(), adParam);
                tFallbackTo = NWAdManager.getInstance(this.context).bidAd(fallbackList);
            }
        }
        NWAdManager.getInstance(this.context).genAppOpenAd(this.context, this.fallbackAd, tFallbackTo, this.adParam, this.preloadAppOpenAd, this.callbacks);
    }



    /* Outlet the event from NWAdListener > NWAdListener */
    public void onNWAdClicked(){

        TUtil.log(NWAdManager.TAG, "NWAppOpenAdListener :: onNWAdClicked()");

        if (this.callbacks != null){
            this.callbacks.onNWAdClicked();
        }
    }

    public void onNWAdClosed(){

        TUtil.log(NWAdManager.TAG, "NWAppOpenAdListener :: onNWAdClosed()");

        if (this.callbacks != null){
            this.callbacks.onNWAdClosed();
        }
    }

    public void onNWAdError(int errorCode, String errorMessage, NWAppOpenAd splashAd){

        TUtil.log(NWAdManager.TAG, String.format("AdError splashAd [code# %1$s]  %2$s", ForumHelper.concatIntString(errorCode, ""), errorMessage));
        // Cleared before the once-only check, so every error, not just the first, drops the
        // preloaded display object.
        if (this.preloadAppOpenAd != null){
            this.preloadAppOpenAd.setAdDisplayObj(null);
        }

        if (isErrorHandled)
            return;

        isErrorHandled = true;

        // Skips fallback when the fallback ad's source is already among adParam's used sources,
        // which keeps the chain from returning to a source already tried; adParam must be non-null
        // whenever fallbackAd is.
        if (this.fallbackAd != null && !adParam.isAdSourceUsed(this.fallbackAd.getSource())){
            TUtil.log(NWAdManager.TAG,  ForumHelper.newBuilderFromString("HANDLE FB --- fallback Ad >>>  ").append(this.fallbackAd).toString());
            handleFallback();
        }else
            TUtil.log(NWAdManager.TAG,  "Stop fallback >>> fallback null obj or fallback to used ad source");

        if (this.callbacks != null){
            this.callbacks.onNWAdError(errorCode, errorMessage, null);
        }
    }

    public void onNWAdLeftApplication(){

        TUtil.log(NWAdManager.TAG, "NWAppOpenAdListener :: onNWAdLeftApplication()");

        if (this.callbacks != null){
            this.callbacks.onNWAdLeftApplication();
        }
    }

    public void onNWAdLoaded(NWAppOpenAd nativeAd){

        TUtil.log(NWAdManager.TAG,  ForumHelper.newBuilderFromString("NWAppOpenAdListener :: onNWAdLoaded() ~ ").append(nativeAd.getClass().getName()).toString());

        if (this.callbacks != null){
            // Forwards null rather than the loaded NWAppOpenAd, so callbacks learn only that
            // loading succeeded.
            this.callbacks.onNWAdLoaded(null);
        }
    }

    public void onNWAdOpened(NWAppOpenAd nativeAd){

        TUtil.log(NWAdManager.TAG, ForumHelper.newBuilderFromString("NWAppOpenAdListener :: onNWAdOpened() ~ ").append(nativeAd.getClass().getName()).toString());

        if (this.callbacks != null){
            this.callbacks.onNWAdOpened(null);
        }

        // Display tracking is logged when the ad opens, and only when an ad param is present.
        if (this.adParam != null){
            ABTestManager.getInstance(this.context).generalLog_SplashScreenAdDisplayedTracking(adParam);

        }

    }

    public void onNWImpressionLogged(){

        TUtil.log(NWAdManager.TAG, "NWAppOpenAdListener :: onNWImpressionLogged()");

        if (this.callbacks != null){
            this.callbacks.onNWImpressionLogged();
        }
    }

    /* Outlet the event from NWAdListener < NWAdListener */


    public void setCallbacks(NWAdListener callbacks) {
        this.callbacks = callbacks;
    }

}
