/*
 * An Admob listener that reports each click through NWAdManager.reportAdClick after the base
 * handling, and logs before delegating fallback to the base class.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAdmobListener extends NWAdListener {
    public NWAdmobListener(Context context, TAd targetAd, TAdParam adParam) {
        super(context, targetAd, adParam);
    }


    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("Admob", adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from Admob");
        super.handleFallback();
    }
}
