/*
 * A click goes through the base video listener handling, then is reported to the ad manager under
 * this unit's label.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;

public class VideoDfpListener extends NWVideoAdListener {
    public VideoDfpListener(Context c, TAd savedAd, TAdParam param, NWVideoAd nwAd) {
        super(c, savedAd, param, nwAd);
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Dfp", adParam);
    }
}
