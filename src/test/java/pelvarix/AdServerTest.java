/*
 * Robolectric tests that point AdSettings.adServerUrl at a loopback HttpServer and drive the
 * native ad classes end to end. The handler logs every request URI in requests and replies with
 * the bytes registered in answers for that path, or an empty 200 when none is set. Listener
 * callbacks append to events, and waitFor polls a condition while idling the main looper so that
 * callbacks posted there run.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;



import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponNativeAd;
import com.evrerio.ads.VponSplashAd;
import com.evrerio.pojo.SplashAdData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The ad classes against a local ad server (AdSettings.adServerUrl points at this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class AdServerTest {
    public HttpServer server;
    public String base;
    /**
     * Keyed by path only, so the query string has no effect on which answer is sent.
     */
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /**
     * Whole request URIs, path plus query, so tests match them as plain strings.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answers.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
            // -1 tells HttpServer there is no body, whereas 0 would announce a chunked body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Closing here ends the exchange also when no body stream was opened.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Static setting, so every ad built in these tests asks this server at /mob.
        AdSettings.adServerUrl = base + "/mob";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    public void answer(String path, String body) {
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, each idling the main looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop so that a timeout fails as an assertion.
        assertTrue(condition.getAsBoolean());
    }

    public VponAdListener recorder() {
        return new VponAdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                events.add("failed " + errorCode);
            }
        };
    }

    @Test
    public void nativeAdShowsWhatTheServerSentAndLogsItsImpression() throws Exception {
        // The ad fields travel as query parameters of the creative URL; r_v=4 is expected back as
        // a rating of 4.0.
        String creative = base + "/creative?title=Forum%20sale&body=Half%20price&action_name=Buy"
                + "&icon_url=" + Uri.encode(base + "/icon.png") + "&r_s=5&r_v=4";
        // The bracketed macro in the impression URL is expected to be replaced, giving e=100 once
        // viewability is 100.
        answer("/mob", "{\"ad_id\":\"n1\",\"banner_url\":\"" + creative + "\","
                + "\"impression_url\":\"" + base + "/imp?e=[max_exposure_percent]\","
                + "\"click_url\":\"" + base + "/click\"}");
        final VponNativeAd.NativeAdData[] shown = new VponNativeAd.NativeAdData[1];
        // The test waits on this listener's data rather than on events, so the parsed data is
        // checked directly.
        VponNativeAd ad = new VponNativeAd(context, "unit-7").withNativeAdLoadedListener(data -> shown[0] = data);
        ad.setAdListener(recorder());
        ad.loadAd(new VponAdRequest.Builder().build());
        waitFor(() -> shown[0] != null);

        assertEquals("[loaded]", events.toString());
        Uri request = Uri.parse(requests.get(0));
        // The first request is the ad request; it carries the unit as id and na as format.
        assertEquals("unit-7", request.getQueryParameter("id"));
        assertEquals("na", request.getQueryParameter("format"));
        assertEquals("Forum sale", shown[0].getTitle());
        assertEquals("Buy", shown[0].getCallToAction());
        assertEquals(4.0, shown[0].getRating().getValue(), 0.0);
        assertEquals(base + "/icon.png", shown[0].getIcon().getUrl());

        // Viewability is set directly instead of measured, so the impression is sent with e=100.
        ad.controller.viewability = 100;
        ad.controller.scheduleObsPayload();
        // Scheduled twice, yet only one /imp request may follow.
        ad.controller.scheduleObsPayload();
        waitFor(() -> requests.contains("/imp?e=100"));
        ad.controller.onAdClicked();
        // With no touch point, the click URL gets x=-1 and y=-1.
        waitFor(() -> requests.contains("/click?x=-1&y=-1"));
        // Counted after the click has arrived, which leaves time for a second impression to show
        // up if one were sent.
        assertEquals(1, requests.stream().filter(r -> r.startsWith("/imp")).count());
    }

    @Test
    public void anEmptyAnswerOrAnAnswerWithoutCreativeIsNoFill() throws Exception {
        VponNativeAd ad = new VponNativeAd(context, "unit-7");
        ad.setAdListener(recorder());
        // No answer is registered yet, so the server replies without a body.
        ad.loadAd(new VponAdRequest.Builder().build());
        waitFor(() -> events.size() == 1);
        // This answer has an ad id and a click URL but no banner_url.
        answer("/mob", "{\"ad_id\":\"n2\",\"click_url\":\"" + base + "/click\"}");
        ad.loadAd(new VponAdRequest.Builder().build());
        waitFor(() -> events.size() == 2);

        // Both cases report the same code, 3, through onAdFailedToLoad.
        assertEquals("[failed 3, failed 3]", events.toString());
    }

}
