/*
 * Builds the request URL for a zone and fetches the ad server's answer over a plain
 * HttpURLConnection. The calling thread blocks for up to timeoutMs for the connect and again for
 * each read.
 */
package com.evlerio.imadsdk.core.task;

import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.internal.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the ad server for the ad tag of a zone: GET serverUrl?zone=..&pub=..&sub0=targeting and
 * returns the body (a JSON array of ads). Any answer but 200 is an IOException.
 */
public class AdLoader {

    public String serverUrl;
    public String publisherId;
    public int timeoutMs;

    public AdLoader(String serverUrl, String publisherId, int timeoutMs) {
        this.serverUrl = serverUrl;
        this.publisherId = publisherId;
        this.timeoutMs = timeoutMs;
    }

    public String buildUrl(String zoneId, TargetProperties properties) throws IOException {
        // Appends with '&' when serverUrl already has a query, '?' otherwise. A null zone is sent
        // as an empty zone parameter, and output=json is always present.
        String url = serverUrl + (serverUrl.contains("?") ? "&" : "?")
                + "zone=" + URLEncoder.encode(zoneId == null ? "" : zoneId, "UTF-8")
                + "&output=json";
        if (publisherId != null) {
            url += "&pub=" + URLEncoder.encode(publisherId, "UTF-8");
        }
        if (properties != null) {
            // The targeting string is encoded a second time as one value, so lang=en&q=a+b becomes
            // lang%3Den%26q%3Da%2Bb. Empty properties still add an empty sub0.
            url += "&sub0=" + URLEncoder.encode(properties.getTargetingString(), "UTF-8");
        }
        return url;
    }

    public String fetchTag(String zoneId, TargetProperties properties) throws IOException {
        String url = buildUrl(zoneId, properties);
        Logger.log("AdLoader", "fetch " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // getResponseCode makes the request; a timeout or network error surfaces here as an
            // IOException.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Ad server answered " + code + " for zone " + zoneId);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs after the body is read or on any exception.
            connection.disconnect();
        }
    }
}
