/*
 * Robolectric tests that run the ad loader against an HttpServer bound to loopback on a free port.
 * The handler counts every path in hits, answers /tag with whatever tagBody holds and records its
 * raw query, and answers every other path with the fixed VIDEO bytes. Each test sets tagBody,
 * builds an IMAdSdk on the shared configuration, loads through IMAdVideoInterstitial with a Result
 * callback, and blocks on its latch.
 */
package com.evlerio.imadsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evlerio.imadsdk.core.ad.AdResponse;
import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.IMAdSdk;
import com.evlerio.imadsdk.core.sdk.SdkConfiguration;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.core.task.MismatchedAdFormatException;
import com.evlerio.imadsdk.internal.exception.RateLimitException;
import com.evlerio.imadsdk.native_ad.ad.NativeAd;
import com.evlerio.imadsdk.video_interstitial.IMAdVideoInterstitial;
import com.evlerio.imadsdk.video_interstitial.ad.VideoInterstitialAd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The loader against a local ad server: fetch, parse, format check, rate limit, tracking. */
@RunWith(RobolectricTestRunner.class)
public class IMAdLoadTest {

    /**
     * Body of every request other than /tag, so a cached video file can be compared byte for byte
     * with what was served.
     */
    static final byte[] VIDEO = "video-bytes".getBytes(StandardCharsets.UTF_8);

    HttpServer server;
    String base;
    /**
     * Volatile because the server thread reads tagBody and writes tagQuery while the test thread
     * writes and reads them.
     */
    volatile String tagBody;
    volatile String tagQuery;
    /**
     * Concurrent because handler threads update it. A path never requested has no entry, so get
     * returns null, not 0.
     */
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    SdkConfiguration configuration;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; the second 0 takes the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            if (path.equals("/tag")) {
                tagQuery = exchange.getRequestURI().getRawQuery();
                // tagBody has to be set before a load reaches /tag; the tracking test leaves it
                // null because it never requests this path.
                reply(exchange, tagBody.getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, VIDEO);
            }
        });
        server.start();
        // Built from the bound address so the tracking and video URLs written into the ad JSON
        // lead back to this server.
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        configuration = new SdkConfiguration();
        // A fresh configuration per test keeps a changed maxRequests from reaching the next test.
        configuration.serverUrl = base + "/tag";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // The exact length goes out as Content-Length, and closing the stream ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Lists the video files under keys 2 then 1. The first test expects only /first.mp4, under key
     * 1, to be fetched, so order in the JSON is not what decides.
     */
    String videoAd() {
        return "[{\"Specification\":{\"Skippable\":true,\"SkipDuration\":5},"
                + "\"TrackingURL\":{\"Impression\":[\"" + base + "/track/imp\"],\"Click\":[],\"PlaybackStart\":[],"
                + "\"PlaybackComplete\":[],\"Replay\":[],\"Skip\":[],\"Progress\":{\"25\":[],\"50\":[],\"75\":[]}},"
                + "\"CreativeDetails\":{\"ClickURL\":\"https://advertiser.example/\",\"InvitationBanner\":{\"Video\":"
                + "{\"2\":\"" + base + "/second.mp4\",\"1\":\"" + base + "/first.mp4\"}}}}]";
    }

    /**
     * Stores whichever of adReady or adFailed arrives and releases await. A later call would
     * overwrite its field, but the latch is already at zero.
     */
    static class Result implements AdExecutor.AdLoadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        AdUnit ad;
        Exception failure;

        @Override
        public void adReady(AdUnit ad) {
            this.ad = ad;
            done.countDown();
        }

        @Override
        public void adFailed(String zoneId, Exception reason) {
            failure = reason;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Ten seconds bounds the wait, so a loader that never calls back fails the test
            // instead of hanging it.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void videoAdIsAskedForParsedAndItsFirstFileCached() throws Exception {
        tagBody = videoAd();
        IMAdSdk sdk = new IMAdSdk(RuntimeEnvironment.getApplication(), configuration);
        Result result = new Result();
        // The property lang=EN is expected in the query as sub0, with its equals sign escaped as
        // %3D.
        IMAdVideoInterstitial.with(sdk).load("zone7", new TargetProperties().setProperty("lang", "EN"), result);

        VideoInterstitialAd ad = (VideoInterstitialAd) result.await().ad;
        // The failure, if any, becomes the assertion message, so a failed load shows its cause.
        assertNotNull(String.valueOf(result.failure), ad);
        assertEquals("zone7", ad.getZoneId());
        assertTrue(tagQuery, tagQuery.contains("zone=zone7") && tagQuery.contains("sub0=lang%3DEN"));
        assertEquals(1, (int) hits.get("/first.mp4"));
        assertNull(hits.get("/second.mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(Paths.get(ad.asset.path)));
        // SkipDuration 5 in the JSON comes back as 5000.
        assertEquals(5000, ad.asset.skipTime);
        assertArrayEquals(new String[]{base + "/track/imp"}, ad.tracking.impressionUrls);
    }

    @Test
    public void answerOfAnotherFormatIsRefused() throws Exception {
        // The creative has no Video entry, so the video loader must refuse it with a format
        // mismatch rather than return an ad.
        tagBody = "[{\"TrackingURL\":{\"Impression\":[],\"Click\":[]},"
                + "\"CreativeDetails\":{\"InvitationBanner\":{\"ThumbnaiImage\":{}}}}]";
        IMAdSdk sdk = new IMAdSdk(RuntimeEnvironment.getApplication(), configuration);
        Result result = new Result();
        IMAdVideoInterstitial.with(sdk).load("zone7", null, result);

        assertTrue(String.valueOf(result.await().failure), result.failure instanceof MismatchedAdFormatException);
        assertNull(result.ad);
    }

    @Test
    public void zoneOverItsRateLimitFailsWithoutAsking() throws Exception {
        tagBody = videoAd();
        // One request allowed, so the second load for zone7 must return null at once and report a
        // RateLimitException without calling the server.
        configuration.maxRequests = 1;
        IMAdSdk sdk = new IMAdSdk(RuntimeEnvironment.getApplication(), configuration);
        Result first = new Result();
        assertNotNull(IMAdVideoInterstitial.with(sdk).load("zone7", null, first));
        first.await();

        Result second = new Result();
        assertNull(IMAdVideoInterstitial.with(sdk).load("zone7", null, second));
        assertTrue(second.failure instanceof RateLimitException);
        // Only the first load reached /tag.
        assertEquals(1, (int) hits.get("/tag"));

        Result otherZone = new Result();
        // The limit is kept per zone, so zone8 still gets through.
        assertNotNull(IMAdVideoInterstitial.with(sdk).load("zone8", null, otherZone));
        otherZone.await();
    }

    @Test
    public void impressionIsTrackedOnceAndEachClick() throws Exception {
        IMAdSdk sdk = new IMAdSdk(RuntimeEnvironment.getApplication(), configuration);
        // The ad is built straight from tracking URLs with no server answer, so only tracking is
        // exercised.
        NativeAd ad = new NativeAd("zone7", "title", "text", "advertiser", "https://advertiser.example/",
                null, null, null,
                new AdResponse.TrackingUrls(new String[]{base + "/track/imp"}),
                new AdResponse.TrackingUrls(new String[]{base + "/track/click"}),
                sdk.getAdTracking(), SdkConfiguration.CLICK_TAG_IN_APP);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Two displays and two clicks: the impression must be sent once and each click every time.
        ad.displayed();
        ad.displayed();
        ad.click(activity);
        ad.click(activity);

        // Tracking requests arrive asynchronously, so this polls for up to ten seconds until both
        // click hits are in before counting.
        long end = System.currentTimeMillis() + 10_000;
        while (hits.getOrDefault("/track/click", 0) < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, (int) hits.get("/track/imp"));
        assertEquals(2, (int) hits.get("/track/click"));
    }
}
