/* A stand-in for the Google conversion-tracking SDK's DoubleClickAudienceReporter (not served by any registry): no reporting service here, so it only logs the report it would send. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class DoubleClickAudienceReporter {
    private DoubleClickAudienceReporter() {}

    public static void reportActivity(Context context, String adUnitId, Map<String, String> customParameters) {
        // The context is unused; only the unit id and parameters reach the debug log.
        Log.d("DoubleClickAudience", "not reported (stand-in): " + adUnitId + " " + customParameters);
    }
}
