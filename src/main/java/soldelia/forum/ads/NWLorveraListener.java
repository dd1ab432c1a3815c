package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

/**
 * Lorvera ad listener that logs fallbacks and reports clicks under the "Lorvera" name.
 */
public class NWLorveraListener extends NWAdListener {

    public NWLorveraListener(Context mContext, TAd baseAd, TAdParam adParam) {
        super(mContext, baseAd, adParam);
    }

    @Override
    public void handleFallback () {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from Lorvera");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        // Base click handling runs before the click is reported.
        super.onNWAdClicked();
        NWAdManager.reportAdClick("Lorvera", this.adParam);
    }

}
