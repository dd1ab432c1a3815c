/*
 * Counts how many overlays, and separately how many MRAID overlays, are showing, and tells
 * listeners only when a count goes from 0 to 1 or from 1 to 0. One shared instance holds both
 * counters and the listener set, and the companion functions are the entry points. Each
 * notification goes through doAsync on a copy of the listener set, so adding or removing listeners
 * during dispatch does not disturb the loop.
 */
package com.lorvera.sdk.utils

import java.util.LinkedHashSet

/**
 * OverlayManager
 *
 * Overlay hide/show status manager.
 *
 */
internal class OverlayManager private constructor() {

    companion object {

        /**
         * Singleton
         */
        val instance: OverlayManager by lazy { InstanceHolder.instance }

        fun addListener(listener: Listener) {
            instance.listeners.add(listener)
        }

        fun removeListener(listener: Listener) {
            instance.listeners.remove(listener)
        }

        fun isOverlayShowing(): Boolean {
            return instance.overlayCounter > 0
        }

        fun isMRAIDOverlayShowing(): Boolean {
            return instance.mraidOverlayCounter > 0
        }

        /**
         * With two overlays shown, the counter reaches 1 and fires onOverlayShow, then reaches 2
         * with no event; hiding both fires onOverlayHide only at 0.
         */
        fun showOverlay(view: Any) {
            instance.overlayCounter++
            debugLog(instance, "Overlay ${view.javaClass.simpleName} shows. Counter: ${instance.overlayCounter}.")
            if (instance.overlayCounter == 1) {
                instance.listeners.toSet().forEach {
                    doAsync {
                        it.onOverlayShow()
                    }.execute()
                }
            }
        }

        fun hideOverlay(view: Any) {
            // A hide with nothing showing is ignored, so the counter never goes below zero and no
            // extra hide event fires.
            if (instance.overlayCounter > 0) {
                instance.overlayCounter--
                debugLog(instance, "Overlay ${view.javaClass.simpleName} hides. Counter: ${instance.overlayCounter}.")
                if (instance.overlayCounter == 0) {
                    instance.listeners.toSet().forEach {
                        doAsync {
                            it.onOverlayHide()
                        }.execute()
                    }
                }
            }
        }

        /**
         * The MRAID counter is separate from the overlay counter, so MRAID calls never fire
         * overlay events.
         */
        fun showMRAIDOverlay() {
            instance.mraidOverlayCounter++
            debugLog(instance, "MRAID Overlay shows. Counter: ${instance.mraidOverlayCounter}.")
            if (instance.mraidOverlayCounter == 1) {
                instance.listeners.toSet().forEach {
                    doAsync {
                        it.onMRAIDOverlayShow()
                    }.execute()
                }
            }
        }

        fun hideMRAIDOverlay() {
            if (instance.mraidOverlayCounter > 0) {
                instance.mraidOverlayCounter--
                debugLog(instance, "MRAID Overlay hides. Counter: ${instance.mraidOverlayCounter}.")
                if (instance.mraidOverlayCounter == 0) {
                    instance.listeners.toSet().forEach {
                        doAsync {
                            it.onMRAIDOverlayHide()
                        }.execute()
                    }
                }
            }
        }
    }

    private var overlayCounter = 0

    private var mraidOverlayCounter = 0

    /**
     * A LinkedHashSet keeps insertion order and ignores duplicates, so a listener added twice
     * still gets one callback per change.
     */
    private val listeners = LinkedHashSet<Listener>()

    private object InstanceHolder {
        val instance = OverlayManager()
    }

    interface Listener {

        fun onOverlayShow()

        fun onOverlayHide()

        fun onMRAIDOverlayHide()

        fun onMRAIDOverlayShow()
    }
}
