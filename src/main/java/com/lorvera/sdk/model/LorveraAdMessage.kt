/*
 * Holds an ad's message text with cancel and confirm labels, as read by Gson from JSON.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LorveraAdMessage(
    @SerializedName("content")
    val content : String,

    @SerializedName("cancel")
    val cancel : String,

    @SerializedName("confirm")
    val confirm : String
) : Serializable
