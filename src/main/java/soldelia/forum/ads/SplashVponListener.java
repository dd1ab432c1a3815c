/*
 * Splash-ad listener for the Vpon source. It logs the fallback before the base fallback runs and
 * reports clicks under "SplashAd_Vpon" after the base click handling. In debug builds it shows a
 * failure toast on the UI thread when the context is an Activity.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashVponListener extends NWSplashAdListener {
    public SplashVponListener(Context context, TAd ad, TAdParam param, NWPreloadSplashAd preloadSplashAd) {
        super(context, ad, param, preloadSplashAd);
    }
    
    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from Vpon");
        super.handleFallback();
    }
    
    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Vpon", adParam);
    }
    
    @Override
    public void onNWAdError(final int errorCode, String errorMsg, NWSplashAd ad) {
        super.onNWAdError(errorCode, errorMsg, ad);
        if (TUtil.isDebugging()) {
            // Non-Activity contexts get no toast because runOnUiThread belongs to Activity; the
            // base error handling has already run either way.
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            // The message is looked up from the error code through the Google
                            // mapping, while errorMsg is not shown.
                            String googleMsg = NWAd.getGoogleErrMsgByErrCode(errorCode);
                            
                            Toast.makeText(context, "NWAdManager Vpon Splash Ad onAdFailedToLoad: " + googleMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
