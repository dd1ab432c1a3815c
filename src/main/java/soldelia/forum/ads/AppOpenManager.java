/*
 * Shows a preloaded app-open ad when the process comes to the foreground while an OpeningActivity
 * is the current activity. The constructor registers for per-activity callbacks and for process
 * lifecycle events. The activity callbacks keep currentActivity and openingActivity up to date and
 * pass the OpeningActivity to the preloaded ad. The process ON_START event reaches onStart through
 * AppOpenManager_LifecycleAdapter, and onStart calls showAdIfAvailable, which either shows the
 * preload or requests a new one. When the ad closes, the preload is dropped and reloaded, a flag
 * is set in NWAdManager, and the OpeningActivity is told to resume.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import soldelia.forum.app.App;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.OpeningActivity;
import soldelia.forum.util.TUtil;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * The current preload. It is null before the first loadAd and briefly after each close, and it
     * is replaced by every call to loadAd.
     */
    public NWPreloadAppOpenAd mPreloadAppOpenAd = null;
    /**
     * Set only while an OpeningActivity is started or resumed, and cleared when one is destroyed.
     * The close callback uses it to resume the opening flow.
     */
    public OpeningActivity openingActivity;

    public static final String LOG_TAG = AppOpenManager.class.getSimpleName();
    public final App myApplication;
    public Activity currentActivity;

    /**
     * Both registrations happen here, so one instance receives every activity callback and every
     * process lifecycle event for the application.
     */
    public AppOpenManager(App app) {
        this.myApplication = app;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Returns true only when a preload exists and reports itself ready. The result is logged on
     * each call.
     */
    public boolean isAdAvailable() {
        boolean isAvailable = mPreloadAppOpenAd != null && mPreloadAppOpenAd.isAdAvailable();
        TUtil.log(LOG_TAG, String.format("isAdAvailable: %s", isAvailable));

        return isAvailable;
    }

    public void loadAd() {
        TAdParam adParam = new TAdParam();
        adParam.setPageClassName("APP_OPEN");
        adParam.setAdSlot(8);

        // Builds the request for the APP_OPEN page in slot 8. The anonymous listener's close
        // handler calls loadAd again, so each dismissal queues the next ad.
        mPreloadAppOpenAd = NWAdManager.getInstance(this.myApplication.getApplicationContext()).prepareAppOpenAd(adParam, new NWAdListener() {
            @Override
            public void onNWAdOpened(NWAd nwAd) {
                Log.v(NWAdManager.TAG, String.format("AppOpenAd Callbacks::onNWAdOpened"));
            }

            @Override
            public void onNWAdClosed() {
                Log.w(NWAdManager.TAG, String.format("AppOpenAd Callbacks::onNWAdClosed!!"));
                // Cleared before reloading so that isAdAvailable reports false until
                // prepareAppOpenAd returns the next preload.
                mPreloadAppOpenAd = null;
                loadAd();

                // The flag is set to true after any close. Only the "no-ad" check at the end of
                // loadAd sets it back to false.
                NWAdManager.setShouldIgnoreHomeSplashAd(BaseApplication.getAppContext(), true);

                // The close may come after the OpeningActivity has been destroyed, in which case
                // openingActivity is null and nothing is resumed.
                if (openingActivity != null) {
                    openingActivity.resumeOpeningAction();
                }
            }

            @Override
            public void onNWAdLoaded(NWAd nwAd) {
                Log.v(NWAdManager.TAG, String.format("AppOpenAd Callbacks::onNWAdLoaded"));
            }
        });

        if (mPreloadAppOpenAd != null) {
            // The flag is reset to false only when the returned preload's unit id is the literal
            // "no-ad". Otherwise the flag keeps its previous value.
            if ("no-ad".equals(mPreloadAppOpenAd.getAdUnitId())) {
                NWAdManager.setShouldIgnoreHomeSplashAd(BaseApplication.getAppContext(), false);
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Started and resumed both record the activity, so currentActivity is whichever activity
        // most recently started or resumed.
        this.currentActivity = activity;

        if (this.currentActivity instanceof OpeningActivity) {
            this.openingActivity = (OpeningActivity) this.currentActivity;
            if (mPreloadAppOpenAd != null) {
                mPreloadAppOpenAd.setCurrentActivity(this.currentActivity);
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        this.currentActivity = activity;

        if (this.currentActivity instanceof OpeningActivity) {
            this.openingActivity = (OpeningActivity) this.currentActivity;
            if (mPreloadAppOpenAd != null) {
                mPreloadAppOpenAd.setCurrentActivity(this.currentActivity);
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared on the destruction of any activity, not only the current one, and the preload's
        // activity is cleared in the same way.
        this.currentActivity = null;

        if (activity instanceof OpeningActivity) {
            this.openingActivity = null;
        }

        if (mPreloadAppOpenAd != null) {
            mPreloadAppOpenAd.setCurrentActivity(null);
        }
    }

    /**
     * Acts only when the current activity at this moment is an OpeningActivity. In every other
     * case no ad is shown and no load is started.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (this.currentActivity != null) {
            if (this.currentActivity instanceof OpeningActivity) {
                showAdIfAvailable();
            }
        }
    }

    /**
     * When no ad is ready, this starts a load but does not show the new ad. A later ON_START shows
     * it.
     */
    public void showAdIfAvailable() {
        if (isAdAvailable()) {
            mPreloadAppOpenAd.show();
        } else {
            loadAd();
        }
    }
}
