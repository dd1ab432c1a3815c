package com.lorvera.sdk.ad

/**
 * Events that can occur on a LorveraAdView instance.
 *
 */
enum class LorveraAdEvent {

    /**
     * The ad is in loading state
     */
    START_LOADING,

    /**
     * Ad loaded
     */
    LOADED,

    /**
     * Ad loaded null
     */
    NO_AD,

    /**
     * Ad failed
     */
    ERROR,

    /**
     * Ad shown
     */
    SHOW,

    /**
     * Ad hidden
     */
    HIDE,

    /**
     * Ad clicked
     */
    CLICK,

    /**
     * Video ad mute
     */
    VIDEO_MUTE,

    /**
     * Video ad unmute
     */
    VIDEO_UNMUTE,

    /**
     *
     * When ad resized by rich media ad
     */
    RESIZE,

    /**
     * Ad comes to full screen
     */
    FULL_SCREEN,

    /**
     * Ad leaves full screen
     */
    CLOSE_FULL_SCREEN

}
