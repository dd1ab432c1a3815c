/*
 * Fetches the app-list configuration with one GET and hands the Gson-parsed result, or null, to a
 * callback. setService stores the target url and builds a Retrofit service over the given
 * OkHttpClient, setParams stores the query map, and exec joins the two into one encoded URL and
 * enqueues the call. Both setters return the same instance so they can be chained. setService has
 * to run before exec, because exec reports null at once when no url is stored.
 */
package com.lorvera.sdk.network.request.applist

import com.lorvera.sdk.model.LorveraInterestedAppListConfig
import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import java.net.URLEncoder

open class GetAppListConfigRequest : Request {

    var service: Service? = null
    var url: String? = null
    var params: Map<String, String>? = null

    override fun setService(url: String, client: OkHttpClient): Request {
        this.url = url
        this.service = Retrofit.Builder()
            .baseUrl("http://dummy.com/")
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
        if (url.isNullOrBlank()) {
            callback(null)
            return
        }

        this.params?.let { map ->
            url += "?"

            map.forEach { entry ->
                val key = entry.key
                val value = entry.value
                url += "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}&"
            }

            // Drops the & left after the last pair; !! holds because url was checked non-blank
            // above.
            url = url!!.removeSuffix("&")
        }

        debugLog(this, "exec() with url: $url, params: $params", FunctionTag.NETWORK)

        // Copies the mutable properties into locals so the null check can smart-cast them for the
        // call.
        val service = this.service
        val url = this.url
        if (service != null && url != null) {
            service.get(url).enqueue(object : Callback<LorveraInterestedAppListConfig> {
                override fun onFailure(call: Call<LorveraInterestedAppListConfig>, t: Throwable) {
                    debugLog(this@GetAppListConfigRequest, "Failed with error: ${t.message}", FunctionTag.NETWORK)
                    // Reached on network errors or when the body cannot be converted, so the
                    // caller only sees null.
                    callback(null)
                }

                override fun onResponse(
                    call: Call<LorveraInterestedAppListConfig>,
                    response: Response<LorveraInterestedAppListConfig>
                ) {
                    debugLog(this@GetAppListConfigRequest, "Success with status: ${response.code()}", FunctionTag.NETWORK)
                    // Retrofit calls onResponse for every HTTP status and body() is null for
                    // non-success codes, so null can arrive here too.
                    callback(response.body())
                }
            })
        }
    }

    /**
     * Returns the raw Retrofit call; the Gson converter set up in setService parses the response
     * body into LorveraInterestedAppListConfig.
     */
    interface Service {
        @GET
        fun get(@Url url: String): Call<LorveraInterestedAppListConfig>
    }

}
