/*
 * Loads a Google interstitial when the object is built and forwards its click, close, failure,
 * load and open events to the caller's Listener. When autoShow is true, the ad shows as soon as it
 * loads unless cancelled was set in the meantime. Otherwise the caller calls show after
 * onGoogleAdLoaded. The open event is reported as onGoogleAdShowed, and leaving the application is
 * only logged.
 */
package com.lorvera.sdk.ad.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog

internal class MediateGoogleInterstitial(context: Context, identifier: String, adUnit: String, autoShow: Boolean, listener: Listener) {

  interface Listener {
    fun onGoogleAdClicked()
    fun onGoogleAdClosed()
    fun onGoogleAdFailed()
    fun onGoogleAdLoaded()
    fun onGoogleAdShowed()
  }

  private val interstitialAd = InterstitialAd(context)

  /**
   * Setting this to true before the load finishes stops the automatic show. It is not checked by
   * show(), so a manual show still goes ahead.
   */
  var cancelled = false
  /**
   * A private copy of the constructor argument, read by the listener through the outer-class
   * qualifier. Nothing in this class changes it after construction.
   */
  private var autoShow = autoShow

  init {
    interstitialAd.adUnitId = adUnit
    interstitialAd.adListener = object: AdListener() {
      override fun onAdClicked() {
        debugLog(this, "[$identifier] Google onAdClicked()", tag = FunctionTag.AD_LOAD)
        listener.onGoogleAdClicked()
      }

      override fun onAdClosed() {
        debugLog(this, "[$identifier] Google onAdClosed()", tag = FunctionTag.AD_LOAD)
        listener.onGoogleAdClosed()
      }

      // As with the banner, unknown codes skip the log but still report failure.
      override fun onAdFailedToLoad(errorCode: Int) {
        val reason = when(errorCode) {
          AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
          AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INVALID_REQUEST"
          AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"
          AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
          else -> null
        }
        if (reason != null) {
          debugLog(this, "[$identifier] Google onAdFailedToLoad($reason)", tag = FunctionTag.AD_LOAD)
        }
        listener.onGoogleAdFailed()
      }

      override fun onAdLeftApplication() {
        debugLog(this, "[$identifier] Google onAdLeftApplication()", tag = FunctionTag.AD_LOAD)
      }

      override fun onAdLoaded() {
        debugLog(this, "[$identifier] Google onAdLoaded()", tag = FunctionTag.AD_LOAD)
        listener.onGoogleAdLoaded()
        // The listener hears of the load before any automatic show, so onGoogleAdLoaded comes
        // first. With autoShow true and cancelled false, show() runs. With cancelled true, the ad
        // stays loaded but hidden.
        if (!cancelled && this@MediateGoogleInterstitial.autoShow) {
          interstitialAd.show()
        }
      }

      override fun onAdOpened() {
        debugLog(this, "[$identifier] Google onAdOpened()", tag = FunctionTag.AD_LOAD)
        listener.onGoogleAdShowed()
      }
    }
    interstitialAd.loadAd(AdRequest.Builder().build())
  }

  /**
   * No check of cancelled or of load state is made here.
   */
  fun show() {
    interstitialAd.show()
  }
}
