/*
 * Hands out the shared LorveraSettingsManager from InstanceHolder as a lazy initializer.
 */
package com.lorvera.sdk.settings

internal class InstanceProvider : () -> LorveraSettingsManager {
    override fun invoke(): LorveraSettingsManager {
        return LorveraSettingsManager.InstanceHolder.instance
    }
}
