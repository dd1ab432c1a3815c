/*
 * Dialog button handler that tells the held SSL error handler to continue loading despite the
 * certificate error.
 */
package com.lorvera.sdk.ad.webview

import android.content.DialogInterface
import android.webkit.SslErrorHandler

class ProceedClickListener(private val handler: SslErrorHandler): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        this.handler.proceed()
    }

}
