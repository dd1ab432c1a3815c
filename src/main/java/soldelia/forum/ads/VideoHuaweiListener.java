/*
 * The factory passes this listener into its splash unit's constructor. On a click it runs the base
 * handling, then reports the click under a fixed label.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;

public class VideoHuaweiListener extends NWVideoAdListener {
    public VideoHuaweiListener(Context context, TAd mSavedAd, TAdParam adParam, NWVideoAd nwAd) {
        super(context, mSavedAd, adParam, nwAd);
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Huawei", adParam);
    }
}
