package com.lorvera.sdk.network.response

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.model.LorveraAd

/**
 * The ad server's answer: the ad to show, or no model when it has none.
 */
data class AdResponse(
    @SerializedName("model") val model: LorveraAd?
)
