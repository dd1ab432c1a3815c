/*
 * Fetches the advertising id on a new thread, since the Play services lookup blocks, and posts the
 * answer back through a main-looper handler.
 */
package com.lorvera.sdk.google

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lorvera.sdk.utils.errorLog

/**
 * Reads the Google advertising id off the main thread and hands it, with the "limit ad tracking"
 * flag, to the callback on the main thread. Without an id the callback gets "" and true.
 */
object GoogleAdvertisingId {

    @JvmStatic
    fun get(context: Context, callback: (advertisingId: String, limitAdTracking: Boolean) -> Unit) {
        // Using the application context keeps the thread from holding on to an activity.
        val appContext = context.applicationContext
        val main = Handler(Looper.getMainLooper())
        Thread {
            var id = ""
            var limited = true
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                id = info.id ?: ""
                limited = info.isLimitAdTrackingEnabled
            } catch (e: Exception) {
                errorLog("advertising id unavailable", e)
            }
            // Runs after success and after failure alike, so the callback is always called exactly
            // once.
            main.post { callback(id, limited) }
        }.start()
    }
}
