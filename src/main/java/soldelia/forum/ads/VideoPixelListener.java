/*
 * On a click, runs the inherited handling, then reports the click to the ad manager with a fixed
 * label and the shared adParam.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;

public class VideoPixelListener extends NWVideoAdListener {
    public VideoPixelListener(Context c, TAd savedAd, TAdParam param, NWVideoAd nwAd) {
        super(c, savedAd, param, nwAd);
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Pixel", adParam);
    }
}
