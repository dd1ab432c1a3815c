/* A stand-in for the Huawei HMS ads (not served by any registry): no HMS service here, so it answers every load with no ad. */
package com.huawei.hms.ads;

import android.os.Handler;
import android.os.Looper;

/** Tells a listener, on the main thread as the SDK would, that no ad came. */
public final class NoAd {
    private NoAd() {}

    public static void fail(final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { listener.onAdFailed(AdParam.NO_AD); }
        });
    }
}
