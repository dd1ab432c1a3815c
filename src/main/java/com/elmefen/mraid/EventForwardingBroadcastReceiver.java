/*
 * Links an interstitial activity to the object that opened it through LocalBroadcastManager, which
 * stays inside the app. The sender calls the static broadcast with its identifier and one of four
 * actions. Each listener side registers a receiver that filters on all four actions and drops
 * intents carrying a different identifier. The receiver must be registered before the activity
 * fires events, and it unregisters itself on dismiss.
 */
package com.elmefen.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Forwards what MRAIDInterstitialActivity broadcasts for one interstitial (matched on its
 * broadcast identifier) to that interstitial's listener.
 */
public class EventForwardingBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOW = "com.elmefen.mraid.action.interstitial.show";
    public static final String ACTION_DISMISS = "com.elmefen.mraid.action.interstitial.dismiss";
    public static final String ACTION_CLICK = "com.elmefen.mraid.action.interstitial.click";
    public static final String ACTION_FAIL = "com.elmefen.mraid.action.interstitial.fail";
    /**
     * The extra key both sides must agree on; broadcast writes it and onReceive reads it.
     */
    public static final String EXTRA_IDENTIFIER = "broadcastIdentifier";

    private final MRAIDInterstitialListener.InterstitialListener listener;
    private final String broadcastIdentifier;
    /**
     * Set by register and cleared by unregister, so it also marks whether the receiver is
     * registered. A second unregister call does nothing.
     */
    private Context context;

    public EventForwardingBroadcastReceiver(MRAIDInterstitialListener.InterstitialListener listener, String broadcastIdentifier) {
        this.listener = listener;
        this.broadcastIdentifier = broadcastIdentifier;
    }

    public static void broadcast(Context context, String identifier, String action) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(action).putExtra(EXTRA_IDENTIFIER, identifier));
    }

    public void register(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW);
        filter.addAction(ACTION_DISMISS);
        filter.addAction(ACTION_CLICK);
        filter.addAction(ACTION_FAIL);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, nothing is forwarded. An intent without the identifier extra
        // compares unequal and is ignored. broadcastIdentifier must not be null, or this
        // comparison throws.
        if (listener == null || !broadcastIdentifier.equals(intent.getStringExtra(EXTRA_IDENTIFIER))) return;
        String action = intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            listener.onInterstitialShown();
        } else if (ACTION_DISMISS.equals(action)) {
            listener.onInterstitialDismissed();
            // Dismiss is the last event, so the receiver detaches here, and later events for this
            // identifier are not delivered.
            unregister();
        } else if (ACTION_CLICK.equals(action)) {
            listener.onInterstitialClicked();
        } else if (ACTION_FAIL.equals(action)) {
            listener.onInterstitialFailed("interstitial failed to show");
        }
    }
}
