/*
 * Holds the query values for the app-list configuration request, each property tagged with the
 * short key Gson uses for it, and build fills them from a DeviceInfo plus the advertising id and
 * its status flag.
 */
package com.lorvera.sdk.network.request.applist

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.model.DeviceInfo
import com.lorvera.sdk.network.request.RequestParams

/**
 * Every property is a non-null String, so even an unknown value has to be passed as some string
 * rather than left out.
 */
data class GetAppListConfigParams(@SerializedName("app_id") val appIdentifier: String,
                                  @SerializedName("os") val os: String,
                                  @SerializedName("osv") val osVersion: String,
                                  @SerializedName("make") val deviceManufacturer: String,
                                  @SerializedName("model") val deviceModel: String,
                                  @SerializedName("ss") val sdkBuildVersion: String,
                                  @SerializedName("ver") val sdkVersion: String,
                                  @SerializedName("s") val advertisingId: String,
                                  @SerializedName("oo") val advertisingIdStatus: String) : RequestParams() {

    companion object {
        /**
         * Fixes os to Android and turns the status flag into the string 1 for true or 0 for false;
         * all other values are copied unchanged from deviceInfo.
         */
        fun build(advertisingId: String, advertisingIdStatus: Boolean, deviceInfo: DeviceInfo): GetAppListConfigParams {
            return GetAppListConfigParams(
                os = "Android",
                advertisingId = advertisingId,
                advertisingIdStatus = if (advertisingIdStatus) "1" else "0",
                appIdentifier = deviceInfo.appIdentifier,
                deviceManufacturer = deviceInfo.deviceManufacturer,
                deviceModel = deviceInfo.deviceModel,
                osVersion = deviceInfo.osVersion,
                sdkVersion = deviceInfo.sdkVersion,
                sdkBuildVersion = deviceInfo.sdkBuildVersion
            )
        }
    }
}
