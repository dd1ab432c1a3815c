/*
 * Serves a mediation banner from a custom web page. requestBannerAd stores the listener and
 * activity, reads gid, fid and floor from the extras map and, for the "webad" label, builds a URL
 * that showWebAd loads into a new WebView. That WebView's client reports the first load result to
 * the listener. It also turns any navigation inside the ad into a click that opens a market link,
 * a rewritten Google Play link or the in-app browser. destroy releases the WebView made by the
 * latest request.
 */
package soldelia.dfp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.util.HashMap;

import soldelia.ui.TPureInAppBrowserActivity;
import soldelia.forum.util.TUtil;

import static soldelia.dfp.DFPConstants.*;
import static soldelia.forum.util.TUtil.Null2Str;
import static soldelia.forum.util.TUtil.disableWebViewHwAcc;
import static soldelia.forum.util.TUtil.log;
import static unnamed.ForumHelper.appendSubstring;
import static unnamed.ForumHelper.appendTwoStrings;
import static unnamed.ForumHelper.logTuConcat;
import static unnamed.ForumHelper.newBuilderFromString;

public class DFPCustomAdBanner implements CustomEventBanner {

    private String TAG = "DFP";

    private CustomEventBannerListener mBannerListener = null;
    private Activity mActivity = null;
    /**
     * Created anew by each web ad request; only the latest one is kept for destroy.
     */
    private WebView wv;
    private ViewGroup wrapperElmeFen;

    @Override
    public void requestBannerAd(CustomEventBannerListener customEventBannerListener, Activity activity, String label, String s2, AdSize adSize, MediationAdRequest mediationAdRequest, Object extras) {
        log(TAG, "DFP custom event");
        logTuConcat("label -> ", label, TAG);

        // Without extras the call returns before the listener and activity are stored, so no
        // callback reaches the listener.
        if (extras == null) {
            log(TAG, "Null extra -> exit DFP custom event");
            return;
        }

        mBannerListener = customEventBannerListener;
        mActivity = activity;

        // Unchecked cast: extras must be a HashMap of strings, or a ClassCastException is thrown.
        HashMap<String, String> params = ((HashMap<String, String>) extras);

        String gid   = params.get(KEY_GID);
        String fid   = params.get(KEY_FID);
        String floor = params.get(KEY_FLOOR);

        logTuConcat("gid -> ", gid, TAG);
        logTuConcat("fid -> ", fid, TAG);
        log(TAG, "floor -> " + floor);

        // label must be non-null; for "pixel" and any other label nothing is loaded and the
        // listener is not called.
        if ( label.equals(PIXEL_AD) ) {
            // Pixel ads are not shown by the banner
        } else if ( label.equals(WEB_AD) ) {
            String webAdUrl = params.get(KEY_WEBAD_URL);
            webAdUrl = appendTwoStrings(new StringBuilder().append(webAdUrl).append("&gid=").append(gid).append("&fid=").append(fid), "&floor=", floor);

            logTuConcat("webAdUrl -> ", webAdUrl, TAG);

            showWebAd(webAdUrl);
        }
    }

    @Override
    public void destroy() {
        if ( wv != null )
            wv.destroy();
    }

    /*
     =========================
             Pixel Ad
     =========================
     */
    private void showElmeFen(String pixelId) {

    }

    /*
     =========================
             Web Ad
     =========================
     */
    private void showWebAd(String webAdUrl) {
        // Built on the requesting activity, sized to the full parent width and its content height,
        // with zoom, plugins and focus off; JavaScript stays on for the ad page.
        wv = new WebView(mActivity);

        wv.setFocusable(false);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
        wv.getSettings().setBuiltInZoomControls(false);
        wv.getSettings().setPluginState(WebSettings.PluginState.OFF);
        wv.getSettings().setSupportZoom(false);
        wv.setScrollContainer(false);

        ViewGroup.LayoutParams vParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        wv.setLayoutParams(vParam);

        // Applied before loading and again on every page finish, so the view the client receives
        // gets the same treatment.
        disableWebViewHwAcc(wv);

        wv.loadUrl(webAdUrl);

        wv.setWebViewClient(new WebViewClient() {
            // Makes the first of onPageFinished and onReceivedError the only result reported: a
            // later page finish, such as after a redirect, does not call onReceivedAd again, and
            // an error after a finished page is not reported as a failure.
            private boolean mAdReported = false;

            @Override
            public void onPageFinished(final WebView view, String url) {
                TUtil.log(TAG, "WebAd - onPageFinished !!!");
                super.onPageFinished(view, url);

                disableWebViewHwAcc(view);

                if (!mAdReported) {
                    mAdReported = true;
                    // The WebView itself is handed to the listener as the banner view.
                    mBannerListener.onReceivedAd(view);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                TUtil.log(TAG, "WebAd - onReceivedError !!!");
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (!mAdReported) {
                    mAdReported = true;
                    mBannerListener.onFailedToReceiveAd();
                }
            }

            // Every navigation the ad page starts, redirects included, is treated as a click, so
            // all three listener events fire before routing. Returning true keeps the WebView from
            // following the link itself; only the last branch loads it in place, and only when
            // there is no activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TUtil.log(TAG, "WebAd Click !!!");

                mBannerListener.onClick();
                mBannerListener.onPresentScreen();
                mBannerListener.onLeaveApplication();

                if (Null2Str(url).startsWith(MARKETPREFIX) && mActivity != null) {
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (ActivityNotFoundException e) {
                        TUtil.log(TAG, "WebAd - no activity for market link");
                    }
                } else if ( redirectUrlToGooglePlay(url) ) {
                    /* Redirected to market by method */
                } else {
                    if ( mActivity != null ) {
                        Intent intent = new Intent(mActivity, TPureInAppBrowserActivity.class);
                        Bundle bundle = new Bundle();
                        // The extra key is "URL".
                        bundle.putString("url".toUpperCase(), url);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if ( view != null ) {
                        view.loadUrl(url);
                    }
                }

                return true;
            }
        });
    }

    // Rewrites a Google Play web link to a market:// link and opens it.
    private boolean redirectUrlToGooglePlay(String aUrl) {
        aUrl = Null2Str(aUrl);

        // Returns false, so the caller falls back to the in-app browser, when there is no activity
        // or the link has no Play details prefix.
        if (mActivity != null && aUrl.toLowerCase().contains(GOOGLEPLAYPREFIX)) {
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
}
