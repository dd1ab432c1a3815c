/*
 * The init block builds the children and a VideoAdPlayer that draws on the TextureView and reports
 * back to this view, which passes each event on to listener. The mute state drives the button
 * label, and the first positive progress marks the video viewable once. In the layout editor
 * nothing is built.
 */
package com.lorvera.sdk.ad.videoview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvera.sdk.model.LorveraAdOptions
import com.lorvera.sdk.utils.VideoAdPlayer

/**
 * The video ad view that the layouts hold: the player draws on a full-size TextureView, and an
 * overlay row offers a sound toggle ("Sound on" / "Muted"). Player events go on to `listener`.
 */
class LorveraVideoView : AdVideoView {

  private val textureView = TextureView(context)
  private val audioButton = TextView(context)
  private var options: LorveraAdOptions? = null

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  init {
    if (!isInEditMode) {
      setBackgroundColor(Color.BLACK)
      addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
      audioButton.setTextColor(Color.WHITE)
      // ARGB colour: black at alpha 0x99, about 60% opaque.
      audioButton.setBackgroundColor(0x99000000.toInt())
      audioButton.gravity = Gravity.CENTER
      // Padding is in pixels, not dp.
      audioButton.setPadding(16, 8, 16, 8)
      audioButton.setOnClickListener {
        userClickedAudioButton = true
        toggleAudioState()
      }
      val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
      addView(audioButton, lp)
      player = VideoAdPlayer(context, textureView)
      // With this view as listener, player events reach the onVideo overrides below.
      player.listener = this
      updateAudioButton()
    }
  }

  private fun updateAudioButton() {
    audioButton.text = if (player.mute) "Muted" else "Sound on"
  }

  override fun hideOverlay() {
    // Fades the button out without changing its visibility; overlayGone removes it from the layout
    // instead.
    audioButton.animate().alpha(0f)
    overlayShowing = false
  }

  override fun showOverlay() {
    audioButton.animate().alpha(1f)
    overlayShowing = true
  }

  override fun overlayGone() {
    audioButton.visibility = GONE
  }

  override fun overlayVisible() {
    // The sound toggle shows unless the ad options hide it.
    audioButton.visibility = if (options?.audioButtonDisplayMode?.name == "HIDE") GONE else VISIBLE
  }

  override fun getVideoOptions(): LorveraAdOptions? = options

  override fun setVideoOptions(options: LorveraAdOptions?) {
    this.options = options
    // Visibility is recomputed at once, so new options take effect now, even after overlayGone.
    overlayVisible()
  }

  override fun onVideoInitiate() { listener?.onVideoAdInitiate() }
  override fun onVideoReady() { listener?.onVideoAdReady() }
  override fun onVideoPause() { listener?.onVideoAdPause() }
  override fun onVideoPlay() { listener?.onVideoAdPlay() }
  /**
   * Autoplay is reported as an ordinary play.
   */
  override fun onVideoAutoPlay() { listener?.onVideoAdPlay() }
  override fun onVideoBuffer() { listener?.onVideoAdBuffer() }
  override fun onVideoBufferEnd() { listener?.onVideoAdBufferEnd() }
  override fun onVideoFinish() { listener?.onVideoAdFinish() }
  /**
   * LorveraInterstitial turns this into NO_AD only while it is still LOADING.
   */
  override fun onVideoError() { listener?.onVideoAdFail() }

  override fun onVideoMute() {
    // The label changes before the listener hears, so it already matches the new state.
    updateAudioButton()
    listener?.onVideoAdMute()
  }

  override fun onVideoUnmute() {
    updateAudioButton()
    listener?.onVideoAdUnmute()
  }

  override fun onVideoPlayProgress(progress: Int) {
    listener?.onVideoAdPlayProgress(progress)
    // Only the first progress above 0 sends onVideoViewable: progress 0, 0, 3, 5 sends it once, at
    // 3.
    if (!isViewable && progress > 0) {
      isViewable = true
      listener?.onVideoViewable()
    }
  }
}
