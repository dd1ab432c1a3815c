/* A stand-in for the Criteo publisher SDK Criteo (not served by any registry): no bidding here, so it answers every bid request with no bid (null). */
package com.criteo.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.criteo.publisher.model.AdUnit;

import java.util.List;

public final class Criteo {
    private static Criteo instance;

    private Criteo() {}

    public static Criteo getInstance() {
        if (instance == null) throw new IllegalStateException("You must initialize the SDK before calling Criteo.getInstance()");
        return instance;
    }

    /**
     * Every request gets null on a later main-thread turn, and the ad unit is ignored, whereas the
     * real SDK can deliver a Bid.
     */
    public void loadBid(AdUnit adUnit, final BidResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { listener.onResponse(null); }
        });
    }

    /** With no bid there is nothing to add to the ad request builder. */
    public void enrichAdObjectWithBid(Object builder, Bid bid) {}

    public static final class Builder {
        public Builder(Application application, String criteoPublisherId) {}

        public Builder adUnits(List<AdUnit> adUnits) { return this; }

        public Builder debugLogsEnabled(boolean enabled) { return this; }

        public Criteo init() throws CriteoInitException {
            synchronized (Criteo.class) {
                if (instance == null) instance = new Criteo();
                return instance;
            }
        }
    }
}
