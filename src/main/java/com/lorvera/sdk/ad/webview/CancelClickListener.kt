/*
 * Dialog button handler that cancels the held SSL error handler, so the load is stopped.
 */
package com.lorvera.sdk.ad.webview

import android.content.DialogInterface
import android.webkit.SslErrorHandler

class CancelClickListener(private val handler: SslErrorHandler): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        this.handler.cancel()
    }

}
