/*
 * Holds the settings and tracking URLs of one ad response. Setters fill it, and it is then
 * rewritten in place as the ad is shown. Setting the banner URL runs parseOmTag, which reads the
 * banner's om query parameter as JSON and builds the AdTag chain that hasVerification inspects.
 * The replace methods swap bracketed placeholders in the exposure and impression URLs for numbers.
 * Each placeholder can be filled once only, because after replacement the text no longer contains
 * it. parseBlockList appends package entries to a synchronized list.
 */
package pelvarix;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfig {

    public int refreshInterval;
    public String exposureUrl;
    public String bannerUrl;
    public String impressionUrl;
    public String clickUrl;
    public boolean appDetectionSwitch;
    public String appDetectionUrl;
    public String appDetectionMeth;
    public List<String> appDetectionBlockList;
    /**
     * Defaults to NONE, so getDetectionState returns null only after setDetectionState(null).
     */
    public AdController.ForceOrientation detectionState = AdController.ForceOrientation.NONE;
    public boolean excluded = false;
    public String adId;
    /**
     * Stays 0 unless setResponseTime runs before replaceExposurePercent, and 0 is then written
     * into [get_resp_time].
     */
    public long responseTime = 0;

    public AdTag adChain;

    public AdConfig(){
        // The synchronized wrapper locks single calls such as add. Anyone iterating the list
        // returned by getAppDetectionBlockList must hold its lock in a synchronized block.
        appDetectionBlockList = Collections.synchronizedList(new ArrayList<>());
    }

    public void setAppDetectionSwitch(boolean appDetectionSwitch){ this.appDetectionSwitch = appDetectionSwitch; }

    public String getAppDetectionUrl(){ return appDetectionUrl; }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
        // The chain is reparsed on every set. If the new URL has no om parameter, the previous
        // adChain is kept. If its JSON fails to parse, adChain becomes null.
        parseOmTag();
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setExposureUrl(String exposureUrl) {
        this.exposureUrl = exposureUrl;
    }

    public AdTag getAdChain() {
        return adChain;
    }

    public boolean getAppDetectionSwitch(){ return appDetectionSwitch; }

    public boolean hasClickUrl() {
        return clickUrl != null && !clickUrl.isEmpty();
    }

    public boolean hasNoImpressionUrl() {
        return impressionUrl == null || impressionUrl.isEmpty();
    }

    /**
     * True only when the chain type is exactly "dv" or "v". False when there is no chain, for
     * example when the banner lacked om or its JSON was rejected.
     */
    public boolean hasVerification() {

        if (getAdChain() == null) {
            return false;
        }

        if ("dv".equals(getAdChain().getType())) {
            return true;
        } else if ("v".equals(getAdChain().getType())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isExcluded() {
        return excluded;
    }

    /**
     * Uri.getQueryParameter returns the om value already percent-decoded, so the JSON may arrive
     * URL-encoded inside the banner link.
     */
    public final void parseOmTag() {

        if (bannerUrl == null || bannerUrl.isEmpty())
            return;

        Uri adUri = Uri.parse(bannerUrl);
        String str = adUri.getQueryParameter("om");

        if (str == null || str.isEmpty())
            return;

        setAdChain(parseAdChain(str));
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        sb.append("refreshInterval : ").append(refreshInterval).append("|")
                .append("bannerUrl : ").append(bannerUrl).append("|")
                .append("impressionUrl : ").append(impressionUrl).append("|")
                .append("clickUrl : ").append(clickUrl).append("|")
                .append("appDetectionSwitch : ").append(appDetectionSwitch).append("|")
                .append("appDetectionUrl : ").append(appDetectionUrl).append("|")
                .append("appDetectionMeth : ").append(appDetectionMeth).append("|")
                .append("appDetectionBlockList : ").append(appDetectionBlockList);
        return sb.toString();
    }

    public List<String> getAppDetectionBlockList() {
        return appDetectionBlockList;
    }

    /**
     * Appends and never clears, so repeated calls keep duplicates. Example: "a;b;;c" adds "a",
     * "b", "" and "c". String.split keeps empty middle entries but drops trailing ones, so "a;b;"
     * adds only "a" and "b".
     */
    public void parseBlockList(String blockList) {
        if (blockList == null || blockList.isEmpty()) {
            return;
        }

        String[] packages = blockList.split(";");

        Collections.addAll(appDetectionBlockList, packages);
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setAppDetectionUrl(String appDetectionUrl){ this.appDetectionUrl = appDetectionUrl; }

    public AdController.ForceOrientation getDetectionState() {
        return detectionState;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getAdId() {
        return adId;
    }

    public String getExposureUrl() {
        return exposureUrl;
    }

    public void setAdChain(AdTag adChain) {
        this.adChain = adChain;
    }

    public void setAppDetectionMeth(String appDetectionMeth){ this.appDetectionMeth = appDetectionMeth; }

    /**
     * Replaces every occurrence of both placeholders. Example:
     * "...?p=[current_exposure_percent]&t=[get_resp_time]" with exposurePercent 50 and
     * responseTime 120 becomes "...?p=50&t=120". A null URL is left untouched.
     */
    public void replaceExposurePercent(int exposurePercent) {
        if (exposureUrl == null)
            return;

        exposureUrl = exposureUrl.replace("[current_exposure_percent]", String.valueOf(exposurePercent));
        exposureUrl = exposureUrl.replace("[get_resp_time]", String.valueOf(responseTime));
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setDetectionState(AdController.ForceOrientation detectionState) {
        this.detectionState = detectionState;
    }

    /**
     * Expects JSON such as {"t":"v","v":[{"u":["a","b"],"k":"K","p":"P"}]}. It yields an AdTag of
     * type "v" holding one Creative with key K, p value P and URLs a and b. Any missing key or
     * wrong type throws JSONException, and the method then returns null instead of a partial
     * chain.
     */
    public final AdTag parseAdChain(String omString) {
        String t;
        try {
            JSONObject jo = new JSONObject(omString);
            t = jo.getString("t");
            JSONArray ja = jo.getJSONArray("v");
            int len = ja.length();
            List<Creative> creatives = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject joO = ja.getJSONObject(i);
                JSONArray urls = joO.getJSONArray("u");
                List<String> u = new ArrayList<>();
                for (int i_U = 0; i_U < urls.length(); i_U++) {
                    u.add(urls.getString(i_U));
                }
                String k = "";
                String p = "";
                // Only when t is "d" may the entries omit k and p, and their Creative then gets
                // empty strings. For every other type both keys are required.
                if (!"d".equals(t)) {
                    k = joO.getString("k");
                    p = joO.getString("p");
                }
                Creative creative = new Creative(k, p, u);
                creatives.add(creative);
            }
            return new AdTag(t, creatives);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    /**
     * Fills [max_exposure_percent] in the impression URL, for example 80 turns
     * "m=[max_exposure_percent]" into "m=80". It has no effect once the placeholder is gone or the
     * URL is null.
     */
    public void replaceMaxExposure(int exposure) {
        if (impressionUrl == null)
            return;

        impressionUrl = impressionUrl.replace("[max_exposure_percent]", String.valueOf(exposure));
    }

    /**
     * Uses the same placeholder name as replaceExposurePercent but writes into the impression URL,
     * not the exposure URL.
     */
    public void replaceCurrentExposure(int exposure) {
        if (impressionUrl == null)
            return;

        impressionUrl = impressionUrl.replace("[current_exposure_percent]", String.valueOf(exposure));
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }
}
