/*
 * Wraps a PublisherAdView that starts loading a banner as soon as the object is built, and passes
 * its load, failure and close events on to the caller's Listener. The constructor sets the unit
 * id, the allowed sizes and the ad listener before it calls loadAd, so the listener is already in
 * place for every callback. The view is public so the caller can put it into a layout.
 */
package com.lorvera.sdk.ad.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog

internal class MediateGoogleBanner(context: Context, identifier: String, adUnit: String, listener: Listener) {

  interface Listener {
    fun onGoogleAdClosed()
    fun onGoogleAdFailed()
    fun onGoogleAdLoaded()
  }

  val adView = PublisherAdView(context)

  init {
    adView.adUnitId = adUnit
    // Any of these four sizes may be served, so a layout holding adView should not assume one
    // fixed height.
    adView.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.BANNER, AdSize.SMART_BANNER)
    adView.adListener = object : AdListener() {
      override fun onAdClosed() {
        debugLog(this, "[$identifier] Google onAdClosed()", tag = FunctionTag.AD_LOAD)
        listener.onGoogleAdClosed()
      }

      override fun onAdFailedToLoad(errorCode: Int) {
        // Only the four known codes get a name. Any other code gives null, which skips the log
        // line but still reaches onGoogleAdFailed below, so the listener hears of every failure.
        val reason = when (errorCode) {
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

      override fun onAdLoaded() {
        debugLog(this, "[$identifier] Google onAdLoaded()", tag = FunctionTag.AD_LOAD)
        listener.onGoogleAdLoaded()
      }
    }
    // Loading starts inside init with a default request. This class has no separate load method,
    // so it makes one request per instance.
    adView.loadAd(PublisherAdRequest.Builder().build())
    debugLog(this, "Google Ad with adUnit: $adUnit initialized.")
  }
}
