/*
 * Extends the base video listener so that each click, after the inherited handling, is also
 * reported to the ad manager with its label.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;

public class VideoFbListener extends NWVideoAdListener {
    public VideoFbListener(Context c, TAd savedAd, TAdParam param, NWVideoAd nwAd) {
        super(c, savedAd, param, nwAd);
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Facebook", adParam);
    }
}
