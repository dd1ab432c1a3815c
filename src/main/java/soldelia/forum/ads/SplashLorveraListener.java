package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

/**
 * Lorvera splash listener. It adds a fallback log line, click reporting under "SplashAd_Lorvera",
 * and a failure toast shown only in debug builds.
 */
public class SplashLorveraListener extends NWSplashAdListener {
    public SplashLorveraListener(Context context, TAd ad, TAdParam param, NWPreloadSplashAd preloadSplashAd) {
        super(context, ad, param, preloadSplashAd);
    }
    
    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from Lorvera");
        super.handleFallback();
    }
    
    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Lorvera", adParam);
    }
    
    @Override
    public void onNWAdError(final int errorCode, String errorMsg, NWSplashAd ad) {
        // The base error handling runs first, so the debug toast is only an extra and never
        // replaces it.
        super.onNWAdError(errorCode, errorMsg, ad);
        if (TUtil.isDebugging()) {
            // The instanceof check already rejects null. Only an Activity offers runOnUiThread, so
            // any other context gets no toast.
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            // The text comes from the Google error-code mapping, even for a Lorvera
                            // failure.
                            String googleMsg = NWAd.getGoogleErrMsgByErrCode(errorCode);
                            
                            Toast.makeText(context, "NWAdManager Lorvera Splash Ad onAdFailedToLoad: " + googleMsg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            }
        }
    }
}
