/*
 * Serves a full-screen interstitial from a custom web page. requestInterstitialAd stores the
 * listener and activity in public fields and, for the "webad" label, appends gid to the configured
 * URL. It then inflates dfp_web_ad_splash into a full-screen Dialog, loads the URL in its WebView
 * and shows the dialog at once; showInterstitial only logs. The WebView's client reports each
 * successful page finish and dismisses the dialog on a load error or a click. Clicks are routed to
 * a market link, a rewritten Google Play link or the in-app browser. The close button dismisses
 * the dialog, and destroy releases the WebView.
 */
package soldelia.dfp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.HashMap;

import soldelia.forum.app.R;
import soldelia.ui.TPureInAppBrowserActivity;
import soldelia.forum.util.TUtil;

import static soldelia.dfp.DFPConstants.*;
import static soldelia.forum.util.TUtil.Null2Str;
import static soldelia.forum.util.TUtil.disableWebViewHwAcc;
import static soldelia.forum.util.TUtil.log;
import static unnamed.ForumHelper.appendSubstring;
import static unnamed.ForumHelper.logTuConcat;
import static unnamed.ForumHelper.newBuilderFromString;

public class DFPCustomAdSplash implements CustomEventInterstitial {

    public String TAG = "DFP";
    public WebView wv              = null;
    public CustomEventInterstitialListener mBannerListener = null;
    public Activity mActivity = null;
    public Dialog      rootWebAd       = null;
    public View        adContainer     = null;

    public DFPCustomAdSplash() {
        super();
    }

    @Override
    public void requestInterstitialAd(CustomEventInterstitialListener customEventInterstitialListener, Activity activity, String label, String s2, MediationAdRequest mediationAdRequest, Object extras) {
        log(TAG, "DFP custom event -- Splash Ad");
        logTuConcat("label -> ", label, TAG);

        // Returns before storing anything when there are no extras, so the listener gets no
        // callback.
        if (extras == null) {
            log(TAG, "Null extra -> exit DFP custom event");
            return;
        }

        mBannerListener = customEventInterstitialListener;
        mActivity = activity;

        // Unchecked cast: extras must be a HashMap of strings.
        HashMap<String, String> params = (HashMap<String, String>) extras;

        String gid = params.get(KEY_GID);

        log(TAG, "gid -> " + gid);

        // label must not be null. The pixel branch only logs the id, and showElmeFen does nothing.
        if ( label.equals(PIXEL_AD) ) {
            // Throws a NullPointerException when the pixel label comes without a pixelId value.
            String pixelId = params.get(KEY_PIXEL_SID).trim();

            log(TAG, "pixelId (splash ad) -> " + pixelId);

            showElmeFen();
        } else if ( label.equals(WEB_AD) ) {
            String webAdUrl = params.get(KEY_WEBAD_URL);
            webAdUrl = webAdUrl + "&gid=" + gid;

            log(TAG, "SPLASH - webAdUrl -> " + webAdUrl);

            // The fullscreen no-title theme makes the dialog cover the whole screen, status bar
            // included.
            rootWebAd = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // Inflated without a parent, so its size comes from the MATCH_PARENT params given at
            // addContentView below. The layout must contain a WebView with id wvSplashAd and a
            // view with id btnClose.
            adContainer = LayoutInflater.from(mActivity).inflate(R.layout.dfp_web_ad_splash, null);

            wv  = (WebView) adContainer.findViewById(R.id.wvSplashAd);
            wv.setFocusable(false);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDefaultTextEncodingName("utf-8");
            wv.getSettings().setBuiltInZoomControls(false);
            wv.getSettings().setPluginState(WebSettings.PluginState.OFF);
            wv.getSettings().setSupportZoom(false);
            wv.setScrollContainer(false);
            // The single-column layout fits page content to the view width, and overlay scrollbars
            // take no layout space.
            wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            disableWebViewHwAcc(wv);

            wv.loadUrl(webAdUrl);

            wv.setWebViewClient(new WebViewClient() {
                // Set by onReceivedError and never cleared, so a page finish that follows an error
                // does not also report success. Without an error, each page finish, redirects
                // included, calls onReceivedAd again.
                private boolean loadFailed = false;

                @Override
                public void onPageFinished(final WebView view, String url) {
                    TUtil.log(TAG, "WebAd - onPageFinished !!!");
                    super.onPageFinished(view, url);

                    disableWebViewHwAcc(view);

                    if (!loadFailed) {
                        mBannerListener.onReceivedAd();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    TUtil.log(TAG, "WebAd - onReceivedError !!!");
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    loadFailed = true;
                    // The dialog is dismissed before the failure is reported.
                    rootWebAd.dismiss();
                    mBannerListener.onFailedToReceiveAd();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    TUtil.log(TAG, "WebAd Click !!!");

                    // Every navigation in the ad page counts as a click; unlike the banner, no
                    // onClick is reported, only present and leave.
                    mBannerListener.onPresentScreen();
                    mBannerListener.onLeaveApplication();

                    if (Null2Str(url).startsWith(MARKETPREFIX) && mActivity != null) {
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } catch (ActivityNotFoundException e) {
                            TUtil.log(TAG, "WebAd - no activity for market link");
                        }
                    } else if (redirectUrlToGooglePlay(url)) {
                        /* Redirected to market by method */
                    } else {
                        if (mActivity != null) {
                            Intent intent = new Intent(mActivity, TPureInAppBrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url".toUpperCase(), url);
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else if (view != null) {
                            view.loadUrl(url);
                        }
                    }
                    // The dialog closes after every click, whichever route was taken, including
                    // when the link loads in place in this WebView.
                    rootWebAd.dismiss();
                    return true;
                }
            });

            View btnClose = adContainer.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootWebAd.dismiss();
                }
            });

            rootWebAd.addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Showing happens here, during the request, before the ad is reported as loaded.
            rootWebAd.show();
        }
    }

    // Rewrites a Google Play web link to a market:// link and opens it.
    private boolean redirectUrlToGooglePlay(String aUrl) {
        aUrl = Null2Str(aUrl);

        // Returns false, so the caller falls back to the in-app browser, when there is no activity
        // or the link has no Play details prefix.
        if (mActivity != null && aUrl.toLowerCase().contains(GOOGLEPLAYPREFIX)) {
            // For ".../details?id=com.ex", idx is the index of the "=" after the prefix; that tail
            // and a builder holding MARKETPREFIX go to appendSubstring.
            int idx = aUrl.indexOf(GOOGLEPLAYPREFIX) + GOOGLEPLAYPREFIX.length();

            aUrl = appendSubstring(aUrl, idx, newBuilderFromString(MARKETPREFIX));

            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl)));
            } catch (ActivityNotFoundException e) {
                // Without a store app the link opens in the in-app browser instead.
                return false;
            }
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showInterstitial() {
        // Display already happened in requestInterstitialAd, so this call only logs.
        TUtil.log(TAG, "showInterstitial()");
    }

    @Override
    public void destroy() {
        // Only the WebView is released here; the dialog is left as it is.
        TUtil.log(TAG, "destroy()");

        if ( wv != null ) {
            wv.destroy();
        }
    }

    /*
    =========================
            ElmeFen
    =========================
    */
    public final void showElmeFen() {

    }

}
