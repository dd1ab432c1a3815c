/*
 * Builds orientation settings from a parsed setOrientationProperties command. Any other command
 * gives the default, which allows orientation change and forces no orientation.
 */
package com.lorvera.sdk.ad.webview.mraid

data class MRAIDOrientationProperties(val allowOrientationChange: Boolean, val forceOrientation: String) {

    companion object {
        const val ORIENTATION_PORTRAIT = "portrait"
        const val ORIENTATION_LANDSCAPE = "landscape"
        const val ORIENTATION_NONE = "none"

        val default: MRAIDOrientationProperties
            get() = MRAIDOrientationProperties(true, ORIENTATION_NONE)

        fun parseCommand(command: MRAIDCommand):MRAIDOrientationProperties {
            return if (command == MRAIDCommand.SET_ORIENTATION) {
                // The change is allowed unless the value is exactly "false", so absent means
                // allowed. forceOrientation is passed through unchecked, so an absent value
                // becomes "" rather than ORIENTATION_NONE.
                MRAIDOrientationProperties(command.getParam("allowOrientationChange") != "false", command.getParam("forceOrientation"))
            }else {
                default
            }
        }
    }

}
