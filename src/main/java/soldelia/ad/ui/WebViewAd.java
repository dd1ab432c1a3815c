/*
 * Renders an ad response string as HTML in a transparent WebView and reports results to an
 * AdBroker banner listener. init reads the two template halves from asset files; showAd wraps the
 * response between them, installs a client that opens tapped http links outside the view, and
 * loads the result. Because setWebViewClient wraps every client in AdbWebViewClient, the finish of
 * the template page first fires onAdRendered and then reaches the client installed by showAd.
 * setAdKey only supplies the identifier passed back with each onError.
 */
package soldelia.ad.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import soldelia.ad.AdBroker.AdBroker;
import soldelia.ad.AdBroker.AdError;
import soldelia.ad.util.TUtil;

public class WebViewAd extends WebView {
    public static final int DEFAULT_FLAG;
    public String mRequestUrl;
    public AdBroker.OnBannerAdListener mAdListener;
    public String adbrokerTemplatePrefix;
    public String adbrokerTemplateSuffix;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Outer layer in front of the client that showAd installs: it logs, signals rendering for the
     * template page, then forwards each callback.
     */
    public class AdbWebViewClient extends WebViewClient {

        public WebViewClient mWebViewClient;

        public AdbWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            TUtil.log("AdBroker", "onPageFinished(): url:>" + url);
            // Matches the base URL that showAd loads with, so only the template page counts as
            // rendered.
            if ("file:///android_asset".equalsIgnoreCase(url)) {
                if (mAdListener != null) {
                    mAdListener.onAdRendered(AdBroker.AdType.WEB_AD);
                }
            }
            if (mWebViewClient != null) {
                mWebViewClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            TUtil.log("AdBroker", String.format("onReceivedError(): errorCode: %s, description: %s, failingUrl: %s", errorCode, description, failingUrl));
            if (mWebViewClient != null) {
                mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TUtil.log("AdBroker", "shouldOverrideUrlLoading(): url:>" + url);
            return mWebViewClient != null ? mWebViewClient.shouldOverrideUrlLoading(view, url) : false;
        }
    }


    public WebViewAd(final Context context) {
        super(context);
        init();
    }

    public WebViewAd(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewAd(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    /**
     * Wide viewport with overview mode fits wide ad markup to the view width, and the transparent
     * background lets the parent show through. The templates are read once per view here, so
     * showAd can run repeatedly without reading the assets again.
     */
    public final void init() {
        setFocusable(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setBuiltInZoomControls(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setPluginState(WebSettings.PluginState.OFF);
        getSettings().setSupportZoom(false);
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        setScrollContainer(false);
        setBackgroundColor(Color.TRANSPARENT);

        adbrokerTemplatePrefix = TUtil.getStringFromAssets(getContext(), "web_ad_template_prefix.txt");
        adbrokerTemplateSuffix = TUtil.getStringFromAssets(getContext(), "web_ad_template_suffix.txt");
    }

    public void pause() {
    }

    /**
     * Nothing is fetched with this value here; it is only the identifier handed back with onError.
     */
    public void setAdKey(String adKey) {
        mRequestUrl = adKey;
    }

    public void setAdListener(AdBroker.OnBannerAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        AdbWebViewClient webViewClient = new AdbWebViewClient(client);
        super.setWebViewClient(webViewClient);
    }

    /**
     * A null or empty response counts as no fill, and missing or blank templates as an internal
     * error. Each call installs a fresh client that replaces the one from the previous call.
     */
    public void showAd(String response) {
        if (response == null || response.length() == 0) {
            if (mAdListener != null) {
                mAdListener.onError(mRequestUrl, AdError.errorNoFill());
            }
            return;
        }

        try {
            if (adbrokerTemplatePrefix == null || adbrokerTemplatePrefix.trim().length() < 1 ||
                    adbrokerTemplateSuffix == null || adbrokerTemplateSuffix.trim().length() < 1) {
                Log.e("AdBroker", "AdbWebView::showAd(): no template found!");
                if (mAdListener != null) {
                    mAdListener.onError(mRequestUrl, AdError.errorInternalError());
                }
                return;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(adbrokerTemplatePrefix.trim());
            sb.append(response);
            sb.append(adbrokerTemplateSuffix.trim());

            WebViewAd.this.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // On tablets, after the page finishes, every WebView that
                    // TUtil.findAllWebViews returns for this view gets 200 percent initial scale
                    // and the far zoom density.
                    if (TUtil.isTablet(view.getContext())) {
                        for (WebView webView : TUtil.findAllWebViews(view)) {
                            int qualifiedInitialScale = 200;
                            webView.setInitialScale(qualifiedInitialScale);
                            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    TUtil.log("AdBroker", "AdBroker:  onReceivedError with errorCode: " + errorCode + " and description: " + description);
                    // Any load error is reported as an internal error with the ad key.
                    if (mAdListener != null) {
                        mAdListener.onError(mRequestUrl, AdError.errorInternalError());
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (view == null) {
                        return false;
                    }
                    TUtil.log("AdBroker", "shouldOverrideUrlLoading >>>>  " + url);
                    // Only http and https links, after trimming, count as clicks; they open
                    // outside the view through ACTION_VIEW.
                    if (url != null && url.trim().startsWith("http")) {
                        if (mAdListener != null) {
                            mAdListener.onAdClicked();
                        }
                        Intent landingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(landingIntent);
                    }
                    // Returning true for every URL keeps the ad view on its template page, so
                    // links with other schemes are dropped.
                    return true;
                }
            });
            sb.toString();
            loadDataWithBaseURL(
                "file:///android_asset",
                sb.toString(),
                "text/html",
                "UTF-8",
                null
            );
        } catch (Exception theError) {
            // Covers template assembly and loading; a failure here reports an internal error with
            // the ad key.
            theError.printStackTrace();
            if (mAdListener != null) {
                mAdListener.onError(mRequestUrl, AdError.errorInternalError());
            }
        }
    }
}
