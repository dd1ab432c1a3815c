/*
 * Turns the ad server's JSON answer into the package's data objects: parseConfig builds an
 * AdConfig and parseSplash fills a SplashAdData. Both read fields with the opt accessors, so
 * absent fields fall back to defaults. Both treat malformed JSON as no ad: they log it and return
 * null or false instead of throwing.
 */
package pelvarix;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.pojo.SplashAdData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's answer. The server answers a request with one JSON object:
 * {"ad_id", "banner_url" (the creative), "impression_url", "exposure_url", "click_url",
 * "refresh" (seconds), "app_detection": {"switch", "url", "method", "block_list"}} and, for splash
 * ads, "image_url", "landing_url", "click_action", "expire" (epoch ms), "count_down" (s),
 * "allow_cache". An empty answer or one without a creative means no ad.
 */
public final class AdLoader {

    public interface AdLoadCallback {
        /**
         * errorCode is null when an ad was loaded.
         */
        void onAdLoadResult(VponAdRequest.VponErrorCode errorCode);
    }

    /**
     * Returns null for a blank body, malformed JSON or a missing or empty banner_url. Otherwise
     * absent string fields stay null and refresh defaults to 0.
     */
    public static AdConfig parseConfig(String body) {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            String bannerUrl = json.optString("banner_url", "");
            if (bannerUrl.isEmpty()) {
                return null;
            }
            AdConfig config = new AdConfig();
            config.setAdId(json.optString("ad_id", null));
            config.setRefreshInterval(json.optInt("refresh", 0));
            config.setBannerUrl(bannerUrl);
            config.setImpressionUrl(json.optString("impression_url", null));
            config.setExposureUrl(json.optString("exposure_url", null));
            config.setClickUrl(json.optString("click_url", null));
            JSONObject detection = json.optJSONObject("app_detection");
            // Without an app_detection object, none of the detection setters are called.
            if (detection != null) {
                config.setAppDetectionSwitch(detection.optBoolean("switch", false));
                config.setAppDetectionUrl(detection.optString("url", null));
                config.setAppDetectionMeth(detection.optString("method", null));
                // block_list arrives as one string, and AdConfig parses it.
                config.parseBlockList(detection.optString("block_list", null));
            }
            return config;
        } catch (JSONException e) {
            AdLogger.error("AdLoader", "bad ad response : " + e.getMessage());
            return null;
        }
    }

    /**
     * Fills data with the splash fields of the answer; false when the answer has no image.
     */
    public static boolean parseSplash(String body, SplashAdData data) {
        try {
            JSONObject json = new JSONObject(body);
            String imageUrl = json.optString("image_url", "");
            // data is left untouched when image_url is missing or empty.
            if (imageUrl.isEmpty()) {
                return false;
            }
            data.setImageUrl(imageUrl);
            data.setClickUrl(json.optString("click_url", null));
            data.setLandingPageUrl(json.optString("landing_url", null));
            // click_action defaults to "0", allow_cache to false and count_down to 3 seconds.
            data.setClickAction(json.optString("click_action", "0"));
            data.setAllowCache(json.optBoolean("allow_cache", false));
            // expire is set only when present, so otherwise data keeps any earlier expire time. A
            // non-numeric value makes getLong throw; the catch then returns false although the
            // fields above were already written.
            if (json.has("expire")) {
                data.setExpireTime(json.getLong("expire"));
            }
            data.setCountDownSecond(json.optInt("count_down", 3));
            return true;
        } catch (JSONException e) {
            AdLogger.error("AdLoader", "bad splash response : " + e.getMessage());
            return false;
        }
    }
}
