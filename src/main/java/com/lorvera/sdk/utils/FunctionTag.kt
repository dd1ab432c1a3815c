package com.lorvera.sdk.utils

/**
 * The SDK function a log line belongs to; it shows as "<NAME>" in the line.
 */
enum class FunctionTag {
    AD_LOAD, NETWORK, VIDEO, MRAID
}
