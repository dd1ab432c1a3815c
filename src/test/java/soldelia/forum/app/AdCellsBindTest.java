/*
 * Renders native ad cells in a Robolectric activity and checks that each one shows the served or
 * handed-on title, collecting failures so that one test reports every failing page at once. setUp
 * starts a local HTTP server on a free port, and serve registers fixed replies on it that the ad
 * code fetches from base. slot builds a fresh ad cell as the activity's content for each page, and
 * render either runs NWAdManager.renderAd end to end or builds the cell itself and hands it a fake
 * ad object. The nested shadows and ad subclasses stand in for SDK ads, whose assets would
 * otherwise come only from the networks. Further tests cover a no-fill error, the impression ping,
 * pooled Huawei ads, the list text size preference and a closed media player.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.elmefen.MediaPlayerDialog;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.google.android.gms.ads.nativead.NativeAd;
import com.huawei.hms.ads.VideoOperator;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import soldelia.ad.AdBroker.AdError;
import soldelia.ad.AdBroker.VolleySingleton;
import soldelia.ad.ui.AdbWebView;
import soldelia.forum.ads.NWAd;
import soldelia.forum.ads.NWAdFactory;
import soldelia.forum.ads.NWAdListener;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.NWBaseAdmobNativeAdView;
import soldelia.forum.ads.NWAdmobNativeAdView_CellPostList;
import soldelia.forum.ads.NWBaseFbNativeAdView;
import soldelia.forum.ads.NWBaseFlurryNativeAdView;
import soldelia.forum.ads.NWBaseHuaweiNativeAdView;
import soldelia.forum.ads.NWBaseVponNativeAdView;
import soldelia.forum.ads.NWFbNativeAdView_CellPostList;
import soldelia.forum.ads.NWFlurryNativeAdView_CellPostList;
import soldelia.forum.ads.NWHuaweiNativeAdView_CellThreadText;
import soldelia.forum.ads.NWVponNativeAdView_CellPostList;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TAd;
import soldelia.forum.testing.Providers;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.HuaweiHmsSdkUtil;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.PrefUtil;

/**
 * The native ad cells, filled as a list's ad slot fills them (NWAdManager.renderAd picks the cell by page): the
 * project's own ad servers (pelvarix for Vpon, AdBroker) answer from a server in the test; the loaders of Google,
 * Huawei, Facebook and Flurry have no server here, so their cells get the ad object that the loader hands on. The plain
 * post-list cells of Vpon, Google, Facebook and Flurry (*_CellPostList; a post list takes their _2 cells) get the same ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdCellsBindTest.FlurryAd.class, AdCellsBindTest.FlurryAsset.class})
public class AdCellsBindTest {
    // The text every cell must show; render polls the container's texts for this exact string, and
    // the fake ads and served creatives all carry it.
    private static final String TITLE = "Sunny days";
    /** Page class and view mode of each cell that the networks pick (MY stands for the member pages). */
    private static final Object[][] PAGES = {{"HOME_FOCUS", 1}, {"THREAD_LIST", 0}, {"THREAD_LIST", 2}, {"POST_LIST", 0},
            {"RANK_TOPIC", 0}, {"MY", 0}, {"BROWSER", 0}, {"IMAGE_VIEWER", 0}, {"EXTENDED_READING", 0}, {"INFO_BAR", 0}};

    // Rebuilt in setUp for each test; every slot call replaces its content view, so only the
    // current cell is attached.
    private FragmentActivity activity;
    private HttpServer server;
    // Prefix of every served URL, built from the port the server actually bound.
    private String base;
    // Shared by render, fail and the tests, so a failing cell is noted and the loop goes on; each
    // test asserts it is empty at the end.
    private final List<String> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Installed on the application before the activity is built.
        Providers.install(RuntimeEnvironment.getApplication());
        // setup() drives the activity through create, start and resume, so cells inflated into it
        // are attached to a live window.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // Contexts may be added after start, which is why serve can be called from inside each
        // test.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    // Every request to path gets status 200 and the same body; a later createContext on the same
    // path would throw, so each test serves a path once.
    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            // The length comes from the UTF-8 bytes, not from the string's char count.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With an empty body the length is 0, which this server treats as chunked output with
            // no chunks, so the client still reads an empty reply.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** A list's ad cell (cell_ad) on the page, with the parameters of its regular slot, as NWAdManager.genAd makes them. */
    private TAdParam slot(Object[] page) {
        // Inflated with no parent and then made the content view, so the cell gets the activity's
        // theme and a window.
        View cell = LayoutInflater.from(activity).inflate(R.layout.cell_ad, null);
        activity.setContentView(cell);
        TAdParam param = new TAdParam();
        param.setPageClassName((String) page[0]);
        param.setViewMode((Integer) page[1]);
        // The ad goes into the regular slot's container; render later looks up nwAdContainer
        // inside it for hand-on cells.
        param.setAdContainer(cell.findViewById(R.id.regularAd_container));
        param.setAdSlot(0);
        return param;
    }

    /**
     * The network's ad in the slot of each page, as a list renders it; with handOn, whose loader has no server here,
     * the cell that the page picks gets the ad that the loader would hand on. Checks that each cell shows the title.
     */
    private void renderEachPage(String source, String key, Consumer<View> handOn) {
        renderEachPage(source, key, handOn, null, null);
    }

    /**
     * As above, then the network's plain post-list cell (plainPostList) in a post list's slot, handed its ad by
     * plainHandOn.
     */
    private void renderEachPage(String source, String key, Consumer<View> handOn,
            BiFunction<Context, TAdParam, View> plainPostList, Consumer<View> plainHandOn) {
        // Each page gets its own slot, which replaces the previous cell, so texts are read only
        // from that page's cell.
        for (Object[] page : PAGES) render(source + " " + Arrays.toString(page), slot(page), source, key, handOn, null);
        if (plainPostList != null) {
            // The plain cell is checked on a post-list slot with view mode 0.
            render(source + " plain POST_LIST", slot(new Object[]{"POST_LIST", 0}), source, key, plainHandOn, plainPostList);
        }
        // Fails once, listing every page whose cell missed the title, rather than stopping at the
        // first.
        assertTrue(failures.size() + " ad cells don't show their ad:\n" + String.join("\n", failures), failures.isEmpty());
    }

    private void render(String name, TAdParam param, String source, String key, Consumer<View> handOn,
            BiFunction<Context, TAdParam, View> cellOf) {
        // Filled only by the listener of the full renderAd path; the wait stops early once it
        // holds an error.
        List<String> errors = new ArrayList<>();
        try {
            TAd ad = new TAd(source, key, "100", null);
            // No hand-on means the network's ad server is the local one, so the whole load and
            // render path runs.
            if (handOn == null) {
                NWAdManager.getInstance(activity).renderAd(ad, null, param, new NWAdListener() {
                    @Override
                    public void onNWAdError(int errorCode, String errorMessage, NWAd nwAd) {
                        errors.add("error " + errorCode + " " + errorMessage);
                    }
                });
            } else {
                // The cell is either the given constructor or the one that NWAdFactory picks for
                // this page and view mode.
                View cell = cellOf != null ? cellOf.apply(activity, param) : NWAdFactory.getAd(activity, ad, ad, param).getAdView();
                ((ViewGroup) param.getAdContainer().findViewById(R.id.nwAdContainer)).addView(cell);
                // Only after the cell is in the container does it get the fake ad, matching the
                // order a loader callback would arrive in.
                handOn.accept(cell);
            }
            // Waits up to 5000 ms; a cell that never shows the title and reports no error is
            // recorded after the full wait.
            Screens.idleUntil(() -> Screens.texts(param.getAdContainer()).contains(TITLE) || !errors.isEmpty(), 5000);
            List<String> shown = Screens.texts(param.getAdContainer());
            if (!shown.contains(TITLE)) failures.add(name + " shows " + shown + " " + errors);
        } catch (Throwable e) {
            // Any throwable, including assertion errors, is turned into a failure so the remaining
            // pages still run.
            fail(name, e);
        }
    }

    // Prints the stack trace for diagnosis and records only the name and exception text in
    // failures.
    private void fail(String name, Throwable e) {
        e.printStackTrace();
        failures.add(name + ": " + e);
    }

    @Test
    public void vponCellsShowTheServedAd() throws Exception {
        // A static setting that points the Vpon loader at the local server.
        pelvarix.AdSettings.adServerUrl = base + "/mob";
        // The creative URL carries the title, body, action, advertiser, icon, cover and link as
        // query parameters, and /creative itself is an empty page, so the cells can only get their
        // texts from those parameters.
        serve("/mob", "{\"ad_id\":\"1\",\"banner_url\":\"" + base + "/creative?title=Sunny+days&body=Come+in&action_name=Install"
                + "&social_c=Sun+Ltd&icon_url=" + base + "/icon.png&cover_url=" + base + "/cover.png&lnk=http://www.forum.example/\","
                + "\"impression_url\":\"" + base + "/seen\",\"click_url\":\"" + base + "/click\"}");
        serve("/creative", "<html><body></body></html>");
        // The plain post-list cell is not loaded through renderAd, so the hand-on sets its unit
        // and shows it into the container it was added to.
        renderEachPage("vpon_native", "unit-1", null, NWVponNativeAdView_CellPostList::new, cell -> {
            ((NWBaseVponNativeAdView) cell).setAdUnit("unit-1");
            ((NWBaseVponNativeAdView) cell).show((ViewGroup) cell.getParent());
        });
    }

    @Test
    public void adBrokerCellsShowTheServedAd() throws Exception {
        // The broker answers with one item whose resource is the /native page on this server; the
        // key passed to renderAd is the broker URL itself.
        serve("/broker", "{\"fodder\":[{\"resource_url\":\"" + base + "/native\",\"link_to\":\"http://www.forum.example/\"}]}");
        // The ad's fields sit as JSON between the marker comments of an otherwise empty page.
        serve("/native", "<html><!--NWABN{\"title\":\"Sunny days\",\"body\":\"Come in\",\"cta\":\"Install\",\"advertiser\":\"Sun Ltd\","
                + "\"icon_url\":\"" + base + "/icon.png\",\"cover_image_url\":\"" + base + "/cover.png\",\"cta_color\":\"FF6600\","
                + "\"landing_url\":\"%%clickURL%%\"}NWABN--></html>");
        renderEachPage("adbroker", base + "/broker", null);
    }

    @Test
    public void adBrokerAdWhoseLinkHasADollarSignShows() throws Exception {
        // A dollar sign in the link must not stop the ad from rendering; only the member page is
        // checked.
        serve("/broker", "{\"fodder\":[{\"resource_url\":\"" + base + "/native\",\"link_to\":\"http://www.forum.example/?price=$5\"}]}");
        serve("/native", "<html><!--NWABN{\"title\":\"Sunny days\",\"landing_url\":\"%%clickURL%%\"}NWABN--></html>");
        // Goes through renderAd because no hand-on is given; the plain-cell arguments are null.
        render("adbroker MY", slot(new Object[]{"MY", 0}), "adbroker", base + "/broker", null, null);
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void adBrokerCellsShowAnAdWithAMalformedCtaColour() throws Exception {
        // Same ad as the served-ad test except that cta_color has four hex digits instead of six;
        // every cell must still show the title.
        serve("/broker", "{\"fodder\":[{\"resource_url\":\"" + base + "/native\",\"link_to\":\"http://www.forum.example/\"}]}");
        serve("/native", "<html><!--NWABN{\"title\":\"Sunny days\",\"body\":\"Come in\",\"cta\":\"Install\",\"advertiser\":\"Sun Ltd\","
                + "\"icon_url\":\"" + base + "/icon.png\",\"cover_image_url\":\"" + base + "/cover.png\",\"cta_color\":\"FF66\","
                + "\"landing_url\":\"%%clickURL%%\"}NWABN--></html>");
        renderEachPage("adbroker", base + "/broker", null);
    }

    @Test
    public void adBrokerCellsShowTheAdvertiserOfAnAdWithoutCallToAction() throws Exception {
        // No cta field at all, so these pages must show the advertiser name instead.
        serve("/broker", "{\"fodder\":[{\"resource_url\":\"" + base + "/native\",\"link_to\":\"http://www.forum.example/\"}]}");
        serve("/native", "<html><!--NWABN{\"title\":\"Sunny days\",\"body\":\"Come in\",\"advertiser\":\"Sun Ltd\","
                + "\"icon_url\":\"" + base + "/icon.png\",\"cover_image_url\":\"" + base + "/cover.png\","
                + "\"landing_url\":\"%%clickURL%%\"}NWABN--></html>");
        // Only these three pages are checked for the advertiser.
        for (Object[] page : new Object[][]{{"MY", 0}, {"THREAD_LIST", 0}, {"RANK_TOPIC", 0}}) {
            TAdParam param = slot(page);
            // A plain listener, so errors are not collected and a page that fails waits out the
            // full 5000 ms.
            NWAdManager.getInstance(activity).renderAd(new TAd("adbroker", base + "/broker", "100", null), null, param, new NWAdListener());
            Screens.idleUntil(() -> Screens.texts(param.getAdContainer()).contains("Sun Ltd"), 5000);
            List<String> shown = Screens.texts(param.getAdContainer());
            if (!shown.contains("Sun Ltd")) failures.add(Arrays.toString(page) + " shows " + shown);
        }
        assertTrue(failures.size() + " ad cells don't show the advertiser:\n" + String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void adBrokerWebAdWithAnEmptyCreativeIsNoFill() throws Exception {
        // The resource points at /web, which answers with an empty body.
        serve("/broker", "{\"fodder\":[{\"resource_url\":\"" + base + "/web\",\"link_to\":\"http://www.forum.example/\"}]}");
        serve("/web", "");
        List<Integer> errors = new ArrayList<>();
        NWAdManager.getInstance(activity).renderAd(new TAd("adbroker", base + "/broker", "100", null), null, slot(new Object[]{"MY", 0}),
                new NWAdListener() {
                    @Override
                    public void onNWAdError(int errorCode, String errorMessage, NWAd nwAd) {
                        errors.add(errorCode);
                    }
                });
        Screens.idleUntil(() -> !errors.isEmpty(), 5000);
        // Exactly one error callback is expected, and it must be the no-fill code.
        assertEquals("an empty creative is no fill", Arrays.asList(AdError.ERROR_CODE_NO_FILL), errors);
    }

    @Test
    public void adbWebViewPingsTheImpressionUnderItsOwnIds() throws Exception {
        // The ids that the impression ping must carry, in this order.
        serve("/adb", "{\"oid\":\"o1\",\"cid\":\"c1\",\"loc\":\"l1\",\"aver\":\"a1\",\"soid\":\"s1\"}");
        List<String> urls = new ArrayList<>();
        // Registered before loadAd, so the first request queued is the fetch of /adb and the
        // second is the ping.
        VolleySingleton.getInstance(activity).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(request.getUrl());
        });
        new AdbWebView(activity).loadAd(base + "/adb");
        // Waits for two queued requests; the ping's URL must hold all five ids as its leading
        // query parameters, ending in a further parameter.
        Screens.idleUntil(() -> urls.size() == 2, 5000);
        assertTrue(urls.toString(), urls.size() == 2 && urls.get(1).contains("?oid=o1&cid=c1&loc=l1&aver=a1&soid=s1&"));
    }

    @Test
    public void admobCellsShowTheAdTheirLoaderHandsOn() throws Exception {
        // The same hand-on serves both the page cells and the plain post-list cell.
        Consumer<View> handOn = cell -> ((NWBaseAdmobNativeAdView) cell).showNow(new GoogleAd());
        renderEachPage("admob_native", "ca-app-pub-0000000000000000/1", handOn, NWAdmobNativeAdView_CellPostList::new, handOn);
    }

    @Test
    public void huaweiCellsShowTheAdTheirLoaderHandsOn() throws Exception {
        // A phone with HMS Core, whose ad service has no server here.
        PackageInfo hms = new PackageInfo();
        // With this package installed the package manager reports HMS Core, so the Huawei path is
        // taken instead of being skipped.
        hms.packageName = HuaweiHmsSdkUtil.HMS_CORE_PACKAGE;
        // Nothing serves Huawei's ads here, so the cells get a HuaweiAd directly.
        shadowOf(activity.getPackageManager()).installPackage(hms);
        renderEachPage("huawei_native", "unit-1", cell -> ((NWBaseHuaweiNativeAdView) cell).showNow(new HuaweiAd()));
    }

    @Test
    public void huaweiAdFetchedIntoThePoolOutlivesTheViewThatFetchedIt() throws Exception {
        // The view that fetches, built on a thread-list slot in view mode 2.
        NWBaseHuaweiNativeAdView filler = new NWHuaweiNativeAdView_CellThreadText(activity, slot(new Object[]{"THREAD_LIST", 2}));
        ArrayList<com.huawei.hms.ads.nativead.NativeAd> pool = new ArrayList<>();
        HuaweiAd ad = new HuaweiAd();
        // Feeds one ad to the loader callback with the given pool, as the SDK would on load.
        filler.new CusOnNativeAdLoadedListener(false, pool, 0).onNativeAdLoaded(ad);
        // Destroying the fetching view must leave the pooled ad alone.
        filler.destroy();
        // HuaweiAd.destroy sets the flag, so any destroy call on the pooled ad fails this check.
        assertTrue("the pooled ad was destroyed with the view that fetched it", pool.contains(ad) && !ad.destroyed);
    }

    @Test
    public void facebookCellsShowTheAdTheirLoaderHandsOn() throws Exception {
        // The placement key matches the one the FacebookAd constructor passes to its superclass.
        Consumer<View> handOn = cell -> ((NWBaseFbNativeAdView) cell).showNow(new FacebookAd());
        renderEachPage("nwfb", "0000_1", handOn, NWFbNativeAdView_CellPostList::new, handOn);
    }

    @Test
    public void flurryCellsShowTheAdTheirLoaderHandsOn() throws Exception {
        // The FlurryAd shadow makes the constructor a no-op, so no SDK session is needed to build
        // the ad.
        Consumer<View> handOn = cell -> ((NWBaseFlurryNativeAdView) cell).showNow(new FlurryAdNative(activity, "space-1"));
        renderEachPage("nwflurry", "space-1", handOn, NWFlurryNativeAdView_CellPostList::new, handOn);
    }

    @Test
    public void flurryCellsKeepTheListTextSizeSetting() throws Exception {
        // The text size is set to 20 before any cell renders.
        PrefUtil.setFloat(activity, IConstant.THREAD_LIST_TEXTVIEW_TEXT_SIZE_KEY, 20f);
        Consumer<View> handOn = cell -> ((NWBaseFlurryNativeAdView) cell).showNow(new FlurryAdNative(activity, "space-1"));
        for (Object[] page : new Object[][]{{"THREAD_LIST", 2}, {"RANK_TOPIC", 0}, {"EXTENDED_READING", 0}}) {
            render("nwflurry " + Arrays.toString(page), slot(page), "nwflurry", "space-1", handOn, null);
            // Read back after each page, so a cell that rewrites the preference is caught on the
            // page that did it.
            float size = PrefUtil.getFloat(activity, IConstant.THREAD_LIST_TEXTVIEW_TEXT_SIZE_KEY, 0f);
            if (size != 20f) failures.add(Arrays.toString(page) + " leaves the text size " + size);
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    /** The player that a media ad's click opens (MediaPlayerDialog) stops following the playback once it is closed. */
    @Test
    public void aClosedMediaAdPlayerStopsFollowingThePlayback() {
        // No callback object is given.
        MediaPlayerDialog player = new MediaPlayerDialog(activity, null);
        // Nothing serves this path, so playback can't really start.
        player.setMediaPath(base + "/ad.mp4");
        player.startPlay();
        player.show();
        player.dismiss();
        // Runs the main looper for one second of fake time after dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric reports zero when no task is left scheduled on the main looper, so any
        // repeating update still posted fails here.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Flurry's native ad (final, its assets filled only by the SDK from Flurry's servers) as its loader hands it on:
     * the assets that the cells read, an image asset drawn as a plain colour.
     */
    @Implements(FlurryAdNative.class)
    public static class FlurryAd {
        /**
         * Asset names the cells ask for, each mapped to its fake value; any other name yields null
         * from getAsset.
         */
        private static final Map<String, String> VALUES = Map.of("headline", TITLE, "summary", "Come in",
                "callToAction", "Install", "source", "Sun Ltd", "secImage", "http://127.0.0.1/cover.png");

        /**
         * Skips the SDK's constructor, so building the ad needs neither context setup nor network.
         */
        @Implementation
        protected void __constructor__(Context context, String adSpace) {
        }

        @Implementation
        protected FlurryAdNativeAsset getAsset(String name) throws Exception {
            // Unknown assets are null, as the cells must already cope with missing assets.
            if (!VALUES.containsKey(name)) return null;
            // The SDK's own constructor (Robolectric's instrumentation adds a constructor of no arguments beside it).
            Constructor<?> made = java.util.Arrays.stream(FlurryAdNativeAsset.class.getDeclaredConstructors())
                    .filter(c -> c.getParameterCount() == 2).findFirst().get();
            // The constructor is not public, so it is opened before use.
            made.setAccessible(true);
            // A null SDK asset is passed because FlurryAsset's shadow constructor ignores it; the
            // value is then set on the shadow.
            FlurryAdNativeAsset asset = (FlurryAdNativeAsset) made.newInstance(null, 0);
            ((FlurryAsset) Shadow.extract(asset)).value = VALUES.get(name);
            return asset;
        }

        /**
         * No-ops, so the cells can register and drop their tracking view without reaching the SDK.
         */
        @Implementation
        protected void setTrackingView(View view) {
        }

        @Implementation
        protected void removeTrackingView() {
        }
    }

    /** An asset of that ad: its value. Its only constructor takes the SDK's own asset, which may not be null. */
    @Implements(FlurryAdNativeAsset.class)
    public static class FlurryAsset {
        /**
         * Set by FlurryAd.getAsset through the shadow just after the asset is made; getValue
         * returns it.
         */
        String value;

        /**
         * Does nothing, so the SDK asset argument is never read.
         */
        @Implementation
        protected void __constructor__(@ClassName("com.flurry.sdk.ads.ez") Object sdkAsset, int index) {
        }

        @Implementation
        protected String getValue() {
            return value;
        }

        /**
         * Assumes the target is an ImageView and draws a blue colour in place of a downloaded
         * image.
         */
        @Implementation
        protected void loadAssetIntoView(View view) {
            ((ImageView) view).setImageDrawable(new ColorDrawable(Color.BLUE));
        }
    }

    /** A native ad as Facebook's loader hands it on: its texts. */
    private class FacebookAd extends com.facebook.ads.NativeAd {
        /**
         * Uses the test's activity and the placement key that the Facebook test passes to
         * renderEachPage.
         */
        FacebookAd() {
            super(activity, "0000_1");
        }

        @Override
        public String getAdHeadline() {
            return TITLE;
        }

        @Override
        public String getAdBodyText() {
            return "Come in";
        }

        @Override
        public String getAdCallToAction() {
            return "Install";
        }

        @Override
        public String getAdvertiserName() {
            return "Sun Ltd";
        }
    }

    /** A native ad as Google's loader hands it on: texts, an icon and one image. */
    private class GoogleAd extends NativeAd {
        /**
         * One image serves as both the icon and the only entry of getImages; each call to
         * getDrawable returns a new blue drawable.
         */
        private final Image image = new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.BLUE);
            }

            @Override
            public Uri getUri() {
                return Uri.parse(base + "/cover.png");
            }
        };

        @Override
        public String getHeadline() {
            return TITLE;
        }

        @Override
        public String getBody() {
            return "Come in";
        }

        @Override
        public String getCallToAction() {
            return "Install";
        }

        @Override
        public String getAdvertiser() {
            return "Sun Ltd";
        }

        /**
         * No store name is given.
         */
        @Override
        public String getStore() {
            return null;
        }

        @Override
        public Image getIcon() {
            return image;
        }

        @Override
        public List<Image> getImages() {
            return Arrays.asList(image);
        }

        /**
         * Does nothing, so cells may destroy the ad freely.
         */
        @Override
        public void destroy() {
        }
    }

    /** A native ad as Huawei's loader hands it on: texts, an icon and one image, no video. */
    private class HuaweiAd extends com.huawei.hms.ads.nativead.NativeAd {
        /**
         * Set by destroy; the pool test checks that it stays false.
         */
        boolean destroyed;

        /**
         * Shared by getIcon and getImages, pointing at a cover URL that nothing serves; the
         * drawable is a plain colour.
         */
        private final com.huawei.hms.ads.Image image = new com.huawei.hms.ads.Image() {
            @Override
            public Uri getUri() {
                return Uri.parse(base + "/cover.png");
            }

            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.BLUE);
            }
        };

        @Override
        public String getTitle() {
            return TITLE;
        }

        @Override
        public String getDescription() {
            return "Come in";
        }

        @Override
        public String getCallToAction() {
            return "Install";
        }

        @Override
        public com.huawei.hms.ads.Image getIcon() {
            return image;
        }

        @Override
        public List<com.huawei.hms.ads.Image> getImages() {
            return Arrays.asList(image);
        }

        @Override
        public String getMarket() {
            return null;
        }

        @Override
        public String getAdSource() {
            return "Sun Ltd";
        }

        /**
         * Returns a new operator on each call that reports no video and ignores its lifecycle
         * listener.
         */
        @Override
        public VideoOperator getVideoOperator() {
            return new VideoOperator() {
                @Override
                public boolean hasVideo() {
                    return false;
                }

                @Override
                public void setVideoLifecycleListener(VideoLifecycleListener listener) {
                }
            };
        }

        /**
         * Only records the call, so tests can tell whether a cell or view destroyed this ad.
         */
        @Override
        public void destroy() {
            destroyed = true;
        }
    }
}
