/*
 * Hosts one MRAID interstitial. start packs the AdRoot, HTML and broadcast identifier into an
 * Intent. onCreate unpacks them, runs the HTML in an MRAIDController with the interstitial
 * placement type and shows its WebView as the whole content view. Each controller event becomes a
 * broadcast tagged with the identifier, so the receiver of the starting interstitial can tell its
 * own events apart. onDestroy always ends with a dismiss broadcast.
 */
package com.elmefen.mraid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elmefen.CommonXMLHandler;

/**
 * Shows an MRAID interstitial full screen and broadcasts its events to the
 * EventForwardingBroadcastReceiver of the interstitial that started it.
 */
public class MRAIDInterstitialActivity extends Activity {
    private static final String EXTRA_AD_ROOT = "adRoot";
    private static final String EXTRA_HTML = "html";

    private MRAIDController controller;
    private String identifier;

    public static void start(Context context, CommonXMLHandler.AdRoot adRoot, String html, String broadcastIdentifier) {
        Intent intent = new Intent(context, MRAIDInterstitialActivity.class)
                .putExtra(EXTRA_AD_ROOT, adRoot)
                .putExtra(EXTRA_HTML, html)
                .putExtra(EventForwardingBroadcastReceiver.EXTRA_IDENTIFIER, broadcastIdentifier);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the activity cannot be started, the waiting interstitial still hears a failure
            // instead of nothing.
            EventForwardingBroadcastReceiver.broadcast(context, broadcastIdentifier, EventForwardingBroadcastReceiver.ACTION_FAIL);
        }
    }

    /**
     * Reports the interstitial loaded when there is content to show, failed otherwise.
     */
    public static void preRenderHtml(Context context, MRAIDInterstitialListener.InterstitialListener listener, String html) {
        // trim makes whitespace-only HTML fail here, although MRAIDController.loadContent would
        // accept it since it checks only the length.
        if (html == null || html.trim().length() == 0) {
            listener.onInterstitialFailed("empty mraid interstitial content");
        } else {
            listener.onInterstitialLoaded();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, since every broadcast below is tagged with it.
        identifier = getIntent().getStringExtra(EventForwardingBroadcastReceiver.EXTRA_IDENTIFIER);
        CommonXMLHandler.AdRoot adRoot = (CommonXMLHandler.AdRoot) getIntent().getSerializableExtra(EXTRA_AD_ROOT);
        controller = new MRAIDController(this, adRoot, MRAIDPlacementType.INTERSTITIAL);
        controller.setListener(new MRAIDController.Listener() {
            @Override
            public void onLoaded() {
                broadcast(EventForwardingBroadcastReceiver.ACTION_SHOW);
            }

            @Override
            public void onFailed(String reason) {
                broadcast(EventForwardingBroadcastReceiver.ACTION_FAIL);
                // Finishing here also runs onDestroy, so a failure is followed by a dismiss
                // broadcast.
                finish();
            }

            @Override
            public void onOpen(String url) {
                // A click is reported even when the creative gave no URL.
                broadcast(EventForwardingBroadcastReceiver.ACTION_CLICK);
                if (url == null) return;
                // When no app can handle the URL, the click is already counted and the error is
                // dropped silently.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                }
            }

            @Override
            public void onClose() {
                // The dismiss broadcast comes from onDestroy, not from here.
                finish();
            }

            // Expand requests are ignored; the WebView already fills the activity.
            @Override
            public void onExpand() {
            }
        });
        controller.loadContent(getIntent().getStringExtra(EXTRA_HTML));
        // On empty HTML no WebView exists and onFailed has already called finish, so no content
        // view is set.
        if (controller.getWebView() != null) setContentView(controller.getWebView());
    }

    private void broadcast(String action) {
        EventForwardingBroadcastReceiver.broadcast(this, identifier, action);
    }

    @Override
    protected void onDestroy() {
        // Sent before the controller is destroyed, on every way out: close, failure or the user
        // leaving.
        broadcast(EventForwardingBroadcastReceiver.ACTION_DISMISS);
        controller.destroy();
        super.onDestroy();
    }
}
