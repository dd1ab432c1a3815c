/* A stand-in for the Huawei HMS Safety Detect entry point (not served by any registry): no HMS service here, so it hands out a client whose calls fail. */
package com.huawei.hms.support.api.safetydetect;

import android.app.Activity;
import android.content.Context;

public final class SafetyDetect {
    private SafetyDetect() {}

    public static SafetyDetectClient getClient(Activity activity) { return new SafetyDetectClient(); }

    public static SafetyDetectClient getClient(Context context) { return new SafetyDetectClient(); }
}
