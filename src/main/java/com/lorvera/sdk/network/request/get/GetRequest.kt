/*
 * Sends an HTTP GET through a Retrofit service and passes the outcome to a callback. setService
 * stores the full URL and creates the service, and setParams stores query parameters; both return
 * the same object so calls can be chained. exec must run after setService. It appends the encoded
 * parameters to the stored URL, enqueues the call, and later calls the callback with either the
 * Response or null.
 */
package com.lorvera.sdk.network.request.get

import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import java.net.URLEncoder

/**
 * When ignoreBody is true, exec uses getWithoutBody, whose Call<Void> drops the response body,
 * instead of get.
 */
internal open class GetRequest(@JvmField val ignoreBody: Boolean = false) :
    Request {
    var url: String? = null

    @JvmField
    var service: Service? = null

    @JvmField
    var params: Map<String, String>? = null

    override fun exec(callback: (response: Any?) -> Unit) {
        // A null or blank URL makes exec call the callback with null right away, and no request is
        // sent.
        if (url.isNullOrBlank()) {
            callback(null)
            return
        }

        params?.let {
            url += "?"
            it.forEach { (key, value) ->
                url += "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}&"
            }
            url = url?.removeSuffix("&")
        }
        debugLog(
            this,
            "exec() with url: $url, " +
                "params: $params",
            tag = FunctionTag.NETWORK
        )
        // If setService was never called, service is null and exec returns without calling the
        // callback.
        service?.let { service ->
            url?.let { url ->
                if (ignoreBody) {
                    service.getWithoutBody(url).enqueue(
                        object : Callback<Void> {
                            override fun onFailure(
                                call: Call<Void>,
                                t: Throwable
                            ) {
                                debugLog(
                                    this@GetRequest,
                                    "Failed with error: ${t.message}",
                                    tag = FunctionTag.NETWORK
                                )
                                // onFailure covers network or conversion errors, and the callback
                                // receives null for them.
                                callback(null)
                            }

                            override fun onResponse(
                                call: Call<Void>,
                                response: Response<Void>
                            ) {
                                debugLog(
                                    this@GetRequest,
                                    "Success with status: ${response.code()}",
                                    tag = FunctionTag.NETWORK
                                )
                                // Retrofit calls onResponse for every HTTP status, including 4xx
                                // and 5xx, so the caller must check response.code() itself.
                                callback(response)
                            }
                        }
                    )
                } else {
                    service.get(url).enqueue(object : Callback<ResponseBody> {
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            debugLog(
                                this@GetRequest,
                                "Failed with error: ${t.message}",
                                tag = FunctionTag.NETWORK
                            )
                            callback(null)
                        }

                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            debugLog(
                                this@GetRequest,
                                "Success with status: ${response.code()}",
                                tag = FunctionTag.NETWORK
                            )
                            callback(response)
                        }
                    })
                }
            }
        }
    }

    /**
     * Replaces any earlier parameters, and exec reads them later.
     */
    override fun setParams(params: Map<String, String>?): Request {
        this.params = params
        return this
    }

    override fun setService(url: String, client: OkHttpClient): Request {
        this.url = url
        this.service =
            Retrofit.Builder().baseUrl("http://dummy.com/").client(client).build().create(
                Service::class.java
            )
        return this
    }

    interface Service {
        @GET
        fun get(@Url url: String): Call<ResponseBody>

        @GET
        fun getWithoutBody(@Url url: String): Call<Void>
    }
}
