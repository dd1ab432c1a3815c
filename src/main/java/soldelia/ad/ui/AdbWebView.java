/*
 * Fetches an ad over HTTP with Volley and renders it as HTML inside this WebView. loadAd stores
 * the URL and queues a GET. A response containing a resource_url field is wrapped in the template
 * set by setTemplate and loaded by showAd. Any other non-empty response is scanned for five
 * tracking fields, may trigger a fire-and-forget tracking GET, and always ends in a no-fill
 * report. setWebViewClient wraps the caller's client in AdbWebViewClient, which turns the finish
 * of the template page into onAdLoaded; setTemplate must run before a response arrives, or showAd
 * reports an internal error.
 */
package soldelia.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelia.ad.AdBroker.VolleySingleton;

@Deprecated
public class AdbWebView extends WebView {
    public String mRequestUrl;
    public AdListener mAdListener;
    public String adbrokerTemplatePrefix;
    public String adbrokerTemplateSuffix;

    /**
     * Receives the outcome of loadAd and showAd: onAdFailedToLoad gets one of the four codes
     * below, and onAdLoaded fires from AdbWebViewClient once the template page finishes.
     */
    public static abstract class AdListener {
        public static final int ERROR_CODE_INTERNAL_ERROR = 0;
        public static final int ERROR_CODE_INVALID_REQUEST = 1;
        public static final int ERROR_CODE_NETWORK_ERROR = 2;
        public static final int ERROR_CODE_NO_FILL = 3;
        public abstract void onAdFailedToLoad(int errorCode);
        public abstract void onAdLoaded();
    }

    /**
     * Sits in front of any client passed to setWebViewClient, adding the ad-loaded signal and
     * logging, then forwarding each callback to the wrapped client, which may be null.
     */
    public class AdbWebViewClient extends WebViewClient {

        public WebViewClient mWebViewClient;

        public AdbWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // showAd loads its HTML with exactly this base URL, so a finish reported for it means
            // the template page rendered; pages the ad later navigates to never trigger
            // onAdLoaded.
            if ("file:///android_asset".equalsIgnoreCase(url)) {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
            if (mWebViewClient != null) {
                mWebViewClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w("AdbWebView", String.format("onReceivedError(): errorCode: %s, description: %s, failingUrl: %s", errorCode, description, failingUrl));
            if (mWebViewClient != null) {
                mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no wrapped client, returning false lets the WebView load the new URL itself.
            return mWebViewClient != null ? mWebViewClient.shouldOverrideUrlLoading(view, url) : false;
        }
    }

    public AdbWebView(final Context context) {
        super(context);
        init();
    }

    public AdbWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdbWebView(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    /**
     * JavaScript stays on for ad markup while plugins, zoom and every file-access path are off;
     * each constructor calls this so all three creation routes share the same settings.
     */
    public final void init() {
        setFocusable(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setBuiltInZoomControls(false);
        getSettings().setPluginState(WebSettings.PluginState.OFF);
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        setScrollContainer(false);
    }

    public void pause() {
    }

    /**
     * Reload means fetching the ad again, not re-rendering the current page; before any loadAd,
     * mRequestUrl is null and the listener receives ERROR_CODE_INVALID_REQUEST.
     */
    @Override
    public void reload() {
        loadAd(mRequestUrl);
    }

    public void setTemplate(String prefix, String suffix) {
        adbrokerTemplatePrefix = prefix;
        adbrokerTemplateSuffix = suffix;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Every client, null included, is wrapped so onPageFinished still reaches the ad listener;
     * calling this again replaces the previous wrapper.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        AdbWebViewClient webViewClient = new AdbWebViewClient(client);
        super.setWebViewClient(webViewClient);
    }

    public void loadAd(String requestUrl) {
        mRequestUrl = requestUrl;
        if (mRequestUrl == null || !mRequestUrl.startsWith("http")) {
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }
        try {
            final Request<String> request = new StringRequest(
                Request.Method.GET,
                mRequestUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        final String requestUrl = mRequestUrl;
                        // A null or empty body goes to the else branch below as no fill; if the
                        // view has no context the callback returns without telling the listener
                        // anything.
                        if (response != null && response.length() >= 1) {
                            if (getContext() == null) {
                                return;
                            }

                            // The response is scanned as text, not parsed as JSON:
                            // "resource_url":"x" matches, but a space after the colon or an
                            // escaped quote inside the value does not.
                            final Pattern adbrokerResponsePatternResourceUrl = Pattern.compile("\"resource_url\":\"([^\"]+)\"");
                            Matcher matcher = adbrokerResponsePatternResourceUrl.matcher(response);
                            if ((matcher != null) && matcher.find()) {
                                matcher.group(1);
                                printLog();

                                // Get width & height
                                final Pattern adWidthHeightPattern = Pattern.compile("\"(width|height)\":\"?(\\d+?)\"?,");
                                // Quoted or bare digits are accepted but a trailing comma is
                                // required, so "width":"320", and "height":50, match while
                                // "height":50} at the end of an object is not found.
                                matcher = adWidthHeightPattern.matcher(response);

                                while ((matcher != null) && matcher.find()) {
                                    if (matcher.groupCount() == 2) {
                                        String key = matcher.group(1);
                                        String value = matcher.group(2);
                                        printLog();
                                        if ("width".equalsIgnoreCase(key)) {
                                            Integer.parseInt(value);
                                        } else if ("height".equalsIgnoreCase(key)) {
                                            Integer.parseInt(value);
                                        }
                                    }
                                }

                                // The whole raw response, not just the matched resource URL, is
                                // placed into the template.
                                showAd(response);
                            } else {
                                Log.e("AdbWebView", "No matched resource url found!");

                                // Taken before parsing so the tracking URL and the abort log carry
                                // the same value.
                                final long timestamp = System.currentTimeMillis();

                                final Pattern adbrokerResponsePattern = Pattern.compile("\"(cid|oid|soid|aver|loc)\":\"([0-9a-zA-Z_]+)\"");
                                matcher = adbrokerResponsePattern.matcher(response);
                                // finds counts matches, not distinct keys: if cid appears twice
                                // and loc never, finds still reaches 5, cid keeps the later value
                                // and loc stays empty. Values containing anything but letters,
                                // digits and underscore are not matched at all.
                                int finds = 0;
                                String oid = "";
                                String cid = "";
                                String soid = "";
                                String aver = "";
                                String loc = "";
                                while ((matcher != null) && matcher.find()) {
                                    if (matcher.groupCount() == 2) {
                                        String key = matcher.group(1);
                                        String value = matcher.group(2);
                                        printLog();
                                        if ("cid".equalsIgnoreCase(key)) {
                                            cid = matcher.group(2);
                                            finds++;
                                        } else if ("oid".equalsIgnoreCase(key)) {
                                            oid = matcher.group(2);
                                            finds++;
                                        } else if ("soid".equalsIgnoreCase(key)) {
                                            soid = matcher.group(2);
                                            finds++;
                                        } else if ("aver".equalsIgnoreCase(key)) {
                                            aver = matcher.group(2);
                                            finds++;
                                        } else if ("loc".equalsIgnoreCase(key)) {
                                            loc = matcher.group(2);
                                            finds++;
                                        }
                                    }
                                }
                                if (finds == 5) {
                                    // The placeholders fill oid, cid, loc, aver and soid in that
                                    // order, and the timestamp becomes the final bare query item.
                                    String impressionRequestUrl = String.format(
                                        "http://p.adserver.example/p?oid=%1$s&cid=%2$s&loc=%3$s&aver=%4$s&soid=%5$s&k=&t=&r=&s=&%6$s",
                                        oid,
                                        cid,
                                        loc,
                                        aver,
                                        soid,
                                        String.valueOf(timestamp)
                                    );
                                    printLog();
                                    // Fire-and-forget: the response is ignored and no error
                                    // listener is given, so the tracking call has no effect on the
                                    // outcome reported below.
                                    final Request<String> request = new StringRequest(
                                        Request.Method.GET,
                                        impressionRequestUrl,
                                        new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {
                                            }
                                        },
                                        null
                                    );
                                    // Uses the same tag as the main request, the view's hash code,
                                    // so both sit under one tag in the shared queue.
                                    request.setTag(AdbWebView.this.hashCode());
                                    VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                                } else {
                                    Log.e(
                                        "AdbWebView",
                                        String.format(
                                            "send http request abort! oid=%1$s, cid=%2$s, loc=%3$s, aver=%4$s, soid=%5$s, timestamp=%6$s",
                                            oid,
                                            cid,
                                            loc,
                                            aver,
                                            soid,
                                            String.valueOf(timestamp)
                                        )
                                    );
                                }
                                // Reached whether or not tracking was sent, so a response without
                                // resource_url always ends as no fill for the listener.
                                if (mAdListener != null) {
                                    mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
                                }
                            }
                        } else {
                            if (mAdListener != null) {
                                mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("AdbWebView", "AdbWebView::loadAd(" + mRequestUrl + "): Response FAIL: " + error.getMessage());
                        // Connection, generic network and timeout failures, as well as server and
                        // auth failures, all map to ERROR_CODE_NETWORK_ERROR; any other
                        // VolleyError, such as a parse error, maps to ERROR_CODE_INTERNAL_ERROR.
                        if (error instanceof NoConnectionError ||
                            error instanceof NetworkError ||
                            error instanceof TimeoutError
                        ) {
                            if (mAdListener != null) {
                                mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_NETWORK_ERROR);
                            }
                        } else
                        if (error instanceof ServerError ||
                            error instanceof AuthFailureError
                        ) {
                            if (mAdListener != null) {
                                mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_NETWORK_ERROR);
                            }
                        } else {
                            if (mAdListener != null) {
                                mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_INTERNAL_ERROR);
                            }
                        }
                    }
                }
            );
            request.setTag(hashCode());
            VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
        } catch (Exception theError) {
            // Covers only building and queueing the request; the response callbacks run later,
            // outside this try.
            theError.printStackTrace();
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_INTERNAL_ERROR);
            }
        }
    }

    /**
     * Both template halves must be non-blank after trimming. The halves are trimmed but the
     * response goes in unchanged, e.g. "<html><body>" + response + "</body></html>".
     */
    public void showAd(String response) {
        try {
            if (adbrokerTemplatePrefix == null || adbrokerTemplatePrefix.trim().length() < 1 ||
                adbrokerTemplateSuffix == null || adbrokerTemplateSuffix.trim().length() < 1
            ) {
                Log.e("AdbWebView", "AdbWebView::showAd(): no template found!");
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_INTERNAL_ERROR);
                }
                return;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(adbrokerTemplatePrefix.trim());
            sb.append(response);
            sb.append(adbrokerTemplateSuffix.trim());
            sb.toString();
            // This base URL is what AdbWebViewClient.onPageFinished compares against before firing
            // onAdLoaded.
            loadDataWithBaseURL(
                "file:///android_asset",
                sb.toString(),
                "text/html",
                "utf-8",
                null
            );
        } catch (Exception theError) {
            theError.printStackTrace();
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(AdListener.ERROR_CODE_INTERNAL_ERROR);
            }
        }
    }

    public final void printLog() {
    }
}
