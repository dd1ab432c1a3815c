/*
 * Wraps the shared ad listener for AFS native search ads. Construction passes straight to
 * NWAdListener. handleFallback() logs "from AfsNativeSearch" before the base fallback runs.
 * onNWAdClicked() lets the base handle the click first, then reports it with the "AFS Native
 * Search" label and the ad param.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

/**
 * Ad listener for AFS native search ads. It adds a log line on fallback and a labelled click report.
 */
public class NWAfsNatievSearchListener extends NWAdListener {

    public NWAfsNatievSearchListener(Context context, TAd adFallbackData, final TAdParam adParam) {
        super(context, adFallbackData, adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from AfsNativeSearch");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("AFS Native Search", adParam);
    }
}
