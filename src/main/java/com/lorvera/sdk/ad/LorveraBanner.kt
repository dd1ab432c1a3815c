/*
 * Fetches one ad for its ad code and renders it as HTML web content, a video player or a mediated
 * Google banner, then sizes, shows, hides and reloads it. The flow runs in this order: loadAd
 * requests the ad, renderAd builds the content, and the content's callbacks (onPageFinished,
 * onVideoAdReady, onGoogleAdLoaded) lead through showAd and resizeAdToShow2 to the SHOWING state.
 * Every adState change goes through one setter, which reports listener events and starts or clears
 * impression tracking. A timer samples how much of the banner is visible, minus obstacle views,
 * and onVisibleAreaChanged uses that percentage for close-button countdowns, video autopause,
 * auto-hide and self reload. hideAd and releaseAd tear the content down to HIDDEN or
 * CLOSED_BY_USER, and only INIT or HIDDEN lets loadAd run again.
 */
package com.lorvera.sdk.ad

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.HTMLBanner
import com.lorvera.sdk.ad.content.VideoBanner
import com.lorvera.sdk.ad.mediation.google.MediateGoogleBanner
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.AdSizeHelper
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.FunctionTag.AD_LOAD
import com.lorvera.sdk.utils.LorveraAdTracker
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.Size
import com.lorvera.sdk.utils.UrlResolver
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.getObjectId
import com.lorvera.sdk.utils.getVisibilityName
import com.lorvera.sdk.utils.warningLog
import java.util.LinkedHashSet
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the listener for its own web view, video view, Google mediation, OverlayManager and app
 * lifecycle callbacks. initViews registers it with LorveraReloadManager at construction, and only
 * destroy() unregisters it, so every banner needs destroy() when it is discarded.
 */
class LorveraBanner : FrameLayout, AdWebView.Listener, AdWebView.InteractionListener, AdVideoView.AdVideoViewListener,
    MediateGoogleBanner.Listener, OverlayManager.Listener, LorveraReloadManager.AppLifecycleListener {

    /**
     * initViews reads the ad_size XML attribute as an index into this declaration order, and the
     * default index 0 selects DYNAMIC. Any size other than DYNAMIC makes onMeasure force a
     * computed height. DYNAMIC also lets resizeAdToShow2 size the height freely unless the ad is
     * an interscroller.
     */
    enum class AdSize {
        DYNAMIC {
            override val width get() = 0
            override val height get() = 0
        },

        STANDARD {
            override val width get() = 320
            override val height get() = 50
        },

        MAXI {
            override val width get() = 320
            override val height get() = 100
        },

        LREC {
            override val width get() = 300
            override val height get() = 250
        },

        VIDEO {
            override val width get() = 320
            override val height get() = 180
        };

        abstract val width: Int
        abstract val height: Int
    }

    /**
     * Set when a valid response arrives and cleared by releaseAd. showAd does nothing while it is
     * null.
     */
    var model: LorveraAd? = null

    /**
     * Only the HTML and video branches of renderAd set this. A Google ad leaves it null, so
     * close-button handling and the tracking session do nothing for that type.
     */
    private var adContent: AdContent? = null

    /**
     * Gates ancestor scroller detection, interscroller sizing and adjustPosition. It defaults to
     * true from API 23 up.
     */
    var supportScroller = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Turning mediation on also forces selfReload off, and turning it off again does not restore
     * selfReload. The auto-hide in onVisibleAreaChanged is also skipped while mediation is on.
     */
    internal var mediation = false
        set(value) {
            field = value
            if (value) {
                selfReload = false
            }
        }

    /**
     * Every constructor fills this through initViews before anything else, so onMeasure can read
     * it. The fixSize constructor overwrites the XML-derived value afterwards.
     */
    private lateinit var adSize: AdSize

    /**
     * Lets onWebViewLayout report RESIZE only when the web view's bottom edge actually moves to a
     * nonzero value.
     */
    private var lastWebViewBottom = 0

    var identifier = "Non-initialized"
    /**
     * Falls back to an empty string when the attribute is missing. A blank code blocks both loadAd
     * and scheduleSelfReload.
     */
    lateinit var adCode: String
    /**
     * The setter is private and ignores assignments of the current value, so events fire only on
     * real transitions. Example: LOADED to SHOWING sends SHOW, creates the tracking session and
     * records one impression. CLOSING, INIT and DESTROY map to no event.
     */
    internal var adState: LorveraAdState = LorveraAdState.INIT
        private set(value) {
            // The old value is captured before the field is overwritten, because both the log line
            // and the CLOSED_BY_USER check below need it.
            val oldState = field
            if (value != oldState) {
                field = value
                debugLog(this, "[$identifier] ${oldState.name} -> ${field.name}")
                val event = when (field) {
                    LorveraAdState.LOADING -> LorveraAdEvent.START_LOADING
                    LorveraAdState.LOADED -> LorveraAdEvent.LOADED
                    LorveraAdState.SHOWING -> LorveraAdEvent.SHOW
                    LorveraAdState.HIDDEN, LorveraAdState.CLOSED_BY_USER -> LorveraAdEvent.HIDE
                    LorveraAdState.NO_AD -> LorveraAdEvent.NO_AD
                    else -> null
                }
                // an ad closed by the user does not report HIDE a second time
                if (event != null && (oldState != LorveraAdState.CLOSED_BY_USER || field != LorveraAdState.HIDDEN)) {
                    listener?.onAdEvent(event)
                }
                // The session must exist before the impression is recorded, so these two calls
                // stay in this order.
                if (field == LorveraAdState.SHOWING) {
                    createTrackingSession2()
                    adTracker.trackImpression()
                }
                // Entering HIDDEN clears the tracker, so the next ad starts tracking with a fresh
                // tracker state.
                if (field == LorveraAdState.HIDDEN) {
                    adTracker.clear()
                }
            }
        }
    /**
     * Holds the last percentage (0 to 100) passed to onVisibleAreaChanged. It starts at 0, so an
     * animated hide falls back to an immediate hide until a sample above 0 has arrived.
     */
    private var previousVisibleArea = 0
    /**
     * This timer and its task are both non-null only while sampling runs.
     * startTrackingVisibleArea2 checks them to avoid starting a second sampler.
     */
    private var visibilityTimer: Timer? = null
    private var visibilityTimerTask: TimerTask? = null
    /**
     * Each visible view in this set has its on-screen overlap with the banner subtracted from the
     * visible area. Insertion order is kept, and destroy() empties the set.
     */
    val obstacleViews: MutableSet<View> = LinkedHashSet()
    private val adTracker: LorveraAdTracker = LorveraAdTracker()
    /**
     * Records the last value from onVisibilityChanged and is set to VISIBLE by any positive area
     * sample. It starts at GONE, so self reload stays off until one of those happens.
     */
    private var selfVisibility = View.GONE
    /**
     * True while a URL is being resolved. Any further click URL that arrives meanwhile is consumed
     * and dropped.
     */
    private var isLoadingLanding = false
    /**
     * A caller may set this directly. showAd searches the ancestors only when it is still null,
     * and releaseAd keeps it.
     */
    var scrollableParent: ViewGroup? = null
    /**
     * Kept so that releaseAd can remove the same listener object from the RecyclerView.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Applied to the HTML web view's focusable and focusable-in-touch-mode flags when it is
     * rendered.
     */
    var focusableAd = true
    /**
     * While on, minimumHeight is 1 and hideAd shrinks the banner to 1 px instead of 0. The sampler
     * returns 0 for a zero-height view, so the 1 px strip can still measure 100% when fully on
     * screen, which schedules the next load.
     */
    var selfReload = true

        set(value) {
            field = value
            minimumHeight = if (value) {
                1
            } else {
                0
            }
        }
    /**
     * When true, showing and hiding animate the layout height with a decelerating ValueAnimator.
     */
    var animated = false
    /**
     * Receives the LorveraAdEvent values sent by the adState setter and by the content callbacks.
     */
    var listener: LorveraAdListener? = null
    /**
     * Called only for DEEP_LINK click actions; every other kind of click is performed by
     * ClickAction itself.
     */
    var deepLinkListener: LorveraAdDeepLinkListener? = null

    /**
     * initViews runs first with no attributes, so its defaults apply; fixSize then replaces the
     * DYNAMIC default.
     */
    constructor(context: Context, fixSize: AdSize) : super(context) {
        initViews(null, 0)
        adSize = fixSize
    }

    /**
     * With no attributes, getInt falls back to 0 and the size becomes DYNAMIC.
     */
    constructor(context: Context) : super(context) {
        initViews(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(attrs, defStyle)
    }

    /**
     * Reads the styled attributes and always recycles them. It then registers with the reload
     * manager and, in the layout editor only, adds a gray label showing the identifier.
     */
    fun initViews(attrs: AttributeSet?, defStyleAttr: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.LorveraBanner, defStyleAttr, 0).run {
            identifier = getString(R.styleable.LorveraBanner_identifier) ?: "Lorvera Ad"
            adCode = getString(R.styleable.LorveraBanner_adcode) ?: ""
            adSize = AdSize.values()[getInt(R.styleable.LorveraBanner_ad_size, 0)]
            // The current property values serve as defaults, so each XML attribute overrides only
            // when it is present.
            focusableAd = getBoolean(R.styleable.LorveraBanner_focusable, focusableAd)
            selfReload = getBoolean(R.styleable.LorveraBanner_selfreload, selfReload)
            animated = getBoolean(R.styleable.LorveraBanner_animated, animated)
            recycle()
        }
        LorveraReloadManager.getInstance().addAppLifecycleListener(this)

        if (isInEditMode) {
            TextView(context).apply {
                gravity = Gravity.CENTER
                setTextColor(Color.GRAY)
                // The dark background is set on the banner itself, not on the label.
                this@LorveraBanner.setBackgroundColor(Color.DKGRAY)
                text = identifier
                addView(this)
            }
        }
    }

    /**
     * Posts a delayed check only when self reload is on, the ad code is not blank and the state is
     * HIDDEN or INIT at the time of the call. After autoReloadDelay, the conditions below are
     * tested in order on the main thread, and the first that fails logs a message and cancels the
     * load. The state is not tested again at that point, but loadAd tests it itself.
     */
    fun scheduleSelfReload() {
        if(selfReload) {
            if (adCode.isNotBlank() && (adState == LorveraAdState.HIDDEN || adState == LorveraAdState.INIT)) {
                // Uses the main looper, so both the delayed checks and loadAd run on the UI thread
                // even when the caller is the sampler thread.
                val mainThreadHandler = Handler(Looper.getMainLooper())
                mainThreadHandler.postDelayed({
                    // A null window token means the view is no longer attached, so a load would
                    // have nothing to show in.
                    if (this.windowToken == null) {
                        debugLog(this, "[$identifier] Self-reload Auto-load - detached, no self load ad.")
                    } else if (getObjectId(context) != LorveraSDKApplication.getCurrentActivityId()) {
                        debugLog(
                                this,
                                "[$identifier] Self-reload Auto-load - Activity (${getObjectId(context)}) not on top, no self load ad."
                        )
                    } else if (selfVisibility != View.VISIBLE) {
                        debugLog(this, "[$identifier] Self-reload Auto-load - not visible, no self load ad.")
                    } else if (OverlayManager.isOverlayShowing()) {
                        debugLog(this, "[$identifier] Self-reload Auto-load - Detected other overlay view is showing, no self load ad.")
                    } else if (LorveraInterstitial.showingInterstitial.isNotEmpty()) {
                        debugLog(this, "[$identifier] Self-reload Auto-load - Detected Interstitial is showing, no self load ad.")
                    } else if (LorveraReloadManager.getInstance().isClosePreloadInterstitialReloadBuffer) {
                        debugLog(this, "[$identifier] Self-reload Auto-load - in close Preload Interstitial buffer, no self load ad.")
                    } else {
                        debugLog(this, "[$identifier] Self-reload Auto-load - load ad.", AD_LOAD)
                        loadAd()
                    }
                }, LorveraReloadManager.getInstance().autoReloadDelay)
            }
        }
    }

    /**
     * The guards run in order, and the first match only logs. The DESTROY case comes before the
     * general state check so that a destroyed banner gets its own warning. Only INIT or HIDDEN
     * passes, so after NO_AD or a user close the caller must call hide() before loading again.
     */
    fun loadAd() {
        when {
            adState == LorveraAdState.DESTROY -> {
                warningLog(this, "[$identifier] is already destroyed", AD_LOAD)
            }

            adCode.isBlank() -> {
                errorLog(this, "[$identifier] AdCode is not set!", AD_LOAD)
            }
            adState != LorveraAdState.INIT && adState != LorveraAdState.HIDDEN -> {
                warningLog(
                    this,
                    "[$identifier] loadAd() blocked, status: ${adState.name}. Need to call hide() first before getting another ad",
                    AD_LOAD)
            }
            !LorveraSDKApplication.isAppActive() -> {
                warningLog(this, "[$identifier] Application is not active, ad loading blocked.", AD_LOAD)
            }
            OverlayManager.isOverlayShowing() -> {
                warningLog(this, "[$identifier] Detected other overlay view is showing, ad loading blocked.", AD_LOAD)
            }
            LorveraInterstitial.showingInterstitial.isNotEmpty() -> {
                warningLog(this, "[$identifier] Detected Interstitial is showing, ad loading blocked.", AD_LOAD)
            }
            else -> {
                debugLog(this, "[$identifier] loadAd() starts now!", AD_LOAD)
                // The state moves to LOADING before the asynchronous request, so a second loadAd
                // call made while waiting is blocked by the state guard.
                adState = LorveraAdState.LOADING

                try {
                    // The advertising id and the limited-tracking flag are passed into the request
                    // together with the view's current width, which is 0 if it has not been laid
                    // out yet.
                    GoogleAdvertisingId.get(context) { advertisingId: String, limitedAdTrackingEnabled: Boolean ->
                        NetworkManager.getAdRequestCaller(
                            identifier,
                            adCode,
                            width,
                            advertisingId,
                            limitedAdTrackingEnabled
                        ).exec {
                            // A response that is not a LorveraAd, or has id "0", counts as no ad.
                            if (it is LorveraAd && it.id != "0") {
                                // The model is stored before renderAd because renderAd reads it
                                // and refuses to run while it is null.
                                this.model = it
                                debugLog(this, "[$identifier] Ad received, start rendering", AD_LOAD)
                                renderAd()
                            } else {
                                debugLog(this, "[$identifier] No ad returns", AD_LOAD)
                                adState = LorveraAdState.NO_AD
                            }
                        }
                    }
                } catch (e :Exception){
                    // An exception in this call chain ends in NO_AD rather than leaving the banner
                    // stuck in LOADING.
                    errorLog(this, "[$identifier] loadAd()", e, AD_LOAD)
                    adState = LorveraAdState.NO_AD
                }
            }
        }
    }

    /**
     * Requires LOADING and a model, then builds the content for the ad type and adds it to the
     * banner. HTML stays in LOADING until onPageFinished, video moves to LOADED at once and waits
     * for onVideoAdReady, and Google waits for onGoogleAdLoaded or onGoogleAdFailed. UNKNOWN only
     * logs and leaves the state unchanged.
     */
    private fun renderAd() {
        when {
            adState != LorveraAdState.LOADING -> {
                warningLog(this, "[$identifier] renderAd() fail with wrong adStatus: ${adState.name}", AD_LOAD)
            }
            model == null -> {
                warningLog(this, "[$identifier] renderAd() fail as model == null", AD_LOAD)
            }
            else -> {
                // The model label lets the nested run blocks read the ad's fields while
                // this@LorveraBanner still names the view.
                model?.run model@{
                    when (adType) {
                        LorveraAd.Type.HTML -> {
                            debugLog(this@LorveraBanner, "[$identifier] renderAd() render HTML ad")
                            HTMLBanner(context).also { htmlBanner ->
                                adContent = htmlBanner
                                // The listeners and focus flags are set before the URL is loaded,
                                // so page callbacks already reach this banner.
                                htmlBanner.adWebView.run {
                                    listener = this@LorveraBanner
                                    interactionListener = this@LorveraBanner
                                    isFocusable = this@LorveraBanner.focusableAd
                                    isFocusableInTouchMode = this@LorveraBanner.focusableAd
                                    sc = this@model.sc
                                }
                                // A tap on the close button counts as a user close, which ends in
                                // CLOSED_BY_USER.
                                htmlBanner.closeButton.setOnClickListener {
                                    hideAd(true)
                                }
                                addView(htmlBanner)

                                htmlBanner.adWebView.loadUrl(this@model.html)
                            }
                        }
                        LorveraAd.Type.VIDEO -> {
                            debugLog(this@LorveraBanner, "[$identifier] renderAd() render video ad")
                            VideoBanner(context).also { videoBanner ->
                                adContent = videoBanner
                                videoBanner.videoView.run {
                                    setVideoUrl(this@model.videoUrl)
                                    // With no landing URL, the video view is told there is no
                                    // landing page.
                                    noLanding = this@model.url.isBlank()
                                    setVideoOptions(this@model.options)
                                    listener = this@LorveraBanner
                                }
                                videoBanner.closeButton.setOnClickListener {
                                    hideAd(true)
                                }
                                addView(videoBanner)

                                adState = LorveraAdState.LOADED
                            }
                        }
                        LorveraAd.Type.GOOGLE_AD -> {
                            debugLog(this@LorveraBanner, "[$identifier] renderAd() Google Ad")
                            // Only the mediated adView is added to the layout. The
                            // MediateGoogleBanner object is not stored, and it reports back
                            // through the on-Google callbacks below.
                            MediateGoogleBanner(context, identifier, this@model.adUnit, this@LorveraBanner)
                                .also{
                                    addView(it.adView)
                                }
                        }
                        LorveraAd.Type.UNKNOWN -> {
                            warningLog(this@LorveraBanner, "[$identifier] renderAd() fail as adType == UNKNOWN", AD_LOAD)
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches the banner from any current parent first, because a view can have only one parent.
     * A failure to add it to the new group is only logged.
     */
    fun bindToView(viewGroup: ViewGroup) {
        (parent as? ViewGroup)?.removeView(this)
        try {
            viewGroup.addView(this)
        } catch (e: Exception) {
            errorLog(this, "[$identifier] Failed to bind to view!", e)
        }
    }

    /**
     * hide() runs before the listeners are cleared, so an immediate hide still delivers its HIDE
     * event. If an animated hide finishes later, releaseAd sees DESTROY and leaves the state
     * alone.
     */
    fun destroy(){
        hide()
        listener = null
        deepLinkListener = null
        obstacleViews.clear()
        LorveraReloadManager.getInstance().removeAppLifecycleListener(this)
        if (adState != LorveraAdState.DESTROY) {
            adState = LorveraAdState.DESTROY
        }
    }

    fun hide() {
        hideAd(false)
    }

    /**
     * The outcome depends on the state. A programmatic hide after a user close releases at once to
     * HIDDEN, and a repeated user close does nothing. During CLOSING only the flag is updated.
     * LOADING, LOADED, SHOWING and NO_AD are hidden on the UI thread, which needs an Activity
     * context.
     */
    fun hideAd(closedByUser: Boolean) {
        when (adState) {
            LorveraAdState.DESTROY -> {
                warningLog(this, "[$identifier] already destroyed.", AD_LOAD)
            }
            LorveraAdState.CLOSED_BY_USER -> {
                if(!closedByUser){
                    debugLog(this, "[$identifier] hide immediately (after closed by user).", AD_LOAD)
                    // Resetting the flag makes releaseAd end in HIDDEN; the setter then sends no
                    // second HIDE.
                    this.closedByUser = false

                    releaseAd()
                }
            }
            LorveraAdState.CLOSING -> {
                debugLog(this, "[$identifier] already closing.", AD_LOAD)

                // transit to appropriate state
                this.closedByUser = closedByUser
            }
            LorveraAdState.INIT, LorveraAdState.HIDDEN -> {
                debugLog(this, "[$identifier] already hidden.", AD_LOAD)
            }
            else -> {
                this.closedByUser = closedByUser

                if (context is Activity) {
                    (context as Activity).runOnUiThread {
                        // Self-reloading banners shrink to 1 px instead of 0, which matches the
                        // minimumHeight set by selfReload.
                        val targetHeight = if (selfReload) 1 else 0
                        // The hide is immediate when animation is off or when the banner was never
                        // sampled as visible.
                        if (!animated || previousVisibleArea <= 0) {
                            debugLog(this, "[$identifier] hide immediately.", AD_LOAD)

                            layoutParams?.height = targetHeight
                            releaseAd()
                        } else {
                            debugLog(this, "[$identifier] hide with animation.", AD_LOAD)

                            // CLOSING is set before the animation starts, so any hide call
                            // arriving during it only updates closedByUser.
                            adState = LorveraAdState.CLOSING

                            ValueAnimator.ofInt(height, targetHeight).run {
                                addUpdateListener { animation ->
                                    layoutParams?.let{
                                        it.height = animation.animatedValue as Int
                                        requestLayout()
                                    }
                                    // Release happens on the frame that reaches the target height.
                                    // Example: from 250 down to 1, releaseAd runs once the value
                                    // reaches 1.
                                    if (animation.animatedValue == targetHeight) {
                                        releaseAd()
                                    }
                                }
                                interpolator = DecelerateInterpolator()
                                start()
                            }
                        }
                    }
                } else {
                    // Without an Activity nothing is hidden and the state stays as it was.
                    errorLog(this, "[$identifier] fail to hide as no Activity attached.", AD_LOAD)
                }
            }
        }
    }

    /**
     * Removes the RecyclerView scroll listener, destroys the content, removes all child views and
     * drops the model. It then sets CLOSED_BY_USER or HIDDEN unless the banner is destroyed. Only
     * the HIDDEN branch unregisters from OverlayManager, so after a user close the banner stays
     * registered until a later hide reaches that branch.
     */
    fun releaseAd() {
        if (scrollableParent is RecyclerView && scrollListener != null) {
            (scrollableParent as RecyclerView).removeOnScrollListener(scrollListener!!)
        }

        adContent?.destroy()
        adContent = null
        removeAllViews()
        model = null
        if (adState != LorveraAdState.DESTROY) {
            if(closedByUser) {
                adState = LorveraAdState.CLOSED_BY_USER
            }else {
                adState = LorveraAdState.HIDDEN

                OverlayManager.removeListener(this)
            }
        }
    }

    /**
     * Set by hideAd and read by releaseAd to choose the final state.
     */
    private var closedByUser = false

    /**
     * After each stop the timer is replaced, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private var checkWidthTimer = Timer()
    private var checkWidthTimerTask: TimerTask? = null
    /**
     * At one check every 500 ms, four checks mean width polling ends after about 2 s.
     */
    private val maxCheckWidthCount = 4
    private var checkWidthCount = 0

    /**
     * Applies only while a video ad is rendered; it does nothing for any other content.
     */
    fun muteVideo() {
        if (model?.adType == LorveraAd.Type.VIDEO && adContent is VideoBanner) {
            (adContent as VideoBanner).videoView.mute()
        }
    }

    /**
     * Needs a model. For scroller ads, it finds the nearest RecyclerView, ListView or ScrollView
     * ancestor; only a RecyclerView gets a listener, and the public onScrolled runs the same
     * adjustPosition for other parents. If the banner has no width yet, a timer polls the width
     * before resizing.
     */
    fun showAd() {
        val lorveraAd = model ?: return
        if (lorveraAd.isScroller()) {
            if (supportScroller) {
                if (scrollableParent == null) {
                    var p = parent as? ViewGroup
                    while (p != null) {
                        if (p is RecyclerView || p is ListView || p is ScrollView) {
                            scrollableParent = p

                            break
                        }
                        p = p.parent as? ViewGroup
                    }
                }
                if (scrollableParent == null) {
                    debugLog(this@LorveraBanner, "[$identifier] (Scroller) is not inside a scrollable view.")
                } else {
                    debugLog(this@LorveraBanner, "[$identifier] (Scroller) is inside a scrollable view.")

                    if (scrollableParent is RecyclerView) {
                        scrollListener = object : RecyclerView.OnScrollListener() {
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                adjustPosition()
                            }
                        }
                        (scrollableParent as RecyclerView).addOnScrollListener(scrollListener!!)
                    }
                }
            } else {
                debugLog(this@LorveraBanner, "[$identifier] (Scroller) Android ${Build.VERSION.SDK_INT} does not support.")
            }
        }

        // A width of 0 means the banner has not been laid out yet, so resizing waits for the
        // polling task below.
        if (width == 0) {
            checkWidthTimerTask = object : TimerTask() {
                override fun run() {
                    var stopTimer = false
                    // The checks run at about 0.5, 1.0, 1.5 and 2.0 s. On the fourth tick the
                    // count reaches maxCheckWidthCount, and the failure branch logs and sets
                    // HIDDEN.
                    checkWidthCount++
                    debugLog(this@LorveraBanner, "[$identifier] Check width count $checkWidthCount")
                    if (width != 0) {
                        resizeAdToShow2()
                        stopTimer = true
                    }
                    if (checkWidthCount >= maxCheckWidthCount) {
                        errorLog(
                            this@LorveraBanner,
                            "[$identifier] show ad fail as ad view width == 0."
                        )
                        // The TimerTask runs on the timer's own thread, so the state change is
                        // posted to the UI thread.
                        if (context is Activity) {
                            (context as Activity).runOnUiThread { adState = LorveraAdState.HIDDEN }
                        }
                        stopTimer = true
                    }

                    // Stopping cancels the task, replaces the timer and resets the count, so the
                    // next showAd starts fresh.
                    if (stopTimer) {
                        cancel()
                        checkWidthTimerTask = null
                        checkWidthTimer.purge()
                        checkWidthTimer.cancel()
                        checkWidthTimer = Timer()
                        checkWidthCount = 0
                    }
                }
            }
            // The first check runs after 500 ms and the rest follow every 500 ms.
            checkWidthTimer.schedule(checkWidthTimerTask, 500, 500)
        } else {
            resizeAdToShow2()
        }
    }

    /**
     * Runs only in LOADED with a model and an Activity context. The size is measured from the
     * scrolling parent for an interscroller, otherwise from this view, and AdSizeHelper scales it.
     * The overlay listener registered here is removed in releaseAd. Content sizing, close-button
     * setup and the height change all happen on the UI thread.
     */
    fun resizeAdToShow2() {
        if (model != null && context is Activity && adState == LorveraAdState.LOADED) {
            val lorveraAd = model!!
            val _context = context as Activity
            val isInterscroller = supportScroller && lorveraAd.behaveAs == LorveraAd.Behaviour.INTERSCROLLER
            val parentContainer = scrollableParent
            val size: Size =
                if (isInterscroller && parentContainer != null) {
                    Size.getSize(parentContainer)
                } else {
                    Size.getSize(this)
                }
            // Example: DYNAMIC without interscroller gives false; STANDARD gives true; DYNAMIC as
            // an interscroller gives true.
            val fixedHeight: Boolean = !(AdSize.DYNAMIC == adSize && !isInterscroller)
            // This local value shadows the adSize field for the rest of the method.
            val adSize: Size = AdSizeHelper.getScaledAdSize(_context, size, lorveraAd, fixedHeight)

            debugLog(this@LorveraBanner, "[$identifier] resizeAdToShow() ${adSize.width} x ${adSize.height}")

            OverlayManager.addListener(this)

            _context.runOnUiThread {
                adContent?.showWithSize(adSize.width, adSize.height)

                adContent?.let {
                    val closeBtn = it.closeButton
                    model?.let { ad ->
                        if (!ad.config.closeEnabled) {
                            closeBtn.hide()
                        } else if (ad.config.closeTimeout > 0) {
                            closeBtn.setCountDown(ad.config.closeTimeout)
                            // The countdown starts now only if the last sample already met the
                            // viewable minimum. Otherwise onVisibleAreaChanged starts it once that
                            // threshold is reached.
                            if (previousVisibleArea >= getViewableMinimum()) {
                                (context as? Activity)?.let { activity ->
                                    closeBtn.startCountDown(activity)
                                }
                            }
                        } else {
                            closeBtn.show()
                        }
                    }
                }

                if (animated) {
                    // An interscroller grows to the full height of its scrolling parent; any other
                    // ad grows to the scaled ad height.
                    val targetHeight = if (isInterscroller && parentContainer != null) parentContainer.height else adSize.height
                    ValueAnimator.ofInt(height, targetHeight).run {
                        addUpdateListener { animator ->
                            layoutParams.apply {
                                height = animator.animatedValue as Int
                                this@LorveraBanner.requestLayout()
                            }
                            if (animator.animatedValue == targetHeight) {
                                // On the last frame, a non-interscroller goes back to WRAP_CONTENT
                                // so its content can change height later; an interscroller keeps
                                // the parent's height.
                                if (lorveraAd.behaveAs != LorveraAd.Behaviour.INTERSCROLLER) {
                                    layoutParams.height = LayoutParams.WRAP_CONTENT
                                }
                                // SHOWING, and with it the impression, is reached only when the
                                // animation ends.
                                adState = LorveraAdState.SHOWING
                            }
                        }
                        interpolator = DecelerateInterpolator()
                        start()
                    }
                } else {
                    // Without animation, the same final height is applied at once and the ad goes
                    // straight to SHOWING.
                    if (isInterscroller && parentContainer != null) {
                        layoutParams.height = parentContainer.height
                    } else {
                        layoutParams.height = LayoutParams.WRAP_CONTENT
                    }
                    adState = LorveraAdState.SHOWING
                }
            }
        }
    }

    /**
     * Does nothing if a sampler is already running. The task runs at once and then every
     * autoReloadDelay on a Timer thread. It computes the visible area of the banner minus the
     * overlap of each visible obstacle, divided by the full area, times 100, truncated. Example: a
     * 320x100 banner with a 320x60 visible rect gives 19200; an obstacle covering 320x10 of it
     * brings this to 16000; 16000/32000 gives 50%.
     */
    fun startTrackingVisibleArea2() {
        if (visibilityTimerTask != null && visibilityTimer != null) {
            return
        }

        debugLog(this@LorveraBanner, "[$identifier] startTrackingVisibleArea()")
        visibilityTimerTask = object : TimerTask() {
            override fun run() {
                val newVisibleAreaRate =
                        // Screen invisible, return 0
                        if (!this@LorveraBanner.isShown || this@LorveraBanner.visibility != VISIBLE ||
                            this@LorveraBanner.rootView == null ||
                            this@LorveraBanner.rootView.findViewById<View?>(android.R.id.content) == null ||
                            this@LorveraBanner.height == 0 || this@LorveraBanner.width == 0) {
                            0
                        } else {
                            val selfRect = Rect()
                            // getGlobalVisibleRect returns false when no part of the banner is on
                            // screen, and that case counts as 0%.
                            if (this@LorveraBanner.getGlobalVisibleRect(selfRect)) {
                                var visibleArea = selfRect.height().toDouble() * selfRect.width().toDouble()
                                for (view in obstacleViews) {
                                    if (view.visibility == VISIBLE) {
                                        val rect = Rect()
                                        // The copy is needed because intersect overwrites the Rect
                                        // it is called on; each obstacle must start from the
                                        // banner's full visible rect.
                                        val visibleRect = Rect(selfRect) // create copy of original visbileRectangle

                                        // An obstacle counts only when it is itself on screen and
                                        // actually overlaps the banner's visible part.
                                        if (view.getGlobalVisibleRect(rect) && visibleRect.intersect(rect)) {
                                            val overlapHeight = visibleRect.height().toDouble()
                                            val overlapWidth = visibleRect.width().toDouble()
                                            val overlapArea =  overlapHeight * overlapWidth
                                            visibleArea -= overlapArea
                                        }
                                    }
                                }

                                (visibleArea / (this@LorveraBanner.height.toDouble() * this@LorveraBanner.width.toDouble()) * 100).toInt()
                            } else {
                                0
                            }
                        }

                onVisibleAreaChanged(newVisibleAreaRate)
            }
        }

        visibilityTimer = Timer().also {
            it.schedule(
                visibilityTimerTask, 0,
                LorveraReloadManager.getInstance().autoReloadDelay
            )
        }
    }

    /**
     * Cancels and nulls both the task and the timer so that startTrackingVisibleArea2 can create
     * new ones later.
     */
    fun stopTrackingVisibleArea2() {
        debugLog(this@LorveraBanner, "[$identifier] stopTrackingVisibleArea()")
        visibilityTimerTask?.cancel()
        visibilityTimerTask = null
        visibilityTimer?.purge()
        visibilityTimer?.cancel()
        visibilityTimer = null
    }

    /**
     * Records the new visibility. Any non-visible value stops sampling and reports 0 at once, so
     * countdowns, video pause and auto-hide react without waiting for the next sample; becoming
     * visible restarts sampling.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {

        debugLog(this@LorveraBanner, "[$identifier] onVisibilityChanged(${visibility.getVisibilityName()})")
        super.onVisibilityChanged(changedView, visibility)

        selfVisibility = visibility
        if (visibility != VISIBLE) {
            stopTrackingVisibleArea2()
            onVisibleAreaChanged(0)
        } else {
            startTrackingVisibleArea2()
        }
    }

    /**
     * Acts only when the percentage changes. It updates selfVisibility, the close countdown, the
     * scroller web view, video play or pause, auto-hide at 0 and self reload at 100. The 100 check
     * after the block also runs on unchanged samples. scheduleSelfReload posts nothing unless the
     * state is HIDDEN or INIT.
     */
    fun onVisibleAreaChanged(newArea: Int) {
        if (newArea != previousVisibleArea) {
            previousVisibleArea = newArea
            debugLog(this, "[$identifier] changed visible area = $newArea%")
            // A positive area marks the banner visible even if onVisibilityChanged has not
            // reported it yet.
            if (newArea > 0) {
                selfVisibility = View.VISIBLE
            }

            adContent?.let {
                it.closeButton?.let { cb ->
                    if (newArea < getViewableMinimum()) {
                        cb.stopCloseCountdown()
                    } else {
                        (context as? Activity)?.let { activity ->
                            cb.startCountDown(activity)
                        }
                    }
                }
            }

            // Copied into a local value so the type checks below can smart-cast it.
            val adContent = adContent
            // A scroller's web view is redrawn whenever its visible area changes, so its content
            // keeps up with scrolling.
            if (supportScroller && model?.isScroller() == true && scrollableParent != null && adContent is HTMLBanner) {
                if (context is Activity) {
                    (context as Activity).runOnUiThread { (adContent as HTMLBanner).adWebView.invalidate() }
                }
            }

            if (model?.adType == LorveraAd.Type.VIDEO && adContent is VideoBanner) {
                val videoBanner = adContent as VideoBanner
                // Video plays only while the viewable minimum is met and pauses below it.
                if (newArea >= getViewableMinimum()) {
                    videoBanner.videoView.playByAutoPause()
                } else {
                    videoBanner.videoView.pauseByAutoPause()
                }
            }

            if (newArea == 0) {
                // [self-reload] Auto-hide - if not visible. Same behaviour as self-load
                if (!mediation && selfReload) {
                    if (adState != LorveraAdState.HIDDEN && adState != LorveraAdState.INIT) {
                        // Auto-hide happens only when another activity is on top. A banner that
                        // has merely scrolled off screen is not hidden.
                        if (getObjectId(context) != LorveraSDKApplication.getCurrentActivityId()) {
                            debugLog(
                                    this@LorveraBanner,
                                    "[$identifier] Self-reload Auto-hide as Activity(${getObjectId(context)}) is not on top.",
                                    AD_LOAD)
                            hide()
                        }
                    }
                }
            } else if (newArea == 100) {
                scheduleSelfReload()
            }
        }

        if(newArea == 100) {
            scheduleSelfReload()
        }
    }

    /**
     * For HEADERSCROLLER, the content moves down by the hidden part of the banner. Example: height
     * 250 with 100 px visible gives y = 150; a zero-height visible rect gives 249 instead of 250.
     * For INTERSCROLLER, the formula reduces to y = -offset. Example: with an 800 px parent and
     * the banner top 300 px below the parent top, y = -300; with only 500 px visible from the
     * parent top, offset = -300 and y = 300. In both cases the content stays aligned with the
     * parent's top. The content is cast to RelativeLayout so that it can be moved.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun adjustPosition() {
        if (supportScroller && model != null) {
            if (model!!.behaveAs == LorveraAd.Behaviour.HEADERSCROLLER && isAttachedToWindow && adContent != null) {
                val _adContent = adContent as RelativeLayout
                val globalRect = Rect()
                var deltaY = 0f
                if (getGlobalVisibleRect(globalRect)) {
                    deltaY = (height - globalRect.height()).toFloat()
                    deltaY = if (deltaY == height.toFloat()) {
                        deltaY - 1
                    } else {
                        deltaY
                    }
                }
                _adContent.y = deltaY
            }

            if (model!!.behaveAs == LorveraAd.Behaviour.INTERSCROLLER && isAttachedToWindow && adContent != null) {
                val _adContent = adContent as RelativeLayout
                val globalRect = Rect()
                val globalVisible = getGlobalVisibleRect(globalRect)
                val pRect = Rect()
                val pGlobalVisible = if (scrollableParent == null) false else scrollableParent!!.getGlobalVisibleRect(pRect)
                if (globalVisible && pGlobalVisible) {
                    // move the content against the banner's offset inside the scrolling parent
                    val parentHeight = pRect.height()
                    val offset = if (globalRect.top == pRect.top) {
                        -(parentHeight - globalRect.height())
                    } else {
                        globalRect.top - pRect.top
                    }
                    val range = parentHeight.toFloat()
                    _adContent.y = 2 * range * -((offset + range) / (pRect.height() + parentHeight)) + range
                }
            }
        }
    }

    override fun onAppResume() {
    }

    /**
     * Going to the background counts as a programmatic hide, not as a user close.
     */
    override fun onAppBackground() {
        debugLog(this, "[$identifier] onAppBackground()")
        hide()
    }

    /**
     * Sampling starts on attach; onVisibilityChanged and onDetachedFromWindow stop it again.
     */
    override fun onAttachedToWindow() {
        debugLog(this@LorveraBanner, "[$identifier] onAttachedToWindow()")
        super.onAttachedToWindow()
        startTrackingVisibleArea2()
    }

    override fun onDetachedFromWindow() {
        debugLog(this@LorveraBanner, "[$identifier] onDetachedFromWindow()")
        // After detaching, sampling stops and a 0% reading pauses video and stops the close
        // countdown.
        super.onDetachedFromWindow()
        stopTrackingVisibleArea2()
        onVisibleAreaChanged(0)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        debugLog(this@LorveraBanner, "[$identifier] onConfigurationChanged()")
    }

    /**
     * In the layout editor the height comes from AdSizeHelper, with DYNAMIC previewed as STANDARD.
     * For fixed sizes, a one-shot pre-draw listener is added on each measure pass; it corrects the
     * layout height to the required height and cancels that frame so the next pass uses the new
     * height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (isInEditMode) {
            val size = if (adSize == AdSize.DYNAMIC) {
                AdSize.STANDARD
            } else {
                adSize
            }

            val supportedHeight = AdSizeHelper.getRequiredHeightForAd(context, measuredWidth, size)
            setMeasuredDimension(measuredWidth, supportedHeight)
        } else {
            if (adSize != AdSize.DYNAMIC){
                viewTreeObserver?.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        viewTreeObserver?.removeOnPreDrawListener(this)
                        val supportedHeight = AdSizeHelper.getRequiredHeightForAd(context, measuredWidth, adSize)
                        if(height != supportedHeight){
                            layoutParams.height = supportedHeight
                            requestLayout()
                            // Returning false skips drawing this frame, because a new layout pass
                            // with the corrected height is pending.
                            return false
                        }
                        return true
                    }
                })
            }
        }
    }

    override fun onAdCloseFromFullScreen() {
        listener?.onAdEvent(LorveraAdEvent.CLOSE_FULL_SCREEN)
    }

    override fun onAdFullScreen() {
        listener?.onAdEvent(LorveraAdEvent.FULL_SCREEN)
    }

    /**
     * A close requested by the web content counts as a user close.
     */
    override fun onAdClose() {
        hideAd(true)
    }

    /**
     * Returning true consumes the URL. Blank URLs are consumed. For HTML ads, URLs matching
     * ClickAction.NORMAL_HTTP load in the web view until the user has clicked. Any other URL is
     * resolved asynchronously, one at a time, and then dispatched by its click action.
     */
    override fun onUrlLoading(url: String?): Boolean {
        if (url.isNullOrBlank()) {
            return true
        }

        if (model?.adType == LorveraAd.Type.HTML) {
            if (ClickAction.NORMAL_HTTP.match(url) && !(adContent as HTMLBanner).adWebView.isClicked) {
                return false
            }
        }

        if (!isLoadingLanding) {
            isLoadingLanding = true
            UrlResolver.resolve(url) { resolvedURL: String ->
                isLoadingLanding = false
                val clickAction = ClickAction.resolve(resolvedURL)

                debugLog(this@LorveraBanner, "[$identifier] Resolved click action: ${clickAction.name}, url: $resolvedURL")

                when (clickAction) {
                    ClickAction.DEEP_LINK -> {
                        // CLICK is reported even when no deep-link listener is set.
                        deepLinkListener?.onDeepLink(clickAction.url)
                        listener?.onAdEvent(LorveraAdEvent.CLICK)
                    }
                    ClickAction.MRAID_ACTION -> (adContent as HTMLBanner).adWebView.processMRAIDEvent(clickAction.url)
                    ClickAction.LORVERA_ACTION -> (adContent as HTMLBanner).adWebView.processLorveraEvent(clickAction.url)
                    ClickAction.UNIDENTIFIED -> {
                        warningLog(
                                this@LorveraBanner,
                                "[$identifier] Unidentified click action: $resolvedURL, request cancelled."
                        )
                    }
                    else -> {
                        // Every remaining click action is performed with the model's message, and
                        // then CLICK is reported.
                        clickAction.perform(context, model?.message)
                        listener?.onAdEvent(LorveraAdEvent.CLICK)
                    }
                }
            }
        }

        return true
    }

    /**
     * Public hook for scrolling parents other than RecyclerView, which this class does not
     * subscribe to itself.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun onScrolled() {
        adjustPosition()
    }

    override fun onLoadFail() {
        adState = LorveraAdState.NO_AD
    }

    /**
     * A self-reloading banner hides when another overlay appears, unless its HTML content is
     * expanded; content that is not HTML, or no content at all, hides too. Other banners only
     * pause their video.
     */
    override fun onOverlayShow() {
        if (selfReload) {
            (adContent as? HTMLBanner?)?.let {
                if (!it.adWebView.isExpanded) {
                    hide()
                }
            } ?: run {
                hide()
            }
        } else {
            (adContent as? VideoBanner?)?.videoView?.pauseByAutoPause()
        }
    }

    /**
     * Video resumes only if the last sample met the viewable minimum.
     */
    override fun onOverlayHide() {
        (adContent as? VideoBanner?)?.let { bannerView ->
            if (previousVisibleArea >= getViewableMinimum()) {
                bannerView.videoView.playByAutoPause()
            }
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        debugLog(this@LorveraBanner, "[$identifier] onProgressChanged($newProgress)")
    }

    /**
     * Showing starts only when the banner is visible and has a parent; otherwise
     * onWebViewWindowVisibleChange shows the ad later.
     */
    override fun onPageFinished() {
        adState = LorveraAdState.LOADED

        // view change to visible, and view is in visible state, show ad
        if (visibility == VISIBLE && parent != null) {
            showAd()
        } else {
            debugLog(this@LorveraBanner, "[$identifier] not attached to window, delay show ad.")
        }
    }

    override fun onShowCloseButton() {
        (adContent as? HTMLBanner)?.let {
            it.closeButton?.show()
        }
    }

    override fun onHideCloseButton() {
        (adContent as? HTMLBanner)?.let {
            it.closeButton?.hide()
        }
    }

    /**
     * RESIZE is sent only when the bottom edge changes to a nonzero value.
     */
    override fun onWebViewLayout(change: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        debugLog(this@LorveraBanner, "[$identifier] onWebViewLayout($change, $left, $top, $right, $bottom)")
        if (bottom != lastWebViewBottom) {
            lastWebViewBottom = bottom
            if (bottom != 0) {
                listener?.onAdEvent(LorveraAdEvent.RESIZE)
            }
        }
    }

    override fun onWebViewWindowVisibleChange(visibility: Int) {
        debugLog(this@LorveraBanner, "[$identifier] onWebViewWindowVisibleChange(${visibility.getVisibilityName()})")
        // Shows an ad that finished loading while the banner was hidden, as soon as its web view
        // window becomes visible.
        if (visibility == View.VISIBLE && adState == LorveraAdState.LOADED) {
            debugLog(this@LorveraBanner, "[$identifier] view change to visible, show loaded ad.")
            showAd()
        }
    }

    override fun onGoogleAdClosed() {
        hide()
    }

    override fun onGoogleAdFailed() {
        adState = LorveraAdState.NO_AD
    }

    /**
     * Passes through LOADED to SHOWING immediately, so both events are sent. The tracking session
     * is not created here because adContent stays null for Google ads.
     */
    override fun onGoogleAdLoaded() {
        adState = LorveraAdState.LOADED
        layoutParams.height = LayoutParams.WRAP_CONTENT
        adState = LorveraAdState.SHOWING
    }

    override fun onMRAIDOverlayHide() {
        (adContent as? VideoBanner?)?.let { bannerView ->
            if (previousVisibleArea >= getViewableMinimum()) {
                bannerView.videoView.playByAutoPause()
            }
        }
    }

    override fun onMRAIDOverlayShow() {
        (adContent as? VideoBanner?)?.videoView?.pauseByAutoPause()
    }

    /**
     * The tracking session is created before the INIT action so that this first video action is
     * recorded in it.
     */
    override fun onVideoAdInitiate() {
        createTrackingSession2()
        trackVideoAction(LorveraAdTracker.VideoAction.INIT)
    }

    /**
     * The model's landing URL goes through the same click handling as web links before the click
     * is tracked.
     */
    override fun onVideoAdLanding() {
        onUrlLoading(model?.url)
        trackVideoAction(LorveraAdTracker.VideoAction.CLICK)
    }

    override fun onVideoAdPause() {
        trackVideoAction(LorveraAdTracker.VideoAction.PAUSE)
    }

    override fun onVideoAdPlay() {
        trackVideoAction(LorveraAdTracker.VideoAction.PLAY)
    }

    /**
     * If showAd started width polling, the state change is left to resizeAdToShow2. Otherwise
     * SHOWING is set here, and the setter ignores it if resizeAdToShow2 has already set it.
     */
    override fun onVideoAdReady() {
        showAd()
        if (checkWidthTimerTask == null) {
            adState = LorveraAdState.SHOWING
        }
    }

    override fun onVideoAdBuffer() {
        trackVideoAction(LorveraAdTracker.VideoAction.BUFFER_START)
    }

    override fun onVideoAdBufferEnd() {
        trackVideoAction(LorveraAdTracker.VideoAction.BUFFER_FINISH)
    }

    /**
     * The content is torn down but the model is kept. NO_AD blocks loadAd until hide() moves the
     * banner to HIDDEN.
     */
    override fun onVideoAdFail() {
        adState = LorveraAdState.NO_AD
        adContent?.destroy()
        adContent = null
        removeAllViews()
        trackVideoAction(LorveraAdTracker.VideoAction.ERROR)
    }

    override fun onVideoAdFinish() {
        trackVideoAction(LorveraAdTracker.VideoAction.END)
    }

    override fun onWebVideoMute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_MUTE)
    }

    override fun onWebVideoUnmute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_UNMUTE)
    }

    override fun onVideoAdResize() {
        listener?.onAdEvent(LorveraAdEvent.RESIZE)
    }

    override fun onVideoAdMute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_MUTE)
    }

    override fun onVideoAdUnmute() {
        listener?.onAdEvent(LorveraAdEvent.VIDEO_UNMUTE)
        trackVideoAction(LorveraAdTracker.VideoAction.UNMUTE)
    }

    override fun onVideoAdReplay() {
        trackVideoAction(LorveraAdTracker.VideoAction.REPLAY)
    }

    /**
     * Only the exact values 25, 50 and 75 are tracked; any other progress value is ignored.
     */
    override fun onVideoAdPlayProgress(progress: Int) {
        when (progress) {
            25 -> trackVideoAction(LorveraAdTracker.VideoAction.PLAYED_25)
            50 -> trackVideoAction(LorveraAdTracker.VideoAction.PLAYED_50)
            75 -> trackVideoAction(LorveraAdTracker.VideoAction.PLAYED_75)
            else -> {
            }
        }
    }

    override fun onVideoViewable() {
        trackVideoAction(LorveraAdTracker.VideoAction.VIEWABLE)
    }

    fun trackVideoAction(action: LorveraAdTracker.VideoAction) {
        adTracker.trackVideoAction(context, action)
    }

    /**
     * Needs both content and a model, and creates at most one session until the tracker reports
     * none.
     */
    fun createTrackingSession2() {
        if(adContent == null){
            warningLog(this@LorveraBanner, "[$identifier] createTrackingSession() adContent == null.")
            return
        }
        if(model == null){
            warningLog(this@LorveraBanner, "[$identifier] createTrackingSession() model == null.")
            return
        }
        if(!adTracker.sessionCreated) {
            adTracker.createTrackingSession(
                model!!,
                adCode,
                adContent!!
            )
        }else{
            warningLog(this@LorveraBanner, "[$identifier] createTrackingSession() session already created.")
        }
    }

    /**
     * Returns 1 for the JP locale and 50 for any other locale.
     */
    private fun getViewableMinimum(): Int {
        return when(LorveraSettingsManager.locale) {
            LorveraSettingsManager.Locale.JP -> VIEWABLE_MINIMUM_PERCENTAGE_JP
            else -> VIEWABLE_MINIMUM_PERCENTAGE_HK
        }
    }

    companion object {
        // Viewable 50% if HKG
        const val VIEWABLE_MINIMUM_PERCENTAGE_HK = 50

        // Screen Viewable 1% for JPN
        const val VIEWABLE_MINIMUM_PERCENTAGE_JP = 1
    }
}
