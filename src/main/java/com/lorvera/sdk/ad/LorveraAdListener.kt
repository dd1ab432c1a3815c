package com.lorvera.sdk.ad

/**
 * Interface definition for a callback to be invoked when an action
 * of a LorveraAdView happens.
 *
 */
interface LorveraAdListener {

    /**
     * Called when an action of a LorveraAdView instance occurs.
     *
     * @param   adEvent     The action that occurred.
     */
    fun onAdEvent(adEvent: LorveraAdEvent)

}
