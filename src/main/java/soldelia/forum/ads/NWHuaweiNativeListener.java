/*
 * Adds logging and click reporting on top of NWAdListener for Huawei native ads.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWHuaweiNativeListener extends NWAdListener {

    public NWHuaweiNativeListener(Context context, TAd mAd, TAdParam adParam) {
        super(context, mAd, adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from HuaweiNative");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        // Each click is reported under the "Huawei Native" label after the base click handling
        // runs.
        NWAdManager.reportAdClick("Huawei Native", adParam);
    }
}
