/*
 * Process-wide request dispatcher. The first getInstance call builds the single instance from the
 * application context. Construction starts connectivity monitoring on the executor and initialises
 * ConfigLoader. enqueue hands requests to a fixed pool of three threads fed by a
 * PriorityBlockingQueue, and cancel pulls a request from that queue.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;

public final class RequestManager {
  @GuardedBy("lock")
  private static RequestManager instance;
  private static final Object lock = new Object();

  @VisibleForTesting
  private final RequestExecutor executor = new RequestExecutor(3, 3, 10L, TimeUnit.SECONDS, new PriorityBlockingQueue<>());

  public static RequestManager getInstance(Context context) {
    synchronized (lock) {
      if (instance == null) {
        // The application context is stored instead of the caller's context, so the singleton does
        // not keep a short-lived context alive.
        instance = new RequestManager(context.getApplicationContext());
      }

      return instance;
    }
  }

  public final void cancel(BaseRequest baseRequest) {
    // Removal succeeds only while the request is still queued. The canceled flag is set either
    // way.
    this.executor.remove(baseRequest);
    baseRequest.canceled = true;
  }

  public final void enqueue(BaseRequest baseRequest) {
    this.executor.execute(baseRequest);
  }

  @VisibleForTesting
  private RequestManager(Context context) {
    ConnectivityMonitor.start(this.executor, context);
    ConfigLoader.initialize(context);
  }
}
