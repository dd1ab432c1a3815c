/*
 * Ties a RequestExecutor to network state. The constructor registers a ConnectivityReceiver for
 * connectivity and Wi-Fi state broadcasts, delivered on its own HandlerThread. The receiver pauses
 * the executor when there is no connected network and resumes it otherwise. The static accessors
 * let the receiver reach the monitor's executor and ConnectivityManager.
 */
package com.google.android.gms.internal.skipjack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

public final class ConnectivityMonitor {
  private final RequestExecutor executor;
  private final ConnectivityManager connectivityManager;
  private final BroadcastReceiver receiver;

  private ConnectivityMonitor(RequestExecutor executor, Context context) {
    Context applicationContext = context.getApplicationContext();
    this.executor = executor;
    this.connectivityManager = (ConnectivityManager) applicationContext.getSystemService("connectivity");
    this.receiver = new ConnectivityReceiver(this);
    
    // The receiver runs on this dedicated thread rather than the main thread.
    HandlerThread handlerThread = new HandlerThread("Broadcast Receiver");
    handlerThread.start();
    Handler handler = new Handler(handlerThread.getLooper());
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
    applicationContext.registerReceiver(this.receiver, intentFilter, null, handler);

    // Called once directly so the executor starts paused or resumed to match the current network
    // before any broadcast arrives. The receiver ignores both of its null arguments.
    this.receiver.onReceive(null, null);
  }

  /**
   * The new instance is not stored. The registered receiver keeps a reference to it.
   */
  public static void start(RequestExecutor executor, Context context) {
    new ConnectivityMonitor(executor, context);
  }

  public static RequestExecutor getExecutor(ConnectivityMonitor monitor) {
    return monitor.executor;
  }

  public static ConnectivityManager getConnectivityManager(ConnectivityMonitor monitor) {
    return monitor.connectivityManager;
  }
}
