/*
 * Fetches one ad over Retrofit. setService builds a service for a base URL and client, setParams
 * stores the query map, and exec sends a GET to the adx path. Both setters must run before exec,
 * or exec hands null to the callback at once. Every outcome ends in the callback, with the ad
 * model on success or null otherwise.
 */
package com.lorvera.sdk.network.request.ad

import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.network.response.AdResponse
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap

open class AdRequest : Request {

    private var url: String? = null
    private var params: Map<String, String>? = null
    private var service: Service? = null

    override fun setService(url: String, client: OkHttpClient): AdRequest {
        this.url = url
        // Retrofit rejects a base URL that does not end in a slash, so url must end with one for
        // the relative adx path.
        this.service = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(Service::class.java)
        return this
    }

    override fun setParams(params: Map<String, String>?): Request {
        this.params = params
        return this
    }

    override fun exec(callback: (Any?) -> Unit) {
        debugLog(this, "ad request exec() with url: $url, params: $params", FunctionTag.NETWORK)
        // The fields are copied into locals so the null checks smart-cast; the mutable fields
        // could otherwise change between the check and the use.
        val service = service
        val params = params
        if (service == null || params == null) {
            errorLog(
                this,
                "service or params is not set",
                FunctionTag.NETWORK
            )
            callback(null)
            return
        }
        service.getAd(params).enqueue(object : Callback<AdResponse> {
            override fun onFailure(call: Call<AdResponse>, t: Throwable) {
                errorLog(
                    this@AdRequest,
                    "Failed with error",
                    t,
                    FunctionTag.NETWORK
                )
                callback(null)
            }

            override fun onResponse(call: Call<AdResponse>, response: Response<AdResponse>) {
                // Retrofit gives a null body for non-2xx replies, so those replies and a body
                // without a model both end here as null.
                val model = response.body()?.model
                if (model != null) {
                    debugLog(
                        this@AdRequest,
                        "Success with model: ${model.creativeId}",
                        FunctionTag.NETWORK
                    )
                    callback(model)
                } else {
                    errorLog(
                        this@AdRequest,
                        "Failed with no model",
                        FunctionTag.NETWORK
                    )
                    callback(null)
                }
            }
        })
    }

    interface Service {

        /**
         * The path is resolved against the base URL from setService, and each params entry becomes
         * a query parameter.
         */
        @GET("adx")
        fun getAd(@QueryMap params: Map<String, String>): Call<AdResponse>
    }
}
