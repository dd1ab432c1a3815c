/*
 * The WebView that runs the ad creative, and the native side of its JavaScript bridge. The
 * constructor applies the settings, installs the clients and adds a JavaScript interface bound to
 * the controller. The ExposureCallback methods push device, location, placement, screen,
 * environment and exposure data into the page as javascript: strings calling
 * window._internal_android. Each call is wrapped in try/catch, so a page lacking that object only
 * logs the error. runJs is the single path for these calls and drops them while the controller
 * reports the ad as detached.
 */
package pelvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public final class AdWebView extends WebView implements AdController.ExposureCallback {
    /**
     * The owning controller; runJs asks it whether the ad is attached.
     */
    public AdController controller;
    /**
     * Last url loaded through loadUrl(String). It starts as about:blank, so a first real url is
     * not treated as a repeat.
     */
    public String lastUrl = "about:blank";

    @SuppressWarnings({"deprecation", "SetJavaScriptEnabled", "JavascriptInterface"})
    @SuppressLint("JavascriptInterface")
    public AdWebView(AdController panel) {
        // Built on the application context rather than the controller's own context.
        super(panel.getContext().getApplicationContext());
        controller = panel;
        applySettings();
        setWebViewClient(new AdWebViewClient(panel));
        setWebChromeClient(new AdWebChromeClient());
        setContentDescription("VponWebView");
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);
        // Web contents debugging is turned on only for debuggable app builds, and the setting
        // applies process-wide.
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        addJavascriptInterface(new NativeBridge(panel), "_vpon_android");
    }

    /**
     * Builds the user agent: the WebView default, or the http.agent system property when WebView
     * cannot supply one, followed by the SDK marker.
     */
    public static String buildUserAgent(Context context) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }

        StringBuilder appendUA = new StringBuilder();
        // When both sources give null, the result is the SDK marker alone.
        if (userAgent != null) {
            int length = userAgent.length();
            for (int index = 0; index < length; ++index) {
                char currentChar = userAgent.charAt(index);

                if (currentChar > 31 && currentChar < 127) { appendUA.append(currentChar); }
                else appendUA.append(String.format("\\u%04x", (int) currentChar));
            }
        }

        // The marker is appended directly, with no separating space.
        appendUA.append("(Mobile; pelvarix-sdk-a-v5.1.11)");
        return appendUA.toString();
    }

    @Override
    public void notifyDeviceReady() {
        runJs("javascript:try{window._internal_android.onDeviceReady();}catch(e){console.log(e);}");
    }

    @Override
    public void notifyImpression() {
        runJs("javascript:try{window._internal_android.onImpression();}catch(e){console.log(e);}");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings({"deprecation", "SetJavaScriptEnabled"})
    public final void applySettings() {
        setBackgroundColor(Color.TRANSPARENT);
        final int sdkInt = Build.VERSION.SDK_INT;
        final WebSettings webSettings = getSettings();
        if (webSettings != null) {
            // JavaScript should be enabled. Enables the execution of JavaScript scripts.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Configure web view to support zoom controls for html
            webSettings.setSupportZoom(true);

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            // Configure web view to not require a gesture to play media.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            // MIXED_CONTENT_COMPATIBILITY_MODE needs API 21 or later, hence the version check.
            if (sdkInt >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webSettings.setDomStorageEnabled(true);

            // Disallow file and content access within the WebView.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);

            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            // Enable geolocation.
            webSettings.setGeolocationEnabled(true);
            webSettings.setAppCacheEnabled(true);

            webSettings.setDatabaseEnabled(true);
            // Network images start blocked; setBlockLoadImage sets or clears this flag.
            webSettings.setBlockNetworkImage(true);
        }
    }

    /**
     * Drops the cache and history, and blocks network images again as at construction.
     */
    public void clearWebCache() {
        clearCache(true);
        clearHistory();
        setBlockLoadImage(true);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    public void setBlockLoadImage(boolean flag) {
        final WebSettings webSettings = getSettings();
        if (webSettings != null) webSettings.setBlockNetworkImage(flag);
    }

    @Override
    public void setLocation(Location location) {
        // A null location sends nothing to the page.
        if (location != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("lat", location.getLatitude());
                json.put("lon", location.getLongitude());
                json.put("type", 1);
                json.put("accuracy", (float) location.getAccuracy());
                // lastfix is the age of the fix in whole seconds; integer division truncates, so a
                // fix 12,500 ms old gives 12.
                json.put("lastfix", Math.round((System.currentTimeMillis() - location.getTime()) / 1000L));
                runJs(String.format("javascript:try{window._internal_android.setLocation(%1$s);}catch(e){console.log(e);}", json.toString()));
            } catch (JSONException ignored) {}
        }
    }

    @Override
    public void setPlacementType(String type) {
        // type is inserted unquoted, so the caller must pass a valid JavaScript expression, such
        // as a quoted string.
        runJs(String.format("javascript:try{window._internal_android.setPlacementType(%1$s);}catch(e){console.log(e);}", type));
    }

    @Override
    public void setVideoType(int videoType) {
        // Formatted with %d in a fixed locale rather than the device default.
        runJs(String.format(Locale.TAIWAN, "javascript:try{window._internal_android.isVideoAd(%1$d);}catch(e){console.log(e);}", videoType));
    }

    @Override
    public void loadUrl(String url) {
        AdLogger.info("VponWebView", "loadUrl("+url+") invoked!!");
        // Reloading the same URL appends a timestamp parameter so the page is loaded again.
        if (lastUrl.equals(url)) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            // On a repeat of lastUrl, appends _dynamic with the current milliseconds, using & when
            // the url already has a query. lastUrl keeps the plain url, so every later repeat gets
            // a fresh stamp as well.
            uriBuilder.appendQueryParameter("_dynamic", String.valueOf(System.currentTimeMillis()));
            super.loadUrl(uriBuilder.toString());
        } else {
            super.loadUrl(url);
            lastUrl = url;
        }
    }

    @Override
    public void fireExposureChange(double exposedPercentage, Rect visibleRect, Rect otherViewRect, Rect screenRect) {
        AdLogger.info("VponWebView", "fireExposureChangeEvent("+ exposedPercentage +"/"+ visibleRect.toShortString() +") invoked!!");
        JSONObject visiblePosition = new JSONObject();
        JSONObject screenPosition = new JSONObject();
        try {
            // Rects arrive in pixels, and dividing by density gives dp, e.g. left 300 px at
            // density 2.0 becomes x 150.
            float deviceScale = AdSettings.getInstance(getContext()).getDisplayMetrics().density;
            visiblePosition.put("x", Math.round(visibleRect.left / deviceScale));
            visiblePosition.put("y", Math.round(visibleRect.top / deviceScale));
            visiblePosition.put("width", Math.round(visibleRect.width() / deviceScale));
            visiblePosition.put("height", Math.round(visibleRect.height() / deviceScale));
            screenPosition.put("x", Math.round(screenRect.left / deviceScale));
            screenPosition.put("y", Math.round(screenRect.top / deviceScale));
            screenPosition.put("width", Math.round(screenRect.width() / deviceScale));
            screenPosition.put("height", Math.round(screenRect.height() / deviceScale));
            // The third argument is a null object, which is formatted as the text null, so the
            // page receives null for the other-view position and otherViewRect is never sent.
            String javaScriptString = String.format("javascript:try{_internal_android.onExposureChange(%1$s,%2$s,%3$s,%4$s);}catch(e){console.log(e);}",
                    String.valueOf(exposedPercentage), visiblePosition.toString(), null, screenPosition.toString());
            AdLogger.info("VponWebView", "fireExposureChangeEvent javaScriptString : " + javaScriptString);
            AdLogger.debug("VponWebView", javaScriptString);
            runJs(javaScriptString);
        } catch (JSONException ignored) {

        }
    }

    @Override
    public void setScreenSize(int screenWidth, int screenHeight) {
        runJs(String.format(Locale.TAIWAN, "javascript:try{window._internal_android.setScreenSize(%1$d,%2$d);}catch(e){console.log(e);}", screenWidth, screenHeight));
    }

    @Override
    public void setMraidEnv(String sdkVersion, String appId, String ifa, boolean limitTracking) {
        JSONObject envJson = new JSONObject();
        try {
            envJson.put("sdkVersion", sdkVersion);
            envJson.put("appId", appId);
            envJson.put("ifa", ifa);
            // limitAdTracking is sent as the string "1" or "0", not as a boolean.
            envJson.put("limitAdTracking", (limitTracking) ? "1" : "0");
            AdLogger.debug("VponWebView", String.format("javascript:try{window._internal_android.setMraidEnvFromNative(%1$s);}catch(e){console.log(e);}", envJson.toString()));
            runJs(String.format("javascript:try{window._internal_android.setMraidEnvFromNative(%1$s);}catch(e){console.log(e);}", envJson.toString()));
        } catch (JSONException ignored) { }
    }

    @Override
    public void noticeExpand() {
        runJs("javascript:try{window._internal_android.noticeExpand();}catch(e){console.log(e);}");
    }

    // Evaluates the script on the main thread while the ad is attached.
    public final void runJs(final String javaScript) {
        // Calls made while the ad is detached are dropped, not queued.
        if (controller.isAttached()) {
            // Posting to the main looper lets callers run on any thread while WebView is used on
            // its UI thread. Evaluation happens after this method returns, and its result is
            // ignored.
            new Handler(Looper.getMainLooper())
                    .post(() -> evaluateJavascript(javaScript, null));
        }
    }
}
