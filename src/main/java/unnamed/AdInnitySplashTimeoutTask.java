/*
 * Timeout action for a splash ad load: if the load callback has not yet received a response, it
 * marks the callback as timed out, reports an error to the activity's splash listener and closes
 * the activity.
 */
package unnamed;

import soldelia.forum.ads.AdInnitySplashActivity;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.NWSplashAdListener;
import soldelia.forum.util.TUtil;

public final class AdInnitySplashTimeoutTask implements Runnable {
    public final AdInnitySplashActivity.CusAdLoadCallback callback;

    public AdInnitySplashTimeoutTask(AdInnitySplashActivity.CusAdLoadCallback callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AdInnitySplashActivity.CusAdLoadCallback callback = this.callback;
        // A response received in time makes this run do nothing.
        if (!callback.isResponseReceived) {
            TUtil.logError(NWAdManager.TAG, "Innity SplashAd failed to fetch Ad time out => fallback ...");
            // Set before the listener and finish() run, so the flag is already true while they
            // execute.
            callback.isTimeOutOccur = true;
            AdInnitySplashActivity activity = callback.activity;
            NWSplashAdListener nwAdListener = activity.nwAdListener;
            // The listener is optional; the activity is finished whether or not one is set.
            if (nwAdListener != null) {
                nwAdListener.onNWAdError(0, "Innity fetch SplashAd time out!", activity.adObjRef);
            }
            callback.activity.finish();
        }
    }
}
