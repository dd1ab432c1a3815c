/* A stand-in for the Huawei HMS Safety Detect UserDetectResponse (not served by any registry): no HMS service here, so it is never made, as detection always fails. */
package com.huawei.hms.support.api.entity.safetydetect;

public class UserDetectResponse {
    private final String responseToken;

    public UserDetectResponse(String responseToken) { this.responseToken = responseToken; }

    public String getResponseToken() { return responseToken; }
}
