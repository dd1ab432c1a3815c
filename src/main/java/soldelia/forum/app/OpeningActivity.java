/*
 * Keeps the splash up until two conditions both hold: isOpeningFinished is set, and no app-open ad
 * is on screen. isOpeningFinished is set either in onCreate or by onOpeningFinished. Both onResume
 * and onOpeningFinished lead into resumeOpeningAction, so whichever call comes when both hold does
 * the navigation, and earlier calls return without effect. The destination comes from
 * isToContentActivity and the maintenance flag. Once past the guards, the screen finishes on every
 * path.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import soldelia.forum.ads.AppOpenManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneServiceBase;
import soldelia.forum.util.TUtil;

/**
 * The launcher screen. It shows the splash while the config check (OpeningFragment, added by
 * BaseFragmentActivity) runs, then goes on to ContentActivity. An app-open ad on screen holds it
 * until the ad closes: AppOpenManager then calls resumeOpeningAction().
 */
public class OpeningActivity extends BaseFragmentActivity {
    public static final String TAG = OpeningActivity.class.getSimpleName();

    /**
     * Stays false until the opening is finished; while it is false, every resumeOpeningAction call
     * returns early.
     */
    public boolean isOpeningFinished = false;
    /**
     * Read only once isOpeningFinished is true. If this is false and the server is not under
     * maintenance, the screen just finishes without starting anything.
     */
    public boolean isToContentActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // A check that is still valid (checked less than an hour ago in this process) adds no
        // check fragment, so no callback would come: the opening goes on at once.
        if (isAppConfigChecked && !isAppConfigChecking) {
            isOpeningFinished = true;
            isToContentActivity = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up the flags that onCreate set for a still-valid check, since no onOpeningFinished
        // callback comes in that case.
        resumeOpeningAction();
    }

    /**
     * toContentActivity is false when the server is under maintenance (its screen then opens), an
     * update was accepted or the user gave up on an error (the app then closes).
     */
    @Override
    public void onOpeningFinished(boolean toContentActivity) {
        super.onOpeningFinished(toContentActivity);
        isOpeningFinished = true;
        isToContentActivity = toContentActivity;
        // Called after both flags are set, so the guards in resumeOpeningAction let it through
        // unless an ad is still showing.
        resumeOpeningAction();
    }

    /**
     * This screen goes on to the home screen and finishes once the check is through: the home screen shows the global
     * message when it comes up.
     */
    @Override
    public void checkGlobalMessage() {
        // Registered on the Application rather than the activity, so the callback outlives this
        // screen, which finishes right after it navigates.
        getApplication().registerActivityLifecycleCallbacks(new HomeScreenGlobalMessage());
    }

    /** Has the next home screen to come up show the config's global message, once. */
    static class HomeScreenGlobalMessage implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof ContentActivity) {
                // Unregistering before showing the message limits it to the first ContentActivity
                // resume; later resumes are not observed.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                ((ContentActivity) activity).checkGlobalMessage();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * Goes on once the config check has finished and no app-open ad is on screen.
     */
    public void resumeOpeningAction() {
        // isFinishing stops a second navigation. onResume, onOpeningFinished and the ad's close
        // can each call here, and after the first full run finish() has already been called.
        if (!isOpeningFinished || isFinishing()) {
            return;
        }
        // Without the App subclass there is no manager, and the wait for the ad is skipped.
        AppOpenManager appOpenManager = (getApplication() instanceof App) ? ((App) getApplication()).appOpenManager : null;
        if (appOpenManager != null && appOpenManager.mPreloadAppOpenAd != null && appOpenManager.mPreloadAppOpenAd.isAdStartShowing()) {
            TUtil.log(TAG, "resumeOpeningAction() waits for the app-open ad to close");
            return;
        }
        TUtil.log(TAG, "resumeOpeningAction() toContentActivity: " + isToContentActivity);
        if (isToContentActivity) {
            Intent intent = new Intent(this, ContentActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a ContentActivity that is already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NaviManager.startActivity(this, intent);
        } else if (TPhoneServiceBase.sIsUnderMaintenance) {
            // The maintenance screen waits for the server and opens the main page once it is back.
            NaviManager.viewServerMaintenance(this, null);
        }
        // Reached on every branch past the guards, including when neither screen is started, so
        // the launcher screen always closes here.
        finish();
    }
}
