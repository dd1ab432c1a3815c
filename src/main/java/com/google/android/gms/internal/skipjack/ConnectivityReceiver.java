/*
 * Runs on each connectivity or Wi-Fi broadcast, and once at monitor creation. It reads the current
 * active network and either pauses or resumes the monitor's executor.
 */
package com.google.android.gms.internal.skipjack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import androidx.annotation.VisibleForTesting;

@VisibleForTesting
public final class ConnectivityReceiver extends BroadcastReceiver {
  private final ConnectivityMonitor monitor;

  @Override
  public final void onReceive(Context context, Intent intent) {
    NetworkInfo activeNetworkInfo = ConnectivityMonitor.getConnectivityManager(this.monitor).getActiveNetworkInfo();
    // No active network, for example with every network disabled, counts the same as a network
    // that is present but not connected. Both pause the executor. Pause and resume are called on
    // every event regardless of the executor's current state.
    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
      ConnectivityMonitor.getExecutor(this.monitor).pause();
    } else {
      ConnectivityMonitor.getExecutor(this.monitor).resume();
    }
  }

  public ConnectivityReceiver(ConnectivityMonitor connectivityMonitor) {
    this.monitor = connectivityMonitor;
  }
}
