/*
 * Wraps one AdBroker ad placement as an NWAd. The constructor checks whether the "adbroker"
 * network is stopped and, if it is not, uses the target ad's key as both the unit id and the
 * broker key. load() or loadAd() builds an AdBroker, stores it in the shared TAdParam as its
 * extra, registers a listener and calls fetchAd(), keeping the returned view in adView. The
 * listener forwards errors, clicks, impressions and opened events to the NWAdListener given
 * through setAdListener, so that listener must be set before loading to receive them. Native ads
 * are drawn by createAdView, which picks a cell layout from the page class name.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import soldelia.ad.AdBroker.AdBroker;
import soldelia.ad.AdBroker.AdBrokerNative;
import soldelia.ad.AdBroker.AdError;
import soldelia.ad.ui.AdBrokerView;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWAd_AdBroker extends NWAd {
    public Context context;
    /**
     * adbrokerUrl always holds the same value as adUnitId, because setAdUnitId writes both. It is
     * the value handed to the broker as its ad key.
     */
    public String adUnitId, adbrokerUrl;
    public AdBroker adBroker;
    public AdBrokerView adView;
    public TAd targetAd;
    public TAdParam adParam;
    public NWAdListener nwAdListener;
    /**
     * Held only for the ad pool: setObjForPool stores it and getObjForPool returns it.
     */
    public Object adObj;

    public NWAd_AdBroker(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("adbroker");
        // When the network is stopped, the constructor returns here and leaves adUnitId and
        // adbrokerUrl null. load() and loadAd() then return at once because of the same flag.
        if (isThisAdNetworkStopped) return;
        this.setAdUnitId(targetAd.getKey());
    }

    /**
     * The native cell type depends only on the page class name. Home focus, personalise, video,
     * news and thematic pages get the gallery cell. THREAD_LIST uses the gallery cell for view
     * mode 1 and the text cell for any other mode; for example, mode 2 lands in the text branch.
     * POST_LIST and RANK_TOPIC get their own cells, and pages accepted by checkPagePlaceUsingMy
     * get the mine cell. Any other name falls back to the text cell.
     */
    public static NWBaseAdBrokerNativeAdView createAdView(Context context, AdBrokerNative adBrokerNative, TAdParam adParam) {
        NWBaseAdBrokerNativeAdView adView;
        if ("HOME_FOCUS".equals(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellThreadGallery(context, adParam, adBrokerNative);
        } else if ("HOME_PERSONALIZE".equals(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellThreadGallery(context, adParam, adBrokerNative);
        } else if ("VIDEO_CHANNEL".equals(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellThreadGallery(context, adParam, adBrokerNative);
        } else if ("VIDEO_CHANNEL".equals(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellThreadGallery(context, adParam, adBrokerNative);
        } else if ("NEWS".equals(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellThreadGallery(context, adParam, adBrokerNative);
        } else if ("HOME_THEMATIC".equals(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellThreadGallery(context, adParam, adBrokerNative);
        } else if ("THREAD_LIST".equals(adParam.getPageClassName())) {
            // view mode 1: picture, 0: text
            if (adParam.getViewMode() == 1) {
                adView = new NWAdBrokerNativeAdView_CellThreadGallery(context, adParam, adBrokerNative);
            } else if (adParam.getViewMode() == 0) {
                adView = new NWAdBrokerNativeAdView_CellThreadText(context, adParam, adBrokerNative);
            } else {
                adView = new NWAdBrokerNativeAdView_CellThreadText(context, adParam, adBrokerNative);
            }
        } else if ("POST_LIST".equals(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellPostList(context, adParam, adBrokerNative);
        } else if ("RANK_TOPIC".equals(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellRankTopic(context, adParam, adBrokerNative);
        } else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName())) {
            adView = new NWAdBrokerNativeAdView_CellMine(context, adParam, adBrokerNative);
        } else {
            adView = new NWAdBrokerNativeAdView_CellThreadText(context, adParam, adBrokerNative);
        }

        return adView;
    }

    @Override
    public Object getAdObject() {
        // getAdObject and getAdView both return the view from fetchAd(), so they stay null until
        // load() or loadAd() has run.
        return this.adView;
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override public View getAdView() {
        return adView;
    }

    @Override
    public Object getObjForPool() {
        return this.adObj;
    }

    @Override
    public void load() {
        if (context == null || isThisAdNetworkStopped) return;

        adBroker = new AdBroker(context);
        adBroker.setAdKey(adbrokerUrl);
        // The broker is put into the shared TAdParam before the fetch, so code that holds that
        // TAdParam can reach this broker instance.
        adParam.setExtra(adBroker);
        adBroker.setOnBannerAdListener(new AdBroker.OnBannerAdListener() {
            @Override
            public void onError(String msg, AdError error) {
                TUtil.log("NWAd", "NWADListener ~ onError (null NWAdlistener) >> "+(nwAdListener == null));

                if (nwAdListener != null)
                {
                    // A null AdError is reported with code -999 and an empty message, so the
                    // listener always receives a code.
                    String err = (error != null) ? error.getErrorMsg(): "";
                    int errCode = (error != null) ? error.getErrorCode(): -999;
                    nwAdListener.onNWAdError(errCode, err, NWAd_AdBroker.this);
                }
            }

            @Override
            public void onAdClicked() {
                TUtil.log(NWAdManager.TAG, "onAdClicked() @@@ NWAd_AdBroker");
                if (nwAdListener != null) nwAdListener.onNWAdClicked();
            }

            @Override
            public void onImpressionCounted() {
                TUtil.log(NWAdManager.TAG, "onImpressionCounted() @@@ NWAd_AdBroker");
                if (nwAdListener != null) nwAdListener.onNWImpressionLogged();
            }

            @Override
            public void onAdRendered(AdBroker.AdType adType) {
                TUtil.log(NWAdManager.TAG, "onAdRendered @@@ NWAd_AdBroker >>> "+adType);
            }

            @Override public void onNativeAdLoaded(AdBroker.AdType adType, AdBrokerNative adBrokerNative) {
                TUtil.log(NWAdManager.TAG, "onNativeAdLoaded @@@ NWAd_AdBroker >>> "+adType);

                // The native cell is built from the field adParam and shown at once. The adView
                // field keeps the value that fetchAd() returned, not this cell.
                NWBaseAdBrokerNativeAdView adView = NWAd_AdBroker.createAdView(context, adBrokerNative, adParam);
                adView.show();
                if (nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AdBroker.this);
            }

            @Override
            public void onWebAdLoaded(AdBroker.AdType adType, ViewGroup webView) {
                TUtil.log(NWAdManager.TAG, "onWebAdLoaded @@@ NWAd_AdBroker >>> "+adType);

                if (nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AdBroker.this);

                // Web ads get the ad_margin dimension, converted to pixels, as top and bottom
                // padding; left and right padding are set to 0.
                int padding = DeviceUtil.getDimenResPx(context, soldelia.forum.app.R.dimen.ad_margin);
                webView.setPadding(0, padding, 0, padding);
            }
        });

        // From here to the end of the method the name adParam means this local NWAdParamBase, not
        // the TAdParam field that the callbacks above read. The local carries the unit id, params,
        // listener, key, broker and target ad.
        NWAdParamBase adParam = new NWAdParamBase();
        adParam.setAdUnitId(adUnitId);
        adParam.setAdParam(this.adParam);
        adParam.setNWAdListener(nwAdListener);
        adParam.setAdKey(adBroker.getAdKey());
        adParam.setAdBroker(adBroker);
        adParam.setTargetAd(targetAd);

        TUtil.log("NWAd", String.format("devad >>> newView!=null %s ,  newView instanceof AdBrokerView %s", false, false));

        // Callbacks arrive later through the listener registered above; only the view returned now
        // is kept.
        adView = adBroker.fetchAd();
    }

    /**
     * Follows the same flow and listener behaviour as load(), but fetches without building the
     * NWAdParamBase and without the debug log.
     */
    public void loadAd() {
        if (context == null || isThisAdNetworkStopped) return;

        adBroker = new AdBroker(context);
        adBroker.setAdKey(adbrokerUrl);
        adParam.setExtra(adBroker);
        adBroker.setOnBannerAdListener(new AdBroker.OnBannerAdListener() {
            @Override
            public void onError(String msg, AdError error) {
                if (nwAdListener != null)
                {
                    String err = (error != null) ? error.getErrorMsg(): "";
                    int errCode = (error != null) ? error.getErrorCode(): -999;
                    nwAdListener.onNWAdError(errCode, err, NWAd_AdBroker.this);
                }
            }

            @Override
            public void onAdClicked() {
                TUtil.log(NWAdManager.TAG, "onAdClicked() @@@ NWAd_AdBroker");
                if (nwAdListener != null) nwAdListener.onNWAdClicked();
            }

            @Override
            public void onImpressionCounted() {
                TUtil.log(NWAdManager.TAG, "onImpressionCounted() @@@ NWAd_AdBroker");
                if (nwAdListener != null) nwAdListener.onNWImpressionLogged();
            }

            @Override
            public void onAdRendered(AdBroker.AdType adType) {
                TUtil.log(NWAdManager.TAG, "onAdRendered @@@ NWAd_AdBroker >>> "+adType);
            }

            @Override public void onNativeAdLoaded(AdBroker.AdType adType, AdBrokerNative adBrokerNative) {
                TUtil.log(NWAdManager.TAG, "onNativeAdLoaded @@@ NWAd_AdBroker >>> "+adType);


                NWBaseAdBrokerNativeAdView adView = NWAd_AdBroker.createAdView(context, adBrokerNative, adParam);
                adView.show();

                if (nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AdBroker.this);
            }

            @Override
            public void onWebAdLoaded(AdBroker.AdType adType, ViewGroup webView) {
                TUtil.log(NWAdManager.TAG, "onWebAdLoaded @@@ NWAd_AdBroker >>> "+adType);

                if (nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AdBroker.this);

                int padding = DeviceUtil.getDimenResPx(context, soldelia.forum.app.R.dimen.ad_margin);
                webView.setPadding(0, padding, 0, padding);
            }
        });

        adView = adBroker.fetchAd();
    }

    @Override
    public void setAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // The broker reads this key when setAdKey is called during loading. Changing the unit id
        // afterwards does not reach an AdBroker that already exists.
        this.adbrokerUrl = adUnitId;
    }

    @Override public void setObjForPool(Object obj) {
        this.adObj = obj;
    }
}
