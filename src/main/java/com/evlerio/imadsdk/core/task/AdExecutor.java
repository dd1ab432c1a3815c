/*
 * Runs AdExecution tasks on a fixed thread pool. Each execution carries the AdLoadCallback it
 * reports to and can be stopped.
 */
package com.evlerio.imadsdk.core.task;

import com.evlerio.imadsdk.core.ad.AdUnit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the ad loads of the SDK on its own threads.
 */
public class AdExecutor {

    public ExecutorService executor;

    public AdExecutor(int threads) {
        // The pool's queue is unbounded, so submitAd never blocks; extra loads wait for a free
        // thread.
        executor = Executors.newFixedThreadPool(threads);
    }

    public void submitAd(AdExecution execution) {
        executor.execute(execution);
    }

    /**
     * One ad load: it reports to its callback once, with the ad or with the failure.
     */
    public abstract static class AdExecution implements Runnable {
        public AdLoadCallback callback;

        /**
         * Set before submitting, as IMAdEngage.load does, because the pool may run the execution
         * at once.
         */
        public void setCallback(AdLoadCallback callback) {
            this.callback = callback;
        }

        /** Abandons the load: the callback hears nothing more. */
        public abstract void stop();
    }

    public interface AdLoadCallback {
        void adReady(AdUnit ad);

        void adFailed(String zoneId, Exception reason);
    }
}
