/*
 * Tracks video playback events for one ad per session and reports selected ones to the server.
 * createTrackingSession must run first to store the ad model, code and content; until then, and
 * after clear, the public tracking calls log an error and return. trackVideoAction applies
 * per-action filters, then reportVideoAction sends each action at most once per session, with
 * videoActions as the record of what was sent. clear empties that record and closes the session so
 * a new one can be opened.
 */
package com.lorvera.sdk.utils

import android.content.Context
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.VideoBanner
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.network.NetworkManager

/**
 * LorveraAdTracker
 *
 * Lorvera Ad Tracker
 *
 */
class LorveraAdTracker {

    /**
     * VideoAction
     *
     * Actions for tracking video play status
     *
     */
    enum class VideoAction(public val value: String) {

        INIT("init"),
        LOAD("load"),
        BUFFER_START("bufferStart"),
        BUFFER_FINISH("bufferFinish"),
        ERROR("error"),
        CLICK("click"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PORTRAIT_TO_LANDSCAPE("p2l"),
        LANDSCAPE_TO_PORTRAIT("l2p"),
        PAUSE("pause"),
        PLAY("play"),
        REPLAY("replay"),
        END("end"),
        VIEWABLE("viewable"),
        PLAYED_25("play25"),
        PLAYED_50("play50"),
        PLAYED_75("play75"),
        FULLSCREEN("fullscreen"),
        INLINE("inline");

        /**
         * The string value is what reportVideoAction sends as the action parameter, so
         * PORTRAIT_TO_LANDSCAPE goes out as "p2l".
         */
        override fun toString(): String {
            return this.value
        }
    }

    /**
     * Ad object
     */
    private lateinit var model: LorveraAd
    /**
     * These lateinit fields are only read after a sessionCreated check, because reading them
     * before createTrackingSession would throw UninitializedPropertyAccessException.
     */
    private lateinit var adCode: String
    private lateinit var adContent: AdContent

    /**
     * Tracking session created flag
     */
    var sessionCreated: Boolean = false
        /**
         * Only createTrackingSession and clear change this flag.
         */
        private set

    /**
     * Impression tracking flag
     */
    private var impressionTracked: Boolean = false

    /**
     * VideoAction report list.
     */
    private val videoActions = linkedSetOf<VideoAction>()

    /**
     * Create the tracking session
     *
     * You must call this API before tracking, otherwise the tracker will ignore tracking APIs automatically.
     */
    internal fun createTrackingSession(model: LorveraAd, adCode: String, adContent: AdContent) {
        // A second call keeps the first model, code and content and only logs an error, so clear
        // must run before a new session can be opened.
        if (!sessionCreated) {
            sessionCreated = true
            this.model = model
            this.adCode = adCode
            this.adContent = adContent
            debugLog(this, "$adCode-${model.token} createTrackingSession()")
        } else {
            errorLog(this, "Session already created. Please check for missing tracker clear or duplicate calls.")
        }
    }

    /**
     * Track Ad impression
     */
    fun trackImpression() {
        if (!sessionCreated) {
            errorLog(this,"Tracking session not created.")
            return
        }
        // This only sets a local flag once per tracker; no request is sent from here.
        if (!impressionTracked)
            impressionTracked = true
    }

    /**
     * Track video playing action
     */
    fun trackVideoAction(context:Context, action: VideoAction) {
        if (!sessionCreated) {
            errorLog(this,"Tracking session not created.")
            return
        }
        debugLog(this, "$adCode-${model.token} trackVideoAction($action)")
        try {
            // LOAD, BUFFER_START, BUFFER_FINISH, MUTE, FULLSCREEN and INLINE fall into the empty
            // else branch, so they are logged above but never reported.
            when (action) {
                // These go straight to reportVideoAction, which still drops repeats, so END is
                // sent at most once per session even after a REPLAY.
                VideoAction.END, VideoAction.REPLAY,
                VideoAction.ERROR, VideoAction.PORTRAIT_TO_LANDSCAPE -> {
                    reportVideoAction(context, action)
                }
                // Landscape-to-portrait is reported only once portrait-to-landscape has been
                // recorded in this session, so a rotation back without a prior rotation out is
                // dropped.
                VideoAction.LANDSCAPE_TO_PORTRAIT -> {
                    if (videoActions.contains(VideoAction.PORTRAIT_TO_LANDSCAPE)) {
                        reportVideoAction(context, action)
                    }
                }
                // Only the first PLAY of the session is reported; later resumes are skipped.
                VideoAction.PLAY -> {
                    if (!videoActions.contains(VideoAction.PLAY)) {
                        reportVideoAction(context, action)
                    }
                }
                VideoAction.CLICK -> {
                    reportVideoAction(context, action)
                }
                VideoAction.VIEWABLE, VideoAction.PLAYED_25, VideoAction.PLAYED_50, VideoAction.PLAYED_75 -> {
                    reportVideoAction(context, action)
                }
                VideoAction.INIT -> {
                    reportVideoAction(context, action)
                }
                // PAUSE is reported only when the content's video view says the user pressed the
                // pause button; content that is neither VideoBanner nor VideoInterstitial gives
                // false and nothing is sent.
                VideoAction.PAUSE -> {
                    val clicked = when (val content = this@LorveraAdTracker.adContent) {
                        is VideoBanner -> {
                            content.videoView.userClickedPauseButton
                        }
                        is VideoInterstitial -> {
                            content.adVideoView.userClickedPauseButton
                        }
                        else -> {
                            false
                        }
                    }
                    if (clicked) {
                        reportVideoAction(context, action)
                    }
                }
                // UNMUTE follows the same rule as PAUSE, using the audio button flag instead.
                VideoAction.UNMUTE -> {
                    val clicked = when (val content = this@LorveraAdTracker.adContent) {
                        is VideoBanner -> {
                            content.videoView.userClickedAudioButton
                        }
                        is VideoInterstitial -> {
                            content.adVideoView.userClickedAudioButton
                        }
                        else -> {
                            false
                        }
                    }
                    if (clicked) {
                        reportVideoAction(context, action)
                    }
                }
                else -> {

                }
            }
        } catch (e: Exception) {
            // Exceptions thrown while filtering or starting a report are logged here and not
            // passed to the caller.
            errorLog(this, "trackVideoAction() failed.", e)
        }
    }

    /**
     * Report to server side report API.
     */
    private fun reportVideoAction(context: Context, action: VideoAction) {
        // The action is recorded before the asynchronous id lookup, so a repeat call made while
        // the first request is pending is skipped, and a failed request is not retried.
        if (!videoActions.contains(action)) {
            videoActions.add(action)
            // The advertising id and its limit-ad-tracking flag come back in the callback and are
            // sent with the ad code, the fixed "mam-video" type, the action value and the creative
            // id.
            GoogleAdvertisingId.get(context) { advertisingId, isLAT ->
                NetworkManager.getVideoTrackingCaller(
                    adCode,
                    "mam-video",
                    action.toString(),
                    advertisingId,
                    isLAT,
                    model.creativeId
                ).exec {
                    // The response is only logged; nothing else depends on it.
                    debugLog(this, "$adCode-${model.token} track Video action $action - response $it.")
                }
            }
        }
    }

    /**
     * Clear the session
     */
    fun clear() {
        // Calling clear with no open session does nothing; the stored model, code and content stay
        // set but are not used until the next session.
        if (sessionCreated) {
            debugLog(this, "$adCode-${model.token} clear()")
            videoActions.clear()
            sessionCreated = false
        }
    }
}
