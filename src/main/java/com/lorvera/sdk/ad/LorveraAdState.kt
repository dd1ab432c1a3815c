package com.lorvera.sdk.ad

/**
 * This enum defines the state of a LorveraAdView.
 *
 */
internal enum class LorveraAdState {

    /**
     * Internal to the SDK. Publishers only ever receive LorveraAdEvent values.
     */
    INIT,
    LOADING,
    LOADED,
    SHOWING,
    CLOSING,
    CLOSED_BY_USER,
    HIDDEN,
    DESTROY,
    NO_AD

}
