/*
 * Splash-ad listener for the AdBroker source. It logs before delegating fallback to the shared
 * splash listener, and it reports clicks after the base click handling. While debugging, it also
 * shows a short toast with the load error message.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashAdBrokerListener extends NWSplashAdListener
{
    public SplashAdBrokerListener( Context context, TAd fallbackAd, TAdParam adParam, NWPreloadSplashAd preloadSplashAd )
    {
        super( context, fallbackAd, adParam, preloadSplashAd );
    }

    @Override
    public void handleFallback()
    {
        TUtil.log( NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from AdBroker" );
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked()
    {
        super.onNWAdClicked();
        NWAdManager.reportAdClick( "SplashAd_AdBroker", adParam );
    }

    @Override
    public void onNWAdError(int errCode, final String errMsg, NWSplashAd source)
    {
        super.onNWAdError(errCode, errMsg, source);
        // The toast appears only while debugging and only when the context is an Activity, because
        // runOnUiThread is an Activity method; the error callback's thread is therefore not
        // assumed to be the UI thread.
        if( TUtil.isDebugging() && context != null && context instanceof Activity)
        {
            ((Activity) context).runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // The context field is read again when the runnable runs, so it is checked
                    // again here rather than relying on the earlier check.
                    if( context != null )
                    {
                        String tmp = TUtil.Null2Str(errMsg);
                        Toast.makeText( context, "NWAdManager AdBroker Splash Ad onAdFailedToLoad: " + tmp, Toast.LENGTH_SHORT ).show();
                    }
                }
            } );
        }
    }
}
