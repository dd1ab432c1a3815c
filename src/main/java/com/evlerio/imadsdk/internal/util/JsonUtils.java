/*
 * Thin org.json helpers that map a parse failure to null and a null object to an empty string.
 */
package com.evlerio.imadsdk.internal.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for the strings exchanged with the ad page.
 */
public class JsonUtils {

    /** Null when the text is null or not a JSON object. */
    public static JSONObject parse(String json) {
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Round trip: "" fed back to parse gives null again.
     */
    public static String toJsonString(JSONObject json) {
        return json == null ? "" : json.toString();
    }
}
