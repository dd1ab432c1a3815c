/*
 * Admob-specific listener layered on NWSplashAdListener. It logs where a fallback came from before
 * the base fallback runs, and it reports clicks to NWAdManager under "SplashAd_Admob" after the
 * base handling. In debugging builds it also shows a toast describing load failures.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashAdmobListener extends NWSplashAdListener
{
    public SplashAdmobListener(Context context, TAd ad, TAdParam adParam, NWPreloadSplashAd preloadSplashAd)
    {
        super(context, ad, adParam, preloadSplashAd);
    }

    @Override
    public void handleFallback()
    {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from Admob");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked()
    {
        super.onNWAdClicked();
        // adParam is the base listener's field, so the click report carries the same parameters
        // the ad was requested with.
        NWAdManager.reportAdClick("SplashAd_Admob", adParam);
    }

    @Override
    public void onNWAdError(final int errorCode, String errorMsg, NWSplashAd ad)
    {
        super.onNWAdError(errorCode, errorMsg, ad);

        // The toast appears only while debugging and only for an Activity context, since
        // runOnUiThread is needed to post it.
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
                            // The numeric code is turned into text through
                            // NWAd.getGoogleErrMsgByErrCode, and the passed errorMsg is not shown.
                            String errMsg = NWAd.getGoogleErrMsgByErrCode(errorCode);
                            Toast.makeText(context, "NWAdManager Admob Splash Ad onAdFailedToLoad: " + errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
