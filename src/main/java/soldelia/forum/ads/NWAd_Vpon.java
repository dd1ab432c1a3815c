/*
 * Wraps a Vpon banner as an NWAd. The constructor skips setup when the ad's source network is
 * stopped, and otherwise keeps the ad's key as the unit id. load() first offers the request to the
 * pool manager. It builds a fresh banner through loadAd() only when the pool does not hand back a
 * NWCustomVponBanner. Both paths share adView and the single adListener, which forwards SDK
 * callbacks to the NWAdListener and logs analytics events.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;

import java.util.List;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class NWAd_Vpon extends NWAd {
    public Context context;
    public TAd targetAd;
    public TAdParam adParam;
    public NWAdListener nwAdListener;
    public NWCustomVponBanner adView;
    public String adUnitId;

    public NWAd_Vpon(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;
        // With a null ad, the constructor stops here and leaves both the stop check and the unit
        // id unset.
        if (targetAd == null) return;

        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop(targetAd.getSource());
        if (isThisAdNetworkStopped) return;

        setAdUnitId(targetAd.getKey());
    }

    @Override
    public Object getObjForPool() {
        return adView;
    }

    @Override
    public void setObjForPool(Object object) {
        adView = (NWCustomVponBanner) object;

    }

    @Override
    public void setAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // Reads targetAd.getSource(), so targetAd must be non-null; the constructor only calls
        // this after its null guard.
        TUtil.log(NWAdManager.TAG, "      " + targetAd.getSource() + " adUnitId >>> " + adUnitId);
    }

    @Override
    public void load() {
        if(isThisAdNetworkStopped) return;

        // loadAd() casts the context to Activity to build the banner, so any other context makes
        // the whole load a no-op.
        if(context == null || !(context instanceof Activity)) return;

        // Records the ad's configured size names on the shared adParam before it is handed to the
        // pool.
        adParam.setPoolUseAdSize(targetAd.getAdSizes());

        // Bundles everything the pool needs to finish or start this load later, including the same
        // Vpon listener, so callbacks from a pooled view still reach nwAdListener.
        NWAdParamBase adParamBase = new NWAdParamBase();
        adParamBase.setAdUnitId(adUnitId);
        adParamBase.setAdParam(adParam);
        adParamBase.setPelvarixAdListener(adListener);
        adParamBase.setNWAdListener(nwAdListener);
        adParamBase.setTargetAd(targetAd);

        View poolView = NWAdPoolManager.newInstance(context).pendingLoadAd("vpon", adParamBase);
        // Only a NWCustomVponBanner from the pool is adopted; a null or any other view type falls
        // back to a new request.
        if(poolView != null && poolView instanceof NWCustomVponBanner) {
            adView = (NWCustomVponBanner) poolView;
        }
        else{
            loadAd();
        }

        // The beginLoad event is logged on both the pooled path and the fresh path.
        GAHelper.log_track_adnetwork_ad_request_event(context, targetAd.getSource(), adParam.getPageClassName(), "beginLoad");
    }

    public void loadAd() {
        if(isThisAdNetworkStopped) return;

        if(context == null || !(context instanceof Activity)) return;

        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        // Turns off auto refresh, so each banner makes one request.
        builder.setAutoRefresh(false);
        NWAd_Vpon.enableTestDevice(builder);
        NWAd_Vpon.addFriendlyObstruction(builder, adParam);
        VponAdRequest request = builder.build();

        VponAdSize adSize = determineAdSize(context, targetAd.getAdSizes(), adParam);

        adView = new NWCustomVponBanner((Activity)context, adUnitId, adSize);
        adView.setVponAdListener(adListener);
        adView.loadAd(request);
    }

    public static void enableTestDevice(VponAdRequest.Builder builder) {
    }

    public static void addFriendlyObstruction(VponAdRequest.Builder builder, TAdParam adParam) {
        if(builder == null || adParam == null) return;

        if(adParam.getVponCoveredViews() != null && !adParam.getVponCoveredViews().isEmpty()) {
            for(View coveredView : adParam.getVponCoveredViews()) {
                if(coveredView != null) {
                    // The reason text carries the view id, so a view with id 5 gives CoveredView5;
                    // null entries in the list are skipped.
                    String reasonDetail = String.format("CoveredView%s", coveredView.getId());
                    builder.addFriendlyObstruction(coveredView, VponAdRequest.FriendlyObstructionPurpose.OTHER, reasonDetail);
                }
            }
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }

    /**
     * Returns the first configured size name that maps to a Vpon size. If none maps, it falls back
     * by page: BANNER by default, and M_RECT for BROWSER pages. M_RECT is also used when adParam's
     * sizes contain admob_medium_rectangle and the page is THREAD_LIST, POST_LIST or accepted by
     * checkPagePlaceUsingMy, with a position above 0. For example, THREAD_LIST at position 0 stays
     * BANNER, and at position 3 becomes M_RECT. The fallback path reads adParam, so adParam must
     * be non-null there.
     */
    public static VponAdSize determineAdSize(Context context, List<String> defaultSizes, TAdParam adParam) {
        if (defaultSizes != null && defaultSizes.size() > 0) {
            VponAdSize adSize = null;
            if (defaultSizes.size() != 0) {
                for (String sizeName : defaultSizes) {
                    sizeName = NWAdSize.parseAdSizeName(sizeName);
                    adSize = getVponAdSizeBySizeName(sizeName);

                    // A null result means the name is not a Vpon size, so the loop tries the next
                    // one and stops at the first match.
                    if (adSize != null)
                        break;
                }
            }

            if (adSize != null) {
                return adSize;
            }
        }

        String sizeName = NWAdSize.BANNER;
        if("BROWSER".equals(adParam.getPageClassName())){
            sizeName = NWAdSize.M_RECT;
        }

        boolean checkAdSize = adParam.getAdSizes().contains("admob_medium_rectangle");

        if(checkAdSize) {
            if ("THREAD_LIST".equals(adParam.getPageClassName()) && adParam.getPosition() > 0) {
                sizeName = NWAdSize.M_RECT;
            }else if ("POST_LIST".equals(adParam.getPageClassName()) && adParam.getPosition() > 0) {
                sizeName = NWAdSize.M_RECT;
            } else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName())) {
                if (adParam.getPosition() > 0) {
                    sizeName = NWAdSize.M_RECT;
                }
            }
        }
        return getVponAdSizeBySizeName(sizeName);
    }

    /**
     * Shared by pooled and fresh banners. A failure forwards the SDK error code with an empty
     * message, leaving the app also counts as a click, and a load reports both loaded and opened.
     */
    public VponAdListener adListener = new VponAdListener() {
        @Override
        public void onAdFailedToLoad(int error) {
            if(nwAdListener != null) nwAdListener.onNWAdError(error, "", NWAd_Vpon.this);
            GAHelper.log_track_adnetwork_ad_request_event(context, targetAd.getSource(), adParam.getPageClassName(), "Failed");
        }

        @Override
        public void onAdLeftApplication() {
            if(nwAdListener != null) nwAdListener.onNWAdLeftApplication();
            if(nwAdListener != null) nwAdListener.onNWAdClicked();
        }

        @Override
        public void onAdClosed() {
            if(nwAdListener != null) nwAdListener.onNWAdClosed();
        }

        @Override
        public void onAdLoaded() {
            if(nwAdListener != null) nwAdListener.onNWAdLoaded(NWAd_Vpon.this);
            if(nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_Vpon.this);

            GAHelper.log_track_adnetwork_ad_request_event(context, targetAd.getSource(), adParam.getPageClassName(), "Success");
        }
    };

    /**
     * Only the M_RECT and BANNER names map to sizes; every other name gives null, which
     * determineAdSize reads as "try the next name".
     */
    public static VponAdSize getVponAdSizeBySizeName(String sizeName) {
        if (NWAdSize.M_RECT.equals(sizeName)) {
            return VponAdSize.IAB_MRECT;
        } else if (NWAdSize.BANNER.equals(sizeName)) {
            return VponAdSize.BANNER;
        }
        return null;
    }

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

}
