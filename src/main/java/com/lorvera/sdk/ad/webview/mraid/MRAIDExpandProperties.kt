/*
 * Builds expand size and close-button settings from a parsed setExpandProperties command. Any
 * other command gives a full-screen default with useCustomClose set to false.
 */
package com.lorvera.sdk.ad.webview.mraid

data class MRAIDExpandProperties(val width: Int, val height: Int, val useCustomClose: Boolean) {
    companion object {
        /**
         * Used as both width and height in the default to mean full-screen size.
         */
        const val FULLSCREEN = -1
        val default: MRAIDExpandProperties
            get() = MRAIDExpandProperties(FULLSCREEN, FULLSCREEN, false)

        fun parseCommand(command: MRAIDCommand): MRAIDExpandProperties {
            return if (command == MRAIDCommand.SET_EXPAND) {
                // toInt throws NumberFormatException on a non-numeric or empty value. Parsing only
                // guarantees the key was present.
                val width = command.getParam("width").toInt()
                val height = command.getParam("height").toInt()
                // Only the exact lowercase string "true" enables it, and an absent value reads as
                // "" and gives false.
                val useCustomClose = command.getParam("useCustomClose") == "true"
                return MRAIDExpandProperties(width, height, useCustomClose)
            }else {
                default
            }
        }
    }

}
