/*
 * Builds the app-open ad for a configured source. A source counts as Google app-open when it
 * equals "google_app_open", equals NWAdManager's post-list name for it, or starts with
 * "google_app_open-" (for example "google_app_open-2"). A matching source gets an
 * AppOpenAd_Google, whose constructor may start loading. That ad is wired to an
 * AppOpenGoogleListener holding lastAd, the param and the preload holder, its source is appended
 * to the param's history, and the ad is handed to prefetchedAd. Any other source leaves
 * adNetworkType empty, so the switch creates nothing.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class AppOpenAdFactory {

    public static void getAd(Context context, TAd ad, TAd lastAd, TAdParam param, NWPreloadAppOpenAd prefetchedAd, NWAdListener adActionListener) {

        TUtil.log(NWAdManager.TAG, "AppOpenAdFactory :: " + ad.getSource());
        String adNetworkType = "";

        if (!TextUtils.isEmpty("google_app_open")) {

            if (!TextUtils.isEmpty(ad.getSource())) {

                if (ad.getSource().equals("google_app_open")
                        || ad.getSource().equals(NWAdManager.getAdSourcePostList("google_app_open"))
                        || ad.getSource().startsWith("google_app_open" + "-")) {
                    adNetworkType = "google_app_open";
                }
            }
        }

        switch (adNetworkType) {

            case "google_app_open":
                AppOpenAd_Google googleAdObj = new AppOpenAd_Google(context, ad, param);
                NWAppOpenAdListener nwAdListener = new AppOpenGoogleListener(context, lastAd, param, prefetchedAd);
                nwAdListener.setCallbacks(adActionListener);
                googleAdObj.setAdListener(nwAdListener);
                param.getAdSourceHistory().add(ad.getSource());
                prefetchedAd.setAdDisplayObj(googleAdObj);
                break;
        }
    }

}
