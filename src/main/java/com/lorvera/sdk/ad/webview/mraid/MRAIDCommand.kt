/*
 * Turns an MRAID command string into an enum constant and stores its parameters on that constant.
 * UrlCommand.parse supplies the name and a parameter map. The name picks the constant, or
 * UNIDENTIFIED if none matches. That constant's getContainersParams list then says which
 * parameters to copy and which are required. If a required one is missing, the command is logged
 * and UNIDENTIFIED is returned instead. The properties classes read the copied values back through
 * getParam. Because each constant is a singleton, its params hold the values from the most recent
 * parse of that command.
 */
package com.lorvera.sdk.ad.webview.mraid

import com.lorvera.sdk.utils.CommandParamDecoration
import com.lorvera.sdk.utils.UrlCommand
import com.lorvera.sdk.utils.errorLog

enum class MRAIDCommand(val value: String) {

    CLOSE("close"),
    /**
     * The url is optional here, so expand is accepted with or without it.
     */
    EXPAND("expand") {
        override fun getContainersParams():List<CommandParamDecoration> {
            return listOf(CommandParamDecoration("url"))
        }
    },
    RESIZE("resize"),
    /**
     * The url is required, so open without one is returned as UNIDENTIFIED.
     */
    OPEN("open") {
        override fun getContainersParams():List<CommandParamDecoration> {
            return listOf(CommandParamDecoration("url", true))
        }
    },
    SET_ORIENTATION("setOrientationProperties") {
        override fun getContainersParams():List<CommandParamDecoration> {
            return listOf(CommandParamDecoration("allowOrientationChange"), CommandParamDecoration("forceOrientation"))
        }
    },
    /**
     * The four size and offset parameters are required and the other two are optional.
     */
    SET_RESIZE("setResizeProperties") {
        override fun getContainersParams():List<CommandParamDecoration> {
            return listOf(
                    CommandParamDecoration("width", true),
                    CommandParamDecoration("height", true),
                    CommandParamDecoration("offsetX", true),
                    CommandParamDecoration("offsetY", true),
                    CommandParamDecoration("customClosePosition"),
                    CommandParamDecoration("allowOffscreen")
            )
        }
    },
    SET_EXPAND("setExpandProperties") {
        override fun getContainersParams():List<CommandParamDecoration> {
            return listOf(CommandParamDecoration("width", true), CommandParamDecoration("height", true), CommandParamDecoration("useCustomClose"))
        }
    },
    USE_CUSTOM_CLOSE("useCustomClose") {
        override fun getContainersParams():List<CommandParamDecoration> {
            return listOf(CommandParamDecoration("useCustomClose", true))
        }
    },
    /**
     * This is returned for unknown names and for commands missing a required parameter. It has no
     * parameter list, so its params stay empty after a parse.
     */
    UNIDENTIFIED("unidentified");

    var params: MutableMap<String, String> = mutableMapOf()

    companion object {
        fun parse(commandString: String): MRAIDCommand {
            val cmd = UrlCommand.parse(commandString)
            var foundCommand = UNIDENTIFIED
            MRAIDCommand.values().forEach {
                if (it.value == cmd.command) {
                    foundCommand = it
                }
            }

            // Stops at the first missing required parameter
            var valid = true
            // Clearing first stops values from an earlier parse of the same command from
            // surviving. Values copied before a failure stay on the matched constant, even though
            // UNIDENTIFIED is returned.
            foundCommand.params.clear()
            for (decoration in foundCommand.getContainersParams()) {
                // Only listed names are copied and any extra parameters are dropped. A present key
                // with a null value is stored as an empty string.
                if (cmd.params.containsKey(decoration.name)) {
                    foundCommand.params[decoration.name] = cmd.params[decoration.name].orEmpty()
                }else if (decoration.required) {
                    valid = false
                    break
                }
            }

            if (!valid) {
                errorLog(this, "Command ${cmd.command} is invalid with parameters: ${cmd.params}")
                // For example, setResizeProperties with width and height but no offsetX stores
                // width and height on SET_RESIZE, stops at offsetX, and returns UNIDENTIFIED.
                foundCommand = UNIDENTIFIED
            }

            return foundCommand
        }
    }

    open fun getContainersParams():List<CommandParamDecoration> {
        return listOf()
    }

    /**
     * Absent keys read as an empty string, never null.
     */
    fun getParam(key: String): String = this.params[key].orEmpty()
}
