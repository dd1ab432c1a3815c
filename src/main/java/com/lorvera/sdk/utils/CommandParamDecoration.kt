/*
 * Describes a command parameter by name and whether it is required.
 */
package com.lorvera.sdk.utils

data class CommandParamDecoration(
        val name: String,
        val required: Boolean = false
)
