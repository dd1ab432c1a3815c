/*
 * Splash-ad listener for the web-ad source. It logs fallbacks and reports clicks under
 * "SplashAd_WebAd", and for errors it runs only the base handling, with no debug toast.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashWebAdListener extends NWSplashAdListener {
    public SplashWebAdListener(Context context, TAd ad, TAdParam param, NWPreloadSplashAd preloadSplashAd) {
        super(context, ad, param, preloadSplashAd);
    }
    
    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from WebAd");
        super.handleFallback();
    }
    
    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_WebAd", adParam);
    }
    
    @Override
    public void onNWAdError(final int errorCode, String errorMsg, NWSplashAd ad) {
        // Only the inherited error handling runs here.
        super.onNWAdError(errorCode, errorMsg, ad);
    }
}
