/*
 * Inflates the HTML banner layout and wraps its close view in a CloseButton, keeping the web view
 * and the close button hidden until showWithSize sizes the web view and reveals both. destroy
 * releases and destroys the web view and cancels any close countdown.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView
import kotlinx.android.synthetic.main.hotmob_html_banner.*

/**
 * Class for showing a HTML Banner ad.
 *
 */
internal class HTMLBanner(context: Context) : AdContent(context) {

    override val closeButton: CloseButton

    init {
        // Inflated into this view, so HTMLWebView and closeButtonView below are its children.
        LayoutInflater.from(context).inflate(R.layout.lorvera_html_banner, this, true)

        closeButton = CloseButton(closeButtonView as ViewGroup)

        contentDescription = "Lorvera Banner"
        HTMLWebView.visibility = View.GONE
        closeButton.hide()
    }

    /* Getter */

    val adWebView: AdWebView
        get() = HTMLWebView

    /* Public functions */

    override fun destroy() {
        HTMLWebView.release()
        HTMLWebView.destroy()
        closeButton.stopCloseCountdown()
    }

    // Width and height go straight into the web view's existing layout params, so they are pixels
    // or the standard match/wrap constants.
    override fun showWithSize(width: Int, height: Int) {
        val layoutParams = HTMLWebView.layoutParams
        layoutParams.height = height
        layoutParams.width = width
        HTMLWebView.layoutParams = layoutParams
        HTMLWebView.visibility = View.VISIBLE

        closeButton.show()
    }

}
