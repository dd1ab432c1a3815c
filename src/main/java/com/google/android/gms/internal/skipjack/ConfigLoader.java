/*
 * Keeps one process-wide application context rather than the caller's own context: the first
 * initialize stores it, later calls change nothing, and getContext gives null before that.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;

/**
 * Holds the application context for the requests' configuration; initialize runs once, from
 * RequestManager.
 */
public final class ConfigLoader {
  private static Context appContext;

  private ConfigLoader() {
  }

  public static synchronized void initialize(Context context) {
    if (appContext == null) {
      appContext = context.getApplicationContext();
    }
  }

  public static synchronized Context getContext() {
    return appContext;
  }
}
