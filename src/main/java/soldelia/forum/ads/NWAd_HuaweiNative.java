/*
 * Adapts a Huawei HMS native ad to the NWAd contract and picks a page-specific view to show it.
 * The constructor stops the adapter if the network is switched off or HMS is missing. Otherwise it
 * derives the ad unit id, and setting that id also builds the view through createAdView. load()
 * hands the view the HMS AdListener bridge, the NWAdListener, the unit id and the params, then
 * calls show on it. The adListener bridge turns HMS callbacks into NWAdListener events. The pool
 * methods read and replace the same adView field.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;

import com.huawei.hms.ads.AdListener;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.HuaweiHmsSdkUtil;
import soldelia.forum.util.TUtil;

public class NWAd_HuaweiNative extends NWAd {

    public Context context;
    public NWAdListener nwAdListener;
    public String adUnitId;
    public TAd targetAd;
    public TAdParam adParam;

    /**
     * Built by createAdView whenever setAdUnitId runs, or replaced through setObjForPool; it stays
     * null after an early constructor return or when context is null.
     */
    public NWBaseHuaweiNativeAdView adView;

    public NWAd_HuaweiNative(Context context, TAd targetAd, TAdParam adParam, NWAdListener nwAdListener) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;
        this.nwAdListener = nwAdListener;

        // The stop check runs first and returns without telling the listener, while missing HMS
        // below reports error code 0 to the listener.
        if (NWAdManager.getInstance(context).isAdNetworkStop("huawei_native")) {
            isThisAdNetworkStopped = true;
            return;
        }

        if (!HuaweiHmsSdkUtil.isHmsAvailable(context)) {
            isThisAdNetworkStopped = true;
            TUtil.logError(NWAdManager.TAG, String.format("NWAd_HuaweiNative HMS is unavailable! pageClass[%s] adParam:%s", adParam.getPageClassName(), adParam.toString()));
            // This error fires inside the constructor, so only the listener passed to the
            // constructor can receive it; one set later with setAdListener does not.
            if (nwAdListener != null)
                nwAdListener.onNWAdError(0, "HMS is unavailable", this);
            return;
        }

        // Setting the unit id also creates the ad view, so a view exists right after construction
        // unless one of the early returns was taken.
        this.setAdUnitId(NWAdManager.extractAdUnitId(targetAd.getKey(), this.adParam));
    }

    /**
     * Bridge from HMS callbacks to the NWAdListener; onAdClicked and onAdImpression only call
     * super, so clicks reach the listener through onAdLeave instead.
     */
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (nwAdListener != null)
                nwAdListener.onNWAdClosed();
        }

        @Override
        public void onAdFailed(int i) {
            super.onAdFailed(i);
            // The HMS error code is passed on unchanged with a fixed message.
            if (nwAdListener != null)
                nwAdListener.onNWAdError(i, "Huawei Native Banner", NWAd_HuaweiNative.this);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLeave() {
            super.onAdLeave();
            // Leaving the app is reported as left-application first and then as a click.
            if (nwAdListener != null)
                nwAdListener.onNWAdLeftApplication();
            if (nwAdListener != null)
                nwAdListener.onNWAdClicked();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (nwAdListener != null)
                nwAdListener.onNWAdLoaded(NWAd_HuaweiNative.this);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (nwAdListener != null)
                nwAdListener.onNWAdOpened(NWAd_HuaweiNative.this);
        }
    };

    @Override
    public void load() {
        // load does not fetch anything itself: with no view it does nothing, and otherwise it
        // re-wires the view on each call so that a listener set through setAdListener after
        // construction takes effect here.
        if (this.isThisAdNetworkStopped) return;
        if (adView != null) {
            NWBaseHuaweiNativeAdView nwAdView = adView;
            nwAdView.setAdListener(adListener);
            nwAdView.setNwAdListener(nwAdListener);
            nwAdView.setAdUnit(adUnitId);
            nwAdView.setAdParam(adParam);
            nwAdView.show();
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void setAdUnitId(final String adUnitId) {
        // Each call rebuilds the view, so it drops any view taken from the pool or built earlier.
        this.adUnitId = adUnitId;
        adView = createAdView();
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

    /* package */ NWBaseHuaweiNativeAdView createAdView() {
        // Maps the page class name to a view subclass, for example THREAD_LIST with viewMode 0 or
        // 1 gives CellThreadGallery, THREAD_LIST with viewMode 2 gives CellThreadText, and a name
        // that matches no branch falls back to CellThreadText; a null context returns null.
        NWBaseHuaweiNativeAdView adView = null;
        if (context != null) {
            if ("HOME_FOCUS".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellThreadGallery(context, adParam);

            } else if ("HOME_PERSONALIZE".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellThreadGallery(context, adParam);

            } else if ("VIDEO_CHANNEL".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellThreadGallery(context, adParam);

            } else if ("VIDEO_CHANNEL".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellThreadGallery(context, adParam);

            } else if ("NEWS".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellThreadGallery(context, adParam);

            } else if ("HOME_THEMATIC".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellThreadGallery(context, adParam);

            } else if ("THREAD_LIST".equals(adParam.getPageClassName())) {
                if (adParam.getViewMode() == 1) {
                    adView = new NWHuaweiNativeAdView_CellThreadGallery(context, adParam);
                } else if (adParam.getViewMode() == 0) {
                    adView = new NWHuaweiNativeAdView_CellThreadGallery(context, adParam);
                } else {
                    adView = new NWHuaweiNativeAdView_CellThreadText(context, adParam);
                }

            } else if ("POST_LIST".equals(adParam.getPageClassName())) {
                // The view_type extra from the ad is written into the shared adParam before the
                // view is built, so the value is already in adParam when the view receives it.
                String viewType = NWAdManager.getExtraStrByKey(targetAd, "view_type");
                adParam.setExtra(viewType);
                adView = new NWHuaweiNativeAdView_CellPostList_2(context, adParam);

            } else if ("RANK_TOPIC".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellRankTopic(context, adParam);

            } else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellMine(context, adParam);

            } else if ("BROWSER".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellBrowser(context, adParam);

            } else if ("IMAGE_VIEWER".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellImageViewer(context, adParam);

            } else if ("EXTENDED_READING".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellExtendedReading(context, adParam);

            } else if ("INFO_BAR".equals(adParam.getPageClassName())) {
                adView = new NWHuaweiNativeAdView_CellInfoBar(context, adParam);

            } else {
                adView = new NWHuaweiNativeAdView_CellThreadText(context, adParam);
            }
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
        // The cast throws ClassCastException if the pool hands over an object of another type.
        this.adView = (NWBaseHuaweiNativeAdView) o;
    }
}
