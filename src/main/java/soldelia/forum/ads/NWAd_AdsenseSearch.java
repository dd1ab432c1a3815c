/*
 * Wraps a Google AdSense for Search ad as an NWAd. The constructor checks the stop flags.
 * setAdUnitId then reads the channel id and row count from the ad's extras and creates a
 * SearchAdView. load() reads the search query from the page parameters at call time and requests a
 * dynamic-height search ad built by getSearchAdRequest. Results come back through adListener,
 * which reads the nwAdListener field each time it fires and turns SDK callbacks into NWAdListener
 * events.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.search.DynamicHeightSearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAd_AdsenseSearch extends NWAd {
    public Context context;
    public String adUnitId;
    public String channelId;
    public String searchQuery;
    /**
     * Number of ads requested. It stays 1 unless the rows extra parses as an integer.
     */
    public int rows =1;

    public TAd targetAd;
    public TAdParam adParam;
    public SearchAdView adView;
    public NWAdListener nwAdListener;

    public NWAd_AdsenseSearch(Context context, TAd targetAd, TAdParam adParam){
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // Check whether the current ad is stopped or keep back.
        if (isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("adsense_search")) return;
        if(isThisAdNetworkStopped = NWAdManager.getInstance(context).isGoogleAdsNetworkStop(adParam)){
            TUtil.logError(NWAdManager.TAG, String.format("AdsenseSearch AD block detected! pageClass[%s] adParam:%s", adParam.getPageClassName(), adParam.toString()));
            return;
        }

        // Unlike the AdMob native ad, the key is used directly as the ad unit id.
        setAdUnitId(targetAd.getKey());
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;

        // If the ad has no channel_id extra, load() refuses to make a request.
        channelId = NWAdManager.getExtraStrByKey(this.targetAd, "channel_id");
        String row = NWAdManager.getExtraStrByKey(this.targetAd, "rows");
        // Example: a rows extra of "3" gives 3, "abc" throws and falls back to 1, and a missing
        // extra leaves the current value, initially 1.
        if(row != null) {
            try {
                rows = Integer.parseInt(row);
            } catch (NumberFormatException e) {
                rows = 1;
                e.printStackTrace();
            }
        }

        // Each call creates a new view and replaces any earlier one.
        adView = context == null ? null : new SearchAdView(context);

        TUtil.log(NWAdManager.TAG, "      AdSense Search adUnitId >>> " + this.adUnitId);
        TUtil.log(NWAdManager.TAG, "      AdSense Search channel_id >>> " + this.channelId);
        TUtil.log(NWAdManager.TAG, "      AdSense Search rows >>> " + this.rows);
    }

    @Override
    public void load() {
        // All four conditions must hold. A null context also means adView was never created, so
        // this guard keeps the calls below from reaching a null view.
        if (context != null && !isThisAdNetworkStopped && adUnitId != null && channelId != null) {
            // The query is read when load runs, so the latest value in adParam is used.
            searchQuery = adParam.getSearchQuery();
            TUtil.log(NWAdManager.TAG, String.format("load() searchQuery:[%s]" , searchQuery));
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.SEARCH);
            adView.setAdListener(adListener);
            adView.loadAd( getSearchAdRequest(searchQuery, channelId, rows) );

        } else {
            TUtil.logError(NWAdManager.TAG, "Search Ad :: load() invalid input data, cancel action");
        }
    }

    /**
     * Only the query, channel and row count vary between requests. Test mode is off, and width and
     * styling flags are fixed.
     */
    public static DynamicHeightSearchAdRequest getSearchAdRequest(String query, String channel, int rows) {
        DynamicHeightSearchAdRequest.Builder builder = new DynamicHeightSearchAdRequest.Builder();
        builder.setQuery(query);
        builder.setChannel(channel);
        builder.setAdTest(false);
        builder.setNumber(rows);
        builder.setCssWidth(-1);
        builder.setIsSellerRatingsEnabled(true);
        builder.setIsTitleBold(true);
        return builder.build();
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
        adView = (SearchAdView) obj;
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
        public void onAdClosed() {
            super.onAdClosed();
            if(nwAdListener != null) nwAdListener.onNWAdClosed();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if(nwAdListener != null) {
                // A missing error object maps to -999 before the Google message lookup.
                int errCode = loadAdError != null ? loadAdError.getCode() : -999;
                String msg = NWAd.getGoogleErrMsgByErrCode(errCode);
                nwAdListener.onNWAdError(errCode, msg, NWAd_AdsenseSearch.this);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if(nwAdListener != null) nwAdListener.onNWAdLeftApplication();
            if(nwAdListener != null) nwAdListener.onNWAdClicked();  // Clicking this object will trigger that code!!
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if(nwAdListener != null) nwAdListener.onNWAdLoaded(NWAd_AdsenseSearch.this);
            // A successful load is also reported as opened, in that order. A later onAdOpened from
            // the SDK would report opened a second time.
            if(nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AdsenseSearch.this);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if(nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AdsenseSearch.this);
        }
    };
}
