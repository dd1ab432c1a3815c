/*
 * Parses the part of one server ad that every format shares, from its CreativeDetails object, into
 * public fields that the getters return. parseTrackingUrls turns a JSON array of URLs into a
 * TrackingUrls for the tracking code. ImageUrl pairs a creative file's key with its URL so files
 * can be sorted by getOrder.
 */
package com.evlerio.imadsdk.core.ad;

import com.evlerio.imadsdk.internal.tracking.TrackingRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the server's answer: the texts and links shared by every format. The formats
 * (native, video) parse their own sections in their subclasses.
 */
public class AdResponse {

    public String title;
    public String description;
    public String advertiser;
    public String clickUrl;
    public String engageUrl;

    public AdResponse(JSONObject response) {
        // A null answer, or one without CreativeDetails, leaves every field null instead of
        // throwing.
        if (response == null) return;
        JSONObject creative = response.optJSONObject("CreativeDetails");
        if (creative == null) return;
        title = creative.optString("Title", null);
        description = creative.optString("Description", null);
        advertiser = creative.optString("Advertiser", null);
        clickUrl = creative.optString("ClickURL", null);
        // When EngageURL is absent, the engage link is the click link, which may itself be null.
        engageUrl = creative.optString("EngageURL", clickUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getEngageUrl() {
        return engageUrl;
    }

    public TrackingUrls parseTrackingUrls(JSONArray array) throws JSONException {
        // The result is sized from the array, so an empty array gives a TrackingUrls with no URLs.
        // A JSONException from getString reaches the caller and fails the whole list.
        String[] urls = new String[array.length()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = array.getString(i);
        }
        return new TrackingUrls(urls);
    }

    /**
     * The URLs of one tracked event.
     */
    public static class TrackingUrls implements TrackingRequest {
        public String[] urls;

        public TrackingUrls(String[] urls) {
            this.urls = urls;
        }

        @Override
        public String[] getUrls() {
            return urls;
        }
    }

    /**
     * One file of a creative: its key in the answer is its order (lowest first), its value the URL.
     */
    public static class ImageUrl {
        public String key;
        public String url;

        public ImageUrl(String key, String url) {
            this.key = key;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /** Keys that are not numbers sort last. */
        public int getOrder() {
            try {
                // Surrounding spaces are trimmed first: " 3 " gives 3, while "a" or a null key
                // gives Integer.MAX_VALUE / 2.
                return Integer.parseInt(key.trim());
            } catch (NumberFormatException | NullPointerException e) {
                return Integer.MAX_VALUE / 2;
            }
        }
    }
}
