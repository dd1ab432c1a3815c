/*
 * Builds an interstitial holding a video view, an optional web view and a close button, using the
 * JP layout and views when LorveraSettingsManager.locale is JP. The same locale check picks the
 * layout in init and the views in the getters, which keeps them paired. On an orientation change,
 * landscape hides the web view, goes fullscreen and unmutes the video, while portrait does the
 * reverse; audio changes only until the user has used the audio button. Each change is then
 * reported to orientationListener.
 */
package com.lorvera.sdk.ad.content

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.warningLog
import kotlinx.android.synthetic.main.hotmob_video_interstitial.view.*
import kotlinx.android.synthetic.main.hotmob_video_interstitial_jp.view.*

internal class VideoInterstitial(context: Context) : AdContent(context) {
  interface OrientationListener {
    fun onContentToPortrait()
    fun onContentToLandscape()
  }
  // The view is looked up again on each access, so it matches the inflated layout only while the
  // locale stays as it was during init.
  val adVideoView: AdVideoView
    get() {
      return when (LorveraSettingsManager.locale) {
        LorveraSettingsManager.Locale.JP -> jpVideoView
        else -> videoView
      }
    }
  val adWebView: AdWebView
    get() {
      return when (LorveraSettingsManager.locale) {
        LorveraSettingsManager.Locale.JP -> jpHTMLWebView
        else -> HTMLWebView
      }
    }
  @JvmName("adWebViewOf") fun getAdWebView(): AdWebView = adWebView
  override val closeButton: CloseButton
  // Setting false hides the web view with GONE, and onConfigurationChanged toggles the web view
  // only while this is true, so a hidden web view stays hidden in both orientations.
  var hasWebView = true
    set(value) {
      field = value
      adWebView.visibility = if (hasWebView) View.VISIBLE else View.GONE
    }
  var orientationListener: OrientationListener? = null

  init {
    when (LorveraSettingsManager.locale) {
      LorveraSettingsManager.Locale.JP -> LayoutInflater.from(context).inflate(R.layout.lorvera_video_interstitial_jp, this, true)
      else -> LayoutInflater.from(context).inflate(R.layout.lorvera_video_interstitial, this, true)
    }

    contentDescription = "Lorvera Interstitial"

    // The close button is assigned after inflation because the synthetic view references resolve
    // only once the layout is attached to this view.
    closeButton = when (LorveraSettingsManager.locale) {
      LorveraSettingsManager.Locale.JP -> CloseButton(jpCloseButtonView as ViewGroup)
      else -> CloseButton(closeButtonView as ViewGroup)
    }
  }

  // Clears the video and orientation listeners and stops the countdown, so no callback reaches
  // this content after teardown.
  override fun destroy() {
    adWebView.release()
    adWebView.destroy()

    adVideoView.listener = null
    adVideoView.destroy()

    closeButton.stopCloseCountdown()

    orientationListener = null
  }

  override fun onConfigurationChanged(newConfig: Configuration?) {
    super.onConfigurationChanged(newConfig)

    // With no parent, or a parent whose context is not an Activity, the fullscreen flag steps are
    // skipped but visibility, audio and the listener are still handled.
    val context = (parent as? View)?.context as? Activity

    if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (hasWebView) {
        adWebView.visibility = View.GONE
      }

      // Once the user has tapped the audio button, their choice is kept across rotations.
      if (!adVideoView.userClickedAudioButton) {
        adVideoView.unmute()
      }

      context?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

      orientationListener?.onContentToLandscape()
    } else {
      if (hasWebView) {
        adWebView.visibility = View.VISIBLE
      }

      if (!adVideoView.userClickedAudioButton) {
        adVideoView.mute()
      }

      context?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

      orientationListener?.onContentToPortrait()
    }
  }

  override fun showWithSize(width: Int, height: Int) {
    warningLog(this, "showWithSize() has no effect on Video Interstitial")
  }
}
