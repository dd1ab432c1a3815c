/*
 * Handles a WebView's chrome events. Console lines from the page go to the SDK debug log. A
 * JavaScript alert() becomes a native dialog, and the user's OK or cancel is reported back to the
 * page through the JsResult.
 */
package com.elmefen;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient of the ad browsers: logs the page's console and shows its JavaScript alerts.
 */
public class CustomWebChromeClient extends WebChromeClient {
    private final Context context;
    private final WebView webView;

    public CustomWebChromeClient(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Config.LogDebug("CustomWebChromeClient", consoleMessage.message());
        // Returning true marks the message as handled, so WebView does not also log it itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The page's script waits until the JsResult is confirmed or cancelled, so every path must
        // settle it. OK confirms, and cancelling the dialog cancels. A dialog that cannot be
        // shown, for example from a non-activity Context, cancels at once.
        try {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (d, w) -> result.confirm())
                    .setOnCancelListener(d -> result.cancel())
                    .show();
        } catch (Exception e) {
            result.cancel();
        }
        // True tells WebView the alert is handled here, so it shows no dialog of its own.
        return true;
    }
}
