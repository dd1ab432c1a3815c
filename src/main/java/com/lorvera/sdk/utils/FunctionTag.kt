package com.lorvera.sdk.utils

/**
 * Declaration order fixes each constant's ordinal and values() order.
 */
internal enum class FunctionTag {
    AD_LOAD,
    NETWORK,
    DATA,
    VIDEO,
    MRAID
}
