/*
 * Holds ad display options that Gson maps from JSON under the serialized keys, and turns the raw
 * integer flags into enum modes. Each mode getter indexes its enum's constants with the stored int
 * on every read, so an out-of-range value falls back to HIDE for buttons and DISABLED for
 * autoplay.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Lorvera client options
 */
data class LorveraAdOptions(
    @SerializedName("clicktoaction")
    val landingButtonText: String,
    @SerializedName("clicktoaction2")
    val centerLandingButtonText: String,
    @SerializedName("promotiontext")
    val promotionText: String,
    @SerializedName("instantplay")
    val instantPlay: Int,
    @SerializedName("clicktoactiondisplay")
    val landingButtonDisplay: Int,
    @SerializedName("mutebuttondisplay")
    val muteButtonDisplay: Int
) : Serializable {

    /**
     * Constant order is the mapping: 0 is SHOW, 1 SHOW_WITH_OVERLAY, 2 HIDE, so reordering changes
     * what stored ints mean.
     */
    enum class ButtonDisplayMode {
        SHOW, SHOW_WITH_OVERLAY, HIDE
    }

    /**
     * Likewise ordered: 0 DISABLED, 1 WIFI_ONLY, 2 ENABLED.
     */
    enum class AutoPlayMode {
        DISABLED, WIFI_ONLY, ENABLED
    }

    /**
     * Mode for showing audio button
     */
    val audioButtonDisplayMode : ButtonDisplayMode
        get() = try {
            ButtonDisplayMode.values()[muteButtonDisplay]
        } catch (e: IndexOutOfBoundsException) {
            ButtonDisplayMode.HIDE
        }

    /**
     * Mode for showing landing button
     */
    val landingButtonDisplayMode : ButtonDisplayMode
        get() = try {
            ButtonDisplayMode.values()[landingButtonDisplay]
        } catch (e: IndexOutOfBoundsException) {
            ButtonDisplayMode.HIDE
        }

    /**
     * Mode for auto play video
     */
    val autoPlayMode: AutoPlayMode
        get() = try {
            // For example, an instantPlay of 3 or -1 throws here and yields DISABLED.
            AutoPlayMode.values()[instantPlay]
        } catch (e: IndexOutOfBoundsException) {
            AutoPlayMode.DISABLED
        }
}
