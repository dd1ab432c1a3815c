package com.lorvera.sdk.network.request

import okhttp3.OkHttpClient

/**
 * Call setService and setParams first, then exec. Results arrive only through the callback.
 */
interface Request {

    /**
     * set necessary config for service, e.g. baseUrl, okHttpClient
     * return Request itself for chaining with other set
     * */
    fun setService(url: String, client: OkHttpClient): Request

    /**
     * set necessary params for service request
     * return Request itself for chaining with other set
     * */
    fun setParams(params: Map<String, String>?): Request

    /**
     * execute with callback
     * callback param response should be cast as defined type
     * null if request fails
     * */
    fun exec(callback: (Any?) -> Unit)
}
