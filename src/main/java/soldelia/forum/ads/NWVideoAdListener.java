/*
 * Splash-listener variant for video ads. On error it clears the held object of the NWVideoAd and
 * sends the fallback to NWAdManager.genVideoAd instead of renderSplashAd. Unlike the base class,
 * errors here send no analytics and never set isErrorHandled, so each error may start a fallback.
 * Opens still run the base cool-down update and A/B logging.
 */
package soldelia.forum.ads;

import android.content.Context;

import java.util.List;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class NWVideoAdListener extends NWSplashAdListener {
    public NWVideoAd videoAd;
    public NWVideoAdListener(Context context, TAd ad, TAdParam adParam, NWVideoAd videoAd) {
        // Passes no preload holder, so the base code that clears one is never reached through this
        // listener.
        super(context, ad, adParam, null);
        this.videoAd = videoAd;
    }

    @Override
    public void onNWAdClicked(){

    }

    @Override
    public void onNWAdClosed() {
        TUtil.log(NWAdManager.TAG, "VideoAdListener :: onNWAdClosed()");
    }

    @Override
    public void handleFallback() {
        TAd fallbackAd = this.fallbackAd;
        TAdParam adParam = this.adParam;
        TAd ad = null;
        // Same rule as the base: a bid runs only for fb "1" with a non-empty fallbackTo list,
        // otherwise genVideoAd receives a null ad.
        if("1".equals(fallbackAd.getFb()) && fallbackAd.getFallbackTo() != null && fallbackAd.getFallbackTo().size() > 0){
            List<TAd> ads = NWAdManager.getInstance(context).extractAdList_fromFbTo(fallbackAd.getFallbackTo(), adParam);
            ad = NWAdManager.getInstance(context).bidAd(ads);
        }
        NWAdManager.getInstance(context).genVideoAd(context, fallbackAd, ad, adParam, videoAd);
    }

    @Override
    public void onNWAdError(int errorCode, String errorMessage, NWSplashAd ad) {
        TUtil.log(NWAdManager.TAG, String.format("VideoAdListener :: AdError [code# %1$s]  %2$s", ForumHelper.concatIntString(errorCode, ""), errorMessage));
        // After this, show() on videoAd does nothing until a new ad object is set.
        videoAd.setAdDisplayObj(null);
        TAd fallbackAd = this.fallbackAd;
        TAdParam adParam = this.adParam;
        // The used-source check is the only thing that keeps repeated errors from starting
        // repeated fallbacks.
        if(fallbackAd != null && !adParam.isAdSourceUsed(fallbackAd.getSource())){
            handleFallback();
        }else{
            TUtil.log(NWAdManager.TAG, "Stop fallback >>> No Video Ad shown");
        }
    }

    @Override
    public void onNWAdLoaded(NWSplashAd ad) {
        TUtil.log(NWAdManager.TAG, "VideoAdListener :: onNWAdLoaded(NWSplashAd ad)");
    }

    @Override
    public void onNWImpressionLogged() {

    }

    @Override
    public void onNWAdLeftApplication() {

    }

    @Override
    public void onNWAdOpened(NWSplashAd ad) {
        TUtil.log(NWAdManager.TAG, "VideoAdListener :: onNWAdOpened(NWSplashAd ad)");
        // Runs the base open handling, which updates the cool-down time and logs the A/B event
        // under the same rules.
        super.onNWAdOpened(ad);
    }
}
