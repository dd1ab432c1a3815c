/*
 * Keeps interstitial controllers in one shared map by key; get removes the entry, so each
 * registration is handed out at most once.
 */
package com.lorvera.sdk.utils

import com.lorvera.sdk.ad.LorveraInterstitial

internal class InterstitialControllerCache {

    companion object {
        private val controllers = hashMapOf<String, LorveraInterstitial>()
        fun register(key: String, controller: LorveraInterstitial) {
            controllers[key] = controller
        }
        fun get(key: String?): LorveraInterstitial? {
            return controllers.remove(key)
        }
    }
}
