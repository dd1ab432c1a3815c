/*
 * Requests an ad from the server, reads the answer into an AdConfig and reports the outcome.
 * loadRequest resets the flags, builds the query uri and enqueues a GET; onResponseBody parses the
 * body, and onReceived stores the data and reports success once per load. While a loadCallback is
 * set it gets the result instead of the listener. After the web view finishes its page,
 * WebViewHandler gives the script bridge its environment and starts the measurement presenter;
 * sendImpression and onAdClicked log to the urls the answer gave. onClose finishes the measurement
 * session and destroys the web view.
 */
package pelvarix;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrerio.ads.VponAdRequest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Controller of the ads the project's ad server answers (banner, interstitial, native, splash):
 * requests the ad through RetrofitClient, reads the answer into an AdConfig, shows it and logs its
 * exposure, impression and clicks to the urls the answer gave.
 */
public abstract class AbsAdnController extends AbsAdController<AdConfig> {
    /**
     * Sent as the sdkv query value and passed to the creative by setMraidEnv.
     */
    public static final String SDK_VERSION = "v5.1.11";

    public AdWebView webView;
    public MraidHost.ExposureCallback mraidBridge;
    public MraidHost.WebViewCallback webViewListener;
    public AdLoader.AdLoadCallback loadCallback;
    /**
     * failed is set by any request failure and cleared on the next load; ready is set once data
     * has been stored.
     */
    public boolean failed = false;
    public boolean ready = false;
    public boolean obsReady = false;
    /**
     * Replaced by the answer's refresh interval when positive: 60 seconds gives 60000.
     */
    public long timeoutMillis = 30000;

    public AbsAdnController(Context context, String licenseKey) {
        super(context, licenseKey);
    }

    /**
     * The format name sent to the ad server.
     */
    public abstract String getAdFormat();

    /**
     * Passed to the script bridge after the page loads; subclasses override it, as the splash
     * controller does.
     */
    public String placementType() {
        return "mraid.PLACEMENT_TYPE.INLINE";
    }

    @Override
    public void setAdResponse(AdConfig response) {
        adData = response;
    }

    @Override
    public AdConfig getAdResponse() {
        return adData;
    }

    public boolean hasAdData() {
        return adData != null;
    }

    public void resetVariables() {
        ready = false;
        adReady = false;
        obsReady = false;
        impressionSent = false;
    }

    public void loadRequest(AdLoadRequest request, AdLoader.AdLoadCallback callback) {
        // The base gets a null callback because the result goes through loadCallback, which
        // notifyAdLoadResult checks first.
        super.loadRequest(request, (AdLoadCallback<AdConfig>) null);
        failed = false;
        loadCallback = callback;
        resetVariables();
        // Start time for the response time stored on the parsed config.
        final long start = System.currentTimeMillis();
        try {
            RetrofitClient client = RetrofitClient.getInstance(AdWebView.buildUserAgent(getContext()));
            client.enqueueGet(buildRequestUri(request).toString(), new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String body = null;
                    // The body is read and closed before the status check, so every response body
                    // is closed; if reading fails, body stays null and goes on to parsing.
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            body = responseBody.string();
                        } catch (IOException e) {
                            AdLogger.error("AbsAdnController", e.getMessage(), e);
                        } finally {
                            responseBody.close();
                        }
                    }
                    // Any non-2xx status counts as NETWORK_ERROR, whatever the body holds.
                    if (!response.isSuccessful()) {
                        onRequestFailed(VponAdRequest.VponErrorCode.NETWORK_ERROR);
                        return;
                    }
                    onResponseBody(body, System.currentTimeMillis() - start);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AdLogger.error("AbsAdnController", "ad request failed : " + t);
                    onRequestFailed(VponAdRequest.VponErrorCode.NETWORK_ERROR);
                }
            });
        } catch (GeneralSecurityException e) {
            AdLogger.error("AbsAdnController", e.getMessage(), e);
            // The client could not be built, so no request went out.
            onRequestFailed(VponAdRequest.VponErrorCode.INTERNAL_ERROR);
        }
    }

    public Uri buildRequestUri(AdLoadRequest request) {
        DisplayMetrics metrics = dataStore.getDisplayMetrics();
        // appendQueryParameter encodes each value, so spaces or symbols in language or app id stay
        // inside their parameter.
        Uri.Builder builder = Uri.parse(AdSettings.adServerUrl).buildUpon()
                .appendQueryParameter("id", licenseKey)
                .appendQueryParameter("format", getAdFormat())
                .appendQueryParameter("sdk", "vpon-sdk-a")
                .appendQueryParameter("sdkv", SDK_VERSION)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("osv", Build.VERSION.RELEASE)
                .appendQueryParameter("appid", dataStore.getAppId())
                .appendQueryParameter("language", dataStore.getLanguage())
                .appendQueryParameter("orientation", dataStore.getOrientation())
                .appendQueryParameter("connection_type", deviceInfo.getConnectionType())
                .appendQueryParameter("s_w", String.valueOf(metrics.widthPixels))
                .appendQueryParameter("s_h", String.valueOf(metrics.heightPixels))
                .appendQueryParameter("pxratio", String.valueOf(metrics.density));
        if (request != null) {
            // Age 0 means not given, so no age parameter is sent.
            if (request.getAge() != 0) {
                builder.appendQueryParameter("age", String.valueOf(request.getAge()));
            }
            builder.appendQueryParameter("gender", request.getGender().name());
            // Keywords are joined with underscores: ["car", "food"] becomes kw=car_food; an empty
            // list sends no kw.
            if (!request.getKeywords().isEmpty()) {
                builder.appendQueryParameter("kw", String.join("_", request.getKeywords()));
            }
        }
        return builder.build();
    }

    /**
     * The server's answer to a request: an ad, or none.
     */
    public void onResponseBody(String body, long responseTime) {
        AdConfig config = AdLoader.parseConfig(body);
        // An answer that does not parse, including an empty or null body, counts as no fill.
        if (config == null) {
            onRequestFailed(VponAdRequest.VponErrorCode.NO_FILL);
            return;
        }
        config.setResponseTime(responseTime);
        onReceived(config);
    }

    @Override
    public void notifyAdLoadResult(VponAdRequest.VponErrorCode errorCode) {
        // Read into a local once so the same callback is checked and called.
        AdLoader.AdLoadCallback callback = loadCallback;
        if (callback != null) {
            callback.onAdLoadResult(errorCode);
        } else {
            super.notifyAdLoadResult(errorCode);
        }
    }

    @Override
    public void onRequestFailed(VponAdRequest.VponErrorCode errorCode) {
        // Set before anyone is notified, so callbacks already see the failed load.
        failed = true;
        super.onRequestFailed(errorCode);
    }

    public void handleReceivedData(AdConfig adConfig) {
        adData = adConfig;
        ready = true;
        if (adConfig.getRefreshInterval() > 0) {
            timeoutMillis = adConfig.getRefreshInterval() * 1000L;
        }
        // A missing ad id becomes licenseKey, a dash and the current time in milliseconds.
        if (adConfig.getAdId() == null) {
            adConfig.setAdId(licenseKey + "-" + System.currentTimeMillis());
        }
        if (adConfig.getAdChain() != null) {
            // The answer's measurement creatives are handed to the VponSdk singleton.
            VponSdk.getInstance().setMeasureConfig(adConfig.getAdChain().getCreatives());
        }
    }

    public void onReceived(AdConfig adConfig) {
        handleReceivedData(adConfig);
        // A second answer in the same load updates the data but does not notify again until
        // resetVariables clears adReady.
        if (!adReady) {
            adReady = true;
            notifyAdLoadResult(null);
        }
    }

    public void setMraidBridge(MraidHost.ExposureCallback bridge) {
        mraidBridge = bridge;
    }

    public MraidHost.WebViewCallback createWebViewListener() {
        return new WebViewHandler();
    }

    public void bindWebView(AdWebView view, AdConfig config) {
        // The listener exists before the page starts loading, so onPageFinished reuses it instead
        // of making a new one.
        webViewListener = createWebViewListener();
        view.loadUrl(config.getBannerUrl());
    }

    @Override
    public void onPageFinished(WebView view) {
        if (webViewListener == null) {
            webViewListener = createWebViewListener();
        }
        webViewListener.onPageLoaded(view);
    }

    /**
     * Removes and destroys the web view of the previous ad.
     */
    public void release() {
        if (webView != null) {
            // The view is removed from its parent before it is destroyed.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        // The bridge belongs to the destroyed page; setMraidBridge must supply the next one.
        mraidBridge = null;
    }

    @Override
    public void sendImpression() {
        if (adData != null) {
            // Rounds the percentage, so 49.6 becomes 50, and writes it into the exposure and
            // impression urls before they are sent.
            int percent = (int) Math.round(viewability);
            adData.replaceExposurePercent(percent);
            adData.replaceMaxExposure(percent);
            adData.replaceCurrentExposure(percent);
            logToServer("Exposure", adData.getExposureUrl());
            if (!adData.hasNoImpressionUrl()) {
                logToServer("Impression", adData.getImpressionUrl());
            }
        }
        // For an AdController.ExposureCallback bridge, notifyShow defaults to notifyImpression.
        if (mraidBridge != null) {
            mraidBridge.notifyShow();
        }
        // The presenter impression comes after the server logs, and third-party tracking comes
        // last; that hook is empty here.
        super.sendImpression();
        sendThirdPartyTracking();
    }

    public void sendThirdPartyTracking() {
    }

    @Override
    public void onAdClicked() {
        if (adData != null && adData.hasClickUrl()) {
            // x and y are appended to the click url, e.g. x=120&y=45, or -1 for each when the
            // position is unknown.
            Uri uri = Uri.parse(adData.getClickUrl()).buildUpon()
                    .appendQueryParameter("x", clickX)
                    .appendQueryParameter("y", clickY)
                    .build();
            logToServer("Click", uri.toString());
        }
        super.onAdClicked();
    }

    @Override
    public void onClose() {
        // The measurement session is finished only for a loaded ad, before the web view it
        // measured is destroyed.
        AdPresenter presenter = adData != null ? getMeasureController() : null;
        if (presenter != null) {
            presenter.finishSession();
        }
        release();
        super.onClose();
    }

    @Override
    public boolean isAttached() {
        // Counts as attached only while a web view exists, whatever adView holds.
        return webView != null;
    }

    /**
     * Tells the creative where and how it runs once its page has loaded, and starts measuring it.
     */
    public class WebViewHandler implements MraidHost.WebViewCallback {

        @Override
        public void onPageLoaded(WebView view) {
            // Only bridges implementing AdController.ExposureCallback get the environment;
            // notifyDeviceReady comes last, after size, placement and location are set.
            if (mraidBridge instanceof AdController.ExposureCallback) {
                AdController.ExposureCallback js = (AdController.ExposureCallback) mraidBridge;
                Point size = AdSettings.getInstance(getContext()).getScreenSize();
                // The advertising id is passed as null, with limited tracking true.
                js.setMraidEnv(SDK_VERSION, dataStore.getAppId(), null, true);
                js.setPlacementType(placementType());
                js.setScreenSize(size.x, size.y);
                js.setLocation(appInfo.currentLocation());
                js.notifyDeviceReady();
            }
            final AdPresenter presenter = getMeasureController();
            // isStarted stops a page that loads again from restarting measurement; prepare, start,
            // attachView and notifyLoaded run in that order.
            if (presenter != null && !presenter.isStarted()) {
                presenter.setObstructViews(obstructs);
                presenter.prepare();
                presenter.start();
                presenter.attachView(view);
                presenter.notifyLoaded();
            }
            if (isVisibleOnScreen() && layoutListener != null) {
                // Posted to the main looper, so the exposure check runs after this page callback
                // returns.
                new Handler(Looper.getMainLooper()).post(() -> layoutListener.checkExposure());
            }
            AdLogger.debug("AbsAdnController", String.format(Locale.US, "page loaded, format %s", getAdFormat()));
        }
    }
}
