/*
 * Publishes process-wide state through static fields. onCreate stores the application context and
 * installs ForegroundTracker, whose start and stop callbacks count the started activities and
 * derive isBackGround from that count. The current activity is the one last started or resumed; it
 * is held weakly and dropped when that activity is destroyed. These are plain statics, so they
 * hold current values only after onCreate has run.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The base of the app's Application. It holds the application context for the code that has none
 * at hand, tells whether the app is in the background, and keeps the activity in front.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static Context sAppContext = null;

    /**
     * True while no activity of the app is started, including before the first one starts (a push
     * or a job can start the process without any screen).
     */
    public static boolean isBackGround = true;

    /**
     * Started activities minus stopped ones. When the user switches screens the new activity
     * starts before the old one stops, so the count does not touch zero.
     */
    public static int sStartedActivityCount = 0;

    /**
     * Weak, so a destroyed activity is not kept alive by this static field.
     */
    public static WeakReference<Activity> sCurrentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        // The process starts with no activity started.
        sStartedActivityCount = 0;
        isBackGround = true;
        sCurrentActivity = null;
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The activity last started or resumed, or null when it has been destroyed.
     */
    public static Activity getActivity() {
        return (sCurrentActivity != null) ? sCurrentActivity.get() : null;
    }

    /**
     * Counts the started activities: the app is in the background when none is.
     */
    public static class ForegroundTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Going from A to B: A started gives 1, B started gives 2 and A stopped gives 1, so
            // isBackGround stays false throughout.
            sStartedActivityCount++;
            isBackGround = false;
            sCurrentActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume also sets it, so going back to an activity that was only paused makes it
            // current again.
            sCurrentActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            sStartedActivityCount--;
            isBackGround = (sStartedActivityCount == 0);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one held; if another activity has
            // started or resumed since, that reference stays.
            if (getActivity() == activity) {
                sCurrentActivity = null;
            }
        }
    }
}
