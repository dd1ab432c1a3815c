package com.elmefen.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elmefen.CommonXMLHandler;
import com.elmefen.Config;

/**
 * Runs one MRAID creative in a WebView. The page gets a small window.mraid object (state,
 * placement type, open, close, expand); its calls come back as mraid://command?url=... and go
 * to the Listener.
 */
public class MRAIDController {
    /** The request id of the last MRAID load; shared by every controller. */
    public static String adRequestID;

    public interface Listener {
        void onLoaded();

        void onFailed(String reason);

        void onOpen(String url);

        void onClose();

        void onExpand();
    }

    /**
     * The %s is the only format slot and takes the placement type. _setState and _fire are for the
     * native side, which drives them through javascript: URLs once the page has loaded.
     */
    private static final String BRIDGE =
            "<script>window.mraid={_state:'loading',_listeners:{},"
                    + "getVersion:function(){return '2.0';},getState:function(){return this._state;},"
                    + "getPlacementType:function(){return '%s';},isViewable:function(){return true;},"
                    + "addEventListener:function(e,f){(this._listeners[e]=this._listeners[e]||[]).push(f);},"
                    + "removeEventListener:function(e,f){var l=this._listeners[e]||[];var i=l.indexOf(f);if(i>=0)l.splice(i,1);},"
                    + "_fire:function(e,a){(this._listeners[e]||[]).forEach(function(f){f(a);});},"
                    + "_setState:function(s){this._state=s;this._fire('stateChange',s);},"
                    + "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u);},"
                    + "close:function(){location.href='mraid://close';},"
                    + "expand:function(){location.href='mraid://expand';}};</script>";

    private final Context context;
    private final CommonXMLHandler.AdRoot adRoot;
    private final MRAIDPlacementType placementType;
    private WebView webView;
    private Listener listener;

    public MRAIDController(Context context, CommonXMLHandler.AdRoot adRoot, MRAIDPlacementType placementType) {
        this.context = context;
        this.adRoot = adRoot;
        this.placementType = placementType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public WebView getWebView() {
        return webView;
    }

    public CommonXMLHandler.AdRoot getAdRoot() {
        return adRoot;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadContent(String html) {
        // Nothing is created for empty content, so getWebView stays null and callers must check it
        // before adding the view.
        if (html == null || html.length() == 0) {
            if (listener != null) listener.onFailed("empty mraid content");
            return;
        }
        webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handle(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bridge starts in 'loading'. Moving it to 'default' and firing 'ready' here,
                // after the creative's own scripts have run and registered their listeners, tells
                // the creative it may act.
                view.loadUrl("javascript:mraid._setState('default');mraid._fire('ready');");
                if (listener != null) listener.onLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) listener.onFailed(description);
            }
        });
        // The creative is appended after formatting, so a '%' in its HTML is not read as a format
        // sign. The bridge script comes first so window.mraid exists before the creative's scripts
        // run.
        String page = String.format(BRIDGE, placementType.toJavascriptString()) + html;
        // Relative URLs in the creative resolve against the given base URL.
        webView.loadDataWithBaseURL("https://localhost/", page, "text/html", "utf-8", null);
    }

    private boolean handle(String url) {
        Config.LogDebug("mraid", "command: " + url);
        if (listener == null) return url.startsWith("mraid://");
        Uri uri = Uri.parse(url);
        if ("mraid".equals(uri.getScheme())) {
            String command = uri.getHost();
            // getQueryParameter undoes the encodeURIComponent of the bridge and gives back the URL
            // the creative passed to open. A missing url parameter gives onOpen(null).
            if ("open".equals(command)) listener.onOpen(uri.getQueryParameter("url"));
            else if ("close".equals(command)) listener.onClose();
            else if ("expand".equals(command)) listener.onExpand();
            return true;
        }
        // A link that the creative follows itself is a click, too.
        listener.onOpen(url);
        // Returning true keeps the page from navigating away from the creative.
        return true;
    }

    public void destroy() {
        // Clearing the field makes a second destroy do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
