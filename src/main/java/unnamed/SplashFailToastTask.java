/*
 * Runnable that shows a short toast with the error message for a failed splash ad load, using the
 * listener's context.
 */
package unnamed;

import android.widget.Toast;

import soldelia.forum.ads.NWAd;
import soldelia.forum.ads.SplashInnityListener;

/*
    Showing a toast with an error msg when loading the splash ad of Innity fails.
 */
public final class SplashFailToastTask implements Runnable {
    public final SplashInnityListener listener;
    public final int errorCode;

    public SplashFailToastTask(SplashInnityListener listener, int errorCode) {
        this.listener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Without a context no toast can be built, so nothing happens.
        if (listener.context != null) {
            // The numeric error code is turned into readable text, which is appended to a fixed
            // prefix.
            String errorMessage = NWAd.getGoogleErrMsgByErrCode(errorCode);
            Toast.makeText(
                    listener.context,
                    "NWAdManager Innity SplashAd onAdFailedToLoad: " + errorMessage,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
