/*
 * Holds the fields of one video tracking event as a request body. Gson writes each field under the
 * short JSON key in its SerializedName annotation. build fills in a new token from TokenGenerator
 * on every call.
 */
package com.lorvera.sdk.network.request.datacollection

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.network.request.RequestParams
import com.lorvera.sdk.utils.TokenGenerator

internal data class VideoTrackingRequestParams(
    @SerializedName("s") val advertisingId: String,
    @SerializedName("oo") val advertisingIdStatus: String,
    @SerializedName("t") val eventType: String,
    @SerializedName("e") val eventAction: String,
    @SerializedName("k") val adCode: String,
    @SerializedName("id") val creativeId: String,
    @SerializedName("token") val uniqueToken: String
) : RequestParams() {
    companion object {
        fun build(
            adCode: String,
            eventType: String,
            eventAction: String,
            advertisingId: String,
            advertisingIdStatus: Boolean,
            creativeId: String
        ) = VideoTrackingRequestParams(
            advertisingId,
            when (advertisingIdStatus) {
                // The boolean status is sent as the string "1" when true and "0" otherwise, so
                // false always maps to "0".
                true -> "1"
                else -> "0"
            },
            eventType,
            eventAction,
            adCode,
            creativeId,
            TokenGenerator.generateUniqueToken()
        )
    }
}
