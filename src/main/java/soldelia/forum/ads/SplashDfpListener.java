/*
 * Listener for the Dfp splash, layered on NWSplashAdListener. It logs where a fallback came from
 * and reports clicks under "SplashAd_Dfp". In debugging builds it toasts load failures. Unlike the
 * other splash listeners here, it also shows a freshly loaded ad, but only when the preload splash
 * has already started showing.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashDfpListener extends NWSplashAdListener
{
    public SplashDfpListener(Context context, TAd ad, TAdParam adParam, NWPreloadSplashAd preloadSplashAd)
    {
        super(context, ad, adParam, preloadSplashAd);
    }

    @Override
    public void handleFallback()
    {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from Dfp");
        super.handleFallback();
    }

    @Override
    public void onNWAdLoaded(NWSplashAd ad)
    {
        super.onNWAdLoaded(ad);

        // If preloadSplashAd is null, or has not started showing yet, the ad stays loaded and
        // unshown, and something else must call show().
        boolean isAdStartShowing = preloadSplashAd != null && preloadSplashAd.isAdStartShowing();
        if (ad != null && isAdStartShowing)
            ad.show();
    }

    @Override
    public void onNWAdClicked()
    {
        super.onNWAdClicked();
        // The click is reported after the base handling, tagged "SplashAd_Dfp".
        NWAdManager.reportAdClick("SplashAd_Dfp", adParam);
    }

    @Override
    public void onNWAdError(final int errorCode, String errorMsg, NWSplashAd ad)
    {
        super.onNWAdError(errorCode, errorMsg, ad);

        // Debugging only. The Activity check is needed because the toast is posted with
        // runOnUiThread.
        if (TUtil.isDebugging())
        {
            if (context != null && context instanceof Activity)
            {
                ((Activity)context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (context != null)
                        {
                            // The toast text comes from the numeric code through the shared Google
                            // error lookup; errorMsg is not used.
                            String errMsg = NWAd.getGoogleErrMsgByErrCode(errorCode);
                            Toast.makeText(context, "NWAdManager Dfp Splash Ad onAdFailedToLoad: " + errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
