/*
 * Holds one ad as Gson reads it from short JSON keys, and turns its raw integer codes into enums.
 * The adType, behaveAs and sc values are worked out again on every read, so they always follow the
 * stored type, behaviour and smartCreative fields. The class is Serializable, so every nested
 * config, message and options object must also be Serializable.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LorveraAd(
    @SerializedName("id")
    val id : String,

    @SerializedName("t")
    val token : String,

    @SerializedName("cid")
    val creativeId : String,

    @SerializedName("type")
    val type : Int,

    @SerializedName("w")
    val width : Int,

    @SerializedName("h")
    val height : Int,

    @SerializedName("html")
    val html : String,

    @SerializedName("video")
    val videoUrl : String,

    @SerializedName("url")
    val url : String,

    @SerializedName("sc")
    val smartCreative : String,

    @SerializedName("isMRAIDSupport")
    val isMRAIDSupport : Boolean,

    @SerializedName("behaviour")
    val behaviour : Int,

    @SerializedName("creativeUnit")
    val adUnit : String,

    @SerializedName("isInternal")
    val isInternal : Boolean,

    @SerializedName("isServingExtra")
    val isServingExtra : Boolean,

    @SerializedName("isTargeted")
    val isTargeted : Boolean,

    @SerializedName("creativeStandardId")
    val creativeStandardId : Int,

    @SerializedName("config")
    val config : LorveraAdConfig,

    @SerializedName("message")
    val message : LorveraAdMessage,

    @SerializedName("option")
    val options : LorveraAdOptions
) : Serializable
{
    // Codes 2 and 4 both give HTML. Any code outside 2 to 5 gives UNKNOWN, so type 1 yields
    // UNKNOWN.
    val adType : Type get() = when(type)
    {
        2, 4 -> Type.HTML
        3 -> Type.VIDEO
        5 -> Type.GOOGLE_AD
        else -> Type.UNKNOWN
    }

    // Any behaviour other than 1 or 2, such as 0 or -1, counts as a normal ad.
    val behaveAs : Behaviour get() = when(behaviour)
    {
        1 -> Behaviour.HEADERSCROLLER
        2 -> Behaviour.INTERSCROLLER
        else -> Behaviour.NORMAL_AD
    }

    // Parses the text on every access, and throws NumberFormatException when smartCreative is not
    // an integer, for example "abc".
    val sc : Int get() = smartCreative.toInt()

    // Checks the same two codes that behaveAs turns into scrollers, so it is true exactly when
    // behaveAs is not NORMAL_AD.
    fun isScroller() : Boolean = behaviour == 1 || behaviour == 2

    enum class Type
    {
        HTML, VIDEO, GOOGLE_AD, UNKNOWN
    }

    enum class Behaviour
    {
        NORMAL_AD, HEADERSCROLLER, INTERSCROLLER
    }
}
