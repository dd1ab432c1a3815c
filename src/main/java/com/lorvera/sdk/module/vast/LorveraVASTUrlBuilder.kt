/*
 * Builds a VAST playlist request URL asynchronously. Once the advertising id and opt-out flag
 * arrive, it adds a fresh token, a Unix-seconds timestamp and the current location. It then adds
 * device fields when available, plus the optional profile, duration and custom key-values, and
 * passes the finished string to the callback.
 */
package com.lorvera.sdk.module.vast

import android.content.Context

import com.google.gson.Gson
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.utils.TokenGenerator

import java.net.URLEncoder

class LorveraVASTUrlBuilder(
    private val context: Context,
    var adProfile: String = "",
    var contentDuration: Int = 0,
    var customParams: Map<String, Any> = mutableMapOf()
) {

    private val vastUrl = "https://ad.hot-mob.com/vast/v1/playlist"

    fun build(callback: (url: String) -> Unit) {
        // The URL exists only inside this callback, so callers get it through callback rather than
        // a return value.
        GoogleAdvertisingId.get(this.context) { advertisingId, optOut ->
            val location = LocationManager.getInstance().getCurrentLocation()
            val urlBuilder = StringBuilder()
            val uniqueToken = TokenGenerator.generateUniqueToken()
            // Whole seconds, for example 5999 ms becomes "5".
            val timestamp = "${System.currentTimeMillis() / 1000}"
            urlBuilder.append(
                "${vastUrl}" +
                    "?s=${advertisingId}" +
                    "&oo=${optOut}" +
                    "&token=$uniqueToken" +
                    "&_=$timestamp" +
                    "&lat=${location.latitude}" +
                    "&lon=${location.longitude}"
            )

            // When device info is null the whole device block is skipped, not filled with empty
            // values.
            LorveraSDKApplication.getDeviceInfo()?.let {
                urlBuilder.append(
                    "&app_ver=${it.appVersion}" +
                        "&app_id=${it.appIdentifier}" +
                        "&make=${it.deviceManufacturer}" +
                        "&model=${it.deviceModel}" +
                        "&os=Android" +
                        "&osv=${it.osVersion}" +
                        "&sdk=2" +
                        "&ver=${it.sdkVersion}" +
                        "&ss=${it.sdkBuildVersion}"
                )
            }

            // A blank profile and a duration of zero or less are left out of the query.
            if (adProfile.isNotBlank()) urlBuilder.append("&ap=$adProfile")
            if (contentDuration > 0) urlBuilder.append("&duration=$contentDuration")

            if (customParams.entries.isNotEmpty()) {
                // The map becomes one JSON object, URL-encoded so its quotes, braces and commas
                // travel as a single kv value; the other values above are appended unencoded.
                val kv = Gson().toJson(customParams)
                urlBuilder.append("&kv=${URLEncoder.encode(kv, "UTF-8")}")
            }

            callback("$urlBuilder")
        }
    }
}
