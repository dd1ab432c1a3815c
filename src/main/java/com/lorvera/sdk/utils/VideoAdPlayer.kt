/*
 * Plays one video ad from a URL onto a TextureView and reports its lifecycle to a Listener. Work
 * begins when the view's surface becomes available: in LOADING the URL is set as data source and
 * prepared asynchronously. MediaPlayer callbacks then move the player through READY, PLAYING,
 * PAUSED, FINISHED or FAILED. Every state change goes through setState, which starts or pauses the
 * MediaPlayer, runs a 500 ms progress timer while playing and fires the matching listener
 * callback; DESTROYED is final. Mute is kept as a flag and is applied to volume and audio focus
 * only once the player is prepared, while surface size changes re-fit the video with a
 * scale-and-center matrix.
 */
package com.lorvera.sdk.utils

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import java.util.Timer
import java.util.TimerTask

class VideoAdPlayer(val context: Context, val videoTextureView: TextureView) : MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Receives every lifecycle callback, and events are dropped while it is null. Progress calls
     * arrive on the timer's background thread, not the main thread.
     */
    var listener: Listener? = null
    /**
     * Read only when the surface becomes available in LOADING, so it must be set before the view's
     * surface is ready; later changes do not reach an already prepared player.
     */
    var videoUrl = ""

    /**
     * Lifecycle stages moved through by setState; DESTROYED is final because setState refuses any
     * change after it.
     */
    enum class State {
        LOADING,
        PREPARING,
        READY,
        PLAYING,
        PAUSED,
        FINISHED,
        FAILED,
        DESTROYED
    }

    /**
     * Starts at LOADING, which is what makes the first surface callback prepare the video.
     */
    var state = State.LOADING
        private set

    /**
     * Desired mute setting, kept even before preparation so onPrepared can apply a pending mute.
     */
    var mute = false
        private set

    /**
     * When true, the player starts itself once prepared or when its surface returns in READY, and
     * that first start reports onVideoAutoPlay instead of onVideoPlay.
     */
    var canAutoPlay = false

    /**
     * Reads and seeks the MediaPlayer directly, without going through setState or notifying the
     * listener.
     */
    var currentPosition: Int
        get() = mediaPlayer.currentPosition
        set(value) {
            mediaPlayer.seekTo(value)
        }

    val duration: Int
        get() = mediaPlayer.duration

    private val mediaPlayer = MediaPlayer()
    /**
     * Last size of the view's surface, 0 x 0 until onSurfaceTextureAvailable runs; onPrepared fits
     * the video to it.
     */
    private var videoSize = Size(0, 0)
    /**
     * Set once in onPrepared and never reset here; it gates applyMute and the stop call in
     * destroy, which the MediaPlayer rejects before preparation.
     */
    private var prepared = false

    /**
     * Created on entering PLAYING and discarded by cancelProgressTimer, since a cancelled Timer
     * cannot schedule again.
     */
    private var progressTimer: Timer? = null
    private var progressTask: TimerTask? = null

    /**
     * Registers this object for every player and surface callback; the surface callback is what
     * starts preparation.
     */
    init {
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setOnVideoSizeChangedListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setScreenOnWhilePlaying(true)
        videoTextureView.surfaceTextureListener = this
    }

    /**
     * A transition to the same state does nothing, so repeated play() or pause() calls don't
     * re-fire callbacks. Example: READY to PLAYING with canAutoPlay starts the player, schedules
     * progress and fires onVideoAutoPlay, while PAUSED to PLAYING fires onVideoPlay.
     */
    fun setState(newState: State) {
        val oldState = state
        if (oldState == State.DESTROYED) {
            errorLog("Player is destroyed, cannot change to state: $newState", FunctionTag.VIDEO)
            return
        }
        if (oldState != newState) {
            state = newState
            when (state) {
                State.READY -> listener?.onVideoReady()
                State.PLAYING -> {
                    mediaPlayer.start()
                    // Timer and task are created only if absent, so entering PLAYING never stacks
                    // a second progress task.
                    if (progressTimer == null) {
                        progressTimer = Timer()
                    }
                    if (progressTask == null) {
                        val task = object : TimerTask() {
                            override fun run() {
                                // The MediaPlayer can throw here if it was released or failed
                                // between ticks, so that tick is just skipped.
                                try {
                                    listener?.onVideoPlayProgress(mediaPlayer.currentPosition)
                                } catch (ex: IllegalStateException) {
                                    debugLog("Progress read failed: ${ex.message}")
                                }
                            }
                        }
                        progressTask = task
                        // First tick after 500 ms, then every 500 ms, on the Timer's own thread.
                        progressTimer?.schedule(task, 500, 500)
                    }
                    if (canAutoPlay && oldState == State.READY) {
                        listener?.onVideoAutoPlay()
                    } else {
                        listener?.onVideoPlay()
                    }
                }
                State.PAUSED -> {
                    mediaPlayer.pause()
                    cancelProgressTimer()
                    listener?.onVideoPause()
                }
                State.FINISHED -> {
                    cancelProgressTimer()
                    listener?.onVideoFinish()
                }
                State.FAILED -> {
                    cancelProgressTimer()
                    listener?.onVideoError()
                }
                else -> {}
            }
        }
    }

    /**
     * State goes to DESTROYED first so later player or surface callbacks can no longer change it,
     * and the timer is cancelled explicitly because that transition does nothing else. Release
     * sits in its own try so it still runs when muting or stopping throws.
     */
    fun destroy() {
        debugLog("destroy()", FunctionTag.VIDEO)
        setState(State.DESTROYED)
        cancelProgressTimer()
        try {
            applyMute(true)
            if (prepared) {
                mediaPlayer.stop()
            }
        } catch (ex: Exception) {
            errorLog("destroy()", ex, FunctionTag.VIDEO)
        }

        try {
            mediaPlayer.release()
        } catch (ex: Exception) {
            errorLog("destroy() release player", ex, FunctionTag.VIDEO)
        }
    }

    fun mute() {
        applyMute(true)
    }

    /**
     * Every kind of focus loss mutes, which also abandons focus and fires onVideoMute; focus gains
     * are ignored, so sound returns only through an explicit unmute.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                try {
                    debugLog("onAudioFocusChange: received AUDIOFOCUS_LOSS, turning FM off")
                    mute()
                } catch (ex: IllegalStateException) {
                    errorLog("onAudioFocusChange error.", ex)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                try {
                    debugLog("onAudioFocusChange: received AUDIOFOCUS_LOSS_TRANSIENT")
                    mute()
                } catch (ex: IllegalStateException) {
                    errorLog("onAudioFocusChange error.", ex)
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                try {
                    debugLog("onAudioFocusChange: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                    mute()
                } catch (ex: IllegalStateException) {
                    errorLog("onAudioFocusChange error.", ex)
                }
            }
        }
    }

    /**
     * Logs only the low end, exactly 50 and the high end; for example 3, 50 and 97 are logged
     * while 40 is not.
     */
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
        if (percent <= 5 || percent == 50 || percent >= 95) {
            debugLog("onBufferingUpdate: $percent")
        }
    }

    /**
     * No FINISHED transition after FAILED, so an error is not followed by a finish callback.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        if (mp != null) {
            if (state == State.FAILED) {
                debugLog("Video is completed after failure")
            } else {
                debugLog("Video is completed", FunctionTag.VIDEO)
                setState(VideoAdPlayer.State.FINISHED)
            }
        } else {
            errorLog("Video is completed with MediaPlayer == null", FunctionTag.VIDEO)
        }
    }

    /**
     * Returning true marks the error handled, so the MediaPlayer does not go on to call
     * onCompletion.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        debugLog("onError: what: $what extra: $extra")
        setState(State.FAILED)
        return true
    }

    /**
     * Only buffering start and end reach the listener; returning false leaves all info unhandled.
     */
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        debugLog("onInfo: what: $what extra: $extra")
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                listener?.onVideoBuffer()
            }
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                listener?.onVideoBufferEnd()
            }
        }
        return false
    }

    /**
     * Applies any mute requested earlier, fits the video to the last known surface size, then
     * enters READY before play() so the PLAYING transition sees READY and can report auto-play.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        if (mp != null) {
            debugLog("Video is prepared", FunctionTag.VIDEO)
            prepared = true
            if (mute) {
                applyMute(true)
            }
            adjustAspectRatio(videoSize.width, videoSize.height, mp.videoWidth, mp.videoHeight)
            setState(State.READY)
            if (canAutoPlay) {
                debugLog("Auto-play video ad", FunctionTag.VIDEO)
                play()
            } else {
                // Without auto-play the player stays READY at position 0 until play() is called.
                mp.seekTo(0)
            }
        } else {
            errorLog("Video is prepared with MediaPlayer == null", FunctionTag.VIDEO)
        }
    }

    /**
     * Runs each time the view gets a surface, including after one was destroyed. The new surface
     * is attached first, then the state decides the rest: LOADING starts preparation, READY,
     * PLAYING and PAUSED re-fit the video, and PLAYING also restarts output paused in
     * onSurfaceTextureDestroyed.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        debugLog("onSurfaceTextureAvailable($width x $height) state:$state")
        videoSize = Size(width, height)
        if (state != State.DESTROYED) {
            val surface = Surface(surfaceTexture)
            mediaPlayer.setSurface(surface)
            when (state) {
                State.LOADING -> {
                    debugLog("Prepare video: $videoUrl")
                    try {
                        mediaPlayer.setDataSource(videoUrl)
                        // Returns at once and onPrepared or onError follows later; an exception
                        // here fails the ad without firing onVideoInitiate.
                        mediaPlayer.prepareAsync()
                        setState(State.PREPARING)
                        listener?.onVideoInitiate()
                    } catch (ex: Exception) {
                        errorLog("Prepare video failed.", ex, FunctionTag.VIDEO)
                        setState(State.FAILED)
                    }
                }
                State.READY -> {
                    adjustAspectRatio(width, height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                    if (canAutoPlay) {
                        play()
                    }
                }
                State.PLAYING -> {
                    adjustAspectRatio(width, height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                    // State is still PLAYING because onSurfaceTextureDestroyed paused the player
                    // directly, so start() is called here instead of play(), which setState would
                    // ignore.
                    mediaPlayer.start()
                    mediaPlayer.seekTo(currentPosition)
                }
                State.PAUSED -> {
                    adjustAspectRatio(width, height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                    mediaPlayer.seekTo(currentPosition)
                }
                else -> {}
            }
        }
    }

    /**
     * Pauses only the MediaPlayer and leaves state PLAYING so a returning surface resumes it;
     * returning true lets the TextureView release the SurfaceTexture.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture?): Boolean {
        debugLog("onSurfaceTextureDestroyed()")
        try {
            when (state) {
                State.PLAYING -> mediaPlayer.pause()
                else -> {}
            }
        } catch (ex: IllegalStateException) {
            debugLog("onSurfaceTextureDestroyed() ${ex.message}")
        }
        return true
    }

    /**
     * Keeps videoSize current for later fitting and re-fits immediately.
     */
    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        debugLog("onSurfaceTextureSizeChanged($width x $height)")
        videoSize = Size(width, height)
        adjustAspectRatio(width, height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) {
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        debugLog("onVideoSizeChanged: $width x $height")
    }

    fun pause() {
        setState(State.PAUSED)
    }

    /**
     * This and playByAutoPause toggle only the MediaPlayer while state stays PLAYING; no listener
     * call is made and the progress timer keeps running.
     */
    fun pauseByAutoPause() {
        if (state == State.PLAYING && mediaPlayer.isPlaying) {
            debugLog("Video auto-paused", FunctionTag.VIDEO)
            mediaPlayer.pause()
        }
    }

    fun play() {
        setState(State.PLAYING)
    }

    fun playByAutoPause() {
        if (state == State.PLAYING && !mediaPlayer.isPlaying) {
            debugLog("Video play from auto-paused", FunctionTag.VIDEO)
            mediaPlayer.start()
        }
    }

    /**
     * Seeks to 0 in every state; when already PLAYING, start() is called directly because setState
     * ignores PLAYING to PLAYING, otherwise play() runs the full transition, so from FINISHED it
     * restarts the timer and fires onVideoPlay.
     */
    fun replay() {
        mediaPlayer.seekTo(0)
        if (state == State.PLAYING) {
            mediaPlayer.start()
        } else {
            play()
        }
    }

    fun unmute() {
        applyMute(false)
    }

    /**
     * The flag is stored at once, but volume and focus change only once prepared. Unmuting
     * requests transient focus and raises the volume only if it is granted.
     */
    fun applyMute(mute: Boolean) {
        this.mute = mute
        if (prepared) {
            val audioService = context.getSystemService(Context.AUDIO_SERVICE)
            // A failed cast yields null, so muting skips abandoning focus and unmuting never gets
            // a grant.
            val audioManager = audioService as? AudioManager
            if (this.mute) {
                debugLog("Video ad mute", FunctionTag.VIDEO)
                mediaPlayer.setVolume(0f, 0f)
                audioManager?.abandonAudioFocus(this)
                listener?.onVideoMute()
            } else {
                if (audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    debugLog("Video ad unmute", FunctionTag.VIDEO)
                    mediaPlayer.setVolume(1f, 1f)
                    listener?.onVideoUnmute()
                } else {
                    errorLog("AUDIOFOCUS_REQUEST not granted, cannot set unmute")
                }
            }
        }
    }

    // Scales and centers the texture so the video keeps its aspect ratio inside the view
    fun adjustAspectRatio(viewWidth: Int, viewHeight: Int, videoWidth: Int, videoHeight: Int) {
        debugLog("adjustAspectRatio: $viewWidth x $viewHeight $videoWidth x $videoHeight")

        // The ratio is height over width. Example: a 1080 x 1920 view with a 1920 x 1080 video
        // gives 0.5625 and newHeight 607, which fits, so left is 0 and top 656. A 1920 x 1080 view
        // with a 1080 x 1920 video gives newHeight 3413, too tall, so height becomes 1080, width
        // 607 and left 656.
        val aspectRatio = videoHeight.toDouble() / videoWidth
        var newWidth = viewWidth
        var newHeight = (viewWidth * aspectRatio).toInt()
        if (newHeight >= viewHeight) {
            newHeight = viewHeight
            newWidth = (viewHeight / aspectRatio).toInt()
        }
        val left = (viewWidth - newWidth) / 2
        val top = (viewHeight - newHeight) / 2

        val matrix = Matrix()
        videoTextureView.getTransform(matrix)
        // Scale factors are relative to the view because a TextureView maps its content to its
        // full bounds; translating after scaling centers the smaller image.
        matrix.setScale(newWidth.toFloat() / viewWidth, newHeight.toFloat() / viewHeight)
        matrix.postTranslate(left.toFloat(), top.toFloat())
        videoTextureView.setTransform(matrix)
    }

    /**
     * Cancels the task, purges it from the queue and ends the Timer thread, then clears both
     * references so the next PLAYING entry builds new ones.
     */
    private fun cancelProgressTimer() {
        progressTask?.cancel()
        progressTask = null
        progressTimer?.purge()
        progressTimer?.cancel()
        progressTimer = null
    }

    /**
     * Fired from setState transitions, preparation, buffering info and mute changes;
     * onVideoPlayProgress gets the position in milliseconds from a background thread.
     */
    interface Listener {
        fun onVideoInitiate()
        fun onVideoReady()
        fun onVideoPause()
        fun onVideoPlay()
        fun onVideoAutoPlay()
        fun onVideoPlayProgress(progress: Int)
        fun onVideoBuffer()
        fun onVideoBufferEnd()
        fun onVideoMute()
        fun onVideoUnmute()
        fun onVideoFinish()
        fun onVideoError()
    }
}
