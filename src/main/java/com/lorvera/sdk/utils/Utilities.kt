/*
 * Helpers that read screen size, the status bar inset and display density from a Context, name
 * View visibility constants, and keep dates in default SharedPreferences as epoch milliseconds.
 * getScreenWidth and getScreenHeight feed getScreenSize, which subtracts statusBarHeight, and that
 * result feeds the absolute width and height properties. Wrappers at the end expose the same
 * helpers in the other receiver or argument form.
 */
package com.lorvera.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import java.util.Date

/**
 * Joins the runtime class's simple name with hashCode, so two objects of one class get the same id
 * whenever their hashCode values match.
 */
val Any.objectId: String
    get() = "${this.javaClass.simpleName}@${this.hashCode()}"

fun Activity.getContentView(): ViewGroup = findViewById<ViewGroup>(android.R.id.content)

fun Context.getScreenWidth(newConfig: Configuration? = null): Int {
    val config = newConfig ?: resources.configuration
    return when (config.orientation) {
        // In landscape the metrics are swapped, so with metrics of 1920 wide by 1080 high this
        // returns 1080.
        Configuration.ORIENTATION_LANDSCAPE -> resources.displayMetrics.heightPixels
        else -> resources.displayMetrics.widthPixels
    }
}

fun Context.getScreenHeight(newConfig: Configuration? = null): Int {
    val config = newConfig ?: resources.configuration
    return when (config.orientation) {
        Configuration.ORIENTATION_LANDSCAPE -> resources.displayMetrics.widthPixels
        else -> resources.displayMetrics.heightPixels
    }
}

val Context.screenAbsoluteWidth: Int
    get() {
        val screenSize = getScreenSize()
        // Takes the smaller side of getScreenSize, whose height already excludes the status bar,
        // so the result does not depend on orientation.
        return if (screenSize.width > screenSize.height) screenSize.height else screenSize.width
    }

val Context.screenAbsoluteHeight: Int
    get() {
        val screenSize = getScreenSize()
        return if (screenSize.width > screenSize.height) screenSize.width else screenSize.height
    }

fun Context.getScreenSize(newConfig: Configuration? = null): Size {
    val config = newConfig ?: resources.configuration
    return Size(getScreenWidth(config), getScreenHeight(config) - statusBarHeight)
}

val Context.statusBarHeight: Int
    get() {
        // Stays 0 for any Context that is not an Activity, so getScreenSize then subtracts
        // nothing.
        var statusBarHeight = 0
        if (this is Activity) {
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            statusBarHeight = rect.top
        }
        return statusBarHeight
    }

fun getDipByPixel(context: Context, pixels: Int): Int =
        (1 / context.resources.displayMetrics.density * pixels).toInt()

fun getPixelByDip(context: Context, dip: Int): Int =
        (dip * context.resources.displayMetrics.density).toInt()

fun getVisibilityName(visibility: Int): String =
        when (visibility) {
            View.VISIBLE -> "VISIBLE"
            View.INVISIBLE -> "INVISIBLE"
            View.GONE -> "GONE"
            else -> "UNKNOWN"
        }

fun Context.saveDateToSharedPreference(key: String, date: Date) {
    PreferenceManager.getDefaultSharedPreferences(this)
            .edit()
            .putLong(key, date.time)
            .apply()
}

fun Context.getDateFromSharedPreference(key: String): Date? {
    val preference = PreferenceManager.getDefaultSharedPreferences(this)
            .getLong(key, 0)

    // A stored 0 and a missing key both read as 0, so a date at the epoch itself comes back as
    // null.
    return if (preference != 0L) Date(preference) else null
}

// The helpers above in the other form the SDK calls them.
@JvmName("objectIdOf") fun getObjectId(obj: Any): String = obj.objectId
@JvmName("contentViewOf") fun getContentView(activity: Activity): ViewGroup = activity.getContentView()
/**
 * Without the JvmName renames these would compile to the same JVM signatures as the helpers above,
 * such as getDipByPixel(Context, int).
 */
@JvmName("dipByPixelOf") fun Context.getDipByPixel(pixels: Int): Int = getDipByPixel(this, pixels)
@JvmName("pixelByDipOf") fun Context.getPixelByDip(dip: Int): Int = getPixelByDip(this, dip)
@JvmName("visibilityNameOf") fun Int.getVisibilityName(): String = getVisibilityName(this)

@JvmName("statusBarHeightOf") fun Context.getStatusBarHeight(): Int = statusBarHeight
@JvmName("screenSizeOf") fun getScreenSize(context: Context): Size = context.getScreenSize()
