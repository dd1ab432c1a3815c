/*
 * Maps a command string to one of the SDK's own enum constants. UrlCommand.parse splits the string
 * into a name and parameters, and the name is matched against each constant's value. Names that do
 * not match give UNIDENTIFIED. No constant overrides getContainersParams, so the parameter loop
 * never runs for any of them. As a result parse never fills params and never rejects a command for
 * a missing parameter.
 */
package com.lorvera.sdk.ad.webview

import com.lorvera.sdk.utils.CommandParamDecoration
import com.lorvera.sdk.utils.UrlCommand
import com.lorvera.sdk.utils.errorLog

enum class LorveraCommand(val value: String) {
    MRAID_FINISH("onMraidFinish"),
    CELTRA_VIDEO_UNMUTE("hmCeltraVideoUnmuted"),
    CELTRA_VIDEO_MUTE("hmCeltraVideoMuted"),
    UNIDENTIFIED("unidentified");

    /**
     * Lives on the enum constant, which is a single shared instance, so anything stored here is
     * seen by every holder of that constant.
     */
    var params: MutableMap<String, String> = mutableMapOf()

    companion object {
        fun parse(commandString: String): LorveraCommand {
            val cmd = UrlCommand.parse(commandString)
            var foundCommand = UNIDENTIFIED

            // Every constant is compared, so if two shared a value the later one would win.
            LorveraCommand.values().forEach {
                if (it.value == cmd.command) {
                    foundCommand = it
                }
            }

            // Stops at the first missing required parameter
            var valid = true
            for (decoration in foundCommand.getContainersParams()) {
                if (cmd.params.containsKey(decoration.name)) {
                    foundCommand.params[decoration.name] = cmd.params[decoration.name].orEmpty()
                }else if (decoration.required) {
                    valid = false
                    break
                }
            }

            if (!valid) {
                errorLog(this, "Command ${cmd.command} is invalid with parameters: ${cmd.params}")
                foundCommand = UNIDENTIFIED
            }

            return foundCommand
        }
    }

    open fun getContainersParams():List<CommandParamDecoration> {
        return listOf()
    }

    fun getParam(key: String): String = this.params[key].orEmpty()

}
