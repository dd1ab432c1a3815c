/*
 * Turns a splash load result into a call on the controller's listener. A null error code means the
 * ad loaded, and any other code is passed on as a failure.
 */
package pelvarix;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;

/**
 * Reports a splash load to the listener set on the splash controller.
 */
public class SplashLoadCallback implements AdLoader.AdLoadCallback {
    public final AdController controller;

    public SplashLoadCallback(AdController controller) {
        this.controller = controller;
    }

    @Override
    public void onAdLoadResult(VponAdRequest.VponErrorCode errorCode) {
        // Only AbsAdController exposes adListener, so any other controller, and null, is ignored.
        if (!(controller instanceof AbsAdController)) {
            return;
        }
        // The listener is read when the result arrives, so a listener set after the load started
        // still hears it.
        VponAdListener listener = ((AbsAdController<?>) controller).adListener;
        if (listener == null) {
            return;
        }
        if (errorCode == null) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(errorCode.getErrorCode());
        }
    }
}
