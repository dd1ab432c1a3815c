/*
 * Collects targeting pairs in insertion order and renders them as one URL-encoded query string.
 */
package com.evlerio.imadsdk.core.ad;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value targeting (e.g. "lang") sent with an ad request as a query string.
 */
public class TargetProperties {

    /**
     * LinkedHashMap keeps the order of first insertion; setting a key again replaces its value but
     * not its place.
     */
    public final Map<String, String> properties = new LinkedHashMap<>();

    public TargetProperties setProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    /** "key1=value1&key2=value2", URL-encoded; empty when nothing is set. */
    public String getTargetingString() {
        // Example: lang=en and then q="a b" give "lang=en&q=a+b", since URLEncoder writes a space
        // as '+'.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    static String encode(String text) {
        try {
            // A null key or value is sent as an empty string.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
