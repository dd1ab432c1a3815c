/*
 * Adapts an AdControl banner from com.elmefen to the NWAd contract. The constructor stores the
 * unit id unless the ad's source is stopped. load() first asks NWAdPoolManager for a recycled view
 * keyed by the ad's source and otherwise calls loadAd, which creates an NWCustomElmeFenView only
 * for an Activity context. The adListener field turns SDK events into NWAdListener calls, and
 * loadAd also uses it to report a view that could not be created.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.elmefen.AdControl;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAd_Pixel extends NWAd {

    public Context context;
    public NWAdListener nwAdListener;
    public String adUnitId;
    public TAd targetAd;
    public TAdParam adParam;

    public NWCustomElmeFenView adView;

    public NWAd_Pixel(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // targetAd must not be null, since its source is read here without a check.
        if(NWAdManager.getInstance(context).isAdNetworkStop(targetAd.getSource())) {
            isThisAdNetworkStopped = true;
            return;
        }

        this.setAdUnitId(targetAd.getKey());
    }

    /**
     * SDK events map as follows: feed completed means loaded, ad load completed means opened, and
     * browser closed means a click followed by a close.
     */
    public AdControl.OnPMAdListener adListener = new AdControl.OnPMAdListener() {
        @Override
        public void onBrowserClosed() {
            if (null != nwAdListener)
                nwAdListener.onNWAdClicked();

            if (null != nwAdListener)
                nwAdListener.onNWAdClosed();
        }

        @Override
        public void onFailedToLoad(final Exception e) {
            if (nwAdListener != null)
                nwAdListener.onNWAdError(-999, e.toString(), NWAd_Pixel.this);
        }

        @Override
        public void onFeedCompleted() {
            // The banner type is logged only when a view exists; the loaded event is sent either
            // way.
            if(null != adView)
                TUtil.log("nwad", new StringBuilder("\t\tPixel bannerAd banner type: ").append(adView.getBannerType()).toString());

            if (nwAdListener != null)
                nwAdListener.onNWAdLoaded(NWAd_Pixel.this);
        }

        @Override
        public void onAdLoadCompleted() {
            if (nwAdListener != null)
                nwAdListener.onNWAdOpened(NWAd_Pixel.this);
        }
    };

    @Override
    public void load() {
        // Only a null context is rejected here; the Activity check happens later inside
        // createAdView.
        if(null == context || this.isThisAdNetworkStopped) return;

        NWAdParamBase nwAdParamBase = new NWAdParamBase();
        nwAdParamBase.setAdUnitId(adUnitId);
        nwAdParamBase.setAdParam(adParam);
        nwAdParamBase.setOnPMAdListener(this.adListener);
        nwAdParamBase.setNWAdListener(this.nwAdListener);
        nwAdParamBase.setTargetAd(targetAd);

        // [NWAdPool] Acquire the ad view from pool,
        // if the pool is empty, null would be returned
        NWAdPoolManager adPool = NWAdPoolManager.newInstance(context);
        // The pool is keyed by the ad's source, and nwAdParamBase carries both this adapter's SDK
        // listener and the NWAdListener.
        View recycledAdView = adPool.pendingLoadAd(targetAd.getSource(), nwAdParamBase);

        // Load the view if got a available view
        if (recycledAdView != null && recycledAdView instanceof NWCustomElmeFenView) {
            // A recycled view is taken as it is; this method sets no listener or SID on it.
            this.adView = (NWCustomElmeFenView) recycledAdView;
            TUtil.log("nwad", ">> Pixel adview loaded from AdPool");

        } else {
            this.loadAd();
            TUtil.log("nwad", ">> Pixel adview loaded by default");
        }
    }

    public void loadAd() {
        if(this.isThisAdNetworkStopped) return;
        // When createAdView returns null, the listener receives an "Empty adview" error with code
        // -999 instead of no event at all.
        this.adView = this.createAdView();
        if(this.adView != null) {
            this.adView.setAdListener(this.adListener);
            this.adView.setSID(this.adUnitId);

        } else {
            if(this.adListener != null)
                this.adListener.onFailedToLoad(new Exception("Empty adview"));
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void setAdUnitId(final String adUnitId) {
        // Only stored and logged; the id reaches the view in loadAd through setSID.
        this.adUnitId = adUnitId;
        TUtil.log(NWAdManager.TAG, "      Pixel adUnitId >>> " + adUnitId);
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
    public View getAdView() {
        return adView;
    }

    /* package */
    NWCustomElmeFenView createAdView() {
        NWCustomElmeFenView adView = null;
        // Returns null, after logging, for a null context or a context that is not an Activity.
        if(context != null && (context instanceof Activity)) {
            adView = new NWCustomElmeFenView(context);
        } else {
            Log.e(NWAdManager.TAG, String.format("pixel createAdView FAIL, it is not an Activity!"));
        }
        return adView;
    }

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
        this.adView = (NWCustomElmeFenView) o;
    }
}
