/*
 * Turns connectivity-change broadcasts into AVAILABLE or UNAVALABLE callbacks for one listener at
 * a time. setNetworkStateListener first calls reset to unregister any earlier receiver. It then
 * registers a new inner receiver, bound to the new listener, on the stored context. On each
 * broadcast the receiver asks ConnectivityManager whether the active network is connected and
 * forwards the result. The registration stays in place until reset unregisters it.
 */
package soldelia.forum.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Usage:
 *
 * 1. To add listener:
 *  ConnectivityHelper connectivityHelper = new ConnectivityHelper(getActivity());
 *  connectivityHelper.setNetworkStateListener(this);
 *
 * 2. DO remember to reset this helper to prevent memory leak:
 *  connectivityHelper.reset();
 */

public class ConnectivityHelper {
    /**
     * Non-null only while a receiver is registered; reset checks it so the same receiver is never
     * unregistered twice.
     */
    public ConnectivityBroadcastReceiver connectivityBroadcastReceiver;
    public NetworkStateListener networkStateListener;
    public Context context;

    public enum NetworkState {
        AVAILABLE,
        UNAVALABLE
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(NetworkState networkState);
    }

    public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

        public NetworkStateListener networkStateListener;

        public ConnectivityBroadcastReceiver(NetworkStateListener networkStateListener) {
            this.networkStateListener = networkStateListener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports AVAILABLE only when the service exists, an active network exists and it is
            // connected. A missing service or a null active network (for example with no network
            // at all) is reported as UNAVALABLE.
            if (connectivityManager != null &&
                    connectivityManager.getActiveNetworkInfo() != null &&
                    connectivityManager.getActiveNetworkInfo().isConnected()) {
                if (networkStateListener != null) {
                    networkStateListener.onNetworkStateChanged(NetworkState.AVAILABLE);
                }
            }
            else {
                if (networkStateListener != null) {
                    networkStateListener.onNetworkStateChanged(NetworkState.UNAVALABLE);
                }
            }
        }
    }

    public ConnectivityHelper(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when the context is null or no receiver is registered. The field is cleared
     * after unregistering, so a second call is a no-op. The listener field is left untouched.
     */
    public void reset() {
        if (context != null && connectivityBroadcastReceiver != null) {
            context.unregisterReceiver(connectivityBroadcastReceiver);
            connectivityBroadcastReceiver = null;
        }
    }

    public void setNetworkStateListener(NetworkStateListener newNetworkStateListener) {
        // Unregistering first means switching listeners never leaves the old receiver registered.
        // Passing null therefore just unregisters.
        reset();
        networkStateListener = newNetworkStateListener;
        if (context != null && networkStateListener != null) {
            connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver(this.networkStateListener);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityBroadcastReceiver, filter);
        }
    }
}
