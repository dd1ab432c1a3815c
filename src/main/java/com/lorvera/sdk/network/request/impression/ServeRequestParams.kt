/*
 * Holds the query values for the served request, with each property mapped by SerializedName to
 * the short key Gson uses when serializing it. The companion build turns typed inputs into
 * strings. It adds the current time in whole seconds and a token from TokenGenerator, so two
 * builds with equal inputs still differ.
 */
package com.lorvera.sdk.network.request.impression

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.network.request.RequestParams
import com.lorvera.sdk.utils.TokenGenerator

/**
 * Every field is a String so each can go out as a query value without further conversion.
 */
data class ServeRequestParams(
    @SerializedName(value = "c")
    val creativeId: String,
    @SerializedName(value = "crs")
    val creativeStandardId: String,
    @SerializedName(value = "t")
    val isTargeted: String,
    @SerializedName(value = "internal")
    val isInternal: String,
    @SerializedName(value = "serving_extra")
    val servingExtra: String,
    @SerializedName(value = "k")
    val adCode: String,
    @SerializedName(value = "s")
    val advertisingId: String,
    @SerializedName(value = "oo")
    val advertisingIdStatus: String,
    @SerializedName(value = "token")
    val uniqueToken: String,
    @SerializedName(value = "_")
    val timeStamp: String

) : RequestParams() {

    companion object {

        /**
         * @param advertisingIdStatus sent as "1" in params when true, "0" otherwise
         */
        fun build(adCode: String, advertisingId: String, advertisingIdStatus: Boolean,
                  creativeId: String, creativeStandardId: Int, isTargeted: String,
                  isInternal: String, servingExtra: String): ServeRequestParams {

            // Integer division truncates milliseconds to whole seconds, e.g. 5999 ms gives 5.
            val timeStamp = System.currentTimeMillis() / 1000

            // Arguments are positional and follow the constructor's order, not build's, so
            // reordering either list silently swaps keys. creativeStandardId 7 becomes "7".
            return ServeRequestParams(
                    creativeId,
                    creativeStandardId.toString(),
                    isTargeted,
                    isInternal,
                    servingExtra,
                    adCode,
                    advertisingId,
                    if (advertisingIdStatus) "1" else "0",
                    TokenGenerator.generateUniqueToken(),
                    timeStamp.toString())
        }
    }

}
