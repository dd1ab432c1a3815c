/*
 * register installs the lifecycle callbacks once; they then count started activities and track the
 * resumed one. When the count goes from zero to one, the reload manager hears that the app
 * resumed. When a stop leaves the count at zero, it hears that the app went to the background.
 */
package com.lorvera.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.lorvera.sdk.model.DeviceInfo
import com.lorvera.sdk.utils.getObjectId

/**
 * Follows the app's activities once registered (LorveraReloadManager.setCurrentPage does it):
 * which activity is on top, whether the app is in the foreground, and the device info read at
 * registration. Banners check these before reloading themselves.
 */
object LorveraSDKApplication : Application.ActivityLifecycleCallbacks {

    private var registered = false
    private var startedActivities = 0
    private var currentActivityId: String? = null
    private var deviceInfo: DeviceInfo? = null
    private var registeringActivityId: String? = null

    @JvmStatic
    fun register(context: Context) {
        // Set on every register while no id is known, even after registration, until a resume
        // supplies one.
        if (context is Activity && currentActivityId == null) currentActivityId = getObjectId(context)
        if (registered) return
        // Without an Application, registered stays false, so a later call can try again.
        val app = context.applicationContext as? Application ?: return
        registered = true
        deviceInfo = DeviceInfo.initialize(app)
        if (context is Activity) {
            // The registering activity is counted now, since it may have started before the
            // callbacks existed; its id marks it so that its own start is not counted twice.
            startedActivities = 1
            registeringActivityId = getObjectId(context)
        }
        app.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun getCurrentActivityId(): String? = currentActivityId

    @JvmStatic
    fun isAppActive(): Boolean = startedActivities > 0

    @JvmStatic
    fun getDeviceInfo(): DeviceInfo? = deviceInfo

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        if (registeringActivityId != null && registeringActivityId == getObjectId(activity)) {
            registeringActivityId = null
            return
        }
        startedActivities++
        if (startedActivities == 1) com.lorvera.sdk.module.reload.LorveraReloadManager.getInstance().notifyAppResume()
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivityId = getObjectId(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (registeringActivityId == getObjectId(activity)) registeringActivityId = null
        if (startedActivities > 0) startedActivities--
        if (startedActivities == 0) com.lorvera.sdk.module.reload.LorveraReloadManager.getInstance().notifyAppBackground()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Reached only when neither the activity's start nor its stop cleared the marker; the
        // count added at register is then taken back.
        if (registeringActivityId != null && registeringActivityId == getObjectId(activity)) {
            registeringActivityId = null
            if (startedActivities > 0) startedActivities--
        }
        // Only the matching id is cleared, so a newer resumed activity stays current.
        if (currentActivityId == getObjectId(activity)) currentActivityId = null
    }
}
