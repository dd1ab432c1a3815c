/*
 * Splash-ad listener for the Pixel source. It adds fallback logging, click reporting under
 * "SplashAd_Pixel" and a debug-only toast carrying the raw error message. It also decides, when
 * the ad opens, whether to display the loaded AdControl at once. Displaying it stamps the splash
 * shown time unless the param asks to skip the cool-down check.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.elmefen.AdControl;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashPixelListener extends NWSplashAdListener {
    public SplashPixelListener(Context context, TAd ad, TAdParam param, NWPreloadSplashAd preloadSplashAd) {
        super(context, ad, param, preloadSplashAd);
    }
    
    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from Pixel");
        super.handleFallback();
    }
    
    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Pixel", adParam);
    }
    
    @Override
    public void onNWAdError(final int errorCode, final String errorMsg, NWSplashAd ad) {
        super.onNWAdError(errorCode, errorMsg, ad);
        if (TUtil.isDebugging()) {
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            // Unlike the Google-mapped sources, this shows the errorMsg passed in,
                            // which is why that parameter is final.
                            Toast.makeText(context, "NWAdManager Pixel Splash Ad onAdFailedToLoad: " + errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public void onNWAdOpened(NWSplashAd ad) {
        super.onNWAdOpened(ad);
    
        // Only a SplashAd_Pixel carries the AdControl to show; any other ad type leaves the base
        // handling as the whole effect.
        if (ad != null && ad instanceof SplashAd_Pixel) {
            boolean showNow = false;
        
            // If the ad is not meant to show right after loading, it shows only once the preload
            // has started showing. For example, with preloadSplashAd null, showNow stays false and
            // nothing is displayed.
            if (!isShowAdAfterLoaded()) {
                showNow = (preloadSplashAd != null && preloadSplashAd.isAdStartShowing());
            } else {
                showNow = true;
            }
        
            AdControl pixelSplash = ((SplashAd_Pixel) ad).pixelSplash;
            if (pixelSplash != null && showNow) {
                pixelSplash.showAd();
            
                // The shown-time update feeds the splash cool-down, so a param with
                // shouldSkipSplashAdCoolDownCheck set leaves the last time unchanged.
                if (adParam != null && !adParam.isShouldSkipSplashAdCoolDownCheck()) {
                    NWAdManager.updateSplashAdShownTime();
                }
            
                TUtil.log(NWAdManager.TAG, "onNWAdOpened  >>> Pixel Splash shows now!");
            }
        
            // Tracking is logged whenever the show-after-load flag is off, even if showNow was
            // false and nothing was displayed.
            if (adParam != null && !isShowAdAfterLoaded) {
                ABTestManager.getInstance(context).generalLog_SplashScreenAdDisplayedTracking(adParam);
            }
        }
    }
}
