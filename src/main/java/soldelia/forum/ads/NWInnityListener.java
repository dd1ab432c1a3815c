/*
 * Ad listener for one ad network: it logs a fallback before the default handling, and after the
 * default click handling it reports the click under its network label together with the ad param.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWInnityListener extends NWAdListener {
    public NWInnityListener(Context context, TAd adObj, TAdParam adParam) {
        super(context, adObj, adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from Innity");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("Innity", adParam);
    }
}
