/*
 * Bridges an MRAID ad running in a WebView to the Android view hierarchy by calling the page's
 * mraid object through injected JavaScript and reacting to commands the ad sends back as URLs. The
 * host calls finishEvent when the page has loaded and webViewOnLayout after layout. Once both have
 * happened, onAdReady pushes the screen metrics and positions to the page and moves the state to
 * DEFAULT. processUrl parses each command and then expands the ad, resizes it, opens a URL, closes
 * it or stores properties for later. Expanding moves the web view into a container over the
 * activity content, and close() puts it back. Every state change goes through setWebState, which
 * tells the page and records the default size the first time the ad leaves its default layout.
 */
package com.lorvera.sdk.ad.webview.mraid

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.lorvera.sdk.R
import com.lorvera.sdk.utils.AdSizeHelper
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.Size
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.getContentView
import com.lorvera.sdk.utils.getDipByPixel
import com.lorvera.sdk.utils.getPixelByDip
import com.lorvera.sdk.utils.getScreenSize
import com.lorvera.sdk.utils.getStatusBarHeight
import com.lorvera.sdk.utils.warningLog

/**
 * isInterstitial sets the placement type reported to the page and turns expand and resize commands
 * into log-only no-ops.
 */
internal class MRAIDHandler(private val webView: WebView, private val isInterstitial: Boolean) {

  /**
   * Host callbacks: custom-close changes, URLs to open, a full-screen request when expanding, a
   * restore request when an expansion closes, and a notice when the state becomes HIDDEN.
   */
  internal interface Listener {
    fun onMRAIDUseCustomClose(useCustomClose: Boolean)
    fun onMRAIDOpen(url: String)
    fun onFullScreenRequest()
    fun onRestoreScreenStateRequest()
    fun onMRAIDHideAd()
  }

  /**
   * Each value maps to the lower-case state string that setWebState sends to
   * mraid.fireStateChangeEvent.
   */
  enum class WebState {
    LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN
  }

  /**
   * loaded is set by finishEvent and laidOut by webViewOnLayout. onAdReady needs both, so the two
   * calls may arrive in either order. released stops viewable events after release().
   */
  private var loaded = false
  private var laidOut = false
  private var released = false

  /**
   * Filled in pixels by onAdReady and used as the bound for scaled resize sizes.
   */
  private val maxSize = Size(0, 0)
  var sc: Int = 0

  /**
   * Sentinel for storedOrientation. applyOrientation saves the activity's orientation only while
   * this value is present, and close() restores that orientation and then resets the field to this
   * value.
   */
  private val unsetValue = -999
  private var storedOrientation = unsetValue
  private var orientationProperties = MRAIDOrientationProperties.default
  private var expandProperties = MRAIDExpandProperties.default
  private var resizeProperties = MRAIDResizeProperties.default
  private var useCustomClose = false

  var listener: Listener? = null

  /**
   * Both are set only while the ad is EXPANDED and are cleared by close().
   */
  private var originalParent: ViewGroup? = null
  private var expandContainer: RelativeLayout? = null
  /**
   * Pixel size captured from the web view the first time the state becomes RESIZED or EXPANDED,
   * while width is still 0. Later changes keep that first value, and close() restores the layout
   * params to it.
   */
  private var defaultSize = Size(0, 0)

  /**
   * Close overlay that a resize adds to the web view's parent. It is removed on close, on a later
   * resize or on expand.
   */
  private var resizeCloseButton: View? = null

  private var state: WebState = WebState.LOADING
  val webState: WebState
    get() = state

  /**
   * Repeating the current state does nothing, so no duplicate events fire. Callers switch state
   * before changing layout params, so the size captured here is still the pre-expand or pre-resize
   * size.
   */
  private fun setWebState(newState: WebState) {
    if (newState !== state) {
      state = newState
      val stateString: String
      when (state) {
        WebState.LOADING -> stateString = "loading"
        WebState.DEFAULT -> stateString = "default"
        WebState.EXPANDED -> stateString = "expanded"
        WebState.RESIZED -> stateString = "resized"
        WebState.HIDDEN -> stateString = "hidden"
      }
      injectJavaScript("mraid.fireStateChangeEvent('$stateString');")

      // Example: a 320x50 px banner that resizes is recorded as 320x50 before its params grow, and
      // close() shrinks it back to 320x50.
      if (defaultSize.width == 0 && (state == WebState.RESIZED || state == WebState.EXPANDED)) {
        defaultSize.width = webView.width
        defaultSize.height = webView.height
      }
      if (state == WebState.HIDDEN) {
        listener?.onMRAIDHideAd()
      }
    }
  }

  /**
   * evaluateJavascript runs asynchronously, so the callback only logs the result and skips null or
   * "null". Blank scripts are skipped, and exceptions are logged rather than thrown.
   */
  private fun injectJavaScript(script: String) {
    debugLog("injectJavaScript($script)", FunctionTag.MRAID)
    try {
      if (script.isNotBlank()) {
        webView.evaluateJavascript(script, { value ->
          if (value != null && value != "null") {
            debugLog("injectJavaScript($script) - $value", FunctionTag.MRAID)
          }
        })
      }
    } catch (e: Exception) {
      errorLog("injectJavaScript($script)", e, FunctionTag.MRAID)
    }
  }

  /**
   * Runs only when both flags are set. It sends the screen size, max size, current position and
   * default position, then sets DEFAULT, fires ready and reports the ad as viewable. Both callers
   * check for LOADING, and setWebState(DEFAULT) leaves LOADING, so this sequence runs once.
   */
  private fun onAdReady() {
    if (loaded && laidOut) {
      (webView.context as? Activity)?.also { activity ->
        val dm = DisplayMetrics()
        // Real display metrics in pixels, converted to dip for the page.
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val height = dm.heightPixels
        val width = dm.widthPixels

        injectJavaScript("mraid.setScreenSize(${webView.context.getDipByPixel(width)},${webView.context.getDipByPixel(height)});")
      }

      webView.context.getScreenSize().also {
        maxSize.width = it.width
        // Max height adds the status bar height to the screen height from getScreenSize.
        maxSize.height = it.height + webView.context.getStatusBarHeight()
        injectJavaScript("mraid.setMaxSize(${webView.context.getDipByPixel(maxSize.width)},${webView.context.getDipByPixel(maxSize.height)});")
      }
      updateCurrentPosition()

      // The default position is the on-screen location and current size at ready time, in dip.
      IntArray(2).also { location ->
        webView.getLocationOnScreen(location)
        injectJavaScript("mraid.setDefaultPosition(${webView.context.getDipByPixel(location[0])}," +
            "${webView.context.getDipByPixel(location[1])}," +
            "${webView.context.getDipByPixel(webView.width)}," +
            "${webView.context.getDipByPixel(webView.height)});")
      }
      // The state changes before the ready event, so listeners on the page see DEFAULT when ready
      // fires.
      setWebState(WebState.DEFAULT)
      injectJavaScript("mraid.fireReadyEvent();")
      // Always reports viewable, whatever the view's actual visibility.
      fireViewableChange(View.VISIBLE)
    }
  }

  /**
   * Ignored outside LOADING. It sets the placement type and feature flags, with store-picture
   * reported as unsupported, before attempting onAdReady.
   */
  fun finishEvent() {
    if (state == WebState.LOADING) {
      loaded = true
      injectJavaScript("mraid.setPlacementType('${if (isInterstitial) "interstitial" else "inline"}');")
      injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, true);")
      injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, true);")
      injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, true);")
      injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, false);")
      injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, true);")
      onAdReady()
    }
  }

  /**
   * Called on each layout with a non-zero height, so the page tracks moves and size changes in
   * dip.
   */
  private fun updateCurrentPosition() {
    IntArray(2).also { location ->
      webView.getLocationOnScreen(location)
      injectJavaScript("mraid.setCurrentPosition(${webView.context.getDipByPixel(location[0])}," +
          "${webView.context.getDipByPixel(location[1])}," +
          "${webView.context.getDipByPixel(webView.width)}," +
          "${webView.context.getDipByPixel(webView.height)});")
    }
  }

  /**
   * Parses the URL into an MRAIDCommand and dispatches on it. Unknown commands are only logged.
   */
  fun processUrl(url: String) {
    val command = MRAIDCommand.parse(url)

    debugLog("MRAID event command: ${command.name}")
    when (command) {
      MRAIDCommand.CLOSE                  -> close()
      // A one-part expand happens only for an inline ad whose url parameter is blank, that is not
      // already expanded and whose context is an Activity. A two-part expand is rejected.
      MRAIDCommand.EXPAND                 ->
        if (isInterstitial) {
          debugLog("Expand event - Interstitial cannot expand.", FunctionTag.MRAID)
        } else if (command.getParam("url").isBlank()) {
          // 1-part expand event
          debugLog("Expand event - 1-part expand.", FunctionTag.MRAID)

          if (state != WebState.EXPANDED) {
            (webView.context as? Activity)?.also { activity ->
              setWebState(WebState.EXPANDED)

              // With custom close the built-in button is hidden and the ad must close itself.
              // Otherwise the button calls close().
              expandContainer = (activity.layoutInflater.inflate(R.layout.lorvera_mraid_expand_container, null, false) as RelativeLayout).also { tmpContainer ->
                val closeButton = tmpContainer.findViewById<View>(R.id.mraidExpandCloseButton)
                if (useCustomClose) {
                  closeButton.visibility = View.GONE
                } else {
                  closeButton.setOnClickListener(ExpandCloseListener(this))
                }
              }
              listener?.onFullScreenRequest()

              // Saves the current orientation the first time so close() can restore it.
              applyOrientation(orientationProperties)

              getContentView(activity).addView(expandContainer)

              OverlayManager.showMRAIDOverlay()

              activity.actionBar?.let {
                if (it.isShowing) {
                  it.hide()
                }
              }
              (activity as? AppCompatActivity)?.supportActionBar?.let {
                if (it.isShowing) {
                  it.hide()
                }
              }

              // The parent is remembered before removal so close() can reattach the web view.
              originalParent = webView.parent as? ViewGroup

              // A close button left from an earlier resize is dropped with the move.
              resizeCloseButton?.also {
                (webView.parent as? ViewGroup)?.removeView(it)
              }
              resizeCloseButton = null

              // move the web view into the expand container
              (webView.parent as? ViewGroup)?.removeView(webView)
              expandContainer?.also { container ->
                try {
                  // Index 0 puts the web view before the container's existing children in drawing
                  // order, so they draw over it.
                  container.addView(webView, 0)
                } catch (e: Exception) {
                  webView.errorLog("Failed to bind to view!", e)
                }
              }

              // -1 requests the full size
              webView.layoutParams = webView.layoutParams.also {
                // Example: width 300 becomes getPixelByDip(300) pixels, and -1 becomes
                // MATCH_PARENT.
                it.width = if (expandProperties.width == -1) {
                  ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                  activity.getPixelByDip(expandProperties.width)
                }

                it.height = if (expandProperties.height == -1) {
                  ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                  activity.getPixelByDip(expandProperties.height)
                }
              }
            } ?: errorLog("Expand event - WebView is not attach to any Activity, probably not on screen.", FunctionTag.MRAID)
          } else {
            debugLog("Expand event - ad is already expanded", FunctionTag.MRAID)
          }
        } else {
          warningLog("Expand event - 2-parts expand is not supported.", FunctionTag.MRAID)
        }
      // The checks run in order: interstitial, already expanded, unset properties, then the
      // minimum size.
      MRAIDCommand.RESIZE                 ->
        if (isInterstitial) {
          debugLog("Resize event - Interstitial cannot resize.", FunctionTag.MRAID)
        } else if (state == WebState.EXPANDED) {
          debugLog("Resize event - Expanded ad cannot resize.", FunctionTag.MRAID)
        } else if (resizeProperties.width == -987 ||
            resizeProperties.height == -987 ||
            resizeProperties.offsetX == -987 ||
            resizeProperties.offsetY == -987) {
          // -987 marks a resize property that was never set
          errorLog("Resize event - Resize is called without setting resize properties.", FunctionTag.MRAID)
        } else if (resizeProperties.width < 50 || resizeProperties.height < 50) {
          // Example: a 40x100 request fails here because width is under 50.
          errorLog("Resize event - Size is too small to have a close region.", FunctionTag.MRAID)
        } else {
          // The state changes first so defaultSize records the size before resizing.
          setWebState(WebState.RESIZED)

          // The requested size is scaled by AdSizeHelper within maxSize, and allowOffscreen is
          // passed negated.
          val resizeScaledAdSize = AdSizeHelper.getScaledAdSize(webView.context, maxSize, Size(resizeProperties.width, resizeProperties.height), sc, !resizeProperties.allowOffscreen)

          webView.layoutParams = webView.layoutParams.also {
            it.width = resizeScaledAdSize.width
            it.height = resizeScaledAdSize.height
          }

          // Any overlay from an earlier resize is removed, so repeated resizes leave one close
          // overlay.
          resizeCloseButton?.also {
            (webView.parent as? ViewGroup)?.removeView(it)
          }
          resizeCloseButton = null
          (webView.context as? Activity)?.also {
            // The overlay is sized to the scaled ad and centered in the parent, and its close area
            // is placed by customClosePosition. Unrecognised positions leave the top-left default,
            // and no overlay is made without an Activity context.
            resizeCloseButton = it.layoutInflater.inflate(R.layout.lorvera_mraid_resize_close_button, null, false).also {
              val mraidCloseArea = it.findViewById<View>(R.id.mraidResizeCloseArea)
              mraidCloseArea.setOnClickListener(ResizeCloseListener(this))
              (mraidCloseArea.layoutParams as RelativeLayout.LayoutParams).also {
                when (resizeProperties.customClosePosition) {
                  // top-left is RelativeLayout's default position
                  "top-left"      -> {}
                  "top-center"    -> it.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                  "top-right"     -> it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                  "center"        -> it.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                  "bottom-left"   -> it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                  "bottom-right"  -> {
                    it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                  }
                  "bottom-center" -> {
                    it.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    it.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                  }
                }
              }

              (webView.parent as? ViewGroup)?.addView(it, RelativeLayout.LayoutParams(resizeScaledAdSize.width, resizeScaledAdSize.height).also {
                it.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
              })
            }
          }
        }

      // An expanded ad collapses before the decoded URL is handed to the host.
      MRAIDCommand.OPEN                   -> {
        val uri = command.getParam("url")
        debugLog("Open event - $uri.", FunctionTag.MRAID)

        if (state == WebState.EXPANDED) {
          close()
        }
        listener?.onMRAIDOpen(Uri.decode(uri).toString())
      }

      // Applied immediately only while expanded. Otherwise the stored properties take effect at
      // the next expand.
      MRAIDCommand.SET_ORIENTATION        -> {
        orientationProperties = MRAIDOrientationProperties.parseCommand(command)

        if (state == WebState.EXPANDED) {
          applyOrientation(orientationProperties)
        }
      }

      // Only stored here. resize reads them later and checks them for the -987 sentinel.
      MRAIDCommand.SET_RESIZE             ->
        resizeProperties = MRAIDResizeProperties.parseCommand(command)

      // Also replaces the custom-close flag, which affects only the next expand container built.
      MRAIDCommand.SET_EXPAND             -> {
        expandProperties = MRAIDExpandProperties.parseCommand(command)
        useCustomClose = expandProperties.useCustomClose
        listener?.onMRAIDUseCustomClose(useCustomClose)
      }

      MRAIDCommand.USE_CUSTOM_CLOSE       -> {
        // Only the exact string "true" enables custom close. Anything else, including a missing
        // value, disables it.
        useCustomClose = command.getParam("useCustomClose") == "true"
        listener?.onMRAIDUseCustomClose(useCustomClose)
      }

      MRAIDCommand.UNIDENTIFIED           -> warningLog("Nothing is done by unidentified command.")
    }
  }

  /**
   * Drops the held views and the listener so later callbacks reach nobody, and stops viewable
   * events. Views already attached are left as they are.
   */
  fun release() {
    released = true
    originalParent = null
    expandContainer = null
    resizeCloseButton = null
    listener = null
  }

  /**
   * Layouts with zero height are ignored, so the ad is not declared ready before it has a size.
   */
  fun webViewOnLayout() {
    if (webView.height != 0) {
      laidOut = true
      updateCurrentPosition()

      if (state == WebState.LOADING) {
        onAdReady()
      }
    }
  }

  /**
   * Forwarded only between finishEvent and release.
   */
  fun webViewOnVisibilityChange(visibility: Int) {
    if (loaded && !released) {
      fireViewableChange(visibility)
    }
  }

  /**
   * Undoes an expansion or a resize. From any other state it moves to HIDDEN, and because
   * setWebState ignores a repeated state, closing while already HIDDEN does nothing.
   */
  private fun close() {
    when (state) {
      WebState.EXPANDED -> {
        // The state returns to DEFAULT before the views are restored, so the page hears the change
        // first.
        setWebState(WebState.DEFAULT)

        listener?.onRestoreScreenStateRequest()

        // The field is reset after restoring, so the next expand captures a fresh orientation.
        if (storedOrientation == unsetValue) {
          errorLog("Restore Orientation - no stored orientation.")
        } else {
          val activity = webView.context as? Activity
          if (activity != null) {
            debugLog("Restore Orientation - $storedOrientation.")
            activity.requestedOrientation = storedOrientation
          } else {
            errorLog("Restore Orientation - WebView is not attach to any Activity, probably not on screen.")
          }
          storedOrientation = unsetValue
        }

        // removeAllViews detaches the web view from the container before the container itself
        // leaves the content view.
        expandContainer?.also {
          OverlayManager.hideMRAIDOverlay()
          it.removeAllViews()
          (it.parent as? ViewGroup)?.also { viewGroup ->
            viewGroup.removeView(it)
          }
        }
        expandContainer = null

        // The web view is re-added at the end of the old parent's children; its original index is
        // not kept.
        originalParent?.addView(webView)
        originalParent = null

        webView.layoutParams = webView.layoutParams.also {
          it.width = defaultSize.width
          it.height = defaultSize.height
        }

        (webView.context as? Activity).also { activity ->
          activity?.actionBar?.also { actionBar ->
            actionBar.show()
          }
          (activity as? AppCompatActivity)?.supportActionBar?.also { supportActionBar ->
            supportActionBar.show()
          }
        }
      }
      WebState.RESIZED  -> {
        setWebState(WebState.DEFAULT)

        (webView.parent as? ViewGroup)?.removeView(resizeCloseButton)
        resizeCloseButton = null

        webView.layoutParams = webView.layoutParams.also {
          it.width = defaultSize.width
          it.height = defaultSize.height
        }
      }
      else              -> {
        setWebState(WebState.HIDDEN)
      }
    }
  }

  /**
   * forceOrientation "landscape" or "portrait" locks that orientation. For "none",
   * allowOrientationChange leaves it unspecified, and otherwise the current orientation is locked,
   * so a portrait device gets SCREEN_ORIENTATION_PORTRAIT. Any other value leaves the activity
   * unchanged.
   */
  private fun applyOrientation(properties: MRAIDOrientationProperties) {
    (webView.context as? Activity)?.also { activity ->
      if (storedOrientation == unsetValue) {
        storedOrientation = activity.requestedOrientation
      }

      when (properties.forceOrientation) {
        "landscape" -> {
          debugLog("Set Orientation - ${ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}.")
          activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        "portrait"  -> {
          debugLog("Set Orientation - ${ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}.")
          activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        "none"      -> {
          val orientation = if (properties.allowOrientationChange) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
          } else if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
          } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
          }

          debugLog("Set Orientation - $orientation.")
          activity.requestedOrientation = orientation
        }
      }
    } ?: errorLog("Set Orientation - WebView is not attach to any Activity, probably not on screen.")
  }

  /**
   * Only View.VISIBLE is sent as true. INVISIBLE and GONE are both sent as false.
   */
  private fun fireViewableChange(visibility: Int) {
    injectJavaScript("mraid.fireViewableChangeEvent(${visibility == View.VISIBLE});")
  }

  /**
   * As a nested class it can call the outer class's private close(). Both listeners behave the
   * same and differ only in which button they are attached to.
   */
  private class ExpandCloseListener(private val handler: MRAIDHandler) : View.OnClickListener {
    override fun onClick(v: View) {
      handler.close()
    }
  }

  private class ResizeCloseListener(private val handler: MRAIDHandler) : View.OnClickListener {
    override fun onClick(v: View) {
      handler.close()
    }
  }
}
