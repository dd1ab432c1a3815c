/*
 * Shows a web page as an ad in a NWCustomAdWebView. setAdUnitId treats the key as the ad URL and
 * builds a configured web view. load() appends fid, gid, floor and activity parameters and fetches
 * that URL with a Volley GET. Only once a response arrives does it load the URL into the web view
 * with webViewClient attached. The client turns navigation inside the ad into clicks, routed to a
 * Play Store intent, the Play redirect helper or in-app navigation, and reports success or failure
 * to the NWAdListener.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import soldelia.forum.app.R;
import soldelia.forum.dto.TAd;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class NWAd_WebAd extends NWAd {
    public Context context;
    public TAdParam adParam;
    public NWAdListener nwAdListener;
    public String adUnitId;
    public String adUrl;
    public NWCustomAdWebView adView;

    public NWAd_WebAd(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.adParam = adParam;

        // The stop status is looked up under the fixed name webad, not under the ad's source.
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("webad");
        if (isThisAdNetworkStopped) return;

        setAdUnitId(targetAd.getKey());
    }

    public NWAd_WebAd(Context context, TAd targetAd, TAdParam adParam, boolean isPreLoadPerformed) {
        this.context = context;
        this.adParam = adParam;

        // This constructor skips the manager lookup; without a preload, the ad counts as stopped
        // and load() does nothing.
        isThisAdNetworkStopped = !isPreLoadPerformed;
        if (isThisAdNetworkStopped) return;

        setAdUnitId(targetAd.getKey());
    }

    @Override
    public Object getObjForPool() {
        return adView;
    }

    @Override
    public void setObjForPool(Object object) {
        adView = (NWCustomAdWebView) object;

    }

    @Override
    public void setAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // The key is used as the base URL as it is. load() appends parameters that start with &,
        // so the key is expected to carry a query part already.
        adUrl = adUnitId;

        // The web view is created here, at construction time, so adView already exists before
        // load() runs.
        NWCustomAdWebView webView = new NWCustomAdWebView(this.context);
        webView.setFocusable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webView.getSettings().setSupportZoom(false);
        webView.setScrollContainer(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setId(R.id.webAdView);
        TUtil.disableWebViewHwAcc(webView);
        adView = webView;
    }

    @Override
    public void load() {
        if(isThisAdNetworkStopped) return;
        if(adView == null) return;

        // Falls back to an empty string when the context or its class is not available.
        String currentClassName = "";
        if(context != null && context.getClass() != null ) {
            currentClassName = TUtil.Null2Str(context.getClass().getSimpleName());
        }

        final String completeUrl;
        if(adParam != null) {
            // The floor parameter is added only for positions of 0 or more. For example, position
            // 2, fid "12", gid null and a context class named Foo give adUrl +
            // "&fid=12&gid=0&floor=2&activity=Foo".
            String floorString = adParam.getPosition() >= 0 ? "&floor=" + adParam.getPosition() : "";
            completeUrl = adUrl
                    + "&fid=" + nullToZero(adParam.getFid())
                    + "&gid=" + nullToZero(adParam.getGid())
                    + floorString
                    + "&activity=" + currentClassName;
            // Stores the final URL on adParam.
            adParam.setCompletedUrl(completeUrl);
        }
        else completeUrl = adUrl;

        adView.setNwAdListener(nwAdListener);
        TUtil.log(NWAdManager.TAG, "WebAd full URL >>> " + completeUrl);

        // The body of the GET is not used; a non-null response only triggers loading the same URL
        // in the web view. A Volley error hides the view and reports code 1.
        StringRequest request = new StringRequest(Request.Method.GET, completeUrl, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                if((String)obj != null) {
                    // Tags the view with the URL it is about to show.
                    adView.setTag(completeUrl);
                    adView.setWebViewClient(webViewClient);
                    adView.loadUrl(completeUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TUtil.log(NWAdManager.TAG, "WebAd - Volley Error >>> " + volleyError.toString());
                adView.setVisibility(View.GONE);
                if (nwAdListener != null) nwAdListener.onNWAdError(1, "ERROR_CODE_INVALID_REQUEST", NWAd_WebAd.this);
            }
        });

        NWAdManager.getRequestQueue(context).add(request);
    }

    /**
     * Returns "0" for null, empty or non-integer input, and the input itself otherwise. For
     * example, "12" stays "12", while "12a", and values outside the int range (which make parseInt
     * throw), become "0".
     */
    public final String nullToZero(String str) {
        if(str== null || str.length() <= 0) return "0";
        try{
            Integer.parseInt(str);
        }catch (Exception e) {
            TUtil.printException(e);
            return "0";
        }
        return str;
    }

    public WebViewClient webViewClient = new WebViewClient(){
        // lastUrl and isRealFinish let the client swallow a repeated override for the URL it just
        // handled. That second call returns true without counting a click and clears the flag.
        public String lastUrl = "";
        public boolean isRealFinish = false;
        public boolean isErrorReceived = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String logKey = NWAdManager.TAG;
            TUtil.log(logKey, ForumHelper.newBuilderFromString(" shouldOverrideUrlLoading with Url >>> ").append(url).toString());
            if (isRealFinish) {
                if(url.equals(lastUrl)) {
                    isRealFinish = false;
                    return true;
                }
            }

            if (view == null)
                return false;

            if (nwAdListener != null) nwAdListener.onNWAdClicked();

            if (adUrl != null
                    && adUrl.equalsIgnoreCase(url)) {
                view.loadUrl(url);
            } else if(TUtil.Null2Str(url).startsWith("market://details?id")){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if(!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TUtil.printException(e);
                }
            } else {
                if(!NWAdManager.redirectUrlToGooglePlay(context, url)) {
                    if(context instanceof Activity){
                        NaviManager.handleUrl((Activity) context, url, null, false);
                    }
                }
            }

            isRealFinish = true;
            lastUrl = url;
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page clears the error and repeat-click state left from the previous one.
            isRealFinish = false;
            isErrorReceived = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String logKey = NWAdManager.TAG;
            TUtil.log(logKey, ForumHelper.newBuilderFromString(" onPageFinished(WebView view, String url) >>>  ").append(url).toString());
            super.onPageFinished(view, url);
            // A page that already reported an error does not also report loaded.
            if(isErrorReceived) return;
            // A finished URL that does not match Patterns.WEB_URL is routed through
            // onReceivedError with code -999, so it hides the view and reports an error.
            if(Patterns.WEB_URL.matcher(url).matches()) {
                if(nwAdListener != null) nwAdListener.onNWAdLoaded(NWAd_WebAd.this);
                if(nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_WebAd.this);
            }else {
                onReceivedError(view, -999, "Invalid URL format",url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            TUtil.log(NWAdManager.TAG, ">>> onReceivedError(WebView view, int errorCode, String description, String failingUrl)");
            isErrorReceived = true;
            // Hides the ad view and reports the error code to the listener with an empty message.
            adView.setVisibility(View.GONE);
            if (nwAdListener != null) nwAdListener.onNWAdError(errorCode, "", NWAd_WebAd.this);
            super.onReceivedError(view, errorCode, description, failingUrl);

        }
    };

    @Override
    public Object getAdObject() {
        return adView;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The loaded page's height in pixels at the scale the view shows it (its width), so the whole
     * page shows.
     */
    public int getRatioHeight() {
        return (int) (adView.getContentHeight() * adView.getScale());
    }

}
