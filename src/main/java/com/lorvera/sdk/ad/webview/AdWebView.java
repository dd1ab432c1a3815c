/*
 * Wraps a WebView for HTML ads and turns its events into callbacks. AdWebViewClient reports page
 * loads to this view, which passes them on. MRAIDHandler sends the creative's container requests
 * back through MRAIDHandler.Listener to the InteractionListener. Layout and window visibility
 * changes reach the MRAID handler first and the Listener after. Either listener may be null at any
 * time and every call checks it, so once release() drops them, later events go nowhere.
 */
package com.lorvera.sdk.ad.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorvera.sdk.ad.webview.mraid.MRAIDHandler;

/**
 * The WebView that shows an HTML ad. Page events go to its Listener, and what the creative asks
 * of its container (close, full screen, custom close button) goes to its InteractionListener.
 * "mraid://" calls are handled by its MRAIDHandler; any other link the page opens is offered to
 * the Listener.
 */
public class AdWebView extends WebView implements AdWebViewClient.Listener, MRAIDHandler.Listener {

    public interface Listener {
        void onPageFinished();

        void onLoadFail();

        boolean onUrlLoading(String url);

        void onProgressChanged(WebView view, int newProgress);

        void onWebViewLayout(boolean change, int left, int top, int right, int bottom);

        void onWebViewWindowVisibleChange(int visibility);
    }

    /**
     * Container requests from the creative, reached through MRAIDHandler callbacks and
     * processLorveraEvent commands.
     */
    public interface InteractionListener {
        void onAdClose();

        void onAdFullScreen();

        void onAdCloseFromFullScreen();

        void onShowCloseButton();

        void onHideCloseButton();

        void onWebVideoMute();

        void onWebVideoUnmute();
    }

    private Listener listener;
    private InteractionListener interactionListener;
    private int sc;
    private MRAIDHandler mraidHandler;
    /**
     * Set on the first completed tap and never cleared by this class, not even by release().
     */
    private boolean clicked = false;

    public AdWebView(Context context) {
        super(context);
        init();
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // In a layout editor preview nothing is set up and mraidHandler stays null, which is why
        // every later use of it is null-checked.
        if (isInEditMode()) return;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Lets the creative's media start playing from script without waiting for a user tap.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Colour 0 is fully transparent, so whatever lies behind the view shows around the
        // creative.
        setBackgroundColor(0);
        setWebViewClient(new AdWebViewClient(this));
        // The chrome client only forwards load progress to the Listener.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) listener.onProgressChanged(view, newProgress);
            }
        });
        mraidHandler = new MRAIDHandler(this, false);
        mraidHandler.setListener(this);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /** The ad's smart-creative data, for the page scripts that ask for it. */
    public int getSc() {
        return sc;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }

    /** Whether the user has touched the ad; links the page opens before that are its own loads. */
    public boolean isClicked() {
        return clicked;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Only ACTION_UP counts, so the flag is set when a touch ends, and the event still goes on
        // to the WebView.
        if (event.getAction() == android.view.MotionEvent.ACTION_UP) clicked = true;
        return super.onTouchEvent(event);
    }

    /** Whether the MRAID creative is expanded over the screen. */
    public boolean isExpanded() {
        // False when there is no handler, as in a layout editor preview.
        return mraidHandler != null && mraidHandler.getWebState() == MRAIDHandler.WebState.EXPANDED;
    }

    /** Runs an "mraid://" call of the creative. */
    public void processMRAIDEvent(String url) {
        if (mraidHandler != null) mraidHandler.processUrl(url);
    }

    /** Runs a "lorvera://" command of the creative: the end of MRAID loading, or its video's sound. */
    public void processLorveraEvent(String url) {
        // Any other parsed command falls to default and is ignored.
        switch (LorveraCommand.Companion.parse(url)) {
            case MRAID_FINISH:
                // This is the same call onPageFinished makes, so the MRAID handler hears of the
                // end of loading from either the page or the creative.
                if (mraidHandler != null) mraidHandler.finishEvent();
                break;
            case CELTRA_VIDEO_MUTE:
                if (interactionListener != null) interactionListener.onWebVideoMute();
                break;
            case CELTRA_VIDEO_UNMUTE:
                if (interactionListener != null) interactionListener.onWebVideoUnmute();
                break;
            default:
                break;
        }
    }

    /** Drops the listeners and the MRAID state before the view is destroyed. */
    public void release() {
        // The listeners are dropped before stopLoading, so any callback that follows finds them
        // null and reaches no host.
        listener = null;
        interactionListener = null;
        if (mraidHandler != null) mraidHandler.release();
        stopLoading();
    }

    // AdWebViewClient.Listener

    @Override
    public void onPageFinished() {
        // The MRAID handler learns of the finished page before the host does.
        if (mraidHandler != null) mraidHandler.finishEvent();
        if (listener != null) listener.onPageFinished();
    }

    @Override
    public void onLoadFail() {
        if (listener != null) listener.onLoadFail();
    }

    @Override
    public boolean onUrlLoading(String url) {
        if (url != null && url.startsWith("mraid://")) {
            if (mraidHandler != null) mraidHandler.processUrl(url);
            return true;
        }
        return listener != null && listener.onUrlLoading(url);
    }

    // MRAIDHandler.Listener

    @Override
    public void onMRAIDUseCustomClose(boolean useCustomClose) {
        if (interactionListener == null) return;
        // A creative that draws its own close control hides the container's button; otherwise the
        // button is shown.
        if (useCustomClose) interactionListener.onHideCloseButton();
        else interactionListener.onShowCloseButton();
    }

    @Override
    public void onMRAIDOpen(String url) {
        // An MRAID open request is offered to the Listener like a link the page opens; its boolean
        // answer is not used.
        if (listener != null) listener.onUrlLoading(url);
    }

    @Override
    public void onFullScreenRequest() {
        if (interactionListener != null) interactionListener.onAdFullScreen();
    }

    @Override
    public void onRestoreScreenStateRequest() {
        if (interactionListener != null) interactionListener.onAdCloseFromFullScreen();
    }

    @Override
    public void onMRAIDHideAd() {
        if (interactionListener != null) interactionListener.onAdClose();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super so the handler sees the new bounds, and before the Listener.
        if (mraidHandler != null) mraidHandler.webViewOnLayout();
        if (listener != null) listener.onWebViewLayout(changed, l, t, r, b);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mraidHandler != null) mraidHandler.webViewOnVisibilityChange(visibility);
        if (listener != null) listener.onWebViewWindowVisibleChange(visibility);
    }
}
