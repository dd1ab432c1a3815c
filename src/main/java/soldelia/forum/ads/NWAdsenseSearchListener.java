/*
 * Wraps the shared ad listener for AdSense search ads. Construction passes straight to
 * NWAdListener. handleFallback() logs its source before the base fallback runs. onNWAdClicked()
 * lets the base handle the click first, then reports it with the "Adsense Search" label and the ad
 * param.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

/**
 * Ad listener for AdSense search ads. It adds a log line on fallback and a labelled click report.
 */
public class NWAdsenseSearchListener extends NWAdListener {

    public NWAdsenseSearchListener(Context context, TAd adFallbackData, final TAdParam adParam) {
        super(context, adFallbackData, adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from AdsenseSearch");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("Adsense Search", adParam);
    }
}
