/*
 * Shows an interstitial ad full screen by taking a LorveraInterstitial controller from
 * InterstitialControllerCache, keyed by an intent extra, and setting its ad content view as the
 * activity's layout. The controller also acts as the Listener, so lifecycle steps are forwarded to
 * it: onStart reports show, onStop reports close, and web video mute changes are passed through.
 * The close button, the back key and the ad web view all lead to close(), which finishes with the
 * SDK's exit animation. Because onPause finishes the activity, the interstitial does not outlive
 * leaving the foreground.
 */
package com.lorvera.sdk.ad.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.LorveraInterstitial
import com.lorvera.sdk.ad.content.CloseButton
import com.lorvera.sdk.ad.content.HTMLInterstitial
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.model.LorveraAdConfig
import com.lorvera.sdk.utils.InterstitialControllerCache
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog

/**
 * Activity for showing a HTML/Video Interstitial ad.
 *
 */
internal class InterstitialActivity : Activity(), AdWebView.InteractionListener {

    interface Listener {

        fun onInterstitialShow()

        fun onInterstitialClose()

        fun onInterstitialWebVideoMute()

        fun onInterstitialWebVideoUnmute()

    }

    companion object {

        /**
         * Intent extra whose string value looks up the controller in InterstitialControllerCache;
         * if no controller is found under it, onCreate logs an error and finishes.
         */
        const val INTERSTITIAL_CONTROLLER_KEY = "INTERSTITIAL_CONTROLLER_KEY"

    }

    /**
     * Taken from the ad content view in onCreate, so its countdown state decides whether the back
     * key and clicks may close the ad.
     */
    private lateinit var closeButton: CloseButton
    private var config: LorveraAdConfig? = null
    private var listener: Listener? = null
    /**
     * Used only as a prefix in log lines; it stays empty until a controller is found.
     */
    private var identifier = ""

    internal fun close() {
        debugLog(this, "$identifier Interstitial close")

        finish()
        // Called after finish() so the exit uses the SDK's hold and close animations instead of
        // the default transition.
        overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
    }

    override fun onAdClose() {
        close()
    }

    override fun onAdFullScreen() {

    }

    override fun onAdCloseFromFullScreen() {

    }

    override fun onBackPressed() {
        // Do not allow user to close the ad when the close button is still counting down
        if (!closeButton.isCountingDown()) {
            close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val controllerKey = intent.getStringExtra(INTERSTITIAL_CONTROLLER_KEY)
        val controller: LorveraInterstitial? = InterstitialControllerCache.get(controllerKey)
        if (controller != null) {
            controller.adContentView?.let { adContent ->
                setContentView(adContent)

                closeButton = adContent.closeButton
                closeButton.setOnClickListener {
                    close()
                }

                identifier = controller.identifier
                listener = controller
                // Portrait is locked at first; for video ads it is released to the user's
                // orientation 2 seconds later, unless the activity is already finishing by then.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                controller.model?.let {
                    config = it.config
                    if (it.adType == LorveraAd.Type.VIDEO) {
                        Handler().postDelayed({
                            if (!isFinishing) {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                            }
                        }, 2000)
                    }
                }

                // Registering this activity on the web view lets the web content close the ad,
                // hide or show the close button and report mute changes.
                if (adContent is HTMLInterstitial) {
                    adContent.getAdWebView()?.setInteractionListener(this)
                }

                if (adContent is VideoInterstitial) {
                    adContent.getAdWebView()?.setInteractionListener(this)
                }
            } ?: run {
                errorLog(this, "$identifier Interstitial closed unexpectedly, ad content is null.")

                finish()
            }
        } else {
            errorLog(this, "$identifier Interstitial closed unexpectedly, controller of key '$controllerKey' is null.")

            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        listener = null
    }

    override fun onHideCloseButton() {
        closeButton.hide()
    }

    override fun onPause() {
        super.onPause()

        // Finishing on pause closes the ad as soon as it leaves the foreground, which then leads
        // to onStop and the close callback.
        finish()
    }

    override fun onShowCloseButton() {
        closeButton.show()
    }

    override fun onStart() {
        super.onStart()

        // A closeTimeout of 0 or less skips the countdown, so the button works at once; with 5,
        // clicks and the back key are ignored for about 5 seconds.
        config?.let {
            if (it.closeTimeout > 0) {
                closeButton.setCountDown(it.closeTimeout)
                closeButton.startCountDown(this)
            }
        }

        listener?.onInterstitialShow()

        OverlayManager.showOverlay(this)
    }

    override fun onStop() {
        super.onStop()

        OverlayManager.hideOverlay(this)

        // The listener is cleared in onDestroy, so only stops before destruction reach the
        // controller.
        listener?.onInterstitialClose()
    }

    override fun onWebVideoMute() {
        listener?.onInterstitialWebVideoMute()
    }

    override fun onWebVideoUnmute() {
        listener?.onInterstitialWebVideoUnmute()
    }

}
