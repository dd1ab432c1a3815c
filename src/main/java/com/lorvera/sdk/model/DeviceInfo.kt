/*
 * Collects app, device and SDK strings plus the default display size into one serializable value.
 * initialize reads the app version from the package manager, URL-encodes the device and SDK
 * strings as UTF-8, measures the default display, then passes everything to the constructor.
 * Lookup and encoding failures are logged through errorLog and replaced by fallback strings
 * instead of being thrown, so the call still returns a DeviceInfo.
 */
package com.lorvera.sdk.model

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

import com.lorvera.sdk.utils.errorLog

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Device, app and SDK information, with the default display size.
 */
data class DeviceInfo(
        val appVersion: String,
        val appIdentifier: String,
        val deviceManufacturer: String,
        val deviceModel: String,
        val osVersion: String,
        val sdkVersion: String,
        val sdkBuildVersion: String,
        val screenWidth: Int,
        val screenHeight: Int) : Serializable {

    companion object {
        fun initialize(context: Context): DeviceInfo {
            // Each failure gives a different fallback: a missing package yields an empty string,
            // and an IllegalStateException yields the literal four-letter text "null".
            val appVersion: String = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                errorLog("versionName", e)
                ""
            } catch (e: IllegalStateException) {
                errorLog("versionName is null", e)
                "null"
            }

            // The package name is stored as returned, without the URL encoding applied to the
            // fields below.
            val appIdent = context.packageName
            var deviceManufacturer = ""
            var deviceModel = ""
            var osVersion = ""
            var sdkVersion = ""
            var sdkBuildVersion = ""

            // values encoded before a failure are kept, the rest stay empty
            try {
                sdkVersion = URLEncoder.encode("5.3.2", "utf-8")
                // Encoding makes the values fit for a query string: a model such as "Abc 1"
                // becomes "Abc+1".
                deviceModel = URLEncoder.encode(Build.MODEL, "utf-8")
                deviceManufacturer = URLEncoder.encode(Build.BRAND, "utf-8")
                osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8")
                // The integer is turned into text before encoding; digits pass through unchanged,
                // so this stays "13".
                sdkBuildVersion = URLEncoder.encode(13.toString(), "utf-8")
            } catch (e: UnsupportedEncodingException) {
                errorLog("setDeviceInfo", e)
            }

            val deviceInfoWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val deviceInfoSize = Point()
            // getSize fills the Point with the width and height in pixels, which follow the
            // current rotation, so the two values swap between portrait and landscape.
            deviceInfoWindowManager.defaultDisplay.getSize(deviceInfoSize)
            val screenWidth = deviceInfoSize.x
            val screenHeight = deviceInfoSize.y

            return DeviceInfo(
                    appVersion = appVersion,
                    appIdentifier = appIdent,
                    deviceManufacturer = deviceManufacturer,
                    deviceModel = deviceModel,
                    osVersion = osVersion,
                    sdkVersion = sdkVersion,
                    sdkBuildVersion = sdkBuildVersion,
                    screenWidth = screenWidth,
                    screenHeight = screenHeight
            )

        }
    }

}
