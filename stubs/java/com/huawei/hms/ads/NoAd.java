/* A helper of the Huawei HMS ads stand-ins (HMS is not served by any registry): it answers a load with no ad, on the main thread. */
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
