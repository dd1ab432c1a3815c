package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;

public class VideoLorveraListener extends NWVideoAdListener {
    public VideoLorveraListener(Context c, TAd savedAd, TAdParam param, NWVideoAd nwAd) {
        super(c, savedAd, param, nwAd);
    }

    @Override
    public void onNWAdClicked() {
        // Base click handling runs first, then the click is reported as "SplashAd_Lorvera".
        super.onNWAdClicked();
        NWAdManager.reportAdClick("SplashAd_Lorvera", adParam);
    }
}
