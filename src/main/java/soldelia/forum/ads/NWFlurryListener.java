/*
 * Flurry variant of NWAdListener: it logs before the base fallback, and on a click it runs the
 * base click handling first, then reports the click to NWAdManager under "Flurry Native".
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWFlurryListener extends NWAdListener {

    public NWFlurryListener(Context context, TAd adFallbackData, final TAdParam adParam) {
        super(context, adFallbackData, adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from Flurry");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("Flurry Native", adParam);
    }
}
