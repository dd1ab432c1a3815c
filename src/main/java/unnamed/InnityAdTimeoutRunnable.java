/*
 * Timeout guard for an Innity ad load. When it runs before the load callback has recorded a
 * response, it flags the callback as timed out and reports error -1 to the ad's listener, which
 * the log treats as the point to fall back.
 */
package unnamed;

import soldelia.forum.ads.NWAdListener;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.NWAd_Innity;
import soldelia.forum.util.TUtil;

public final class InnityAdTimeoutRunnable implements Runnable {
    public final NWAd_Innity.CusAdLoadCallback callback;

    @Override
    public final void run() {

        final NWAd_Innity.CusAdLoadCallback callback = this.callback;
        if (!callback.isResponseRecived) {
            TUtil.logError(NWAdManager.TAG, "Innity failed to fetch Ad time out => fallback ...");
            // The flag is set before the listener is notified, so it is already visible to
            // anything the error handler triggers. A null listener leaves only the flag and the
            // log.
            callback.isTimeOutOccur = true;
            final NWAd_Innity innity = callback.innity;
            final NWAdListener nwAdListener = innity.nwAdListener;
            if (nwAdListener != null)
                nwAdListener.onNWAdError(-1, "Innity fetch Ad time out!", innity);
        }
    }

    public InnityAdTimeoutRunnable(NWAd_Innity.CusAdLoadCallback callback) {
        this.callback = callback;
    }
}
