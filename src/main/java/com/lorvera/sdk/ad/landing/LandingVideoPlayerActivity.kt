/*
 * Plays a landing-page video full screen and keeps an auto-hiding control bar over it.
 * VideoAdPlayer does the playback and calls back through the Listener methods, which swap the
 * play, pause and replay buttons, the loading indicator, the sound icons, the seek bar and the
 * time label. controlBarVisible, hideTimer and hideTask are shared state: playback schedules a
 * fade-out after 3 seconds, a tap on the video brings the bar back through ControlBarShowTask, and
 * pausing or finishing cancels the pending hide. onCreate must run before any callback, because
 * player and both animations are lateinit.
 */
package com.lorvera.sdk.ad.landing

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.lorvera.sdk.R
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.VideoAdPlayer
import com.lorvera.sdk.utils.debugLog
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class LandingVideoPlayerActivity : Activity(), VideoAdPlayer.Listener, SeekBar.OnSeekBarChangeListener {

  companion object {
    /**
     * Intent extra key for the video URL; getStringExtra yields null when the caller omits it, and
     * that null goes to the player as is.
     */
    const val LANDING_VIDEO_URL = "LANDING_VIDEO_URL"
  }

  private lateinit var player: VideoAdPlayer

  private var hideTimer: Timer? = null

  private var hideTask: TimerTask? = null

  /**
   * Internal so that ControlBarShowTask can start it on the bar.
   */
  internal lateinit var controlBarFadeIn: Animation

  private lateinit var controlBarFadeOut: Animation

  /**
   * Set false inside the hide task and true just before a ControlBarShowTask is posted, so it
   * tracks the intended state rather than the finished animation.
   */
  private var controlBarVisible = true

  /**
   * Drops any pending fade-out; it runs before a new one is scheduled, so only the newest timer
   * can fire.
   */
  private fun cancelHideTimer() {
    hideTask?.cancel()
    hideTask = null
    hideTimer?.purge()
    hideTimer?.cancel()
    hideTimer = null
  }

  // Fades the control bar out after 3 seconds while the video is playing
  private fun scheduleHideControlBar() {
    // When the bar is hidden or the video is not PLAYING this does nothing, and any timer already
    // pending is left in place.
    if (controlBarVisible) {
      if (player.state == VideoAdPlayer.State.PLAYING) {
        cancelHideTimer()
        hideTimer = Timer().also {
          hideTask = object : TimerTask() {
            override fun run() {
              // The view and the flag may only be touched on the UI thread, so the timer thread
              // posts this work there.
              runOnUiThread {
                findViewById<LinearLayout>(R.id.landingVideoControlBar)
                  .startAnimation(controlBarFadeOut)
                controlBarVisible = false
              }
              // The task is one-shot, so the Timer is released once it has fired.
              cancelHideTimer()
            }
          }
        }
        // A single run after a 3000 ms delay.
        hideTimer!!.schedule(hideTask, 3000L)
      }
    }
  }

  override fun onBackPressed() {
    debugLog("Landing Video Player close")
    finish()
    overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.lorvera_landing_video_player)

    val videoUrl = intent.getStringExtra(LANDING_VIDEO_URL)

    player = VideoAdPlayer(
      this,
      findViewById<TextureView>(R.id.landingVideoTextureView)
    ).also {
      it.canAutoPlay = true
      it.listener = this
      it.videoUrl = videoUrl
    }

    findViewById<ImageView>(R.id.landingVideoPlayButton)
      .setOnClickListener {
        player.play()
      }

    findViewById<ImageView>(R.id.landingVideoPauseButton)
      .setOnClickListener {
        player.pause()
      }

    findViewById<ImageView>(R.id.landingVideoReplayButton)
      .setOnClickListener {
        player.replay()
      }

    findViewById<RelativeLayout>(R.id.landingVideoAudioButton)
      .setOnClickListener {
        // Restarts the hide countdown, so the bar stays up while the user is working the controls.
        scheduleHideControlBar()
        if (player.mute) {
          player.unmute()
        } else {
          player.mute()
        }
      }

    findViewById<ImageView>(R.id.landingVideoCloseButton)
      .setOnClickListener {
        debugLog("Landing Video Player close")
        finish()
        overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
      }

    // While the bar is shown, a tap toggles playback by state: PLAYING pauses, PAUSED plays,
    // FINISHED replays. While it is hidden, a tap only shows the bar.
    findViewById<TextureView>(R.id.landingVideoTextureView)
      .setOnClickListener {
        if (controlBarVisible) {
          if (player.state == VideoAdPlayer.State.PLAYING) {
            player.pause()
          } else if (player.state == VideoAdPlayer.State.PAUSED) {
            player.play()
          } else if (player.state == VideoAdPlayer.State.FINISHED) {
            player.replay()
          }
          scheduleHideControlBar()
        } else {
          if (!controlBarVisible) {
            controlBarVisible = true
            // The click already runs on the UI thread, so runOnUiThread runs the task at once.
            runOnUiThread(ControlBarShowTask(this@LandingVideoPlayerActivity))
          }
          scheduleHideControlBar()
        }
      }

    findViewById<SeekBar>(R.id.landingVideoSeekBar).setOnSeekBarChangeListener(this)

    controlBarFadeIn = AnimationUtils.loadAnimation(this, R.anim.lorvera_video_control_fade_in)
    controlBarFadeOut = AnimationUtils.loadAnimation(this, R.anim.lorvera_video_control_fade_out)

    controlBarFadeIn.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {}

      // Keeps the bar VISIBLE once the fade-in has ended.
      override fun onAnimationEnd(animation: Animation?) {
        findViewById<LinearLayout>(R.id.landingVideoControlBar).let {
          it.visibility = View.VISIBLE
        }
      }

      override fun onAnimationStart(animation: Animation?) {}
    })

    controlBarFadeOut.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationRepeat(animation: Animation?) {}

      // GONE takes the bar out of the layout only after the fade-out ends, so it stays visible
      // while it fades.
      override fun onAnimationEnd(animation: Animation?) {
        findViewById<LinearLayout>(R.id.landingVideoControlBar).let {
          it.visibility = View.GONE
        }
      }

      override fun onAnimationStart(animation: Animation?) {}
    })
  }

  override fun onDestroy() {
    super.onDestroy()
    // Releases the player when the activity goes away.
    player.destroy()
  }

  override fun onPause() {
    super.onPause()
    // Leaving the foreground closes the player for good, so playback never resumes later.
    finish()
  }

  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    if (fromUser) {
      // Treats progress as a percentage of duration, for example 25 of 120000 gives 30000. The
      // fromUser check keeps updates made by onVideoPlayProgress from seeking.
      player.currentPosition = ((progress.toDouble() / 100 * player.duration.toDouble()).toInt())
    }
  }

  override fun onStart() {
    super.onStart()
    OverlayManager.showOverlay(this)
  }

  override fun onStartTrackingTouch(seekBar: SeekBar?) {
    // Playback stays paused for the whole drag.
    player.pause()
  }

  override fun onStop() {
    super.onStop()
    OverlayManager.hideOverlay(this)
  }

  override fun onStopTrackingTouch(seekBar: SeekBar?) {
    // Resumes on release, even if the video was paused before the drag began.
    player.play()
  }

  /**
   * Auto-start runs the same steps as a normal play.
   */
  override fun onVideoAutoPlay() {
    onVideoPlay()
  }

  override fun onVideoBuffer() {
    findViewById<ProgressBar>(R.id.landingVideoLoadingIndicator).let {
      it.visibility = View.VISIBLE
    }
  }

  override fun onVideoBufferEnd() {
    findViewById<ProgressBar>(R.id.landingVideoLoadingIndicator).let {
      it.visibility = View.GONE
    }
  }

  override fun onVideoError() {

  }

  override fun onVideoFinish() {
    findViewById<ImageView>(R.id.landingVideoPlayButton).let {
      it.visibility = View.GONE
    }

    findViewById<ImageView>(R.id.landingVideoPauseButton).let {
      it.visibility = View.GONE
    }

    findViewById<ImageView>(R.id.landingVideoReplayButton).let {
      it.visibility = View.VISIBLE
    }

    // The bar is forced visible and kept up so that the replay button can be reached.
    cancelHideTimer()

    if (!controlBarVisible) {
      controlBarVisible = true
      runOnUiThread(ControlBarShowTask(this@LandingVideoPlayerActivity))
    }
  }

  override fun onVideoInitiate() {

  }

  override fun onVideoMute() {
    findViewById<ImageView>(R.id.landingVideoSoundOn).let {
      it.visibility = View.GONE
    }

    findViewById<ImageView>(R.id.landingVideoSoundOff).let {
      it.visibility = View.VISIBLE
    }
  }

  override fun onVideoPause() {
    findViewById<ImageView>(R.id.landingVideoPlayButton).let {
      it.visibility = View.VISIBLE
    }

    findViewById<ImageView>(R.id.landingVideoPauseButton).let {
      it.visibility = View.GONE
    }

    findViewById<ImageView>(R.id.landingVideoReplayButton).let {
      it.visibility = View.GONE
    }

    // No pending hide survives a pause, so the bar stays up.
    cancelHideTimer()
  }

  override fun onVideoPlay() {
    findViewById<ImageView>(R.id.landingVideoPlayButton).let {
      it.visibility = View.GONE
    }

    findViewById<ImageView>(R.id.landingVideoPauseButton).let {
      it.visibility = View.VISIBLE
    }

    findViewById<ImageView>(R.id.landingVideoReplayButton).let {
      it.visibility = View.GONE
    }

    // Starts the 3-second hide countdown.
    scheduleHideControlBar()
  }

  @SuppressLint("SetTextI18n")
  override fun onVideoPlayProgress(progress: Int) {
    // Integer percent, for example 30000 * 100 / 120000 = 25. The duration must be non-zero, since
    // integer division by zero throws.
    findViewById<SeekBar>(R.id.landingVideoSeekBar).progress =
      (progress * 100 / player.duration)

    // Reads player.currentPosition rather than the progress argument, for example 754000 gives
    // 754, so seconds = 34 and minutes = 12, shown as "12:34".
    var minutes = player.currentPosition / 1000
    val seconds = minutes % 60
    minutes /= 60

    // "00" pads each part to two digits.
    val timeLabelFormatter = DecimalFormat("00")

    runOnUiThread {
      findViewById<TextView>(R.id.landingVideoTimeLabel).text =
        "${timeLabelFormatter.format(minutes)}:${timeLabelFormatter.format(seconds)}"
    }
  }

  /**
   * Ready hides the loading indicator, the same as the end of buffering.
   */
  override fun onVideoReady() {
    findViewById<ProgressBar>(R.id.landingVideoLoadingIndicator).let {
      it.visibility = View.GONE
    }
  }

  override fun onVideoUnmute() {
    findViewById<ImageView>(R.id.landingVideoSoundOn).let {
      it.visibility = View.VISIBLE
    }

    findViewById<ImageView>(R.id.landingVideoSoundOff).let {
      it.visibility = View.GONE
    }
  }
}
