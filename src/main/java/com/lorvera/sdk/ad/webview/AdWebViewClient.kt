/*
 * Listens to an ad WebView's page lifecycle and logs every step, and reports to a listener whether
 * the ad page finished or failed. Either error callback raises a failure flag that is never
 * cleared here, and onPageFinished reads that flag to choose which listener method to call. The
 * flag only changes the outcome if an error callback runs before onPageFinished. Both URL-loading
 * overloads pass the decision straight to the listener. Certificate errors are logged in detail
 * and then handled by the default WebViewClient behaviour.
 */
package com.lorvera.sdk.ad.webview

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.warningLog

class AdWebViewClient(private val listener: AdWebViewClient.Listener) : WebViewClient() {

    /**
     * Set on the first successful finish, so later finishes only log a warning and
     * listener.onPageFinished runs at most once, unless a caller resets this public flag.
     */
    var isAdPageFinished = false
    /**
     * Once true, every later onPageFinished reports onLoadFail.
     */
    var isLoadFailed = false

    interface Listener {
        fun onPageFinished()

        fun onLoadFail()

        /**
         * Its result is returned to the WebView as the shouldOverrideUrlLoading answer, where true
         * means the WebView does not load the URL itself.
         */
        fun onUrlLoading(url: String?): Boolean
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        debugLog(this, "onLoadResource($url)")
        super.onLoadResource(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        debugLog(this, "onPageStarted($url)")
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        debugLog(this, "onPageFinished($url)")
        super.onPageFinished(view, url)
        // Failure is checked first, so a failed load never marks the ad finished. For example, an
        // error followed by a finish calls onLoadFail and leaves isAdPageFinished false.
        if (this.isLoadFailed) {
            this.listener.onLoadFail()
        } else {
            if (!this.isAdPageFinished) {
                this.isAdPageFinished = true
                this.listener.onPageFinished()
            } else {
                warningLog(this, "onPageFinished($url) ad content already loaded")
            }
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        errorLog(this, "onReceivedSslError() error: " + error.toString())
        // The certificate can be null, so its dates are only read when one is present.
        if (error.certificate != null) {
            errorLog(this,
                    "onReceivedSslError \n getCertificate().toString(): " + error.certificate.toString() + "\n getCertificate().getValidNotAfterDate(): " + error.certificate.validNotAfterDate.toString() + "\n getCertificate().getValidNotBeforeDate(): " + error.certificate.validNotBeforeDate.toString())
        }

        // Only the primary error is mapped, so other errors on the same certificate get no message
        // of their own.
        val message = when(error.primaryError) {
            SslError.SSL_NOTYETVALID -> "Certificate is not yet valid."
            SslError.SSL_EXPIRED-> "Certificate has expired."
            SslError.SSL_IDMISMATCH -> "Certificate ID is mismatched."
            SslError.SSL_UNTRUSTED -> "Certificate is untrusted."
            else-> "Certificate error."
        }
        errorLog(this, "onReceivedSslError() $message")

        super.onReceivedSslError(view, handler, error)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        errorLog(this, "onReceivedHttpError(" + request?.url + ") errorResponse: " + errorResponse?.statusCode + " - " + errorResponse?.reasonPhrase)
        super.onReceivedHttpError(view, request, errorResponse)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request gives the string "null" rather than null, because toString is applied
        // after the safe call.
        return this.listener.onUrlLoading(request?.url.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return this.listener.onUrlLoading(url)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        errorLog(this, "onReceivedError() $errorCode - $description [$failingUrl]")
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Only a flag is set here; the listener learns of the failure when onPageFinished runs.
        this.isLoadFailed = true
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        errorLog(this, "onReceivedHttpError(" + request?.url + ") error: " + error?.errorCode + " - " + error?.description)
        super.onReceivedError(view, request, error)
        this.isLoadFailed = true
    }

}
