/*
 * Wraps a Vpon native ad whose view class is chosen by page. The constructor checks the stop flag
 * for the ad's source and derives the unit id with NWAdManager.extractAdUnitId. setAdUnitId then
 * builds the page-specific NWBaseVponNativeAdView right away. load() wires a fresh
 * VponNativeListener and the NWAdListener into that view, sets the unit and shows it in adParam's
 * container, with no pool lookup.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;

import com.evrerio.ads.VponAdListener;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class NWAd_VponNative extends NWAd {
    public Context context;
    public TAd targetAd;
    public TAdParam adParam;
    public NWAdListener nwAdListener;
    public NWBaseVponNativeAdView adView;
    public String adUnitId;

    public NWAd_VponNative(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // targetAd is dereferenced without a check, so it must be non-null here.
        isThisAdNetworkStopped =  NWAdManager.getInstance(context).isAdNetworkStop(targetAd.getSource());
        if (isThisAdNetworkStopped)  return;

        setAdUnitId(NWAdManager.extractAdUnitId(targetAd.getKey(), adParam));
    }

    @Override
    public Object getObjForPool() {
        return adView;
    }

    @Override
    public void setObjForPool(Object object) {
        adView = (NWBaseVponNativeAdView) object;

    }

    @Override
    public void setAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // Without a context no view is built, and load() then returns early because adView is
        // null.
        if (context == null) {
            adView = null;
            return;
        }

        // Clears any earlier view, so calling this again replaces it.
        adView = null;

        // The page class name picks the cell view; any page not matched below gets the thread text
        // cell.
        if("HOME_FOCUS".equals(adParam.getPageClassName())
                ||"HOME_PERSONALIZE".equals(adParam.getPageClassName()))
        {
            adView = new NWVponNativeAdView_CellThreadGallery(context, adParam);
        }
        else if ("VIDEO_CHANNEL".equals(adParam.getPageClassName())
                || "VIDEO_CHANNEL".equals(adParam.getPageClassName())
                || "NEWS".equals(adParam.getPageClassName())
                || "HOME_THEMATIC".equals(adParam.getPageClassName())) {
            adView = new NWVponNativeAdView_CellThreadGallery(context, adParam);
        }
         else if ("THREAD_LIST".equals(adParam.getPageClassName())) {
            // View modes 0 and 1 both get the gallery cell, and any other mode gets the text cell.
            if (adParam.getViewMode() == 1) {
                adView = new NWVponNativeAdView_CellThreadGallery(context, adParam);
            } else if (adParam.getViewMode() == 0) {
                adView = new NWVponNativeAdView_CellThreadGallery(context, adParam);
            } else {
                adView = new NWVponNativeAdView_CellThreadText(context, adParam);
            }
        } else if ("POST_LIST".equals(adParam.getPageClassName())) {
            // Stores the ad's view_type extra on adParam before the cell is constructed, so it is
            // already in place when the cell receives adParam.
            adParam.setExtra(NWAdManager.getExtraStrByKey(targetAd, "view_type"));
            adView = new NWVponNativeAdView_CellPostList_2(context, adParam);
        }else if("RANK_TOPIC".equals(adParam.getPageClassName())){
            adView = new NWVponNativeAdView_CellRankTopic(context, adParam);
        }else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName())) {
            adView = new NWVponNativeAdView_CellMine(context, adParam);
        } else if ("BROWSER".equals(adParam.getPageClassName())) {
            adView = new NWVponNativeAdView_CellBrowser(context, adParam);
        }else if ("IMAGE_VIEWER".equals(adParam.getPageClassName())) {
            adView = new NWVponNativeAdView_CellImageViewer(context, adParam);
        }else if ("EXTENDED_READING".equals(adParam.getPageClassName())){
            adView = new NWVponNativeAdView_CellExtendedReading(context,adParam);
        }else if ("INFO_BAR".equals(adParam.getPageClassName())) {
            adView = new NWVponNativeAdView_CellInfoBar(context, adParam);
        }else {
            adView = new NWVponNativeAdView_CellThreadText(context, adParam);
        }
    }

    public NWAdListener getNwAdListener() {
        return nwAdListener;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void load() {
        if(isThisAdNetworkStopped) return;
        if(adView == null) return;
        // A new listener is made for each load, so its isErrorHandled flag starts false every
        // time.
        adView.setAdListener(new VponNativeListener());
        adView.setNwAdListener(nwAdListener);
        adView.setAdUnit(adUnitId);
        adView.show(adParam.getAdContainer());
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    /**
     * An inner class, so its callbacks reach the outer ad's listener, context and params.
     */
    public class VponNativeListener extends VponAdListener {
        public boolean isErrorHandled = false;

        @Override
        public void onAdFailedToLoad(int error) {
            // Only the first failure this listener sees is reported and logged; later ones return
            // at once.
            if(isErrorHandled) return;
            isErrorHandled = true;

            if(nwAdListener != null) nwAdListener.onNWAdError(error, "", NWAd_VponNative.this);
            TUtil.log("gahelper", String.format("load FAILED onPelvarixFailedToReceiveAd %s%s >>>>>>>", adParam.getPageClassName(), adParam.getPosition()));
            GAHelper.log_track_adnetwork_ad_request_event(context, targetAd.getSource(), adParam.getPageClassName(), "Failed");

        }

        @Override
        public void onAdLoaded() {
            TUtil.log(NWAdManager.TAG, "Vpon Native: onAdLoaded()");
            if(nwAdListener != null) nwAdListener.onNWAdLoaded(NWAd_VponNative.this);
        }

        /**
         * The SDK's opened callback is reported as a click.
         */
        @Override
        public void onAdOpened() {
            TUtil.log(NWAdManager.TAG, "Vpon Native: onAdClicked()");
            if(nwAdListener != null) nwAdListener.onNWAdClicked();

        }

        @Override
        public void onAdLeftApplication() {

        }

    }
}
