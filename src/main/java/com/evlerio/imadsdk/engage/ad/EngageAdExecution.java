/*
 * Loads one ad of a given type into an EngageAdView and hands it to the caller once it has loaded.
 * run executes on a worker thread, posts view creation to the activity's main looper, then blocks
 * on a lock condition until onAdLoaded or stop signals it. Known ad types load a fixed page by
 * URL; any other type loads generated HTML that pulls a syndication script. On success
 * callback.adReady and the dispatcher both receive an EngageAd wrapping the view; stop or an
 * unload sets stopped, wakes the waiter and destroys the view.
 */
package com.evlerio.imadsdk.engage.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.Window;

import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.sdk.SdkConfiguration;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.EngageAdConfiguration;
import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.download.DeviceIdProvider;
import com.evlerio.imadsdk.engage.urls.EngageUrls;
import com.evlerio.imadsdk.engage.view.AdEventDispatcher;
import com.evlerio.imadsdk.engage.view.EngageAdView;
import com.evlerio.imadsdk.engage.view.handlers.BackKeyHandler;
import com.evlerio.imadsdk.engage.view.handlers.ClickTagHandler;
import com.evlerio.imadsdk.engage.view.handlers.CloseHandler;
import com.evlerio.imadsdk.engage.view.handlers.ErrorHandler;
import com.evlerio.imadsdk.engage.view.handlers.ExpandHandler;
import com.evlerio.imadsdk.engage.view.handlers.LoadHandler;
import com.evlerio.imadsdk.engage.view.handlers.MetricsHandler;
import com.evlerio.imadsdk.engage.view.handlers.OrientationHandler;
import com.evlerio.imadsdk.engage.view.handlers.PageStateHandler;
import com.evlerio.imadsdk.engage.view.handlers.ResizeHandler;
import com.evlerio.imadsdk.engage.view.handlers.TouchHandler;
import com.evlerio.imadsdk.engage.view.handlers.UriHandler;
import com.evlerio.imadsdk.engage.view.handlers.ViewListener;
import com.evlerio.imadsdk.engage.view.handlers.VisibilityHandler;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EngageAdExecution extends AdExecutor.AdExecution implements ViewListener {

    public String adType = null;
    public Activity activity;
    public EngageAdView adView;
    public AdEventDispatcher callbackDispatcher;
    public TargetProperties targetProperties;
    public EngageAdConfiguration engageConfiguration;
    public String sdkVersion;
    public SdkConfiguration sdkConfiguration;
    /**
     * Passed only to VisibilityHandler.
     */
    public int adSlot;

    // waits for the ad view to report that it has loaded
    public Lock lock = new ReentrantLock();
    /**
     * Created in each run before the view is posted, so onAdLoaded can always signal it; set back
     * to null once the load has been signalled.
     */
    public Condition adLoaded;
    /**
     * Volatile because the worker thread and the main thread both read it without always holding
     * the lock.
     */
    public volatile boolean stopped = false;
    /**
     * Written and read only while holding lock, so the waiting loop cannot miss a load that
     * finished before it started to wait.
     */
    private boolean loaded = false;

    public EngageAdExecution(Activity activity,
                             String adType, String sdkVersion, int adSlot,
                             TargetProperties targetProperties,
                             IMAdEngage.AdEventCallback callback,
                             EngageAdConfiguration engageConfiguration,
                             SdkConfiguration sdkConfiguration) {
        this.activity = activity;
        this.adType = adType;
        this.adSlot = adSlot;
        this.targetProperties = targetProperties;
        this.engageConfiguration = engageConfiguration;
        this.sdkVersion = sdkVersion;
        this.sdkConfiguration = sdkConfiguration;
        // The dispatcher wraps the callback passed to the constructor, and adReady goes to both
        // the inherited callback and this dispatcher.
        this.callbackDispatcher = new AdEventDispatcher(callback);
    }

    @Override
    public void run() {
        try {
            // stop may already have released this execution before the executor started it.
            if (stopped) {
                return;
            }

            // getUrlForType returns null for any unknown type, and that type then goes through the
            // HTML from buildHtml.
            final String url = getUrlForType(adType);
            final String html = buildHtml(activity, adType);
            final Window window = activity.getWindow();

            com.evlerio.imadsdk.internal.log.Logger.log("Engage", "url1: " + url);
            com.evlerio.imadsdk.internal.log.Logger.log("Engage", "html: " + html);

            if (url == null && html == null) {
                if (callback != null) {
                    callback.adFailed(adType, new Exception("Invalid Ads URL"));
                }

                release(true);
            } else {
                // The view is built and loaded on the activity's main thread while this worker
                // thread waits below.
                final Handler handler = new Handler(activity.getMainLooper());
                // The condition must exist before the post, because onAdLoaded signals it from the
                // main thread.
                adLoaded = lock.newCondition();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stop can arrive between the post and this runnable running; then no view
                        // is created.
                        if (stopped) {
                            return;
                        }

                        if (url != null) {
                            com.evlerio.imadsdk.internal.log.Logger.log("Engage", "url: " + url);

                            // The true flag marks the URL environment, and the same flag goes to
                            // every handler that takes it.
                            adView = new EngageAdView(activity, window, true,
                                    EngageAdExecution.this,
                                    callbackDispatcher,
                                    engageConfiguration);
                            adView.setUriHandler(createViewHandlers(EngageAdExecution.this, true));
                            adView.loadUrl(url);
                        } else {
                            com.evlerio.imadsdk.internal.log.Logger.log("Engage", "html: " + html);

                            adView = new EngageAdView(activity, window, false,
                                    EngageAdExecution.this,
                                    callbackDispatcher,
                                    engageConfiguration);
                            adView.setUriHandler(createViewHandlers(EngageAdExecution.this, false));
                            // The base URL gives the inline HTML an origin, so relative references
                            // resolve against the syndication server.
                            adView.loadDataWithBaseUrl(html, EngageUrls.syndBaseUrl);
                        }
                    }
                });

                try {
                    lock.lock();

                    // The loop repeats after a spurious wakeup; if the view loaded before this
                    // point, loaded is already true and no wait happens.
                    while (!loaded && !stopped) {
                        adLoaded.await();
                    }

                    // stop has already called release(true), so nothing is delivered.
                    if (stopped) {
                        return;
                    }

                    // adReady is delivered on the main thread, not on this worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // The ad type string doubles as the EngageAd's zone id.
                                EngageAd ad = new EngageAd(adType, adView);
                                callback.adReady(ad);
                                callbackDispatcher.dispatchAdReady(ad);
                            }

                            // release(false) keeps adView alive, because the EngageAd handed to
                            // the caller now owns it; only the activity and callback references
                            // are dropped.
                            release(false);
                        }
                    });
                } catch (InterruptedException e) {
                    com.evlerio.imadsdk.internal.log.Logger.log("EngageAd", "interrupted", e);
                } catch (Exception e) {
                    com.evlerio.imadsdk.internal.log.Logger.log("EngageAd", "common exception", e);
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception ex) {
            com.evlerio.imadsdk.internal.log.Logger.log("EngageAd", "Exception", ex);
        }
    }

    /**
     * Builds the handler list for the view. The first eight receive this execution and the
     * environment flag, and the first eight except MetricsHandler and ErrorHandler also receive
     * the dispatcher. The remaining five get only the activity, the dispatcher, the callback or
     * the ad type. sdkConfiguration must be non-null for the click-tag mode.
     */
    public static ArrayList createViewHandlers(EngageAdExecution instance, boolean mraidEnv) {
        ArrayList handlers = new ArrayList();

        handlers.add(new LoadHandler(instance,
                instance.activity,
                mraidEnv,
                instance.callbackDispatcher));
        handlers.add(new MetricsHandler(instance, instance.activity, mraidEnv));
        handlers.add(new ErrorHandler(instance, instance.activity, mraidEnv));
        handlers.add(new PageStateHandler(instance,
                instance.activity,
                mraidEnv,
                instance.callbackDispatcher));
        handlers.add(new ExpandHandler(instance,
                instance.activity,
                mraidEnv,
                instance.callbackDispatcher));
        handlers.add(new ResizeHandler(instance,
                instance.activity,
                mraidEnv,
                instance.callbackDispatcher));
        handlers.add(new TouchHandler(instance,
                instance.activity,
                mraidEnv,
                instance.callbackDispatcher));
        handlers.add(new VisibilityHandler(instance,
                instance.activity,
                instance.adSlot,
                mraidEnv,
                instance.callbackDispatcher));

        handlers.add(new CloseHandler(instance.activity, instance.callbackDispatcher));
        handlers.add(new OrientationHandler(instance.activity, instance.callbackDispatcher));
        handlers.add(new ClickTagHandler(instance.activity, instance.callbackDispatcher, instance.sdkConfiguration.getClickTagMode()));
        handlers.add(new BackKeyHandler(instance.activity));

        handlers.add(new UriHandler(instance.callback, instance.adType));

        return handlers;
    }

    @Override
    public void stop() {
        // The flag is set before signalling, so the waiter wakes, sees stopped and returns without
        // posting adReady.
        stopped = true;

        // adLoaded is null before run creates it and after a load was signalled; in both cases no
        // thread is waiting on it.
        if (adLoaded != null) {
            try {
                lock.lock();
                adLoaded.signalAll();
            } finally {
                lock.unlock();
            }
        }

        // Destroys any view already created, so a stopped load leaves no view behind.
        release(true);
    }

    @Override
    public void onAdLoaded() {
        try {
            lock.lock();
            // Setting the flag under the lock pairs with the check in run's wait loop.
            loaded = true;
            adLoaded.signalAll();
        } finally {
            lock.unlock();
        }

        adLoaded = null;
    }

    @Override
    public void onAdUnloaded() {
        stop();
    }

    /**
     * Drops the activity and callback references; the view is destroyed only when doDestroy is
     * true, as on failure or stop.
     */
    public final void release(boolean doDestroy) {
        activity = null;

        if (adView != null && doDestroy) {
            adView.destroy();
            adView = null;
        }

        callback = null;
    }

    /**
     * Maps eleven fixed ad types to demo container pages; equals is called on the literal, so a
     * null adType just returns null. For example "spin" gives its test container, while "banner"
     * gives null and takes the HTML path.
     */
    public final String getUrlForType(String adType) {
        if ("pull".equals(adType)) {
            return "https://demo.sdkvendor.example/apps/imadsdkdemos/pull/container.html";
        }

        if ("interstitial".equals(adType)) {
            return "https://demo.sdkvendor.example/apps/imadsdkdemos/interstitial/container.html";
        }

        if ("tap_mobile_leaderboard".equals(adType)) {
            return "https://demo.sdkvendor.example/apps/imadsdkdemos/tap_leaderboard/container.html";
        }

        if ("tap_medium_rectangle".equals(adType)) {
            return "https://demo.sdkvendor.example/apps/imadsdkdemos/tap_medium_rec/container.html";
        }

        if ("mobile_leaderboard".equals(adType)) {
            return "https://demo.sdkvendor.example/apps/imadsdkdemos/mobile_leaderboard/container.html";
        }

        if ("medium_rectangle".equals(adType)) {
            return "https://demo.sdkvendor.example/apps/imadsdkdemos/medium_rec/container.html";
        }

        if ("spin".equals(adType)) {
            return "https://demo.sdkvendor.example/jasphere/imad/mobileSpin/test_container.html";
        }

        if ("spin_plus".equals(adType)) {
            return "https://demo.sdkvendor.example/jasphere/imad/mobileSpinPlus/test_container.html";
        }

        if ("spin_lite".equals(adType)) {
            return "https://demo.sdkvendor.example/jasphere/imad/mobileSpinLite/test_container.html";
        }

        if ("revolver".equals(adType)) {
            return "https://demo.sdkvendor.example/jasphere/imad/revolver/test_container.html";
        }

        if ("revolver_no_wait".equals(adType)) {
            return "https://demo.sdkvendor.example/jasphere/imad/revolver/test_container_no_wait.html";
        }

        return null;
    }

    /**
     * Sent as the ver parameter of the syndication script URL.
     */
    private static final String adSyndicationApiVersion = "2.1";

    public final String buildHtml(Activity activity, String adType) {
        String appId = activity.getPackageName();
        String appleIdFaid = DeviceIdProvider.getAdvertisingId(activity);
        String timestamp = DeviceIdProvider.getCacheBuster();

        String apiQueryString = "";

        // Without target properties the sub0 parameter is sent empty.
        if (targetProperties != null) {
            apiQueryString = targetProperties.getTargetingString();
        }

        // The nine placeholders are filled in order: app id, advertising id, script base URL, zone
        // (the ad type), cache buster, pub (the SDK version), sub0 (targeting string), ver, and
        // the advertising id again as idfa.
        String result = String.format("<html>\n" +
                        "\t<head>\n" +
                        "\t\t<meta name='viewport' content='initial-scale=1.0,maximum-scale=1.0' />\n" +
                        "\t\t<script>var scriptTimeoutId = null; var checkIntervalId = null; var checkingCalled = 0; var timeoutFired = false; scriptTimeoutId = setTimeout(onScriptTimeout, 30000); function reportNoFill() { var iframe = document.createElement('IFRAME'); iframe.setAttribute('src', 'evlerio://noAdFill'); document.documentElement.appendChild(iframe); iframe.parentNode.removeChild(iframe); iframe = null; } function checkOnLoad() { console.log('script tag on load'); checkingCalled ++; if (timeoutFired) { return; } clearTimeout(scriptTimeoutId); var scriptList = document.getElementsByTagName('script'); for (var index = 0; index < scriptList.length; index++) { var scriptTag = scriptList[index]; if (scriptTag['src'] == 'http://static.adnetwork.example/analytics.js' || scriptTag['src'] == 'https://static.adnetwork.example/analytics.js') { console.log('no ads'); reportNoFill(); return; } } if (checkingCalled < 20) { setTimeout(checkOnLoad, 1000); } } function onScriptError() { console.log('script error'); if (timeoutFired) { return; } clearTimeout(scriptTimeoutId); reportNoFill(); } function onScriptTimeout() { console.log('script tag timeout'); timeoutFired = true; reportNoFill(); }</script>" +
                        "\t\t<script>\n" +
                        "\t\t\tvar innityapps_appID = '%s';\n" +
                        "\t\t\tvar innityapps_appIDFA = '%s';\n" +
                        "\t\t</script>\n" +
                        "\t</head>\n" +
                        "\t<body style='margin:0; padding:0;overflow:hidden;'>\n" +
                        "\t\t<script src='%s?zone=%s&cb=%s&pub=%s&sub0=%s&ver=%s&output=js&idfa=%s' onload='javascript:setTimeout(checkOnLoad, 200);' onerror='javascript:onScriptError()'></script>\n" +
                        "\t</body>\n" +
                        "</html>",
                appId, appleIdFaid, EngageUrls.syndBaseUrl, adType, timestamp, sdkVersion,
                apiQueryString, adSyndicationApiVersion, appleIdFaid
        );

        return result;
    }
}
