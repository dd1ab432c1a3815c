/*
 * Queues each URL of a TrackingRequest on one background thread, in order, and makes a GET whose
 * outcome is only logged.
 */
package com.evlerio.imadsdk.internal.tracking;

import com.evlerio.imadsdk.internal.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the tracking URLs of an event off the calling thread, one GET each; a failed call is only
 * logged.
 */
public class AdTracking {

    /**
     * One thread: a slow URL delays every later one by up to the connect timeout plus the read
     * timeout.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public int timeoutMs;

    public AdTracking(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void track(TrackingRequest request) {
        // A null request or array, or a null or empty URL, is skipped silently.
        if (request == null || request.getUrls() == null) return;
        for (final String url : request.getUrls()) {
            if (url == null || url.isEmpty()) continue;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    call(url);
                }
            });
        }
    }

    public void call(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            int code = connection.getResponseCode();
            // The body is not read; for codes from 400 the error stream, which may be null, is
            // closed instead.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) in.close();
            Logger.log("Tracking", code + " " + url);
        } catch (IOException | RuntimeException e) {
            Logger.log("Tracking", "failed " + url, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
