/* A stand-in for the Huawei HMS Safety Detect client (not served by any registry): no HMS service here, so it fails every call with ApiException(SERVICE_MISSING). */
package com.huawei.hms.support.api.safetydetect;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.safetydetect.UserDetectResponse;

public class SafetyDetectClient {
    private static ApiException missing() {
        return new ApiException(SafetyDetectStatusCodes.SERVICE_MISSING,
                SafetyDetectStatusCodes.getStatusCodeString(SafetyDetectStatusCodes.SERVICE_MISSING));
    }

    public Task<Void> initUserDetect() { return Task.forException(missing()); }

    public Task<Void> shutdownUserDetect() { return Task.forException(missing()); }

    public Task<UserDetectResponse> userDetection(String appId) { return Task.forException(missing()); }
}
