/*
 * Embeds Facebook and Twitch videos in a WebView by wrapping a player URL in a full-size iframe.
 * init runs from every constructor. It turns on JavaScript and DOM storage, sets a fixed desktop
 * user agent, and installs a client. That client reports page completion to the optional
 * OnLoadDoneListener, swaps in a no-network page when a host lookup fails, and hands every clicked
 * link to the hosting activity instead of navigating. play rewrites a page URL into an embeddable
 * player URL, builds the iframe HTML around it and loads that string; setViewSize sizes the view
 * in dp.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import soldelia.forum.app.BaseActivity;
import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.app.R;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Web video player.
 */

public class VideoWebView
        extends WebView {
    public static final String TAG = VideoWebView.class.getSimpleName();

    public static final String VIDEO_TYPE_FB = "facebook";
    public static final String VIDEO_TYPE_TWITCH = "twitch";
    /**
     * play matches these substrings. The player host marks an already embeddable URL, the videos
     * path marks a recorded video, and the bare domain marks a channel. The domain also occurs
     * inside both longer forms, so play tests them from most to least specific.
     */
    public static final String TWITCH_VIDEO_BASE_URL = "player.twitch.tv/";
    public static final String TWITCH_VIDEO_WEB_DOMAIN = "twitch.tv/";
    public static final String TWITCH_VIDEO_WEB_URL = "twitch.tv/videos/";
    public static final String FB_VIDEO_BASE_URL = "facebook.com/plugins/video.php";

    /**
     * Optional; it is only called from onPageFinished, and only with true.
     */
    public OnLoadDoneListener onLoadDoneListener;

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public VideoWebView(Context context) {
        super(context);
        init();
    }

    /**
     * Being final, it cannot be overridden, so every constructor runs exactly this setup.
     */
    public final void init() {
        TUtil.log(TAG, "init()");
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());

        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSaveFormData(true);
        getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
        getSettings().setDomStorageEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {

            // Set by the first resource load and never reset, so page finishes are reported only
            // after at least one resource has loaded through this client.
            private boolean isRealFinish = false;

            @Override
            public void onLoadResource(WebView view, String url) {
                TUtil.log(TAG, "onLoadResource url " + url);
                isRealFinish = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                TUtil.log(TAG, "onPageFinished url " + url);
                if (isRealFinish) {
                    if (onLoadDoneListener != null) {
                        onLoadDoneListener.onLoadDone(true);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                TUtil.log(TAG, "onPageStarted url " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed host lookup replaces the page with the localized no-network message in
                // white, centred text; other error codes leave the page as the WebView shows it.
                if (errorCode == ERROR_HOST_LOOKUP) {
                    view.loadData("<h3 style=\"text-align:center;\" \"vertical-align: middle;\" >" +
                                    "<font color=\"white\">" +
                                    "<br><br><br><br>" +
                                    getContext().getResources().getString(R.string.xd_general_noNetwork) +
                                    "</font></h3>",
                            "text/html; charset=utf-8",
                            "UTF-8");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView itself never follows a clicked link.
                if (getContext() == null) {
                    return true;
                }
                Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
                // Links leave only through these activity types; from any other context the click
                // is dropped.
                if (activity instanceof BaseActivity || activity instanceof BaseFragmentActivity) {
                    // Any URL containing facebook goes out as an ACTION_VIEW intent for the system
                    // to resolve; all others open through NaviManager's in-app browser.
                    if (url.contains("facebook")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((Activity) getContext()).startActivity(intent);
                    } else {
                        NaviManager.viewInAppBrowser(activity, url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures are ignored here, so only a failed host lookup for the main
                // frame swaps in the message.
                if (error != null && request != null && request.isForMainFrame() && error.getErrorCode() == ERROR_HOST_LOOKUP) {
                    view.loadData("<h3 style=\"text-align:center;\" \"vertical-align: middle;\" >" +
                                    "<font color=\"white\">" +
                                    "<br><br><br><br>" +
                                    getContext().getResources().getString(R.string.xd_general_noNetwork) +
                                    "</font></h3>",
                            "text/html; charset=utf-8",
                            "UTF-8");
                }
            }
        });
        getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        setBackgroundColor(getContext().getResources().getColor(R.color.white));
    }

    public void setOnLoadDoneListener(OnLoadDoneListener onLoadDoneListener) {
        this.onLoadDoneListener = onLoadDoneListener;
    }

    /**
     * url must be non-null, since contains is called on it; URLs matching neither video type are
     * embedded unchanged.
     */
    public void play(String url) {
        String frameVideo = url;

        if (url.contains(VIDEO_TYPE_FB)) {
            String urlToEmbed = url;
            // A URL already pointing at the plugin endpoint is used as is; otherwise the page URL
            // is appended as its href parameter.
            if (!url.contains(FB_VIDEO_BASE_URL)) {
                urlToEmbed = String.format("https://www.%s?href=", FB_VIDEO_BASE_URL) + url;

                Bundle data = null;
                if (urlToEmbed != null && !urlToEmbed.isEmpty()) {
                    data = new Bundle();

                    // Pairs are read only from the text after the last slash. For
                    // ...videos/123/?t=5&width=500&height=300 the pieces are ?t=5, width=500 and
                    // height=300, giving keys ?t, width and height.
                    String[] pieces = urlToEmbed.split("/");
                    String param = pieces[pieces.length - 1];
                    String[] params = param.split("&");
                    for (String p : params) {
                        String[] sign = p.split("=");
                        if (sign.length >= 2) {
                            data.putString(sign[0], sign[1]);
                        }
                    }
                }

                // In that example &width=500 and &height=300 are cut from the URL. When width
                // opens the query, as in /?width=500&height=300, its key keeps the ?, so the
                // second branch removes ?width=500 instead.
                if (data.containsKey("width") && data.containsKey("height")) {
                    urlToEmbed = urlToEmbed.replace(String.format("&width=%s", data.getString("width")), "");
                    urlToEmbed = urlToEmbed.replace(String.format("&height=%s", data.getString("height")), "");
                } else if (data.containsKey("?width") && data.containsKey("height")) {
                    urlToEmbed = urlToEmbed.replace(String.format("?width=%s", data.getString("?width")), "");
                    urlToEmbed = urlToEmbed.replace(String.format("&height=%s", data.getString("height")), "");
                }
            }

            frameVideo = urlToEmbed;

        } else if (url.contains(VIDEO_TYPE_TWITCH)) {

            StringBuilder sb = new StringBuilder();

            // idx > 0 rather than >= 0, so a match counts only after some scheme or host prefix; a
            // URL that starts with the pattern falls through to the next test.
            int idx = url.indexOf(TWITCH_VIDEO_BASE_URL);
            if (idx > 0) {
                sb.append(url);
            } else {

                idx = url.indexOf(TWITCH_VIDEO_WEB_URL);

                if (idx>0) {
                    String oriUrl = url.substring(idx+TWITCH_VIDEO_WEB_URL.length());
                    int endIdx = oriUrl.indexOf("/");
                    if (endIdx<0) endIdx = oriUrl.indexOf("?");

                    // An endIdx of 0, from a leading slash or ?, leaves the remainder untouched.
                    if (endIdx>0) {
                        oriUrl = oriUrl.substring(0,endIdx);
                    }

                    ForumHelper.appendThreeStrings(sb,
                            "https://",
                            VideoWebView.TWITCH_VIDEO_BASE_URL,
                            "?video=");
                    sb.append(String.format("v%s", oriUrl));
                } else {

                    idx = url.indexOf(TWITCH_VIDEO_WEB_DOMAIN);
                    if (idx>0) {
                        String chForUrl = url.substring(idx+TWITCH_VIDEO_WEB_DOMAIN.length());
                        int endIdx = chForUrl.indexOf("/");
                        if (endIdx<0) endIdx = chForUrl.indexOf("?");

                        if (endIdx>0) {
                            chForUrl = chForUrl.substring(0,endIdx);
                        }

                        ForumHelper.appendFourStrings(sb,
                                "https://",
                                VideoWebView.TWITCH_VIDEO_BASE_URL,
                                "?channel=",
                                chForUrl );
                    } else {
                        sb.append(url);
                    }
                }
            }

            boolean att = false;

            // autoplay is added only when the URL has none, and then always as autoplay=false.
            if (sb.toString().indexOf("autoplay=")==-1) {
                String checkOri = sb.toString();
                sb.append(!AppUtil.isValidStr(checkOri) || !checkOri.contains("?")?"?":"&");
                sb.append(String.format("autoplay=%b", att));
            }

            String checkOri = sb.toString();
            sb.append(!AppUtil.isValidStr(checkOri) || !checkOri.contains("?")?"?":"&");
            sb.append("html5");

            frameVideo = sb.toString();
        }

        String html = "";
        html = ForumHelper.concatStrings(html, "<html><body style=\"margin: 0; padding: 0\">");
        // htmlEncode escapes quotes and ampersands, so the URL cannot close the src attribute
        // early.
        html = ForumHelper.concatStrings(html, "<iframe src=\"")
                + TextUtils.htmlEncode(frameVideo) + "\""
                + " width=\"" + "100%" + "\""
                + " height=\"" + "100%" + "\""
                + " style=\"border:none;overflow:hidden; position: absolute;\""
                + " scrolling=\"no\""
                + " frameborder\"=0\""
                + " allowTransparency=\"true\""
                + " allowFullScreen=\"false\""
                + " align=\"middle\""
                + "></iframe>";
        html = ForumHelper.concatStrings(html, "</body></html>");

        // The HTML is loaded from a string with an empty base URL; the player itself is fetched by
        // the iframe's absolute https source.
        loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }

    public void setViewSize(int width, int height) {
        // Both sizes pass through DeviceUtil.dp2px and are truncated to int. A new plain
        // ViewGroup.LayoutParams replaces whatever the view had.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) DeviceUtil.dp2px(getContext(), width), (int) DeviceUtil.dp2px(getContext(), height));
        setLayoutParams(lp);
    }

    /**
     * Implemented by callers that need to know when the embedded page has finished loading.
     */
    public interface OnLoadDoneListener {
        void onLoadDone(boolean isSuccess);
    }
}
