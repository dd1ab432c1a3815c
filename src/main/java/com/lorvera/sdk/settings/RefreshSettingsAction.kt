/*
 * Takes the advertising ID and limit-ad-tracking flag, builds a settings request from them, and
 * runs it with a callback that keeps this action for its weak Context.
 */
package com.lorvera.sdk.settings

import android.content.Context
import com.lorvera.sdk.network.NetworkManager
import java.lang.ref.WeakReference

internal class RefreshSettingsAction(val contextReference: WeakReference<Context>) : (String, Boolean) -> Unit {
    override fun invoke(advertisingId: String, limitAdTracking: Boolean) {
        val caller = NetworkManager.getSettingsRequestCaller(advertisingId, limitAdTracking)
        caller.exec(SettingsResponseCallback(this))
    }
}
