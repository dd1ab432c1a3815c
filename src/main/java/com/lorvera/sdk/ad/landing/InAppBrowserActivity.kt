/*
 * Shows a landing URL, passed in the IN_APP_LANDING_URL extra, in an AdWebView with back, forward,
 * share and close buttons and a progress bar. The activity is the web view's listener: progress
 * and load callbacks drive the bar, and onUrlLoading sends each navigation through ClickAction.
 * OverlayManager shows an overlay on start and hides it on stop. The activity finishes itself on
 * every stop, so it does not outlive being left.
 */
package com.lorvera.sdk.ad.landing

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog
import kotlinx.android.synthetic.main.hotmob_inapp_browser.*

class InAppBrowserActivity : android.app.Activity(), AdWebView.Listener {
  companion object {
    const val IN_APP_LANDING_URL = "IN_APP_LANDING_URL"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.lorvera_inapp_browser)

    // getStringExtra returns null when the extra is absent.
    val url = intent.getStringExtra(IN_APP_LANDING_URL)

    // Setup webview
    inappWebView.settings.useWideViewPort = true
    // A wide viewport combined with overview mode fits desktop-width pages to the screen, and zoom
    // stays available through on-screen controls.
    inappWebView.settings.setSupportZoom(true)
    inappWebView.settings.builtInZoomControls = true
    inappWebView.settings.displayZoomControls = true
    inappWebView.settings.loadWithOverviewMode = true
    inappWebView.settings.domStorageEnabled = true
    // The listener is set before loadUrl so that progress and redirects from the first page reach
    // this activity.
    inappWebView.setListener(this)
    inappWebView.loadUrl(url)

    // Buttons
    inappBackwardButton.setOnClickListener {
      inappWebView.goBack()
    }

    inappForwardButton.setOnClickListener {
      inappWebView.goForward()
    }

    inappShareButton.setOnClickListener {
      val sendIntent = Intent()
      sendIntent.action = Intent.ACTION_SEND
      sendIntent.type = "text/plain"
      sendIntent.putExtra(Intent.EXTRA_TEXT, inappWebView.url)
      // Below Lollipop the deprecated CLEAR_WHEN_TASK_RESET flag is used, and from Lollipop on
      // NEW_DOCUMENT is used instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        @Suppress("DEPRECATION")
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
      } else {
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
      }
      startActivity(Intent.createChooser(sendIntent, "Share to:"))
    }

    inappCloseButton.setOnClickListener {
      debugLog(this, "In App Browser close")
      finish()
      // Transition
      overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
    }
  }

  override fun onBackPressed() {
    // Back first walks the web history and closes the browser, with the same animation as the
    // close button, only when no history is left.
    if (inappWebView.canGoBack()) {
      inappWebView.goBack()
    } else {
      debugLog(this, "In App Browser close")
      finish()
      // Transition
      overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
    }
  }

  override fun onDestroy() {
    // The web view is released before it is destroyed, matching the teardown order in
    // VideoInterstitial.
    inappWebView.release()
    inappWebView.destroy()

    super.onDestroy()
  }

  override fun onStart() {
    super.onStart()

    OverlayManager.showOverlay(this)
  }

  override fun onStop() {
    super.onStop()

    // Finishing here closes the browser as soon as it stops being visible, for example when the
    // user switches apps.
    finish()

    OverlayManager.hideOverlay(this)
  }

  ///////////////////////////////////////////////////////
  // AdWebView.Listener
  ///////////////////////////////////////////////////////

  override fun onProgressChanged(view: WebView?, newProgress: Int) {
    // newProgress runs from 0 to 100 and is written straight to the bar.
    inappProgressBar.progress = newProgress
  }

  override fun onLoadFail() {
    debugLog(this, "onLoadFail()")
    inappProgressBar.visibility = View.GONE
  }

  override fun onPageFinished() {
    debugLog(this, "onPageFinish()")
    inappProgressBar.visibility = View.GONE
  }

  override fun onWebViewLayout(change: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}

  override fun onWebViewWindowVisibleChange(visibility: Int) {}

  override fun onUrlLoading(url: String?): Boolean {
    val action = ClickAction.resolve(url)

    debugLog(this, "Resolved click action: ${action.name}, url: $url")

    // IN_APP_BROWSER urls load in this web view. Http, deep-link and unidentified urls return
    // false, so the load is not marked as handled. Any other action is performed with this
    // activity and returns true.
    when (action) {
      ClickAction.IN_APP_BROWSER -> inappWebView.loadUrl(action.url)
      ClickAction.NORMAL_HTTP, ClickAction.DEEP_LINK, ClickAction.UNIDENTIFIED -> return false
      else -> action.perform(this, null)
    }

    return true
  }
}
