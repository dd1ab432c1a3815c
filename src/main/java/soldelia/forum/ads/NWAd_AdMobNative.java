/*
 * Wraps a Google AdMob native ad as an NWAd. The constructor checks whether the ad network is
 * stopped for this page, derives the ad unit id, and picks a layout-specific native ad view from
 * the page class name. load() gives that view the AdMob listener, the caller's NWAdListener, the
 * ad unit and the parameters, then asks it to show. The view's AdMob callbacks come back through
 * adListener, which turns them into NWAdListener events carrying this wrapper. The object used for
 * pooling is the view itself, so a pool can swap it in through setObjForPool.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAd_AdMobNative extends NWAd{
    public Context context;
    public String adUnitId;
    public TAd targetAd;
    public TAdParam adParam;
    public NWAdListener nwAdListener;
    /**
     * Set in setAdUnitId. It stays null when the context is null or the constructor returned
     * early, and in that case load() does nothing.
     */
    public NWBaseAdmobNativeAdView adView; // Base View (inherited) to apply different UI!

    // Constructor
    public NWAd_AdMobNative(Context context, TAd targetAd, TAdParam adParam){
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // Check whether the current ad is stopped or keep back.
        if (isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("admob")) return;
        // A second, page-based check for Google ads with the same early return. It is logged as a
        // block together with the page class and the parameters.
        if(isThisAdNetworkStopped = NWAdManager.getInstance(context).isGoogleAdsNetworkStop(adParam)){
            TUtil.logError(NWAdManager.TAG, String.format("AdMobNative AD block detected! pageClass[%s] adParam:%s", adParam.getPageClassName(), adParam.toString()));
            return;
        }

        // The ad unit id comes from the ad's key combined with the page parameters, not from the
        // key alone as in the search ads.
        setAdUnitId(NWAdManager.extractAdUnitId(targetAd.getKey(), adParam));
    } // End of Init

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        if(context != null) {
            if("HOME_FOCUS".equals(adParam.getPageClassName()) || "HOME_PERSONALIZE".equals(adParam.getPageClassName()) ||  // HOME -> HOT_TOPIC AD
                    "VIDEO_CHANNEL".equals(adParam.getPageClassName()) || "VIDEO_CHANNEL".equals(adParam.getPageClassName()) || // VIDEO_CHANNEL
                    "NEWS".equals(adParam.getPageClassName()) || // NEWS_INDEX
                    "HOME_THEMATIC".equals(adParam.getPageClassName())) { // THEMATIC
                adView = new NWAdmobNativeAdView_CellThreadGallery(context, adParam);

            } else if ("THREAD_LIST".equals(adParam.getPageClassName())) { // THREAD AD (Hot Topic)
                // For THREAD_LIST, view modes 0 and 1 both get the gallery cell and any other mode
                // gets the text cell.
                if(adParam.getViewMode() == 1) { // Hot Topic (GRID)
                    adView = new NWAdmobNativeAdView_CellThreadGallery(context, adParam);

                } else if(adParam.getViewMode() == 0) { // Hot Topic (Default LIST)
                    adView = new NWAdmobNativeAdView_CellThreadGallery(context, adParam);

                } else {
                    adView = new NWAdmobNativeAdView_CellThreadText(context, adParam);
                }

            } else if("POST_LIST".equals(adParam.getPageClassName())) { // POST AD (重點文章)
                // The view_type extra from the ad is written onto adParam before adParam is handed
                // to the post-list view. This changes the parameter object the caller passed in.
                String view_type = NWAdManager.getExtraStrByKey(targetAd, "view_type");
                adParam.setExtra(view_type);
                adView = new NWAdmobNativeAdView_CellPostList_2(context, adParam);

            } else if("RANK_TOPIC".equals(adParam.getPageClassName())) { // RANK AD (Top25)
                adView = new NWAdmobNativeAdView_CellRankTopic(context, adParam);

            } else if(NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName())) { // MY related AD (我, 我的收藏, 我的訂閱版塊, 我的訂閱串, 我的歷史)
                adView = new NWAdmobNativeAdView_CellMine(context, adParam);

            } else if("BROWSER".equals(adParam.getPageClassName())) { // Browser
                adView = new NWAdmobNativeAdView_CellBrowser(context, adParam);

            } else if("IMAGE_VIEWER".equals(adParam.getPageClassName())) { // Image Viewer
                adView = new NWAdmobNativeAdView_CellImageViewer(context, adParam);

            } else if("EXTENDED_READING".equals(adParam.getPageClassName())) { // Extended Reading
                adView = new NWAdmobNativeAdView_CellExtendedReading(context, adParam);

            } else if("INFO_BAR".equals(adParam.getPageClassName())) { // Notification Page
                adView = new NWAdmobNativeAdView_CellInfoBar(context, adParam);

            } else { // THREAD AD (Default TEXT)
                adView = new NWAdmobNativeAdView_CellThreadText(context, adParam);
            }
        } else {
            // Without a context no view is built, which makes load() a no-op.
            adView = null;
        }
    } // End of setAdUnitId()

    @Override
    public void load() {
        // When the network was stopped in the constructor or no view exists, nothing happens and
        // no error callback is raised.
        if(!isThisAdNetworkStopped && adView != null) {
            adView.setAdListener(adListener);
            // The view gets a copy of nwAdListener at this moment, so a listener set after load()
            // does not reach the view. adListener, by contrast, reads the field on every callback.
            adView.setNwAdListener(nwAdListener);
            adView.setAdUnit(adUnitId);
            adView.setAdParam(adParam);
            adView.show();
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
        // The cast throws ClassCastException if the pooled object is not a native AdMob view.
        adView = (NWBaseAdmobNativeAdView) obj;
    }

    @Override
    public void setAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    /**
     * Translates AdMob callbacks into NWAdListener events. Each callback checks nwAdListener for
     * null because it may never have been set.
     */
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if(nwAdListener != null) nwAdListener.onNWAdClosed();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if(nwAdListener != null) {
                // A missing error object maps to -999, which is then looked up like any other
                // Google error code.
                int errCode = loadAdError != null ? loadAdError.getCode() : -999;
                String msg = NWAd.getGoogleErrMsgByErrCode(errCode);
                nwAdListener.onNWAdError(errCode, msg, NWAd_AdMobNative.this);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // A click is reported as leaving the app first, then as a click.
            if(nwAdListener != null) nwAdListener.onNWAdLeftApplication();
            if(nwAdListener != null) nwAdListener.onNWAdClicked();  // Clicking this object will trigger that code!!
        }

        @Override
        public void onAdImpression() {
            // Impressions are not forwarded to nwAdListener.
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(nwAdListener != null) nwAdListener.onNWAdLoaded(NWAd_AdMobNative.this);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if(nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AdMobNative.this);
        }
    };
}
