/*
 * Parses the creative's resize request into sizes, offsets and a close position. default returns a
 * new all-UNSET instance on every read, with a top-right close position and offscreen allowed.
 */
package com.lorvera.sdk.ad.webview.mraid

/**
 * The creative's mraid.setResizeProperties values. UNSET (-987) marks a value the creative never
 * set, which makes a resize request fail.
 */
data class MRAIDResizeProperties(
    val width: Int,
    val height: Int,
    val offsetX: Int,
    val offsetY: Int,
    val customClosePosition: String,
    val allowOffscreen: Boolean
) {
    companion object {
        const val UNSET = -987
        val default: MRAIDResizeProperties
            get() = MRAIDResizeProperties(UNSET, UNSET, UNSET, UNSET, "top-right", true)

        /**
         * Any command other than SET_RESIZE, or one with a size that is not a whole number, gives
         * the unset properties.
         */
        fun parseCommand(command: MRAIDCommand): MRAIDResizeProperties {
            if (command != MRAIDCommand.SET_RESIZE) return default
            return try {
                // For example, width 320, height 50, offsets 0 and 10, no close position and
                // allowOffscreen "no" give "top-right" and true, since only the exact text "false"
                // turns offscreen off.
                MRAIDResizeProperties(
                    command.getParam("width").toInt(),
                    command.getParam("height").toInt(),
                    command.getParam("offsetX").toInt(),
                    command.getParam("offsetY").toInt(),
                    command.getParam("customClosePosition").ifEmpty { "top-right" },
                    command.getParam("allowOffscreen") != "false"
                )
            } catch (e: NumberFormatException) {
                default
            }
        }
    }
}
