/*
 * Decides, for each URL, whether a WebView navigation stays in the page or leaves it. Web, file,
 * about: and javascript: URLs return false, so the WebView loads them itself. Any URL starting
 * with pm goes, with this client's language, to the listener set through
 * setOnUnHandlePMCommandListener. Every other scheme is turned into an Intent and started as a new
 * task, with a short toast on failure. The listener can be set at any time after construction,
 * since it is read on each navigation.
 */
package com.elmefen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * WebViewClient of the ad browsers. Web pages load in place; tel:, mailto:, sms:, market: and
 * intent: links go to the app that handles them; the ad's own "pm...://" commands go to the
 * OnUnHandlePMCommandListener set by the browser that understands them.
 */
public class CustomWebViewClient extends WebViewClient {

    public interface OnUnHandlePMCommandListener {
        void onUnHandlePMCommand(String url, Commons.Language language);
    }

    protected final Context context;
    protected final Commons.Language language;
    protected final CommonXMLHandler.AdRoot adItem;
    protected final AdControl.OnDialogCreateListener onDialogCreateListener;
    /**
     * Null until set; until then, pm URLs are consumed with no action.
     */
    private OnUnHandlePMCommandListener onUnHandlePMCommandListener;

    public CustomWebViewClient(Context context, Commons.Language language, CommonXMLHandler.AdRoot adItem,
                               AdControl.OnDialogCreateListener onDialogCreateListener) {
        this.context = context;
        this.language = language;
        this.adItem = adItem;
        this.onDialogCreateListener = onDialogCreateListener;
    }

    public void setOnUnHandlePMCommandListener(OnUnHandlePMCommandListener listener) {
        this.onUnHandlePMCommandListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Config.LogDebug("CustomWebViewClient", "shouldOverrideUrlLoading: " + url);
        if (url == null) return false;
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
                || lower.startsWith("about:") || lower.startsWith("javascript:")) {
            return false;
        }
        // This is checked after the web schemes, so any other URL whose scheme begins with pm goes
        // to the listener. Returning true stops the WebView from trying to load it, even when no
        // listener is set.
        if (lower.startsWith("pm")) {
            if (onUnHandlePMCommandListener != null) {
                onUnHandlePMCommandListener.onUnHandlePMCommand(url, language);
            }
            return true;
        }
        try {
            // intent: URLs are parsed with URI_INTENT_SCHEME, while other schemes such as tel: or
            // market: become a plain ACTION_VIEW on the URI.
            Intent intent = lower.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // For intent: links, the browsable category is added and the explicit component and
            // selector are cleared. The Intent can then only reach activities that accept
            // browsable links, not a class the page names.
            if (lower.startsWith("intent:")) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            // NEW_TASK is needed because context may not be an Activity; starting an activity from
            // a non-activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            Toast.makeText(context, language.FAILED_OPEN_LINK, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Config.LogDebug("CustomWebViewClient", "onPageFinished: " + url);
    }
}
