/*
 * Turns one ad description into a splash ad unit for a video ad slot. getAd compares the ad's
 * source string against a fixed set of source names. On a match it builds that splash unit with a
 * false flag and a video listener that holds the saved ad, the shared param and the target video
 * ad. It then records the source in the param's history and hands the unit to the video ad as its
 * display object. A source outside the set changes neither the history nor the video ad.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

/**
 * Creates the splash ad unit matching the ad's source and attaches it to the video ad.
 */

public class VideoAdFactory {
    /**
     * ad must be non-null, because its source is read for the log line before any check. A null
     * source matches no branch, since each comparison calls equals on the literal.
     */
    public static void getAd(Context context, TAd ad, TAd savedAd, TAdParam param, NWVideoAd nwAd) {
        TUtil.log(NWAdManager.TAG, "VideoAdFactory :: " + ad.getSource());
        if ("nwfb_splash".equals(ad.getSource())) {
            SplashAd_Fb adUnit = new SplashAd_Fb(context, ad, param, false);
            adUnit.setAdListener(new VideoFbListener(context, savedAd, param, nwAd));
            // The source is added to the history only after a unit has been built, so the history
            // lists just the sources that reached construction, in call order.
            param.getAdSourceHistory().add(ad.getSource());
            nwAd.setAdDisplayObj(adUnit);
        } else if ("nwflurry_splash".equals(ad.getSource())) {
            SplashAd_Flurry adUnit = new SplashAd_Flurry(context, ad, param, false);
            adUnit.setAdListener(new VideoFlurryListener(context, savedAd, param, nwAd));
            param.getAdSourceHistory().add(ad.getSource());
            nwAd.setAdDisplayObj(adUnit);
        } else if ("admob_splash".equals(ad.getSource())) {
            SplashAd_Admob adUnit = new SplashAd_Admob(context, ad, param, false);
            adUnit.setAdListener(new VideoAdmobListener(context, savedAd, param, nwAd));
            param.getAdSourceHistory().add(ad.getSource());
            nwAd.setAdDisplayObj(adUnit);
        } else if ("dfp_splash".equals(ad.getSource())) {
            SplashAd_Dfp adUnit = new SplashAd_Dfp(context, ad, param, false);
            adUnit.setAdListener(new VideoDfpListener(context, savedAd, param, nwAd));
            param.getAdSourceHistory().add(ad.getSource());
            nwAd.setAdDisplayObj(adUnit);
        } else if ("lorvera_splash".equals(ad.getSource())) {
            SplashAd_Lorvera adUnit = new SplashAd_Lorvera(context, ad, param, false);
            adUnit.setAdListener(new VideoLorveraListener(context, savedAd, param, nwAd));
            param.getAdSourceHistory().add(ad.getSource());
            nwAd.setAdDisplayObj(adUnit);
        } else if ("pixel_splash".equals(ad.getSource())) {
            SplashAd_Pixel adUnit = new SplashAd_Pixel(context, ad, param, false);
            adUnit.setAdListener(new VideoPixelListener(context, savedAd, param, nwAd));
            param.getAdSourceHistory().add(ad.getSource());
            nwAd.setAdDisplayObj(adUnit);
        } else if ("vpon_splash".equals(ad.getSource())) {
            SplashAd_Vpon adUnit = new SplashAd_Vpon(context, ad, param, false);
            adUnit.setAdListener(new VideoVponListener(context, savedAd, param, nwAd));
            param.getAdSourceHistory().add(ad.getSource());
            nwAd.setAdDisplayObj(adUnit);
        } else if ("huawei_splash".equals(ad.getSource())) {
            // This unit takes its listener through the constructor instead of setAdListener, so
            // the listener has to be built first.
            VideoHuaweiListener listener = new VideoHuaweiListener(context, savedAd, param, nwAd);
            SplashAd_Huawei huaweiSplashAd = new SplashAd_Huawei(context, ad, param, false, listener);
            param.getAdSourceHistory().add(ad.getSource());
            nwAd.setAdDisplayObj(huaweiSplashAd);
        }
    }
}
