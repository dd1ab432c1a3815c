/*
 * Base layout for a Facebook Audience Network native ad. A subclass supplies the ad view through
 * onCreateAdView, and that view stays hidden until an ad with enough text renders. Ads arrive in
 * one of two ways: fetchNativeAd, whose listener can render and register the ad on load, or show,
 * which hands this view to NWFbAdManager's pool. Rendering stores a stripped copy of adParam in a
 * static map keyed by the ad's hash. When clicks and impressions are logged through AdDataLogger,
 * the listener finds that copy again through a second static map from listener hash to ad hash.
 * registerViewForInteraction uses the media views that a successful render creates.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.SerializableSparseArray;
import soldelia.forum.util.TUtil;

public abstract class NWBaseFbNativeAdView extends NativeAdLayout {

    /**
     * Static, so every instance shares it: it maps a listener's hashCode to the hashCode of the
     * NativeAd it loaded, with 0 while no ad is recorded.
     */
    public static SparseIntArray hmAdListener2NativeAd     = new SparseIntArray();
    /**
     * Static map from a NativeAd's hashCode to a stripped clone of the TAdParam that was active
     * when that ad was rendered; getActualAdParam reads it for logging.
     */
    public static SparseArray<TAdParam> hmNativeAd2AdParam = new SerializableSparseArray<>();
    public final int MIN_MARGIN_CTA_ADVISTER = 25;

    // Common
    public View     adLayout;
    public TAdParam adParam;

    // Fb native ad
    public NativeAd         nativeAd;
    public NWAdListener     nwAdListener;
    public AdListener       adListener;
    public MediaView        mediaView;
    public MediaView        adIconView;
    public String           adUnit;
    public List<View>       clickableViews = new ArrayList<>();

    /**
     * adParam is assigned before onCreateAdView runs, so the subclass can read it while building
     * the layout, which then starts hidden.
     */
    public NWBaseFbNativeAdView(Context context, TAdParam pAdParam) {
        super(context);
        this.adParam = pAdParam;
        adLayout = onCreateAdView();
        if (adLayout != null) {
            adLayout.setVisibility(GONE);
        }
    }

    public NativeAd fetchNativeAd(String pAdUnit, boolean isShowAfterLoaded) {
        CusFbAdNativeListener cusListener = new CusFbAdNativeListener(isShowAfterLoaded);
        // The 0 entry gives the listener a mapping from the moment it is created; once loadAd
        // returns, it is overwritten with the ad's hash.
        hmAdListener2NativeAd.put(cusListener.hashCode(), 0);
        nativeAd = new NativeAd(getContext().getApplicationContext(), pAdUnit);
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(cusListener)
                        .build());
        hmAdListener2NativeAd.put(cusListener.hashCode(), nativeAd.hashCode());
        return nativeAd;
    }

    /**
     * Two-step lookup: listener hash to ad hash, then ad hash to the stored param.
     * SparseIntArray.get returns int 0 for a missing key and it is boxed here, so the null test
     * always passes. A missing or 0 entry therefore looks up key 0 and falls back to adParam
     * unless a param is stored there.
     */
    public TAdParam getActualAdParam(@NonNull CusFbAdNativeListener pListener) {
        Integer nativeAdHash = hmAdListener2NativeAd.get(pListener.hashCode());
        TAdParam actualAdParam = null;
        if (nativeAdHash != null) {
            actualAdParam = hmNativeAd2AdParam.get(nativeAdHash);
            String.format("fb_native CusFbAdNativeListener ad[@%s], adParam: %s",
                    nativeAdHash, actualAdParam != null ? actualAdParam.toString() : "NULL");
        }
        return (actualAdParam != null)? actualAdParam : adParam;
    }

    public abstract View onCreateAdView();

    // ------------------------------------------------------------------------
    public View getAdView() {
        return adLayout;
    }
    public NWAdListener getNwAdListener() {
        return nwAdListener;
    }
    public AdListener getAdListener() {
        return adListener;
    }

    // ------------------------------------------------------------------------
    public void setAdUnit(String pUnit) {
        // A null or empty unit is ignored and the previous adUnit is kept.
        if (TUtil.Null2Str(pUnit).length() == 0)
            return;

        adUnit = pUnit;
    }
    public void setNwAdListener(NWAdListener pListener) {
        this.nwAdListener = pListener;
    }
    public void setAdListener(AdListener pListener) {
        this.adListener = pListener;
    }

    public void show(ViewGroup adCtn) {
        // Returns without effect when there is no unit or no container; adCtn is only null-checked
        // here, and this view is handed to NWFbAdManager's pool.
        if (TUtil.Null2Str(adUnit).length() == 0 || adCtn == null)
            return;

        NWFbAdManager.getInstance(getContext()).fetchNativeAdFromPool(adUnit, this);
    }
    public void renderNativeAdCell(NativeAd pAd){
        if (nwAdListener != null)
            nwAdListener.setAdUnit(adUnit);

        // Rendering needs headline, call-to-action and advertiser name; otherwise the view is
        // hidden, error 4 is reported and the media views are dropped.
        if (pAd != null && isBasicDataExist(pAd)) {
            String.format("fb_native renderNativeAdCell ad[@%s], adParam: %s",
                    pAd.hashCode(), adParam != null ? adParam.toString() : "NULL");

            // Save to Adparam
            int adHashCode = pAd.hashCode();
            if (adParam != null) {
                // The clone drops container, DFP info and source history, so the statically held
                // copy keeps no reference to them; the live adParam is unchanged.
                TAdParam copyParam = adParam.clone();
                copyParam.setAdContainer(null);
                copyParam.setHmDfpInfo(null);
                copyParam.setAdSourceHistory(null);
                hmNativeAd2AdParam.put(adHashCode, copyParam);
            }

            this.setVisibility(VISIBLE);
            this.adLayout.setVisibility(VISIBLE);

            if (nwAdListener != null)
                nwAdListener.onNWAdOpened(null);

            if (adParam != null && adParam.getAdContainer() != null) {
                adParam.getAdContainer().setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            // Media views are created once and reused on later renders; after a failed render both
            // are null again.
            if (mediaView == null)
                mediaView = new MediaView(getContext());
            if (adIconView == null)
                adIconView = new MediaView(getContext());
        } else {
            this.setVisibility(GONE);
            if (nwAdListener != null)
                nwAdListener.onNWAdError(4, "Not enough entities", null);

            mediaView = null;
            adIconView = null;
        }
    }



    public void showNow(NativeAd pAd) {
        this.renderNativeAdCell(pAd);
    }
    public void registerViewForInteraction(NativeAd pAd) {
        if (pAd != null) {
            // With a non-empty clickable list, only those views are registered; a null or empty
            // list uses the overload without it.
            if (clickableViews != null && clickableViews.size() > 0)
                pAd.registerViewForInteraction(adLayout, mediaView, adIconView, clickableViews);
            else
                pAd.registerViewForInteraction(adLayout, mediaView, adIconView);
        }
    }
    /**
     * Each fetchNativeAd creates its own listener. isShowAfterLoaded decides whether a load is
     * rendered and whether loads and errors reach adListener, while clicks and impressions are
     * always logged and forwarded.
     */
    public class CusFbAdNativeListener implements NativeAdListener {

        public boolean isShowAfterLoaded = false;

        public CusFbAdNativeListener(boolean isShowAfterLoaded) {
            this.isShowAfterLoaded = isShowAfterLoaded;
        }

        @Override
        public void onAdClicked(Ad ad) {
            TUtil.log(NWAdManager.TAG, "FB: onAdClicked(Ad ad)");
            AdDataLogger.getInstance().logData_NativeAd("nwfb", adUnit, getActualAdParam(this), ad, 1);
            if (adListener != null)
                adListener.onAdClicked(ad);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            TUtil.log(NWAdManager.TAG, "FB: onAdLoaded(Ad ad)");
            if (isShowAfterLoaded) {
                // Renders the nativeAd field, which is the ad from this view's latest
                // fetchNativeAd, not the ad argument.
                renderNativeAdCell(nativeAd);
                registerViewForInteraction(nativeAd);
                adLayout.setVisibility(VISIBLE);
            }

            if (adListener != null && isShowAfterLoaded)
                adListener.onAdLoaded(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            TUtil.log(NWAdManager.TAG, "FB: onError(Ad ad, AdError adError) >>> " + adError.getErrorMessage());
            // Errors for any ad other than the current nativeAd field are dropped; the rest reach
            // adListener only when showing after load.
            if (ad != nativeAd)
                return;

            if (adListener != null && isShowAfterLoaded)
                adListener.onError(ad, adError);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            TUtil.log(NWAdManager.TAG, "FB: onLoggingImpression(Ad ad)");
            // Impressions are logged with code 0 and clicks with code 1, each with the TAdParam
            // resolved through getActualAdParam.
            AdDataLogger.getInstance().logData_NativeAd("nwfb", adUnit,  getActualAdParam(this), ad, 0);
            if (adListener != null)
                adListener.onLoggingImpression(ad);
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }
    }


    /**
     * All three text assets must be non-empty per TUtil.isEmpty; a missing one sends
     * renderNativeAdCell down its failure branch.
     */
    private boolean isBasicDataExist(NativeAd pNativeAd) {
        if (!TUtil.isEmpty(pNativeAd.getAdHeadline()) &&
                !TUtil.isEmpty(pNativeAd.getAdCallToAction()) &&
                !TUtil.isEmpty(pNativeAd.getAdvertiserName())) {
            return true;
        }
        TUtil.log(NWAdManager.TAG, "        isBasicDataExist(NativeAd nativeAd) >>> FALSE !!!!   NOT enough entities");
        return false;
    }
}
