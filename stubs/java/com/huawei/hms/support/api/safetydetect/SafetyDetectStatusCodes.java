/* A stand-in for the Huawei HMS Safety Detect status codes (not served by any registry): no HMS service here, so it names the one code it uses. */
package com.huawei.hms.support.api.safetydetect;

public final class SafetyDetectStatusCodes {
    public static final int SERVICE_MISSING = 1;

    private SafetyDetectStatusCodes() {}

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SERVICE_MISSING ? "SERVICE_MISSING" : "unknown status code: " + statusCode;
    }
}
