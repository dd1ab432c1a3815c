/*
 * Wraps the AFS native search ads SDK in a vertical layout that starts hidden. The setters must
 * run before loadAd(), which builds a SearchAdController from the unit id, style id and row count.
 * loadAd() then asks the controller for ads matching the ad param's search query. show(), called
 * later, turns however many ads have arrived into rows, and the view becomes visible only if at
 * least one did.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.afsn.AdListener;
import com.google.android.gms.ads.afsn.SearchAdController;
import com.google.android.gms.ads.afsn.search.SearchAdOptions;
import com.google.android.gms.ads.afsn.search.SearchAdRequest;

import soldelia.forum.util.TUtil;

/**
 * Holds the AFS native search ads for the ad param's search query: loadAd() requests `rows`
 * ads with the style id; show() lays out the ones that were loaded, one row each. Nothing shows
 * until ads were loaded.
 */
public class NWAfsNativeAdView extends LinearLayout {
    private final TAdParam adParam;
    private String adUnitId;
    private String styleId;
    /**
     * The number of ads requested and also the cap on rows shown; it stays 1 unless setRows()
     * changes it.
     */
    private int rows = 1;
    private NWAdListener nwAdListener;
    private AdListener afsAdListener;
    private SearchAdController controller;

    public NWAfsNativeAdView(Context context, TAdParam adParam) {
        super(context);
        this.adParam = adParam;
        setOrientation(VERTICAL);
        setVisibility(View.GONE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setNwAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    public void setAfsAdListener(AdListener afsAdListener) {
        this.afsAdListener = afsAdListener;
    }

    public void loadAd() {
        SearchAdOptions options = new SearchAdOptions.Builder()
                .setNumAdsRequested(rows)
                .build();
        // The controller is replaced on every call, so show() always reads the latest load.
        controller = new SearchAdController(getContext(), adUnitId, styleId, options,
                afsAdListener != null ? afsAdListener : new AdListener());
        String query = adParam == null ? null : adParam.getSearchQuery();
        TUtil.log(NWAdManager.TAG, "AfsNative loadAd query: " + query);
        // A missing param or query becomes an empty query string rather than null.
        controller.loadAds(new SearchAdRequest.Builder().setQuery(query == null ? "" : query).build());
    }

    /**
     * Shows the ads loaded so far, up to `rows`.
     */
    public void show() {
        // Before the first loadAd() there is no controller, so nothing is shown and the view stays
        // as it was.
        if (controller == null) return;
        // Old rows are removed first, so calling show() again does not stack duplicates.
        removeAllViews();
        // For example, with rows 3 and 2 ads loaded, 2 rows are laid out; with 0 loaded, the loop
        // is skipped and the view is hidden.
        int count = Math.min(rows, controller.numAdsLoaded());
        for (int i = 0; i < count; i++) {
            View adView = controller.createAdView();
            // Each row is filled under its own key: "ad0", "ad1" and so on.
            controller.populateAdView(adView, "ad" + i);
            addView(adView);
        }
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
