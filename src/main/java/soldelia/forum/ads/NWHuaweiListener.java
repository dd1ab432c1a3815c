/*
 * Handles Huawei ad events: it logs a fallback before handing it to the base listener, and after
 * the base click handling it reports the click under the name "Huawei".
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWHuaweiListener extends NWAdListener {

    public NWHuaweiListener(Context mContext, TAd baseAd, TAdParam adParam) {
        super(mContext, baseAd, adParam);
    }

    @Override
    public void handleFallback () {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from Huawei");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked () {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("Huawei", adParam);
    }

}
