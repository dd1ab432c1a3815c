/*
 * Inflates the HTML interstitial layout and wraps its close view in a CloseButton, for
 * InterstitialActivity to use as its content. Unlike the banner, nothing starts hidden, and
 * destroy releases the web view and cancels any close countdown.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView
import kotlinx.android.synthetic.main.hotmob_html_interstitial.*

/**
 * Class for showing a HTML Interstitial ad.
 *
 */
internal class HTMLInterstitial(context: Context) : AdContent(context) {

    override val closeButton: CloseButton

    init {
        LayoutInflater.from(context).inflate(R.layout.lorvera_html_interstitial, this, true)

        closeButton = CloseButton(closeButtonView as ViewGroup)

        contentDescription = "Lorvera Interstitial"
    }

    /* Getter */

    fun getAdWebView(): AdWebView {
        return HTMLWebView
    }

    /* Public functions */

    override fun destroy() {
        HTMLWebView.release()
        HTMLWebView.destroy()
        closeButton.stopCloseCountdown()
    }

    // Only resizes; visibility is left as inflated, and the web content decides when the close
    // button is hidden.
    override fun showWithSize(width: Int, height: Int) {
        val layoutParams = HTMLWebView.layoutParams
        layoutParams.height = height
        layoutParams.width = width
        HTMLWebView.layoutParams = layoutParams
    }

}
