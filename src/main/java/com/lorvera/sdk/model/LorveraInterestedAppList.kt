package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @param appIdList List of interested app ids
 */
data class LorveraInterestedAppList(
    @SerializedName("app_id_list")
    val appIdList: List<String>
) : Serializable
