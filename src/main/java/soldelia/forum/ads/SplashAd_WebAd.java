/*
 * Shows a web page as a full-screen splash ad inside a Dialog. The constructor checks the "webad"
 * stop flag and takes the TAd key as the unit id, which show() later loads as a URL. It inflates
 * the splash layout, sets up the WebView (JavaScript on, zoom off, single-column layout, hardware
 * acceleration off) and makes the close button dismiss the dialog. show() loads the URL, attaches
 * the client, adds the container to the dialog and shows it. The client reports only the first
 * load result to the listener. Every link tap counts as navigation away from the ad: it opens a
 * market link, a redirect or the in-app browser, then closes the dialog.
 */
package soldelia.forum.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import soldelia.forum.app.R;
import soldelia.ui.TPureInAppBrowserActivity;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashAd_WebAd extends NWSplashAd
{
    public Context context = null;
    public View adContainer = null;
    public WebView wv = null;
    public NWSplashAdListener nwAdListener = null;
    public String adUnitId;
    public Dialog rootWebAd = null;

    public WebViewClient webViewClient = new WebViewClient()
    {
        // Lives as long as this ad object, so a later page finish or error reaches the WebView
        // superclass but never reaches the listener again.
        private boolean resultReported = false;

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // This runs on every finished page, before the reported check, so hardware
            // acceleration stays off after redirects.
            TUtil.disableWebViewHwAcc(view);
            if (resultReported) return;
            resultReported = true;

            if (Patterns.WEB_URL.matcher(url).matches())
            {
                if (nwAdListener != null) nwAdListener.onNWAdLoaded(SplashAd_WebAd.this);
            }
            else
            {
                // This calls the base class handler directly, not the override below, so only the
                // next line reports the error to the listener.
                super.onReceivedError(view, -999, "Invalid URL format", url);
                if (nwAdListener != null) nwAdListener.onNWAdError(-999, "", SplashAd_WebAd.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (resultReported) return;
            resultReported = true;
            // The WebView's error code is forwarded with an empty message.
            if (nwAdListener != null) nwAdListener.onNWAdError(errorCode, "", SplashAd_WebAd.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true for every URL keeps the WebView from navigating by itself. The only
            // exception is the no-context branch, which loads the URL explicitly.
            TUtil.log(NWAdManager.TAG, "NWAdManager WebAd Splash Click !!! (redirect URL) >>> " + url);

            // Market links count as a click and open through an ACTION_VIEW intent. If no app
            // handles the intent, only a logged exception results.
            if (TUtil.Null2Str(url).startsWith("market://details?id") && context != null)
            {
                if (nwAdListener != null) nwAdListener.onNWAdClicked();

                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                } catch (ActivityNotFoundException e) {
                    TUtil.printException(e);
                }
            }
            else if (!NWAdManager.redirectUrlToGooglePlay(context, url))
            {
                if (context != null)
                {
                    if (nwAdListener != null) nwAdListener.onNWAdClicked();

                    // Precondition: context is an Activity, because it is cast for the fade
                    // transition right after the activity starts.
                    Intent intent = new Intent(context, TPureInAppBrowserActivity.class);
                    Bundle bundle = new Bundle();
                    // The extra key is "URL", the upper-cased form of "url", and the receiving
                    // browser activity must read that exact key.
                    bundle.putString("url".toUpperCase(), url);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
                else
                {
                    // With no context, the link loads inside the ad's own WebView, and no click is
                    // reported.
                    if (view != null) view.loadUrl(url);
                }
            }

            // Any handled link closes the splash. rootWebAd is null whenever context was null, so
            // nothing is dismissed in that case.
            if (rootWebAd != null) rootWebAd.dismiss();

            return true;
        }
    };

    //region Constructor
    @SuppressLint("SetJavaScriptEnabled")
    public SplashAd_WebAd(Context context, TAd targetAd, TAdParam adParam)
    {
        this.context = context;
        // When stopped, the constructor returns before the dialog or WebView exists, and show()
        // returns on the same flag.
        this.isThisAdNetworkStopped = NWAdManager.getInstance(this.context).isAdNetworkStop("webad");
        if (isThisAdNetworkStopped) return;
        else
            setAdUnitId(targetAd.getKey());

        if (this.context != null)
        {
            this.rootWebAd = new Dialog(this.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LayoutInflater inflater = LayoutInflater.from(this.context);
            adContainer = inflater.inflate(R.layout.dfp_web_ad_splash, null);

            // The type test makes the cast below valid, and it also rejects a missing view, since
            // null is never an instance of WebView.
            if (adContainer != null &&
                adContainer.findViewById(R.id.wvSplashAd) != null &&
                adContainer.findViewById(R.id.wvSplashAd) instanceof WebView)
            {
                wv = (WebView)adContainer.findViewById(R.id.wvSplashAd);
                wv.setFocusable(false);

                WebSettings settings = wv.getSettings();
                // JavaScript is enabled for the ad page, and the constructor's SuppressLint
                // annotation silences the lint warning for it.
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");
                wv.getSettings().setBuiltInZoomControls(false);
                wv.getSettings().setPluginState(WebSettings.PluginState.OFF);
                wv.getSettings().setSupportZoom(false);

                wv.setScrollContainer(false);
                wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                TUtil.disableWebViewHwAcc(wv);

                if (adContainer.findViewById(R.id.btnClose) != null)
                {
                    adContainer.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (rootWebAd != null) rootWebAd.dismiss();
                        }
                    });
                }
            }
            else
            {
                // no usable web view in the layout, so there is no dialog to show
                this.rootWebAd = null;
            }
        }
    }
    //endregion

    //region Methods
    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void show()
    {
        if (this.isThisAdNetworkStopped)
            return;

        // show() requires a dialog, a WebView, a container and a non-empty URL. If any is missing,
        // nothing is shown and the listener hears nothing.
        if (rootWebAd != null && wv != null && adContainer != null &&
            !TUtil.isEmpty(adUnitId))
        {
            // The unit id is used directly as the page URL.
            wv.loadUrl(adUnitId);
            wv.setWebViewClient(webViewClient);

            rootWebAd.addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootWebAd.show();
        }
    }

    public void setAdListener(NWSplashAdListener splashAdListener)
    {
        this.nwAdListener = splashAdListener;
    }
    //endregion
}
