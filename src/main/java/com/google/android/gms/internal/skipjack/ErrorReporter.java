/*
 * Logs a throwable at error level under a fixed tag, with its message and stack trace.
 */
package com.google.android.gms.internal.skipjack;

import android.util.Log;

/**
 * Writes a failure that a click or request swallowed to the log.
 */
public final class ErrorReporter {
  public final void report(Throwable error) {
    Log.e("AdSense for Search", "Error: " + error.getMessage(), error);
  }
}
