/*
 * Base view for video ads: a RelativeLayout that hands playback to a VideoAdPlayer, while
 * subclasses supply the overlay and options handling. Every constructor calls makePreview, which
 * only adds a placeholder label inside a layout editor. The player is lateinit, so it must be
 * assigned before any playback, URL or state method, or destroy, is called. If it is not, an
 * UninitializedPropertyAccessException is thrown. The viewability, quartile and button-click flags
 * are declared here, but this class never reads or writes them.
 */
package com.lorvera.sdk.ad.videoview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvera.sdk.model.LorveraAdOptions
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.VideoAdPlayer
import com.lorvera.sdk.utils.debugLog

abstract class AdVideoView : RelativeLayout, VideoAdPlayer.Listener {


  interface AdVideoViewListener {
    fun onVideoAdBuffer()
    fun onVideoAdBufferEnd()
    fun onVideoAdFail()
    fun onVideoAdFinish()
    fun onVideoAdInitiate()
    fun onVideoAdLanding()
    fun onVideoAdMute()
    fun onVideoAdPause()
    fun onVideoAdPlay()
    fun onVideoAdPlayProgress(progress: Int)
    fun onVideoAdReady()
    fun onVideoAdReplay()
    fun onVideoAdResize()
    fun onVideoAdUnmute()
    fun onVideoViewable()
  }

  abstract fun hideOverlay()
  abstract fun getVideoOptions(): LorveraAdOptions?
  abstract fun setVideoOptions(options: LorveraAdOptions?)
  abstract fun overlayGone()
  abstract fun overlayVisible()
  abstract fun showOverlay()

  constructor(context: Context) : super(context) {
    makePreview()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    makePreview()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    makePreview()
  }

  lateinit var player: VideoAdPlayer

  var listener: AdVideoViewListener? = null

  open var noLanding = false

  var overlayShowing = true
  var isViewable = false
  var hasPlayed25 = false
  var hasPlayed50 = false
  var hasPlayed75 = false

  var userClickedAudioButton = false
  var userClickedPauseButton = false

  /**
   * Releases only the player; child views are left in place. An override should call super so that
   * the player is still released.
   */
  open fun destroy() {
    debugLog(this, "destroy()", tag = FunctionTag.VIDEO)
    player.destroy()
  }

  /**
   * Reads the player's state directly, so it throws if player has not been assigned yet.
   */
  fun getState() = player.state

  open fun getVideoUrl() = player.videoUrl
  open fun setVideoUrl(value: String) { player.videoUrl = value }

  @SuppressLint("SetTextI18n")
  fun makePreview() {
    // isInEditMode is true only in layout editor previews, so at runtime nothing is added and the
    // view stays empty until a subclass fills it.
    if (isInEditMode) {
      val tv = TextView(context)
      tv.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
      tv.gravity = Gravity.CENTER
      tv.textSize = 32f
      tv.setTextColor(Color.GRAY)
      setBackgroundColor(Color.DKGRAY)
      tv.text = "Video View"
      addView(tv)
    }
  }

  open fun mute() {
    player.mute()
  }

  open fun pauseByAutoPause() {
    player.pauseByAutoPause()
  }

  open fun playByAutoPause() {
    player.playByAutoPause()
  }

  /**
   * The player restarts before the listener is notified. The listener may be null, in which case
   * the replay still happens. onVideoAdReplay is the only listener callback this class invokes
   * itself.
   */
  open fun replay() {
    player.replay()
    listener?.onVideoAdReplay()
  }

  /**
   * Picks the action from the player's current mute flag: if muted, it unmutes, otherwise it
   * mutes. It does not set userClickedAudioButton, so callers that record a user tap must set it
   * themselves.
   */
  open fun toggleAudioState() {
    if (player.mute) player.unmute() else player.mute()
  }

  open fun unmute() {
    player.unmute()
  }

}
