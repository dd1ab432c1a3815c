/*
 * Checks whether the app process is in the foreground and, if it is not, asks the held
 * AdDataLogger to send its log right away.
 */
package unnamed;

import android.app.ActivityManager;

import java.util.Objects;

import soldelia.forum.ads.AdDataLogger;

public final class AdDataLogBackgroundTask implements Runnable {
    public final AdDataLogger logger;

    public AdDataLogBackgroundTask(AdDataLogger logger) {
        this.logger = logger;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AdDataLogger logger = this.logger;
        // Throws NullPointerException here if the task was built with a null logger, before any
        // process state is read.
        Objects.requireNonNull(logger);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the new info object in place with this process's state, so
        // importance is only meaningful after this call.
        ActivityManager.getMyMemoryState(info);
        // 100 is the foreground importance; anything else means the app is in the background
        boolean isInBackground;
        if (info.importance != 100) {
            isInBackground = true;
        } else {
            isInBackground = false;
        }
        if (isInBackground) {
            String.format("onApplicationInBackground isInBackground: %s", Boolean.valueOf(isInBackground));
            // While the process has foreground importance, nothing is sent on this run.
            logger.sendLogNow();
        }
    }
}
