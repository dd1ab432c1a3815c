/*
 * States run INIT, LOADING, then LOADED or NO_AD, then SHOWING and HIDDEN, and setState both
 * stores the state and sends the matching event. An HTML ad counts as loaded when its page
 * finishes, a video ad at once. show hands this object to InterstitialActivity through a key in
 * InterstitialControllerCache, and that activity's show and close callbacks move the state on.
 * After HIDDEN the content is gone, so showing again takes a new loadAd.
 */
package com.lorvera.sdk.ad

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.lorvera.sdk.ad.activity.InterstitialActivity
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.HTMLInterstitial
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.InterstitialControllerCache
import com.lorvera.sdk.utils.UrlResolver
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog

/**
 * A full-screen ad: loadAd asks the ad server for the ad code, renders the HTML or video ad that
 * comes back, and shows it in InterstitialActivity (at once when showWhenLoaded, else on show()).
 * An answer without an ad ends in NO_AD and nothing is shown. Events go to `listener`.
 * A preload interstitial keeps the banners from reloading for a moment after it closes.
 */
internal class LorveraInterstitial(val identifier: String, val adCode: String, val preload: Boolean) :
    InterstitialActivity.Listener, AdWebView.Listener, AdVideoView.AdVideoViewListener {

    companion object {
        /** Identifiers of the interstitials on screen now. */
        @JvmField
        val showingInterstitial: MutableSet<String> = linkedSetOf()
    }

    var listener: LorveraAdListener? = null
    var model: LorveraAd? = null
    var adContentView: AdContent? = null
    var adState = LorveraAdState.INIT
        private set

    private var context: Context? = null
    private var showWhenLoaded = false

    fun loadAd(context: Context, showWhenLoaded: Boolean) {
        // A load is ignored while loading or showing; from INIT, LOADED, NO_AD or HIDDEN it starts
        // over.
        if (adState == LorveraAdState.LOADING || adState == LorveraAdState.SHOWING) return
        this.context = context
        this.showWhenLoaded = showWhenLoaded
        setState(LorveraAdState.LOADING, LorveraAdEvent.START_LOADING)
        // Screen width in dp, truncated: 1080 px at density 2.625 gives 411.
        val width = context.resources.displayMetrics.let { (it.widthPixels / it.density).toInt() }
        GoogleAdvertisingId.get(context) { advertisingId, limitAdTracking ->
            NetworkManager.getAdRequestCaller(identifier, adCode, width, advertisingId, limitAdTracking).exec {
                // Any result that is not a LorveraAd, or an ad with id "0", ends in NO_AD.
                if (it is LorveraAd && it.id != "0") {
                    model = it
                    render(it)
                } else {
                    debugLog(this, "[$identifier] No ad returns", FunctionTag.AD_LOAD)
                    setState(LorveraAdState.NO_AD, LorveraAdEvent.NO_AD)
                }
            }
        }
    }

    private fun render(ad: LorveraAd) {
        val context = context ?: return
        when (ad.adType) {
            LorveraAd.Type.HTML -> HTMLInterstitial(context).also { content ->
                adContentView = content
                // The listener is set before loadUrl so the finish and fail callbacks reach this
                // object.
                content.getAdWebView().listener = this
                content.getAdWebView().loadUrl(ad.html)
            }
            LorveraAd.Type.VIDEO -> VideoInterstitial(context).also { content ->
                adContentView = content
                content.adVideoView.setVideoUrl(ad.videoUrl)
                // A blank landing url marks the video as having no landing, matching
                // onVideoAdLanding, which opens only a non-blank url.
                content.adVideoView.noLanding = ad.url.isBlank()
                content.adVideoView.setVideoOptions(ad.options)
                content.adVideoView.listener = this
                // A video is reported loaded at once, without waiting for the player.
                loaded()
            }
            else -> {
                errorLog(this, "[$identifier] ad type ${ad.adType} cannot be shown as an interstitial", FunctionTag.AD_LOAD)
                setState(LorveraAdState.NO_AD, LorveraAdEvent.NO_AD)
            }
        }
    }

    private fun loaded() {
        // Only a LOADING ad can become LOADED, so a second page-finish event does not send LOADED
        // again or reopen the ad.
        if (adState != LorveraAdState.LOADING) return
        setState(LorveraAdState.LOADED, LorveraAdEvent.LOADED)
        if (showWhenLoaded) show()
    }

    /** Opens the loaded ad full screen; does nothing until it has loaded. */
    fun show() {
        val context = context ?: return
        if (adState != LorveraAdState.LOADED || adContentView == null) return
        // The hash code keeps two instances with the same identifier apart in the cache.
        val key = "$identifier@${hashCode()}"
        InterstitialControllerCache.register(key, this)
        val intent = Intent(context, InterstitialActivity::class.java)
            .putExtra(InterstitialActivity.INTERSTITIAL_CONTROLLER_KEY, key)
        // Starting an activity from a context that is not an Activity needs a new task.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun setState(state: LorveraAdState, event: LorveraAdEvent) {
        adState = state
        // The state is stored before the event goes out, so a listener reading adState sees the
        // new one.
        listener?.onAdEvent(event)
    }

    // InterstitialActivity.Listener

    override fun onInterstitialShow() {
        showingInterstitial.add(identifier)
        setState(LorveraAdState.SHOWING, LorveraAdEvent.SHOW)
    }

    override fun onInterstitialClose() {
        showingInterstitial.remove(identifier)
        if (preload) LorveraReloadManager.getInstance().onPreloadInterstitialClosed()
        // The content is destroyed and dropped, so show does nothing until a new loadAd renders
        // again.
        adContentView?.destroy()
        adContentView = null
        setState(LorveraAdState.HIDDEN, LorveraAdEvent.HIDE)
    }

    override fun onInterstitialWebVideoMute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_MUTE)
    }

    override fun onInterstitialWebVideoUnmute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_UNMUTE)
    }

    // AdWebView.Listener

    override fun onPageFinished() {
        loaded()
    }

    override fun onLoadFail() {
        // Failures after loading ends are ignored; video errors also arrive here through
        // onVideoAdFail.
        if (adState == LorveraAdState.LOADING) setState(LorveraAdState.NO_AD, LorveraAdEvent.NO_AD)
    }

    override fun onUrlLoading(url: String?): Boolean {
        // Every url is claimed by returning true; a blank one is dropped, and any other opens as a
        // click.
        if (url.isNullOrBlank()) return true
        open(url)
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {}

    override fun onWebViewLayout(change: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}

    override fun onWebViewWindowVisibleChange(visibility: Int) {}

    /** A click: the landing url is resolved and opened the way its kind asks. */
    private fun open(url: String) {
        val context = context ?: return
        UrlResolver.resolve(url) { resolved ->
            ClickAction.resolve(resolved).perform(context, model?.message)
            listener?.onAdEvent(LorveraAdEvent.CLICK)
        }
    }

    // AdVideoView.AdVideoViewListener

    override fun onVideoAdLanding() {
        model?.url?.takeIf { it.isNotBlank() }?.let { open(it) }
    }

    override fun onVideoAdFail() {
        onLoadFail()
    }

    override fun onVideoAdMute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_MUTE)
    }

    override fun onVideoAdUnmute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_UNMUTE)
    }

    override fun onVideoAdBuffer() {}
    override fun onVideoAdBufferEnd() {}
    override fun onVideoAdFinish() {}
    override fun onVideoAdInitiate() {}
    override fun onVideoAdPause() {}
    override fun onVideoAdPlay() {}
    override fun onVideoAdPlayProgress(progress: Int) {}
    override fun onVideoAdReady() {}
    override fun onVideoAdReplay() {}
    override fun onVideoAdResize() {}
    override fun onVideoViewable() {}
}
