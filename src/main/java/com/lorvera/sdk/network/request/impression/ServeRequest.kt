/*
 * Sends an asynchronous GET to the "served" path under a base URL with a string query map and
 * passes the outcome to a callback. setService builds the Retrofit interface from the URL and
 * OkHttp client, and setParams stores the query map. Both return this, so they can be chained
 * before exec. If exec runs before both are set, it calls back with null right away.
 */
package com.lorvera.sdk.network.request.impression

import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.utils.FunctionTag.NETWORK
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap

open class ServeRequest : Request {

    var serviceUrl: String? = null

    var service: Service? = null
    var queryParams: Map<String, String>? = null

    /**
     * The callback gets the Retrofit Response whenever the server answers, including non-2xx
     * codes. It gets null when the service or params are missing, or when the call fails.
     */
    override fun exec(callback: (Any?) -> Unit) {
        debugLog(this, "serve request exec() with url: $serviceUrl, params: $queryParams", NETWORK)

        // The mutable properties are copied to locals so the null check smart-casts them.
        val call = this.service
        val params = this.queryParams
        if (call == null || params == null) {
            errorLog(this, "service or params is not set", NETWORK)
            return callback(null)
        }

        // Void means the response body is not parsed; only status and headers are useful to the
        // callback.
        call.serve(params).enqueue(object : retrofit2.Callback<Void> {

            override fun onFailure(call: retrofit2.Call<Void>, t: Throwable) {
                errorLog(this@ServeRequest, "Failed with error", t, NETWORK)
                return callback(null)
            }

            override fun onResponse(call: retrofit2.Call<Void>, response: retrofit2.Response<Void>) {
                debugLog(this@ServeRequest, "Success with status: ${response.code()}", NETWORK)
                return callback(response)
            }
        })
    }

    override fun setParams(params: Map<String, String>?): Request {
        this.queryParams = params

        return this
    }

    /**
     * A new Retrofit instance is built on each call. Retrofit rejects a base URL that does not end
     * in "/".
     */
    override fun setService(url: String, client: OkHttpClient): ServeRequest {
        this.serviceUrl = url
        this.service = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(Service::class.java)

        return this
    }

    interface Service {
        /**
         * The relative path is resolved against the base URL, and each map entry becomes one query
         * parameter.
         */
        @GET("served")
        fun serve(@QueryMap params: Map<String, String>): Call<Void>
    }

}
