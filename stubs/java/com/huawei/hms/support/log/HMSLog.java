/* A stand-in for the Huawei HMS HMSLog logger (not served by any registry): no HMS service here, so it writes to the Android log. */
package com.huawei.hms.support.log;

import android.util.Log;

public final class HMSLog {
    private HMSLog() {}

    public static void i(String tag, String message) { Log.i(tag, message); }
}
