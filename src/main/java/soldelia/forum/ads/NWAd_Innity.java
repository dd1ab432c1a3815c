/*
 * Adapts an Innity engage ad to the NWAd contract. The constructor stores the unit id unless
 * targetAd is null or the network is stopped. load() needs an Activity context; it first asks
 * NWAdPoolManager for a recycled view under the key "innity" and otherwise calls loadAd, which
 * builds an NWInnityEngageAdView wired to a fresh CusAdLoadCallback and to the shared
 * adEventCallback. Each CusAdLoadCallback starts a timer, and the response or the timer, whichever
 * comes first, sets a flag on that callback so the listener hears only that one outcome.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.ad.EngageAd;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAd_Innity extends NWAd {

    public Context context;
    public String adUnitId;
    public NWAdListener nwAdListener;

    public TAd targetAd;
    public TAdParam adParam;

    public NWInnityEngageAdView adView;

    public NWAd_Innity(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // A null target ad returns before the stop check and before setAdUnitId, so adUnitId stays
        // null and the stopped flag stays false.
        if (this.targetAd == null) return;

        if (NWAdManager.getInstance(context).isAdNetworkStop(targetAd.getSource())) {
            isThisAdNetworkStopped = true;
            return;
        }

        // Here the unit id is only stored and logged; no view is created until load.
        this.setAdUnitId(targetAd.getKey());
    }

    @Override
    public void load() {
        if (this.isThisAdNetworkStopped) return;
        if (this.context == null) return;
        // Contexts that are not an Activity make load return without any listener callback.
        if (!(this.context instanceof Activity)) return;

        adParam.setPoolUseAdSize(targetAd.getAdSizes());
        NWAdParamBase nwAdParamBase = new NWAdParamBase();
        nwAdParamBase.setAdUnitId(adUnitId);
        nwAdParamBase.setAdParam(adParam);
        nwAdParamBase.setNWAdListener(nwAdListener);
        nwAdParamBase.setTargetAd(targetAd);

        // [NWAdPool] Acquire the ad view from pool,
        // if the pool is empty, null would be returned
        NWAdPoolManager adPool = NWAdPoolManager.newInstance(context);
        // Returns null when the pool has nothing for "innity", which sends control to loadAd
        // below.
        View recycledAdView = adPool.pendingLoadAd("innity", nwAdParamBase);

        // Load the view if got a available view
        if (recycledAdView != null && recycledAdView instanceof NWInnityEngageAdView) {
            // The recycled view is taken as it is: this method attaches no callbacks to it and
            // does not call loadAd.
            this.adView = (NWInnityEngageAdView) recycledAdView;
        } else {
            // Or just use the default create ad view method
            this.loadAd();
        }
    }

    public void loadAd() {
        // The guards are repeated because loadAd is public and can be called without going through
        // load.
        if (this.isThisAdNetworkStopped) return;
        if (this.context == null) return;
        if (!(this.context instanceof Activity)) return;

        this.adView = new NWInnityEngageAdView(this.context, adParam);
        this.adView.setAdUnitId(adUnitId);
        this.adView.setNwAdListener(this.nwAdListener);
        // A new callback is created on each load, so each load gets its own timeout timer and its
        // own flags.
        this.adView.setAdLoadCallback(new CusAdLoadCallback());
        this.adView.setAdEventCallback(adEventCallback);
        this.adView.loadAd();
    }

    /**
     * Only leaving the app, unloading and clicks reach the NWAdListener; every other event is only
     * logged.
     */
    public IMAdEngage.AdEventCallback adEventCallback = new IMAdEngage.AdEventCallback() {
        @Override
        public void adActionDidEnd(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adActionDidEnd");
        }

        @Override
        public void adActionWillBegin(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adActionWillBegin");
        }

        @Override
        public void adActionWillLeaveApplication(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adActionWillLeaveApplication");
            if (nwAdListener != null)
                nwAdListener.onNWAdLeftApplication();
        }

        @Override
        public void adDidBeginPreview(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adDidBeginPreview");
        }

        @Override
        public void adDidCancelExpand(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adDidCancelExpand");
        }

        @Override
        public void adDidCloseExpanded(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adDidCloseExpanded");
        }

        @Override
        public void adDidEndPreview(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adDidEndPreview");
        }

        @Override
        public void adDidExpand(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adDidExpand");
        }

        @Override
        public void adDidUnload(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adDidUnload");
            // On unload the current view is destroyed before the listener is told the ad closed.
            if (adView != null) adView.destroy();
            if (nwAdListener != null) nwAdListener.onNWAdClosed();
        }

        @Override
        public void adWasClicked(EngageAd ad) {
            TUtil.log(NWAdManager.TAG, "NWAd_Innity::adWasClicked");
            if (nwAdListener != null) nwAdListener.onNWAdClicked();
        }
    };

    /**
     * Holds the per-load flags that it shares with its InnityAdTimeoutRunnable; whichever of
     * adReady, adFailed or the timeout sets its flag first decides what the listener receives.
     */
    public class CusAdLoadCallback implements AdExecutor.AdLoadCallback {

        public final NWAd_Innity innity = NWAd_Innity.this;
        public boolean isTimeOutOccur = false;
        public boolean isResponseRecived = false;

        public CusAdLoadCallback() {
            int timeout = AD_TIMEOUT;
            // new Handler() binds to the Looper of the constructing thread, so loadAd must run on
            // a thread that has one, and the timeout runs on that thread.
            Handler timeoutHandler = new Handler();
            InnityAdTimeoutRunnable runnable = new InnityAdTimeoutRunnable(this);
            // Example: with the 4000 ms timeout, adReady at 3000 ms sets isResponseRecived and the
            // timer only logs; adReady at 5000 ms finds isTimeOutOccur already set by the timer at
            // 4000 ms and returns.
            timeoutHandler.postDelayed(runnable, timeout);
        }

        @Override
        public void adReady(AdUnit ad) {
            // The ad has been loaded; show it if the view reports it ready.

            TUtil.log(NWAdManager.TAG, "NWAd_Innity === adReady ===");

            isResponseRecived = true;

            // The cast throws ClassCastException if the SDK hands over an AdUnit that is not an
            // EngageAd.
            final EngageAd engageAd = (EngageAd) ad;

            // After a timeout the late ad is only logged, so the listener sees a single result.
            if (isTimeOutOccur) {
                TUtil.log(NWAdManager.TAG, "Time out error handled >>> adReady() need not handle");
                return;
            }

            if (nwAdListener != null)
                nwAdListener.onNWAdLoaded(NWAd_Innity.this);
            // The loaded event is sent even when the view is not yet ready, in which case nothing
            // is shown here.
            if (adView != null)
                if (adView.isAdReady()) adView.show();
        }

        @Override
        public void adFailed(String id, Exception reason) {
            TUtil.logError(NWAdManager.TAG, String.format("NWAd_Innity === adFailed === id:[%s] reason:[%s]", id, reason));

            // After a timeout the failure is only logged; otherwise the flag is set and
            // reason.toString() becomes the message, so reason must not be null.
            if (isTimeOutOccur) {
                TUtil.log(NWAdManager.TAG, "Time out error handled >>> onError() need not handle");
            } else {
                isResponseRecived = true;
                if (nwAdListener != null)
                    nwAdListener.onNWAdError(-1, reason.toString(), NWAd_Innity.this);
                return;
            }
        }
    }

    /**
     * Delay in milliseconds given to postDelayed in the CusAdLoadCallback constructor.
     */
    private final static int AD_TIMEOUT = 4000;

    public class InnityAdTimeoutRunnable implements Runnable {

        CusAdLoadCallback callback = null;

        public InnityAdTimeoutRunnable(CusAdLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            TUtil.logError(NWAdManager.TAG, String.format("InnityAdTimeoutRunnable: time up! [%d]ms", AD_TIMEOUT));

            // A response that arrived before the timer fired cancels the timeout report.
            if (callback.isResponseRecived) {
                TUtil.log(NWAdManager.TAG, "HPM First Response Received time up ");
                return;
            }

            callback.isTimeOutOccur = true;
            if (nwAdListener != null)
                nwAdListener.onNWAdError(-1, "Timeout", NWAd_Innity.this);
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
        TUtil.log(NWAdManager.TAG, new StringBuilder("      ").append(targetAd.getSource()).append(" adUnitId >>> ").append(adUnitId).toString());
    }

    @Override
    public void setAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public View getAdView() {return this.adView;}

    // ========================================================================
    // NWAdPool pool management
    // ========================================================================
    @Override
    public Object getObjForPool() {
        return adView;
    }

    @Override
    public void setObjForPool(Object o) {
        // The cast throws ClassCastException if the pool hands over another view type.
        this.adView = (NWInnityEngageAdView) o;
    }
}
