/*
 * Keeps one process-wide settings object for the SDK, cached as JSON in SharedPreferences and
 * refreshed from the server. refreshSettings first loads the stored copy, then starts an
 * advertising-ID lookup with a RefreshSettingsAction that fetches new settings. The response
 * callback assigns them and calls updateSettingsToSharedPreferences, which saves them and may
 * start location tracking. The companion's getters read the shared instance's settings on every
 * access and fall back to defaults while none are loaded.
 */
package com.lorvera.sdk.settings

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraSettings
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import java.lang.ref.WeakReference

class LorveraSettingsManager private constructor() {
    enum class Locale {
        HK, JP
    }

    companion object {
        const val SETTINGS_PREF_KEY = "LORVERA_SETTINGS_PREF_KEY"
        const val SETTINGS_OBJECT_KEY = "LORVERA_SETTINGS_OBJECT_KEY"

        @JvmStatic
        var debug: Boolean
            get() = instance.debug
            set(value) {
                instance.debug = value
            }

        @JvmStatic
        var locale: Locale
            get() = instance.locale
            set(value) {
                instance.locale = value
            }

        internal val interPageFrequency: Int
            get() = instance.settings?.interPageFrequency ?: 0

        internal val locationEnabled: Boolean
            get() = instance.settings?.locationTrackingEnabled ?: false

        internal val locationInterval: Int
            get() {
                // A missing settings object or geoTimeout counts as 0 here, so geoTimeout 300
                // yields 300, while null or -5 yields 600.
                val interval = instance.settings?.geoTimeout ?: 0
                // Falls back to 600 when no positive interval is configured
                return if (interval <= 0) 600 else interval
            }

        internal val remoteDebug: Boolean
            get() = instance.settings?.remoteDebug ?: false

        internal fun refreshSettings(context: Context) {
            instance.getSettingsFromSharedPreferences(context)
            // Only a weak reference travels with the callback chain, so a pending refresh does not
            // keep the Context alive; if the Context is collected, the reply is not saved.
            val contextReference = WeakReference<Context>(context)
            GoogleAdvertisingId.get(context, RefreshSettingsAction(contextReference))
        }

        /**
         * InstanceProvider is the lazy initializer, so this and InstanceHolder.instance are the
         * same object.
         */
        val instance by lazy(InstanceProvider())
    }

    internal var settings: LorveraSettings? = null
    private var debug: Boolean = false
    private var locale = Locale.HK

    private fun getSettingsFromSharedPreferences(context: Context) {
        val prefs = context.getSharedPreferences(SETTINGS_PREF_KEY, Context.MODE_PRIVATE)
        if (prefs != null) {
            // Malformed stored JSON is logged and sets settings to null instead of throwing.
            settings = try {
                val settingsJson = prefs.getString(SETTINGS_OBJECT_KEY, "")
                Gson().fromJson(settingsJson, LorveraSettings::class.java)
            } catch (e: JsonSyntaxException) {
                errorLog(this, "readSettings ERROR", e)
                null
            }
        } else {
            debugLog(this, "SettingsPreferences == null")
        }
    }

    /**
     * A null context, as after the weak reference is cleared, skips both saving and location
     * tracking, though the in-memory settings are already updated.
     */
    internal fun updateSettingsToSharedPreferences(context: Context?) {
        if (context == null) {
            return
        }
        val settingsJson = Gson().toJson(settings)
        debugLog(this, "update() $settingsJson")
        val prefs = context.getSharedPreferences(SETTINGS_PREF_KEY, Context.MODE_PRIVATE)
        if (prefs != null) {
            val editor = prefs.edit()
            if (editor != null) {
                editor.putString(SETTINGS_OBJECT_KEY, settingsJson)
                editor.apply()

                if (locationEnabled) {
                    LocationManager.getInstance().startLocationTracking(context, locationInterval)
                }
            }
        }
    }

    object InstanceHolder {
        val instance = LorveraSettingsManager()
    }
}
