/*
 * Keeps a queue of request times for each zone, oldest first, and drops stale ones each time the
 * zone is checked or counted.
 */
package com.evlerio.imadsdk.core.sdk;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the ad requests of each zone: a zone is rate limited once it has made maxRequests
 * requests within the last windowMs.
 */
public class RateLimitController {

    public final int maxRequests;
    public final long windowMs;
    public final Map<String, ArrayDeque<Long>> requests = new HashMap<>();

    public RateLimitController(int maxRequests, long windowMs) {
        this.maxRequests = maxRequests;
        this.windowMs = windowMs;
    }

    public synchronized boolean isRateLimited(String zoneId) {
        return recent(zoneId).size() >= maxRequests;
    }

    public synchronized void registerRequest(String zoneId) {
        recent(zoneId).addLast(now());
    }

    /**
     * Prunes and returns the zone's queue. With windowMs 60000, a request at 1000 is dropped from
     * 61000 on, because it is <= the cutoff. So ten requests at 1000 limit the zone only until
     * 60999. Empty queues stay in the map.
     */
    final ArrayDeque<Long> recent(String zoneId) {
        ArrayDeque<Long> times = requests.get(zoneId);
        if (times == null) {
            times = new ArrayDeque<>();
            requests.put(zoneId, times);
        }
        long oldest = now() - windowMs;
        while (!times.isEmpty() && times.peekFirst() <= oldest) {
            times.removeFirst();
        }
        return times;
    }

    long now() {
        // A monotonic clock: changing the wall clock does not shorten or stretch the window.
        return android.os.SystemClock.elapsedRealtime();
    }
}
