/*
 * Holds an ad's close settings, read from JSON.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LorveraAdConfig(
    @SerializedName("allowclose")
    val allowClose : Int,

    @SerializedName("closetimeout")
    val closeTimeout : Int
) : Serializable
{
    // Only allowClose 1 enables closing; 0 or 2 do not.
    val closeEnabled : Boolean get() = allowClose == 1
}
