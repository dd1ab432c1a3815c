/*
 * Google-specific app-open listener that adds logging and reporting around the base
 * NWAppOpenAdListener behaviour, with each override calling the superclass implementation. Clicks
 * are also reported to NWAdManager under the "AppOpenAd_Google" name. In debug builds an error
 * also shows a short toast when the context is an Activity.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class AppOpenGoogleListener extends NWAppOpenAdListener {

    public AppOpenGoogleListener(Context context, TAd nextInPipeAdSetting, TAdParam adParam, NWPreloadAppOpenAd prefetchedAd) {
        super(context, nextInPipeAdSetting, adParam, prefetchedAd);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback [ APPOPEN ] >>> from AppOpenAd_Google");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        // Reported after the base click handling, tagged with this listener's ad param.
        NWAdManager.reportAdClick("AppOpenAd_Google", adParam);
    }

    @Override
    public void onNWAdClosed() {
        TUtil.log(NWAdManager.TAG, "onNWAdClosed >>> from AppOpenAd_Google");
        super.onNWAdClosed();
    }

    @Override
    public void onNWAdError(int errorCode, final String errorMsg, NWAppOpenAd adObjRef) {
        super.onNWAdError(errorCode, errorMsg, adObjRef);

        if ( TUtil.isDebugging() && context != null && context instanceof Activity) {

            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if ( context != null ) {

                        Toast.makeText(context, "NWAdManager AppOpenAd_Google onAdFailedToLoad: " + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onNWAdOpened(NWAppOpenAd adObjRef) {
        TUtil.log(NWAdManager.TAG, "onNWAdOpened >>> from AppOpenAd_Google");
        super.onNWAdOpened(adObjRef);
    }
}
