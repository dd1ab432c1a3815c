/* A stand-in for the Google Mobile Ads 20.x LoadAdError, which play-services-ads 19.0.1 (the version served here) lacks. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public static final String DOMAIN = "com.google.android.gms.ads";

    /**
     * Takes three arguments in this stub; the SDK's constructor also takes a cause and response
     * info.
     */
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The answer of every stand-in load: no fill. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad config.", DOMAIN);
    }

    /** Runs a stand-in's failure callback later on the main thread, as the SDK does. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
