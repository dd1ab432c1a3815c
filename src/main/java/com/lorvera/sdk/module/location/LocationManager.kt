/*
 * Holds one shared location that a main-thread loop refreshes from the newest last known fix of
 * the enabled providers. The first startLocationTracking call fixes the interval and starts the
 * loop, and getCurrentLocation just reads the latest value.
 */
package com.lorvera.sdk.module.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.lorvera.sdk.utils.errorLog

/**
 * Keeps the device's last known location, refreshed every `interval` seconds once tracking
 * starts (when the settings enable it and the app holds a location permission). Until a fix is
 * known, the location is 0,0.
 */
class LocationManager private constructor() {

    companion object {
        @JvmField
        val instance = LocationManager()

        @JvmStatic
        fun getInstance(): LocationManager = instance
    }

    private var location = Location("lorvera").apply { latitude = 0.0; longitude = 0.0 }
    private var handler: Handler? = null

    fun getCurrentLocation(): Location = location

    fun startLocationTracking(context: Context, interval: Int) {
        // A second call is ignored, so its interval never replaces the first one.
        if (handler != null) return
        val appContext = context.applicationContext
        val h = Handler(Looper.getMainLooper())
        handler = h
        val refresh = object : Runnable {
            override fun run() {
                update(appContext)
                // interval is in seconds: 60 gives a repeat every 60,000 ms, counted from the end
                // of each update.
                h.postDelayed(this, interval * 1000L)
            }
        }
        h.post(refresh)
    }

    @SuppressLint("MissingPermission")
    private fun update(context: Context) {
        // Either fine or coarse permission is enough; with neither, the location stays as it was.
        val granted = listOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkCallingOrSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return
        try {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
            // Of the fixes the enabled providers hold, the one with the latest time wins; with
            // none, location is left unchanged.
            lm.getProviders(true)
                .mapNotNull { lm.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?.let { location = it }
        } catch (e: Exception) {
            errorLog("location update failed", e)
        }
    }
}
