/*
 * Picks and builds the ad object for one ad source. extractAdSrc tests whether a source string
 * belongs to a given network name. getAd walks a fixed list of network names in order and takes
 * the first one that matches. For that network it builds the NWAd subclass from the source data
 * and the matching listener around the final ad data, hands the listener the caller's callback,
 * joins the two and appends the raw source string to the parameter's source history. An unmatched
 * source yields null.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAdFactory {

    /**
     * Returns adsrc when ads_src_str is that name or its post-list form from NWAdManager, either
     * exactly or followed by '-' and a suffix; otherwise, or when either argument is empty, it
     * returns an empty string. Example: adsrc 'admob' with 'admob-2' gives 'admob'. The direct
     * name checks need an exact match or a '-' right after the name, so they do not take
     * 'vpon_native' for 'vpon'.
     */
    public static String extractAdSrc(String adsrc, String ads_src_str) {
        if (TextUtils.isEmpty(adsrc) || TextUtils.isEmpty(ads_src_str))
            return "";

        if (ads_src_str.equals(adsrc) || ads_src_str.equals(NWAdManager.getAdSourcePostList(adsrc)))
            return adsrc;
        else if (ads_src_str.startsWith(adsrc + "-"))
            return adsrc;
        else if (ads_src_str.startsWith(NWAdManager.getAdSourcePostList(adsrc) + "-"))
            return adsrc;

        return "";
    }

    public static NWAd getAd(Context context, TAd adSrcData, TAd adFinalData, TAdParam adParam) {
        // Same as the five-argument form, with a null callback set on the listener.
        return NWAdFactory.getAd(context, adSrcData, adFinalData, adParam, null);
    }


    public static NWAd getAd(Context context, TAd adSrcData, TAd adFinalData, TAdParam adParam, NWAdListener callback) {
        // The source data's key is replaced in place with the ad unit id that NWAdManager extracts
        // for these params. This happens before any match, so the key changes even when no network
        // matches.
        adSrcData.setKey( NWAdManager.extractAdUnitId(adSrcData.getKey(), adParam) );

        // Debug
        TUtil.log(NWAdManager.TAG, new StringBuilder().append("NWAdFactory :: ").append(adSrcData.getSource()).toString());
        TUtil.log(NWAdManager.TAG, "NWAdFactory :: AdUnit >>> " + adSrcData.getKey());
        TUtil.log(NWAdManager.TAG, "NWAdFactory :: GID >>> " + adParam.getGid());
        TUtil.log(NWAdManager.TAG, "NWAdFactory :: FID >>> " + adParam.getFid());
        TUtil.log(NWAdManager.TAG, "NWAdFactory :: ContentUrl >>> " + adParam.getContentUrl());

        // Branch order sets priority: the first name that matches wins. admob and adx share one
        // handler, as do admob_native with dfp_native and pixel with pixel_native.
        if ("admob".equals( extractAdSrc("admob", adSrcData.getSource()))
            || "adx".equals(extractAdSrc("adx", adSrcData.getSource()))) {
            NWAd_AdMob nwAd = new NWAd_AdMob(context, adSrcData, adParam);
            NWAdListener adListener = new NWAdmobListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            // The history gets the full source string, such as 'admob-2', not the short name, and
            // only once a matching ad has been built.
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("nwflurry".equals(extractAdSrc("nwflurry", adSrcData.getSource()))) {
            NWAd_Flurry nwAd = new NWAd_Flurry(context, adSrcData, adParam);
            NWAdListener adListener = new NWFlurryListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("adbroker".equals(extractAdSrc("adbroker", adSrcData.getSource()))) {
            NWAd_AdBroker nwAd = new NWAd_AdBroker(context, adSrcData, adParam);
            NWAdListener adListener = new NWAdBrokerListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("nwfb".equals(extractAdSrc("nwfb", adSrcData.getSource()))) {
            NWAd_FbNative nwAd = new NWAd_FbNative(context, adSrcData, adParam);
            NWAdListener adListener = new NWFbNativeListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("admob_native".equals(extractAdSrc("admob_native", adSrcData.getSource()))
                || "dfp_native".equals(extractAdSrc("dfp_native", adSrcData.getSource()))) {
            NWAd_AdMobNative nwAd = new NWAd_AdMobNative(context, adSrcData, adParam);
            NWAdListener adListener = new NWAdmobNativeListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("dfp".equals(extractAdSrc("dfp", adSrcData.getSource()))) {
            NWAd_Dfp nwAd = new NWAd_Dfp(context, adSrcData, adParam);
            NWAdListener adListener = new NWDfpListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("pixel".equals(extractAdSrc("pixel", adSrcData.getSource()))
            || "pixel_native".equals(extractAdSrc("pixel_native", adSrcData.getSource()))) {
            NWAd_Pixel nwAd = new NWAd_Pixel(context, adSrcData, adParam);
            NWAdListener adListener = new NWPixelListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("webad".equals(extractAdSrc("webad", adSrcData.getSource()))) {
            NWAd_WebAd nwAd = new NWAd_WebAd(context, adSrcData, adParam);
            NWAdListener adListener = new NWWebAdListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("adsense_search".equals(extractAdSrc("adsense_search", adSrcData.getSource()))) {
            NWAd_AdsenseSearch nwAd = new NWAd_AdsenseSearch(context, adSrcData, adParam);
            NWAdListener adListener = new NWAdsenseSearchListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("afs_native".equals(extractAdSrc("afs_native", adSrcData.getSource()))) {
            NWAd_AfsNativeSearch nwAd = new NWAd_AfsNativeSearch(context, adSrcData, adParam);
            NWAdListener adListener = new NWAfsNatievSearchListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("lorvera".equals(extractAdSrc("lorvera", adSrcData.getSource()))) {
            NWAd_Lorvera nwAd = new NWAd_Lorvera(context, adSrcData, adParam);
            NWAdListener adListener = new NWLorveraListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("vpon".equals(extractAdSrc("vpon", adSrcData.getSource()))) {
            NWAd_Vpon nwAd = new NWAd_Vpon(context, adSrcData, adParam);
            NWAdListener adListener = new NWVponListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("vpon_native".equals(extractAdSrc("vpon_native", adSrcData.getSource()))) {
            NWAd_VponNative nwAd = new NWAd_VponNative(context, adSrcData, adParam);
            NWAdListener adListener = new NWVponNativeListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("innity".equals(extractAdSrc("innity", adSrcData.getSource()))) {
            NWAd_Innity nwAd = new NWAd_Innity(context, adSrcData, adParam);
            NWAdListener adListener = new NWInnityListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            nwAd.setAdListener(adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("huawei".equals(extractAdSrc("huawei", adSrcData.getSource()))) {
            // Huawei ads take their listener in the constructor, so the callback is set on it
            // first instead of calling setAdListener afterwards.
            NWAdListener adListener = new NWHuaweiListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            NWAd_Huawei nwAd = new NWAd_Huawei(context, adSrcData, adParam, adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        else if ("huawei_native".equals(extractAdSrc("huawei_native", adSrcData.getSource()))) {
            NWAdListener adListener = new NWHuaweiNativeListener(context, adFinalData, adParam);
            adListener.setCallback(callback);
            NWAd_HuaweiNative nwAd = new NWAd_HuaweiNative(context, adSrcData, adParam, adListener);
            adParam.getAdSourceHistory().add(adSrcData.getSource());
            return nwAd;
        }
        // No name matched: the caller gets null and the source history is not touched, though the
        // key rewrite above has already happened.
        return null;
    }
}
