/*
 * Runs the app-wide start-up in a fixed order. The start-time measure begins before the base class
 * stores the shared context. Then come the theme, crash reporting, the Facebook and Branch SDKs
 * and the app-open ad manager, and the elapsed time is logged last. updateNightModeState writes
 * the same preference key that onCreate reads, so the choice is applied again at the next start.
 */
package soldelia.forum.app;

import android.app.Activity;

import com.facebook.FacebookSdk;

import io.branch.referral.Branch;

import soldelia.forum.ads.AppOpenManager;
import soldelia.forum.util.AppStartMeasureHelper;
import soldelia.forum.util.CrashlyticsHelper;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.ThemeHelper;

/**
 * The app's Application: sets up the services that every screen uses before the first one opens,
 * applies the stored night mode, and starts the app-open ad manager.
 */
public class App extends BaseApplication {

    /**
     * Extra of a ContentActivity intent that opens a member's profile: the member's uid.
     */
    public static final String ARGS_EXTRA_PROFILE_UID = "ARGS_EXTRA_PROFILE_UID";
    /**
     * Page class name of the profile opened from a search result.
     */
    public static final String PAGE_CLASS_NAME_SEARCH_PROFILE = "SEARCH_PROFILE";

    /**
     * Held in a field for the whole life of the application.
     */
    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the measured start also covers the base setup.
        AppStartMeasureHelper.init(this);
        super.onCreate();

        // Night mode is stored as 1 (on) or anything else (off), as SettingsFragment reads it.
        ThemeHelper.applyTheme(PrefUtil.getInt(this, "KEY_NIGHT_MODE", 0) == 1 ? ThemeHelper.DARK_MODE : ThemeHelper.LIGHT_MODE);

        // Crashlytics must be set up before any of its log methods runs (BaseFragmentActivity
        // logs the user and the app start in onCreate).
        CrashlyticsHelper.init(this);
        // The Facebook SDK starts from its init provider before this runs; a second start does
        // nothing, and one here makes it ready for FacebookHelper wherever the providers start.
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookHelper.init(this);
        // Branch (share links, the member's identity at login) is ready from here on.
        Branch.getAutoInstance(this);

        // Registers itself for the activity and process lifecycles; it shows the app-open ad when
        // the app comes to the foreground on OpeningActivity.
        appOpenManager = new AppOpenManager(this);

        // Comes last, so the logged time covers every set-up step above.
        AppStartMeasureHelper.logTimeForAppInited();
    }

    /**
     * Stores the choice and switches the theme; AppCompat recreates the started activities in the
     * new mode.
     */
    public void updateNightModeState(Activity activity, boolean isNightMode) {
        // Written before the theme switches, so anything that reads the key while the activities
        // are recreated sees the new choice.
        PrefUtil.setInt(activity, "KEY_NIGHT_MODE", isNightMode ? 1 : 0);
        ThemeHelper.applyTheme(isNightMode ? ThemeHelper.DARK_MODE : ThemeHelper.LIGHT_MODE);
    }
}
