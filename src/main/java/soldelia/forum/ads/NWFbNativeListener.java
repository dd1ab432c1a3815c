/*
 * Facebook Native variant of NWAdListener: it logs before the base fallback, and on a click it
 * runs the base click handling first, then reports the click to NWAdManager under "Facebook
 * Native".
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWFbNativeListener extends NWAdListener {

    public NWFbNativeListener(Context context, TAd adFallbackData, final TAdParam adParam) {
        super(context, adFallbackData, adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from Facebook-Native");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("Facebook Native", adParam);
    }
}
