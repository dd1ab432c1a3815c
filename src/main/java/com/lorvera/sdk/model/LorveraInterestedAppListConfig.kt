/*
 * Holds three Gson-mapped values for the interested app list: a size, the string under app_list,
 * and a scan frequency.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LorveraInterestedAppListConfig(
    @SerializedName("app_list_size")
    val appListSize: Int,
    @SerializedName("app_list")
    val apiList: String,
    @SerializedName("scan_frequency")
    val scanFrequency : Int
) : Serializable
