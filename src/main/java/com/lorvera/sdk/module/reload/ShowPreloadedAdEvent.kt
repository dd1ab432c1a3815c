/*
 * Names the outcomes of showing a preloaded ad, from no ad to a deep link.
 */
package com.lorvera.sdk.module.reload

enum class ShowPreloadedAdEvent {
    NO_AD,
    FAIL,
    SHOW,
    HIDE,
    SHOWING,
    DEEP_LINK
}
