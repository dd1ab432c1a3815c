/*
 * Wraps an AdSense for Search native ad as an NWAd backed by NWAfsNativeAdView. The constructor
 * applies the same stop checks, under the same network key, as the AdSense search ad. setAdUnitId
 * then reads the style id and row count from the ad's extras and builds the view. load() pushes
 * the ad unit, rows, style id and both listeners into the view and starts the request. The view is
 * shown only when adListener's onAdLoaded fires, which then reports loaded and opened to
 * nwAdListener.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.afsn.AdListener;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAd_AfsNativeSearch extends NWAd {
    public Context context;
    public String adUnitId;
    /**
     * Default style id, replaced in setAdUnitId when the style_id extra is non-empty.
     */
    public String styleId = "YOUR_AFS_STYLE_ID";
    public String searchQuery;
    public int rows = 1;

    public TAd targetAd;
    public TAdParam adParam;
    public NWAdListener nwAdListener;

    public NWAfsNativeAdView adView;

    public NWAd_AfsNativeSearch(Context context, TAd targetAd, TAdParam adParam){
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // Check whether the current ad is stopped or keep back.
        if (isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("adsense_search"))
            return;
        // Both checks store their result in the inherited flag. Returning early leaves adUnitId
        // and adView null, so load() only logs.
        if(isThisAdNetworkStopped = NWAdManager.getInstance(context).isGoogleAdsNetworkStop(adParam)){
            TUtil.logError(NWAdManager.TAG, String.format("AfsNativeSearch AD block detected! pageClass[%s] adParam:%s", adParam.getPageClassName(), adParam.toString()));
            return;
        }

        setAdUnitId(targetAd.getKey());
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;

        String style_id = NWAdManager.getExtraStrByKey(this.targetAd, "style_id");
        // TextUtils.isEmpty treats null and "" alike, so either one keeps the default.
        if(!TextUtils.isEmpty(style_id)) this.styleId = style_id;

        String row = NWAdManager.getExtraStrByKey(this.targetAd, "rows");
        // Same parsing as the search ad: "2" gives 2, a non-number falls back to 1, and a missing
        // extra leaves 1.
        if(row != null) {
            try {
                rows = Integer.parseInt(row);
            } catch (NumberFormatException e) {
                rows = 1;
                e.printStackTrace();
            }
        }

        adView = context == null ? null : new NWAfsNativeAdView(context, adParam);

        TUtil.log(NWAdManager.TAG, "      AfsNative Search adUnitId >>> " + this.adUnitId);
        TUtil.log(NWAdManager.TAG, "      AfsNative Search style_id >>> " + this.styleId);
        TUtil.log(NWAdManager.TAG, "      AfsNative Search rows >>> " + this.rows);
    }

    @Override
    public void load() {
        // Unlike the AdSense search ad, there is no channel check here. A null context means
        // adView is null, so this guard also covers the calls below.
        if (context != null && !isThisAdNetworkStopped && adUnitId != null) {
            searchQuery = adParam.getSearchQuery();
            TUtil.log(NWAdManager.TAG, String.format("load() searchQuery:[%s]" , searchQuery));
            // The unit, rows and style are pushed on every load, so values changed after
            // setAdUnitId still take effect.
            adView.setAdUnitId(adUnitId);
            adView.setRows(rows);
            adView.setStyleId(styleId);
            // The view receives nwAdListener directly and adListener for the AFS SDK callbacks.
            adView.setNwAdListener(nwAdListener);
            adView.setAfsAdListener(adListener);
            adView.loadAd();

        } else {
            TUtil.logError(NWAdManager.TAG, "Search Ad :: load() invalid input data, cancel action");
        }
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public Object getObjForPool() {
        return adView;
    }

    @Override
    public void setObjForPool(Object obj) {
        adView = (NWAfsNativeAdView) obj;
    }

    @Override
    public void setAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public View getAdView() {
        return this.adView;
    }

    public AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            TUtil.log(NWAdManager.TAG, "AfsNative >> onAdLoaded");
            // The view is shown only after a successful load, and then loaded and opened are
            // reported in that order.
            if(adView != null) adView.show();
            if(nwAdListener != null) nwAdListener.onNWAdLoaded(NWAd_AfsNativeSearch.this);
            if(nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AfsNativeSearch.this);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            TUtil.logError(NWAdManager.TAG, "AfsNative >> onAdFailedToLoad: "+errorCode);
            // The message is always empty here, unlike the AdMob and AdSense listeners, which look
            // up Google error text.
            if(nwAdListener != null)  nwAdListener.onNWAdError(errorCode, "", NWAd_AfsNativeSearch.this);
        }

        @Override
        public void onAdLeftApplication() {
            TUtil.log(NWAdManager.TAG, "AfsNative >> onAdLeftApplication");
            if(nwAdListener != null) nwAdListener.onNWAdLeftApplication();
            // Leaving the app is also counted as a click.
            if(nwAdListener != null) nwAdListener.onNWAdClicked();  // Clicking this object will trigger that code!!
        }

        @Override
        public void onSpaAddToCartClicked(String title, String imageUrl) {
            TUtil.log(NWAdManager.TAG, "AfsNative >> onSpaAddToCartClicked");
            // Add-to-cart and ad clicks are reported only as clicks, without a left-application
            // event.
            if(nwAdListener != null) nwAdListener.onNWAdClicked();  // Clicking this object will trigger that code!!
        }

        @Override
        public void onSpaAdClicked(String title, String imageUrl) {
            TUtil.log(NWAdManager.TAG, "AfsNative >> onSpaAdClicked");
            if(nwAdListener != null) nwAdListener.onNWAdClicked();  // Clicking this object will trigger that code!!
        }
    };
}
