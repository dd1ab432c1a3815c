/*
 * Hosts one ad page in a WebView and turns its two channels into native actions. Script calls on
 * the "imad" object arrive at the Callback methods here, and SDK links go through handleUri to the
 * UriHandler list. The first resize or expand saves the original size in collapsedParams so that
 * close can restore it. Load and unload news goes to the ViewListener, user-visible events go to
 * the AdEventDispatcher, and destroy releases both.
 */
package com.evlerio.imadsdk.engage.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlerio.imadsdk.engage.EngageAdConfiguration;
import com.evlerio.imadsdk.engage.view.handlers.UriHandler;
import com.evlerio.imadsdk.engage.view.handlers.ViewListener;
import com.evlerio.imadsdk.internal.log.Logger;

import java.util.ArrayList;

/**
 * The web view an engage ad runs in. The page talks back through the "imad" JavaScript interface
 * (load, resize, expand, close) and through evlerio:// links, which go to the URI handlers.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class EngageAdView extends WebView implements EngageAdJsInterface.Callback {

    public static final String SCHEME = "evlerio";

    public Activity activity;
    public Window window;
    public boolean mraidEnv;
    public ViewListener viewListener;
    public AdEventDispatcher dispatcher;
    public EngageAdJsInterface jsInterface;
    // Searched in order, so the order given to setUriHandler decides which handler takes a shared
    // command.
    public ArrayList<UriHandler> uriHandlers = new ArrayList<>();
    // The size from before the first resize or expand; null while the view has its own size.
    public ViewGroup.LayoutParams collapsedParams;
    /** Set by the first adLoaded: the page has its ad, and a later load or no-fill is not news. */
    public boolean loadReported = false;

    public EngageAdView(Activity activity, Window window, boolean mraidEnv, ViewListener viewListener,
                        AdEventDispatcher dispatcher, EngageAdConfiguration configuration) {
        super(activity);
        this.activity = activity;
        this.window = window;
        this.mraidEnv = mraidEnv;
        this.viewListener = viewListener;
        this.dispatcher = dispatcher;

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A zero colour is fully transparent, so the host layout shows through the page's empty
        // areas.
        setBackgroundColor(0);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        jsInterface = new EngageAdJsInterface(metrics, configuration);
        jsInterface.setCallback(this);
        addJavascriptInterface(jsInterface, "imad");

        // Returning true from handleUri cancels the navigation, so SDK commands never move the
        // page away.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(Uri.parse(url));
            }
        });
    }

    // Replaces the whole list. Each element is cast to UriHandler, so a wrong element throws
    // ClassCastException and leaves the list partly filled.
    public void setUriHandler(ArrayList handlers) {
        uriHandlers.clear();
        for (Object handler : handlers) {
            uriHandlers.add((UriHandler) handler);
        }
    }

    /** True when the URI was one of the SDK's; the first handler that takes it wins. */
    public boolean handleUri(Uri uri) {
        if (uri == null || !SCHEME.equals(uri.getScheme())) return false;
        for (UriHandler handler : uriHandlers) {
            if (handler.handle(this, uri)) return true;
        }
        // An SDK link that no handler takes still returns true, so it is logged and never loaded.
        Logger.log("Engage", "unhandled " + uri);
        return true;
    }

    public void loadDataWithBaseUrl(String html, String baseUrl) {
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    /** The view starts no activity for a result, so it takes none. */
    public boolean reportActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void destroy() {
        // References are dropped and the bridge removed before WebView's own destroy, and the view
        // leaves its parent first; dispatcher is not cleared.
        if (jsInterface != null) jsInterface.destroy();
        jsInterface = null;
        uriHandlers.clear();
        viewListener = null;
        activity = null;
        window = null;
        removeJavascriptInterface("imad");
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        super.destroy();
    }

    // Rounds to the nearest pixel: 100 dp at density 2.75 gives 275 px, and 33.3 dp at 3.0 gives
    // 100 px.
    int dpToPx(double dp) {
        return (int) Math.round(dp * getResources().getDisplayMetrics().density);
    }

    void setSize(double widthDp, double heightDp) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params, as before the view is added to a parent, the size request is
        // ignored.
        if (params == null) return;
        // Only the first change saves a copy, since params is mutated below; after resize then
        // expand, close still returns to the size before both.
        if (collapsedParams == null) {
            collapsedParams = new ViewGroup.LayoutParams(params.width, params.height);
        }
        params.width = dpToPx(widthDp);
        params.height = dpToPx(heightDp);
        setLayoutParams(params);
    }

    // EngageAdJsInterface.Callback: called on the JavaScript thread, so the view work is posted.

    @Override
    public synchronized void adLoaded() {
        // Synchronized with loadReported, so a script call plus a "load" link yield one
        // onAdLoaded. This callback is not posted, so the listener runs on the calling thread.
        if (loadReported) return;
        loadReported = true;
        if (viewListener != null) viewListener.onAdLoaded();
    }

    @Override
    public void adUnloaded() {
        // Posted to the UI thread; the app hears adDidUnload before the listener gives the view
        // up.
        post(new Runnable() {
            @Override
            public void run() {
                if (dispatcher != null) dispatcher.dispatchAdDidUnload();
                if (viewListener != null) viewListener.onAdUnloaded();
            }
        });
    }

    @Override
    public void resize(final double width, final double height, double offsetX, double offsetY) {
        post(new Runnable() {
            @Override
            public void run() {
                setSize(width, height);
            }
        });
    }

    @Override
    public void expand(final double width, final double height) {
        post(new Runnable() {
            @Override
            public void run() {
                // The size is set before adDidExpand fires, so the app is told after the new
                // layout is requested.
                setSize(width, height);
                if (dispatcher != null) dispatcher.dispatchAdDidExpand();
            }
        });
    }

    @Override
    public void expandWithTransition(double width, double height) {
        expand(width, height);
    }

    @Override
    public void close(double width, double height, double offsetX, double offsetY) {
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                // Restores only a size saved by resize or expand, then clears it so the next
                // change saves afresh; adDidCloseExpanded fires even when nothing was restored.
                if (params != null && collapsedParams != null) {
                    params.width = collapsedParams.width;
                    params.height = collapsedParams.height;
                    setLayoutParams(params);
                    collapsedParams = null;
                }
                if (dispatcher != null) dispatcher.dispatchAdDidCloseExpanded();
            }
        });
    }

    @Override
    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    public int getTitleBarHeight() {
        if (window == null) return 0;
        android.view.View content = window.findViewById(Window.ID_ANDROID_CONTENT);
        if (content == null) return 0;
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // Content top on screen minus the status bar, floored at 0: content at y 210 under a 63 px
        // bar gives 147. Returns 0 without a window or content view.
        return Math.max(0, location[1] - getStatusBarHeight());
    }
}
