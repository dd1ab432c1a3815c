/*
 * Builds each SDK request object, points it at the ad server or a given url, and hands it the one
 * shared HTTP client; the caller then runs exec. Ad and video tracking requests go to baseUrl
 * itself, settings to baseUrl plus "settings", and resolve requests to any url. The settings
 * request is built here on OkHttp and Gson, and the others come from the request package.
 */
package com.lorvera.sdk.network

import com.google.gson.Gson
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.model.LorveraSettings
import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.network.request.ad.AdRequest
import com.lorvera.sdk.network.request.datacollection.DataCollectionRequest
import com.lorvera.sdk.network.request.datacollection.VideoTrackingRequestParams
import com.lorvera.sdk.network.request.get.GetRequest
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.TokenGenerator
import com.lorvera.sdk.utils.errorLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Builds the SDK's requests, ready to exec(): each is pointed at the ad server (baseUrl, a
 * setting) and shares one HTTP client.
 */
object NetworkManager {

    /** The ad server; it must end with "/". */
    @JvmStatic
    var baseUrl = "https://sdk.lorvera.example/"

    /**
     * Built on first use and shared by every request; with redirects off, a 3xx answer comes back
     * as it is instead of being followed.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .followRedirects(false)
            .build()
    }

    /**
     * Booleans go on the wire as "1" or "0".
     */
    private fun flag(value: Boolean) = if (value) "1" else "0"

    /** Asks for an ad for the ad code, `width` pixels wide; the callback gets the LorveraAd or null. */
    fun getAdRequestCaller(identifier: String, adCode: String, width: Int, advertisingId: String,
                           limitedAdTracking: Boolean): Request {
        // The ordered map keeps the parameters in the order they are put in, and every ad request
        // gets a fresh token.
        val params = linkedMapOf(
            "k" to adCode,
            "w" to width.toString(),
            "s" to advertisingId,
            "oo" to flag(limitedAdTracking),
            "token" to TokenGenerator.generateUniqueToken()
        )
        // Without device info, only the five parameters above are sent.
        LorveraSDKApplication.getDeviceInfo()?.let {
            params["app_ver"] = it.appVersion
            params["app_id"] = it.appIdentifier
            params["make"] = it.deviceManufacturer
            params["model"] = it.deviceModel
            params["os"] = "Android"
            params["osv"] = it.osVersion
            params["sdk_ver"] = it.sdkVersion
        }
        return AdRequest().setService(baseUrl, client).setParams(params)
    }

    /** Fetches the SDK settings; the callback gets LorveraSettings or null. */
    fun getSettingsRequestCaller(advertisingId: String, limitAdTracking: Boolean): Request =
        SettingsRequest().setService(baseUrl + "settings", client)
            .setParams(mapOf("s" to advertisingId, "oo" to flag(limitAdTracking)))

    /** GETs `url` without following redirects; the callback gets the Retrofit Response or null. */
    fun getResolveUrlRequestCaller(url: String): Request =
        GetRequest(true).setService(url, client)

    /** Reports one video event of an ad. */
    fun getVideoTrackingCaller(adCode: String, eventType: String, eventAction: String, advertisingId: String,
                               limitAdTracking: Boolean, creativeId: String): Request =
        DataCollectionRequest().setService(baseUrl, client).setParams(
            VideoTrackingRequestParams.build(adCode, eventType, eventAction, advertisingId, limitAdTracking, creativeId).getMap()
        )

    /** GETs the settings JSON and reads it into LorveraSettings. */
    private class SettingsRequest : Request {
        // These are filled by setService and setParams, which must come before exec.
        private var url = ""
        private var client: OkHttpClient? = null
        private var params: Map<String, String>? = null

        override fun setService(url: String, client: OkHttpClient): Request {
            this.url = url
            this.client = client
            return this
        }

        override fun setParams(params: Map<String, String>?): Request {
            this.params = params
            return this
        }

        override fun exec(callback: (Any?) -> Unit) {
            // With no client set, the callback runs at once, with null, on the calling thread.
            val client = client ?: return callback(null)
            // A url OkHttp cannot parse also ends in null at once.
            val builder = okhttp3.HttpUrl.parse(url)?.newBuilder() ?: return callback(null)
            // addQueryParameter encodes each key and value before adding it.
            params?.forEach { (k, v) -> builder.addQueryParameter(k, v) }
            // enqueue runs the call on OkHttp's own threads, so the callback runs there, not on
            // the main thread.
            client.newCall(okhttp3.Request.Builder().url(builder.build()).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    errorLog(this@SettingsRequest, "settings request failed", e, FunctionTag.NETWORK)
                    callback(null)
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.body()?.string()
                    // A non-2xx status, a missing body or JSON that Gson cannot read each give
                    // null.
                    callback(
                        if (response.isSuccessful && body != null)
                            try { Gson().fromJson(body, LorveraSettings::class.java) } catch (e: Exception) { null }
                        else null
                    )
                }
            })
        }
    }
}
