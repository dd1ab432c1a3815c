/*
 * Holds Gson-mapped SDK settings as raw ints and exposes two of them as booleans; only the exact
 * value 1 counts as enabled, so 0, 2 or any negative value reads as false.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LorveraSettings(
    @SerializedName("DebugMode")
    val debugMode: Int,
    @SerializedName("EnableLocation")
    val enableLocation: Int,
    @SerializedName("geoTimeout")
    val geoTimeout: Int,
    @SerializedName("InterPageFrequency")
    val interPageFrequency: Int
) : Serializable {
    /**
     * Should we enable location tracking?
     */
    val locationTrackingEnabled: Boolean
        get() = enableLocation == 1

    /**
     * Remote debug
     */
    val remoteDebug: Boolean
        get() = debugMode == 1
}
