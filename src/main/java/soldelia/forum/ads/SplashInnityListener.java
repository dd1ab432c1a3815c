/*
 * Splash-ad listener for the Innity source. It logs fallbacks, reports clicks under
 * "SplashAd_Innity" and, in debug builds, posts a failure task to the Activity's UI thread after
 * the base error handling.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

import unnamed.SplashFailToastTask;

public class SplashInnityListener extends NWSplashAdListener {
    public SplashInnityListener(Context context, TAd ad, TAdParam param, NWPreloadSplashAd preloadSplashAd) {
        super(context, ad, param, preloadSplashAd);
    }
    
    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from Innity");
        super.handleFallback();
    }
    
    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Innity", adParam);
    }
    
    @Override
    public void onNWAdError(int errorCode, String errorMsg, NWSplashAd ad) {
        super.onNWAdError(errorCode, errorMsg, ad);
        if (TUtil.isDebugging()) {
            // SplashFailToastTask receives this listener and the raw error code in place of an
            // inline Runnable.
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new SplashFailToastTask(this, errorCode));
            }
        }
    }
}
