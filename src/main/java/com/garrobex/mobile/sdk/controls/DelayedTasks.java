/*
 * Records runnables with their delays, then posts them all to one Handler on request. Callers
 * schedule tasks first, call postPending() to post them, and call cancelAll() to remove any still
 * queued and forget them.
 */
package com.garrobex.mobile.sdk.controls;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class DelayedTasks {

    /**
     * Keyed by the runnable itself, so scheduling the same instance again replaces its earlier
     * delay instead of adding a second entry.
     */
    @NonNull
    private final HashMap<Runnable, Long> pendingTasks = new HashMap<>();

    @NonNull
    private final Handler handler;

    public DelayedTasks(@NonNull Handler handler) {
        this.handler = handler;
    }

    /**
     * Keeps the map after posting, so a second call posts every task again.
     */
    public void postPending() {
        for (Map.Entry<Runnable, Long> task : pendingTasks.entrySet()) {
            handler.postDelayed(task.getKey(), task.getValue());
        }
    }

    // Only records the task; it is handed to the handler by postPending().
    public void schedule(long delay, @NonNull Runnable task) {
        pendingTasks.put(task, delay);
    }

    public void cancelAll() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        for (Runnable task : pendingTasks.keySet()) {
            handler.removeCallbacks(task);
        }
        pendingTasks.clear();
    }
}
