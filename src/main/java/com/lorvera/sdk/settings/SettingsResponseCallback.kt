/*
 * Handles the settings request's result: a LorveraSettings object replaces the shared settings and
 * is saved through the action's weak Context, while any other value, including null, just logs an
 * error.
 */
package com.lorvera.sdk.settings

import com.lorvera.sdk.model.LorveraSettings
import com.lorvera.sdk.utils.errorLog

internal class SettingsResponseCallback(val executed: RefreshSettingsAction) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        if (obj is LorveraSettings) {
            LorveraSettingsManager.instance.settings = obj
            LorveraSettingsManager.instance.updateSettingsToSharedPreferences(executed.contextReference.get())
        } else {
            errorLog(LorveraSettingsManager, "Fail to get settings from server.")
        }
    }
}
