/*
 * Fields the lifecycle callbacks of one splash ad and decides what follows each one. On error it
 * clears the preload holder and sends a fill-state event to Google Analytics when a gid label is
 * set. The first error then starts a fallback through NWAdManager if the fallback ad's source is
 * still unused. On load it reports a successful fill, and on open it updates the splash cool-down
 * time and logs an A/B tracking event. isShowAdAfterLoaded is passed to the fallback render and
 * decides whether a Pixel ad counts as shown. Subclasses override handleFallback to change where a
 * fallback ad is rendered.
 */
package soldelia.forum.ads;

import android.content.Context;

import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public abstract class NWSplashAdListener {
    public Context context;
    public TAd fallbackAd;
    /**
     * Set by the first onNWAdError here, so later errors still send analytics but never start a
     * second fallback.
     */
    public boolean isErrorHandled = false;
    /**
     * Defaults to true and is forwarded to renderSplashAd on fallback; when false, onNWAdOpened
     * does not count Pixel ads as shown.
     */
    public boolean isShowAdAfterLoaded = true;
    public TAdParam adParam;
    public NWPreloadSplashAd preloadSplashAd;

    public NWSplashAdListener(Context context, TAd ad, TAdParam adParam, NWPreloadSplashAd preloadSplashAd){
        this.context = context;
        fallbackAd = ad;
        this.adParam = adParam;
        this.preloadSplashAd = preloadSplashAd;
    }

    public void onNWAdClicked(){
        TUtil.log(NWAdManager.TAG, "NWAdListner :: onNWAdClicked()");
    }

    public void onNWAdClosed() {
        TUtil.log(NWAdManager.TAG, "NWAdListner :: onNWAdClosed()");
    }

    public void onNWAdError(int errorCode, String errorMessage, NWSplashAd ad) {
        TUtil.log(NWAdManager.TAG, String.format("AdError splashAd [code# %1$s]  %2$s", ForumHelper.concatIntString(errorCode, ""), errorMessage));
        // Clears the failed ad object from the preload holder, when this listener has one.
        if(preloadSplashAd != null){
            preloadSplashAd.setAdDisplayObj(null);
        }
        // Google Analytics report
        if(gidForSideMenuGA_str.length() > 0) {
            String label;
            // Error code 3 is reported as a successful request that returned no ad; every other
            // code is reported as a failure. Both labels are built from the same prefix, the gid
            // string and a state suffix.
            if(errorCode == 3){
                label = ForumHelper.appendTwoStrings(ForumHelper.newBuilderFromString("gid_splash&gid="), gidForSideMenuGA_str, "&state=success&ad=empty");
                GAHelper.googleStatEvent(this.context, "ad", label);
            }else{
                label = ForumHelper.appendTwoStrings(ForumHelper.newBuilderFromString("gid_splash&gid="), gidForSideMenuGA_str, "&state=fail");
                GAHelper.googleStatEvent(this.context, "ad", label);
            }
        }
        // The analytics above run on every error, but only the first one gets past this point to
        // the fallback.
        if(isErrorHandled){
            return;
        }else {
            isErrorHandled = true;
        }
        // Fallback needs a fallback ad whose source this adParam has not used yet, which stops a
        // chain of failing sources from cycling.
        if(fallbackAd != null && !adParam.isAdSourceUsed(fallbackAd.getSource())){
            TUtil.log(NWAdManager.TAG, ForumHelper.newBuilderFromString("HANDLE FB --- fallback Ad >>>  ").append(fallbackAd).toString());
            handleFallback();
        }else{
            TUtil.log(NWAdManager.TAG, "Stop fallback >>> fallback null obj or fallback to used ad source");
        }
    }

    /**
     * Called only after onNWAdError has checked that fallbackAd is non-null. If fb is "1" and
     * fallbackTo has entries, the manager turns that list into candidate ads and bids one.
     * renderSplashAd gets both fallbackAd and that pick, which is null when no bid ran.
     */
    public void handleFallback() {
        TAd ad = null;
        if("1".equals(fallbackAd.getFb()) && fallbackAd.getFallbackTo() != null && fallbackAd.getFallbackTo().size() > 0){
            List<TAd> ads = NWAdManager.getInstance(context).extractAdList_fromFbTo(fallbackAd.getFallbackTo(), adParam);
            ad = NWAdManager.getInstance(context).bidAd(ads);
        }
        NWAdManager.getInstance(context).renderSplashAd(fallbackAd, ad, adParam, isShowAdAfterLoaded, preloadSplashAd);
    }

    public void onNWAdLeftApplication(){
        TUtil.log(NWAdManager.TAG, "NWAdListner :: onNWAdLeftApplication()");
    }

    public void onNWAdLoaded(NWSplashAd ad){
        // Reads ad.getClass(), so ad must be non-null.
        TUtil.log(NWAdManager.TAG, ForumHelper.newBuilderFromString("NWAdListner :: onNWAdLoaded() ~ ").append(ad.getClass().getName()).toString());
        //Ad fill State
        if(gidForSideMenuGA_str.length() > 0){
            String label = ForumHelper.appendTwoStrings(ForumHelper.newBuilderFromString("gid_splash&gid="), gidForSideMenuGA_str, "&state=success&ad=ad");
            GAHelper.googleStatEvent(this.context, "ad", label);
        }
    }

    public void onNWImpressionLogged(){

    }

    public boolean isShowAdAfterLoaded(){
        return isShowAdAfterLoaded;
    }

    public void onNWAdOpened(NWSplashAd ad){
        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("NWAdListner :: onNWAdOpened() ~ ").append(ad.getClass().getName()).append(", isShowAdAfterLoaded: "), isShowAdAfterLoaded, NWAdManager.TAG);
        // Vpon splash ads, and Pixel splash ads not shown right after loading, are not counted here
        if(!(ad instanceof SplashAd_Vpon) && (isShowAdAfterLoaded || !(ad instanceof SplashAd_Pixel))){
            // Splash ads after a video leave the cool-down time alone; otherwise the time is
            // updated unless adParam asks to skip the cool-down check.
            if("AFTER_VIDEO".equals(adParam.getPageClassName())) {
                // Splash ads after a video do not update the shown time
            }else if(adParam != null && adParam.isShouldSkipSplashAdCoolDownCheck()){
                TUtil.log(NWAdManager.TAG, "NWAdListner :: onNWAdOpened() skip updating splashAd shown time!");
            }else{
                NWAdManager.updateSplashAdShownTime();
            }
            if(adParam != null) {
                // The A/B display event is logged whenever the ad counts as shown, including
                // after-video ads and ads that skip the cool-down.
                ABTestManager.getInstance(this.context).generalLog_SplashScreenAdDisplayedTracking(adParam);
            }
            ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("onNWAdOpened  >>> General Splash sd shows now! isShowAdAfterLoaded: "), isShowAdAfterLoaded, NWAdManager.TAG);
        }
    }

    public void setShowAdAfterLoaded(boolean isShow){
        isShowAdAfterLoaded = isShow;
    }

    // ------------ Google Analytics ------------ //
    public String gidForSideMenuGA_str = "";
}
