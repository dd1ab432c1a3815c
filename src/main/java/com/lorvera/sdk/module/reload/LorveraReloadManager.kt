/*
 * Shares reload timing among banners: the delay between reloads, a time stamp set when a preloaded
 * interstitial closes, and a set of listeners told when the app resumes or goes to the background.
 */
package com.lorvera.sdk.module.reload

import android.content.Context
import com.lorvera.sdk.LorveraSDKApplication

/**
 * Paces the banners' self reload: how long they wait between loads, a short pause after a
 * preloaded interstitial closes, and the app's foreground/background changes.
 */
class LorveraReloadManager private constructor() {

    interface AppLifecycleListener {
        fun onAppResume()
        fun onAppBackground()
    }

    companion object {
        /** Milliseconds between a banner's self reloads. */
        const val DEFAULT_AUTO_RELOAD_DELAY = 30_000L
        /** Milliseconds after a preloaded interstitial closes during which banners do not reload. */
        const val CLOSE_INTERSTITIAL_BUFFER = 5_000L

        private val instance = LorveraReloadManager()

        @JvmStatic
        fun getInstance(): LorveraReloadManager = instance
    }

    var autoReloadDelay: Long = DEFAULT_AUTO_RELOAD_DELAY

    private var interstitialClosedAt = 0L
    /**
     * A linked set: adding a listener twice keeps one entry, and listeners are told in the order
     * they were added.
     */
    private val listeners = linkedSetOf<AppLifecycleListener>()

    /**
     * For example, after a close at time T this is true at T+3000 and false from T+5000; before
     * any close the stamp is 0, so it is false.
     */
    val isClosePreloadInterstitialReloadBuffer: Boolean
        get() = System.currentTimeMillis() - interstitialClosedAt < CLOSE_INTERSTITIAL_BUFFER

    /** Called when a page with Lorvera ads opens: starts following the app's activities. */
    fun setCurrentPage(context: Context) {
        LorveraSDKApplication.register(context)
    }

    fun onPreloadInterstitialClosed() {
        interstitialClosedAt = System.currentTimeMillis()
    }

    fun addAppLifecycleListener(listener: AppLifecycleListener) {
        listeners.add(listener)
    }

    fun removeAppLifecycleListener(listener: AppLifecycleListener) {
        listeners.remove(listener)
    }

    internal fun notifyAppResume() {
        // Iterates over a copy, so a listener may remove itself during the callback.
        listeners.toList().forEach { it.onAppResume() }
    }

    internal fun notifyAppBackground() {
        listeners.toList().forEach { it.onAppBackground() }
    }
}
