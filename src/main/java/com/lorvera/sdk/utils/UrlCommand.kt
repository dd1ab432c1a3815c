package com.lorvera.sdk.utils

// A command parsed from a URL: the part before '?' and its query parameters
class UrlCommand {
    var command: String = ""
    var params: MutableMap<String, String> = mutableMapOf()

    companion object {
        // Parse and split the URL into the command & parameters
        fun parse(commandString: String): UrlCommand {
            val command = UrlCommand()
            // More than one '?' yields three or more parts and falls to the error branch, leaving
            // command empty.
            val matchResults: List<String> = commandString.split("?")
            if (matchResults.size == 2) {
                command.command = matchResults[0]
                val paramStringsEncoded = matchResults[1].split("&")
                for (paramsEncoded in paramStringsEncoded) {
                    // Pieces without exactly one '=', such as "flag" or "a=b=c", are dropped, and
                    // values stay URL-encoded.
                    val paramList = paramsEncoded.split("=")
                    if (paramList.size == 2) {
                        // For a repeated key, the last value wins.
                        command.params[paramList[0]] = paramList[1]
                    }
                }
            } else if (matchResults.size == 1) {
                command.command = matchResults[0]
            } else {
                // Called inside the companion, so with remoteDebug the prefix reads "[Companion]".
                errorLog("Invalid url: $commandString")
            }
            return command
        }
    }
}
