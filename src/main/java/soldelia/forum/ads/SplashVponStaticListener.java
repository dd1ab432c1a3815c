/*
 * Splash-ad listener for the static Vpon source. It mirrors the Vpon listener but uses the
 * "VponStatic" fallback log text and the "SplashAd_VponStatic" click key. In debug builds it shows
 * a Google-mapped failure toast.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashVponStaticListener extends NWSplashAdListener {
    public SplashVponStaticListener(Context context, TAd ad, TAdParam param, NWPreloadSplashAd preloadSplashAd) {
        super(context, ad, param, preloadSplashAd);
    }
    
    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from VponStatic");
        super.handleFallback();
    }
    
    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_VponStatic", adParam);
    }
    
    @Override
    public void onNWAdError(final int errorCode, String errorMsg, NWSplashAd ad) {
        super.onNWAdError(errorCode, errorMsg, ad);
        if (TUtil.isDebugging()) {
            // The toast is scheduled only with an Activity context, since posting needs
            // runOnUiThread.
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            // The error code is turned into text with the Google mapping; the
                            // provider's own errorMsg is dropped.
                            String googleMsg = NWAd.getGoogleErrMsgByErrCode(errorCode);
                            
                            Toast.makeText(context, "NWAdManager VponStatic Splash Ad onAdFailedToLoad: " + googleMsg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            }
        }
    }
}
