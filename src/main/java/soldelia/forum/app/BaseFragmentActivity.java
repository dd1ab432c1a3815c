/*
 * Base activity that, on creation and on every resume, runs two gated background processes: an
 * app-config check done by a headless OpeningFragment, and an auto-login through MemberManager.
 * Their progress is kept in static flags, so it is shared by every activity built on this class,
 * and a successful config check is only redone once an hour has passed. Login and logout results
 * arrive through MemberManager.Callbacks. On success they start personalization and settings
 * syncs; on an auto-login failure they offer a re-login or logout dialog, and logout is driven by
 * LogoutCallback, which retries and then calls back into onLogoutFinished. Between onResume and
 * onStop the activity is registered with EventBus for auto-login requests, homepage-tab reloads,
 * login-done actions and live-video overlay messages, and it passes key presses to registered
 * listeners, last registered first.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;

import de.greenrobot.event.EventBus;

import java.util.concurrent.CopyOnWriteArrayList;

import soldelia.forum.app.wxapi.WXManager;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.comm.UserAgentManager;
import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TConfigCheckWrapper;
import soldelia.forum.dto.TConfigHomepageTabsWrapper;
import soldelia.forum.dto.TFeatureWrapper;
import soldelia.forum.dto.TGlobalMessage;
import soldelia.forum.dto.TNotificationSetting;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.interfaces.KeyDownListener;
import soldelia.forum.interfaces.KeyDownManager;
import soldelia.forum.interfaces.OverlayVideoViewLayer;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.OverlayVideoView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigCheckManager;
import soldelia.forum.util.ConfigHomepageTabsManager;
import soldelia.forum.util.CrashlyticsHelper;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GlobalMessageManager;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.PermissionManager;
import soldelia.forum.util.PersonalizeManager;
import soldelia.forum.util.PostListLastReadPositionManager;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;
import unnamed.GlobalMessageClickListener;
import unnamed.NoOpDialogClickListener;
import unnamed.UrlNavigationRunnable;

/**
 * A base {@link FragmentActivity} which is responsible for checking the
 * application configuration before proceeding
 */
public class BaseFragmentActivity extends AppCompatActivity implements OpeningFragment.Callbacks, MemberManager.Callbacks, KeyDownManager, OverlayVideoViewLayer {
    public static final String TAG = BaseFragmentActivity.class.getSimpleName();
    public static final long DEFAULT_APP_CONFIG_CHECK_TIME_INTERVAL = 60 * 60 * 1000L; // 1hour (in mils)
    /**
     * Tag under which the headless config-check fragment is added and later looked up, so
     * checkAppConfig reuses an existing fragment rather than adding a second one and
     * onOpeningFinished can find it to remove it.
     */
    public static final String TAG_FRAGMENT_APP_CONFIG_CHECK = "AppConfigCheck";
    /**
     * Delay in milliseconds for deferred EventBus posts and for the debounced auto-login re-check.
     */
    public static final int EVENT_BUS_DELAY_TIME = 500;

    /**
     * Per-instance switches that gate checkAppConfig and checkAutoLogin; change them through the
     * synchronized enable and disable methods below.
     */
    public boolean isAppConfigCheckEnabled = true;
    public boolean isForceTriggerAutoLogin = true;

    /**
     * Time of the last successful config check in epoch milliseconds; -1 means none yet, and
     * checkAppConfig applies the hourly expiry only while this is positive.
     */
    public static long sLastAppConfigCheckTimeStamp = -1;
    /**
     * Static, so a single completed or running check covers every activity of this type in the
     * process; checking turns true when the fragment is added and false in onOpeningFinished.
     */
    public static boolean isAppConfigChecked = false;
    public static boolean isAppConfigChecking = false;
    /**
     * Both are written together through setAutoLoginStatus, except that checkAutoLogin sets the
     * loading flag directly just before it fires the request.
     */
    public static boolean isAutoLoggedIn = false;
    public static boolean isAutoLoginLoading = false;
    /**
     * Makes checkIfMemberAuthIsValid act only once per invalid cookie; it is cleared again when a
     * login succeeds or a logout finishes.
     */
    public static boolean isMemberAuthInvalidDetected = false;

    /**
     * When true, checkAppConfig and checkAutoLogin return without doing anything.
     */
    public boolean isServerUnderMaintenance = false;
    /**
     * Created along with the activity, so it posts to the thread that built it; it carries the
     * delayed auto-login check, EventBus posts and navigation.
     */
    public Handler mHandler = new Handler();
    /**
     * Kept so that a second failed auto-login doesn't stack another dialog while one is showing;
     * either button resets it to null.
     */
    public AlertDialog mMemberAuthInvalidDialog = null;
    /**
     * Shared with LogoutCallback, which increments it on each retry; onLogoutFinished resets it to
     * 0.
     */
    public static final int MAX_LOGOUT_RETRY = 3;
    public int mLogoutRetried = 0;

    /**
     * Empty marker event; receiving it opens the avatar overlay.
     */
    public static class AvatarOverlayDialogMsg {
    }

    /**
     * Static, so listeners registered from any instance are shared; the list is created on the
     * first register call.
     */
    public static CopyOnWriteArrayList<KeyDownListener> _keyDownListeners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TUtil.log(TAG, "onCreate() @ " + getClass().getSimpleName());

        AppUtil.applyStrictMode();
        checkIfMemberAuthIsValid();
        super.onCreate(savedInstanceState);

        PermissionManager.getInstance(this).checkPermissions(this);

        if (!DeviceUtil.isTablet(this)) // presume only phone in this case.
        {
            // Check if current os version is anroid 8.0!
            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O &&
                    !(this instanceof ContentActivity))
            {
                // don't set when android 8.0.
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Tablets keep the free orientation and get the density adjustment instead.
            DeviceUtil.fixScreenDensityIfPossible(this);
        }
        UserAgentManager.getUserAgentString(this); // eager loading the user agent string
        // In this build the config check waits until FeatureManager.sync reports back, whether it
        // succeeded or not; other builds check at once.
        if (AppUtil.isUwantsApp()) {
            FeatureManager.sync(this,
                    new FeatureManager.Callbacks() {
                        @Override
                        public void onFeatureManagerFinished(boolean success, TFeatureWrapper featureWrapper, VolleyError error) {
                            // The callback can arrive after the activity started finishing;
                            // checkAppConfig commits a fragment transaction, which needs a live
                            // fragment manager.
                            if (isFinishing() || getSupportFragmentManager().isDestroyed()) {
                                return;
                            }
                            checkAppConfig();
                        }
            });
        } else {
            checkAppConfig();
        }
        WXManager.registerAppWithWeChat(this);

        checkAutoLogin();
        CrashlyticsHelper.logUser(MemberManager.getInstance(this).getMember());
        CrashlyticsHelper.logAppStart(NWUuidManager.getUUID(BaseApplication.getAppContext()));
    }

    @Override
    public void onLoginFinished(boolean success, VolleyError error) {
        TUtil.log(TAG, String.format("onLoginFinished (isAutoLoginLoading: %s, isMemberAuthInvalidDetected: %s) success: %s, error: %s", isAutoLoginLoading, isMemberAuthInvalidDetected, success, (success ? "" : VolleyErrorHelper.getMessage(error, this))));
        if (success) {
            if (TUtil.isDebugging()) {
                Toast.makeText(this, "[DEBUG] Login SUCCESS", Toast.LENGTH_LONG).show();
            }
            // Re-arms checkIfMemberAuthIsValid so a later invalid cookie is detected again.
            isMemberAuthInvalidDetected = false;
            PersonalizeManager.getInstance(this).reload(this,
                new PersonalizeManager.Callbacks() {

                    @Override
                    public void onSyncDone(PersonalizeManager.SyncAction action, boolean status, TStatusWrapper result, VolleyError error) {
                        if (status) {
                            TUtil.log(TAG, "syncPersonalize() onSyncDone SUCCESS");
                            // Sticky, so a forum-tree fragment that registers later still gets the
                            // refresh.
                            EventBus.getDefault().postSticky(new LeftForumTreeFragment.RefreshForumTreeViewsActionMsg(TAG));
                        } else {
                            TUtil.logError(TAG, "syncPersonalize() onSyncDone FAIL, error: " + VolleyErrorHelper.getMessage(error, BaseFragmentActivity.this));
                        }
                    }
                }
            );

            SettingManager.getInstance(this).syncNotificationSetting(
                new SettingManager.NotificationSettingCallbacks() {
                    @Override
                    public void onSyncDone(boolean status, TNotificationSetting settingResult, VolleyError error) {
                        if (status) {
                            TUtil.log(TAG, "syncNotificationSetting() success");
                        } else {
                            TUtil.logError(TAG, "syncNotificationSetting() Fail to sync settings, error: " + VolleyErrorHelper.getMessage(error, BaseFragmentActivity.this));
                        }
                    }
                }
            );

            // Sync Home Live Personalize
            TUtil.log(TAG, "syncHomeLivePersonalize()");
            HomeLivePersonalizeManager.getInstance(BaseFragmentActivity.this).sync();

            // For auto-login the loading flag is still true here, because setAutoLoginStatus only
            // runs at the end, so these updates are posted only for logins not started by
            // checkAutoLogin.
            if (!isAutoLoginLoading) {
                EventBus.getDefault().post(new MenuFragment.MenuUpdateMsg());
                // clear banned crc for this user.
                EventBus.getDefault().postSticky(new MyInfoManager.UpdateBannedUserUI());
            }
        } else { // Login failed!!!
            if (isAutoLoginLoading) {
                TUtil.logError(TAG, "onLoginFinished() AutoLogin FAIL!!!");
                // Only a service-status error gets the choice dialog; for example, a network error
                // with no status falls through to the plain error dialog.
                if ((isAutoLoginLoading) && (error != null) && (error instanceof NWServiceStatusError)) {
                    TUtil.logError(TAG, "onLoginFinished() AutoLogin FAIL, prompt for user actions, status: " + GsonHelper.getGson().toJson(((NWServiceStatusError) error).getTstatus()));
                    if ((mMemberAuthInvalidDialog == null) || (!mMemberAuthInvalidDialog.isShowing())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseFragmentActivity.this)
                            .setCancelable(false)
                            .setMessage(R.string.xd_login_memberAuthFail)
                            .setNegativeButton(R.string.xd_setting_logout,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Logs out without going to the login page; LogoutCallback
                                        // then restarts ContentActivity with a cleared task.
                                        processLogout(false);
                                        mMemberAuthInvalidDialog = null;
                                    }
                                }
                            )
                            .setPositiveButton(R.string.xd_login_reLogin,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Logs out and then opens the login page.
                                        processLogout(true);
                                        mMemberAuthInvalidDialog = null;
                                    }
                                }
                            );
                        mMemberAuthInvalidDialog = builder.create();
                        mMemberAuthInvalidDialog.show();
                    }
                } else {
                    AppUtil.showSimpleErrorDialog(this, error);
                }
            } else {
                AppUtil.showSimpleErrorDialog(this, error);
            }
        }

        // Runs after both branches, so loading always ends false and the logged-in flag mirrors
        // success, for manual logins as well.
        setAutoLoginStatus(success, false);
    }

    @Override
    public void onLogoutFinished(boolean success, VolleyError error) {
        TUtil.log(TAG, String.format("onLogoutFinished %s, error: %s", success, (success ? "" : VolleyErrorHelper.getMessage(error, this))));
        mLogoutRetried = 0;
        isMemberAuthInvalidDetected = false;
        setAutoLoginStatus(false, false);

        if (success) {
            if (TUtil.isDebugging()) {
                Toast.makeText(this, "[DEBUG] Logout SUCCESS", Toast.LENGTH_LONG).show();
            }
            PostListLastReadPositionManager.newInstance(this).resetLastVisitedTid();
            // In ContentActivity the refreshes are posted as plain events after 500 ms; other
            // activities post them sticky so fragments that register later still receive them.
            if (this instanceof ContentActivity) {
                mHandler.postDelayed(
                    new Runnable () {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new HomePersonalizeFragment.RefreshPersonalizeViewsActionMsg(TAG));
                            EventBus.getDefault().post(new LeftForumTreeFragment.RefreshForumTreeViewsActionMsg(TAG));
                        }
                    }, EVENT_BUS_DELAY_TIME
                );
            } else {
                EventBus.getDefault().postSticky(new HomePersonalizeFragment.RefreshPersonalizeViewsActionMsg(TAG));
                EventBus.getDefault().postSticky(new LeftForumTreeFragment.RefreshForumTreeViewsActionMsg(TAG));
            }
        } else {
            AppUtil.showSimpleErrorDialog(this, error);
        }

        // The menu update is posted on failure too.
        ForumHelper.postMenuUpdate(EventBus.getDefault());
    }

    /**
     * Each retry from LogoutCallback calls this again, so the wait dialog is reopened for every
     * attempt and closed when its result arrives.
     */
    void processLogout(boolean gotoLoginPage) {
        TUtil.log(TAG, "processLogout() gotoLoginPage: " + gotoLoginPage);
        AppUtil.showWaitDialog(BaseFragmentActivity.this);
        MemberManager.getInstance(BaseFragmentActivity.this).logout(BaseFragmentActivity.this,
            // Special call back that recursively retry the logout loop
            new LogoutCallback(BaseFragmentActivity.this, gotoLoginPage)
        );
    }

    /**
     * Locks this instance's monitor, the same one used by checkAutoLogin and checkAppConfig, while
     * the flags it writes are static.
     */
    public synchronized void setAutoLoginStatus(boolean aLoginStatus, boolean aLoadingStatus) {
        isAutoLoggedIn = aLoginStatus;
        isAutoLoginLoading = aLoadingStatus;
    }

    /**
     * Re-checks the member cookie unless the activity is finishing.
     */
    public Runnable mRequestAutoLoginActionRunnable = new Runnable() {
        public void run() {
            if (!BaseFragmentActivity.this.isFinishing()) {
                TUtil.log(TAG, "mRequestAutoLoginActionRunnable start...");
                checkIfMemberAuthIsValid();
            }
        }
    };
    /**
     * Removing before posting debounces bursts: three requests 100 ms apart give one check 500 ms
     * after the last.
     */
    public void onEventMainThread(EventBusMsg.RequestAutoLoginActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(RequestAutoLoginActionMsg) @ " + getClass().getSimpleName());
        if (msg != null) {
            mHandler.removeCallbacks(mRequestAutoLoginActionRunnable);
            mHandler.postDelayed(mRequestAutoLoginActionRunnable, EVENT_BUS_DELAY_TIME);
        }
    }

    /**
     * Reloads the homepage-tab config; only success posts the sticky tab update, and failures are
     * just logged.
     */
    public void onEventMainThread(EventBusMsg.ConfigHomepageTabsReloadActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(ConfigHomepageTabsReloadActionMsg) @ " + getClass().getSimpleName());
        if (isFinishing()) {
            return;
        }
        if (msg != null) {
            ConfigHomepageTabsManager.sync(this,
                new ConfigHomepageTabsManager.Callbacks() {
                    @Override
                    public void onConfigHomepageTabsFinished(boolean isSuccess, TConfigHomepageTabsWrapper configWrapper, VolleyError error) {
                        if(isSuccess) {
                            EventBus.getDefault().postSticky(new HomepageFragment.HomepageTabsUpdateActionMsg(TAG));
                        } else {
                            TUtil.logError(TAG, String.format("ConfigHomepageTabsManager::onConfigHomepageTabsFinished() FAIL, error: %s", VolleyErrorHelper.getMessage(error, BaseFragmentActivity.this)));
                        }
                    }
                }
            );
        }
    }

    /**
     * Acts only when a member is logged in, the member cookie is invalid and this hasn't already
     * been detected. It then resets the login status so checkAutoLogin passes its gate, clears the
     * stored member cookie and fires auto-login. That also needs forced triggering enabled, no
     * maintenance and saved auto-login data.
     */
    public final void checkIfMemberAuthIsValid() {
        if ((!isMemberAuthInvalidDetected)
                && (MemberManager.getInstance(this).isLogin())
                && (MemberManager.getInstance(this).isMemberCookieInvalid())) {
            isMemberAuthInvalidDetected = true;
            setAutoLoginStatus(false, false);
            CookieManager.getInstance().clearMemberCookieInStore();
            checkAutoLogin();
            TUtil.logError(TAG, ">>> ApiHistory checkIfMemberAuthIsValid() invalid member cookies are detected!!!");
        }
    }

    public void checkAppConfig() {
        synchronized (BaseFragmentActivity.this) {
            if (isAppConfigCheckEnabled) {
                if (isServerUnderMaintenance) {
                    TUtil.logError(TAG, "checkAppConfig() isServerUnderMaintenance");
                    return;
                } else {
                    TUtil.log(TAG, String.format("checkAppConfig(): isAppConfigChecked: %s, isAppConfigChecking: %s, sLastAppConfigCheckTimeStamp: %s", isAppConfigChecked, isAppConfigChecking, sLastAppConfigCheckTimeStamp));
                    // Expiry check: with the last success at T, a call at T+59 min gives a diff of
                    // 3,540,000 ms, below 3,600,000, so it stays checked; at T+60 min the diff
                    // equals the interval and the check runs again.
                    if ((isAppConfigChecked) && (sLastAppConfigCheckTimeStamp > 0)) {
                        long nowInMils = System.currentTimeMillis();
                        long diffInMils = nowInMils - sLastAppConfigCheckTimeStamp;
                        if (diffInMils >= DEFAULT_APP_CONFIG_CHECK_TIME_INTERVAL) {
                            isAppConfigChecked = false;
                        }
                        TUtil.log(TAG, String.format("checkAppConfig(): after timestamp checking, isAppConfigChecked: %s, isAppConfigChecking: %s, timeDiff: %s", isAppConfigChecked, isAppConfigChecking, diffInMils));
                    }
                    // A new check starts only when none has succeeded recently and none is
                    // running.
                    if ((!isAppConfigChecked) && (!isAppConfigChecking)) {
                        isAppConfigChecking = true;
                        // A fragment found under the tag is reused without adding another, yet
                        // checking is still set true and stays so until onOpeningFinished runs.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_APP_CONFIG_CHECK);
                        if (fragment == null) {
                            fragment = OpeningFragment.newInstance();
                            // Headless fragment with no container; committing with state loss
                            // allowed lets this also run from the asynchronous feature-sync
                            // callback.
                            getSupportFragmentManager().beginTransaction().add(fragment, TAG_FRAGMENT_APP_CONFIG_CHECK).commitAllowingStateLoss();
                            TUtil.log(TAG, "checkAppConfig(): checking is now started!");
                        }
                    } else {
                        TUtil.log(TAG, String.format("checkAppConfig(): %s", (isAppConfigChecked ? "checked" : "checking... please wait...")));
                    }
                }
            } else {
                TUtil.logError(TAG, "checkAppConfig() isAppConfigCheckEnabled: " + isAppConfigCheckEnabled);
            }
        }
    }

    @Override
    public void onOpeningFinished(boolean aResult) {
        // A failed result leaves checked false, so the next checkAppConfig call, for example in
        // onResume, tries again; the timestamp only moves on success.
        isAppConfigChecked = aResult;
        isAppConfigChecking = false;

        TUtil.log(TAG, String.format("onOpeningFinished() isAppConfigChecked: %s, isAppConfigChecking: %s", isAppConfigChecked, isAppConfigChecking));

        if (aResult) {
            sLastAppConfigCheckTimeStamp = System.currentTimeMillis();
            TUtil.log(TAG, String.format("onOpeningFinished() sLastAppConfigCheckTimeStamp: %s", sLastAppConfigCheckTimeStamp));
            // The global message is shown only after a successful check.
            checkGlobalMessage();
        }

        // The fragment is removed whether or not the check succeeded.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_APP_CONFIG_CHECK);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            TUtil.log(TAG, String.format("onOpeningFinished(): opening fragment is removed, isAppConfigChecked: %s, isAppConfigChecking: %s", isAppConfigChecked, isAppConfigChecking));
        }
    }

    /** Shows the stored config's global message on this screen (GlobalMessageManager counts it). */
    public void checkGlobalMessage() {
        TUtil.printMessage(TAG, "checkGlobalMessage()");
        // Any exception while loading the stored config or showing the message is printed and
        // swallowed so the caller continues.
        try {
            TConfigCheckWrapper configResult = ConfigCheckManager.load(this);
            if (configResult != null) {
                // Null-safe walk down to the global message; a missing link at any level means
                // nothing is shown.
                TGlobalMessage globalMsg = ((configResult.getCheckConfig() != null) && (configResult.getCheckConfig().getGlobalMessage() != null))
                        ? configResult.getCheckConfig().getGlobalMessage()
                        : null;
                if(globalMsg != null) {
                    GlobalMessageManager.shouldShowGlobalMessage(this, globalMsg,
                        new GlobalMessageClickListener(this, globalMsg),
                        NoOpDialogClickListener.instance
                    );
                }
            }
        } catch (Exception ex) {
            TUtil.printException(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws on double registration, hence the check; registration is paired with the
        // unregister in onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both checks run on every resume and do nothing unless their flags allow it.
        checkAppConfig();
        checkAutoLogin();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            // Drops a pending debounced auto-login check while paused.
            mHandler.removeCallbacks(mRequestAutoLoginActionRunnable);
        }
    }

    @Override
    public void onNewIntent (Intent intent ) {
        TUtil.log(TAG, "onNewIntent()");
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The rating manager is told about the back press after default handling.
        RatingManager.newInstance().onBackPress();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        TUtil.log(TAG, "onDestroy() @ " + getClass().getSimpleName());
        // Every activity except LoReMainActivity dismisses all the showcase views.
        if(!(this instanceof LoReMainActivity)) {
            TutorialShowcaseManager.getInstance(this).dismissAllShowcaseViews();
        }
        super.onDestroy();
    }

    @Override
    public void register(KeyDownListener obj) {
        // Appends, so the most recently registered listener is asked first in onKeyDown.
        if(_keyDownListeners == null) {
            _keyDownListeners = new CopyOnWriteArrayList<KeyDownListener>();
        }
        _keyDownListeners.add(obj);
    }

    @Override
    public void unregister(KeyDownListener obj) {
        // Does nothing when no list exists or it is empty.
        if(_keyDownListeners != null && !_keyDownListeners.isEmpty()) {
            _keyDownListeners.remove(obj);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(_keyDownListeners != null && !_keyDownListeners.isEmpty()) {
            // Walks from last registered to first; the first listener returning true consumes the
            // key, and neither the remaining listeners nor the default handling see it.
            for(int i = _keyDownListeners.size()-1; i>=0; i--) {
                if(_keyDownListeners.get(i).onKeyDown(keyCode, event)) return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fires only when not logged in, not already loading, forced triggering enabled, the server
     * not under maintenance and saved AutoLogin data found. Setting loading before the request
     * stops repeated calls, such as from onResume, from firing a second one; this activity
     * receives the result in onLoginFinished.
     */
    public void checkAutoLogin() {
        synchronized (this) {
            if (!isServerUnderMaintenance) {
                TUtil.log(TAG, String.format("checkAutoLogin(): isAutoLoggedIn: %s, isForceTriggerAutoLogin: %s, isAutoLoginLoading: %s", isAutoLoggedIn, isForceTriggerAutoLogin, isAutoLoginLoading));
                if ((!isAutoLoggedIn) && (!isAutoLoginLoading) && isForceTriggerAutoLogin) {
                    TUtil.log(TAG, "checkAutoLogin(): login status has not been updated, trigger autologin process...");
                    AutoLogin autoLogin = MemberManager.getInstance(this.getApplicationContext()).loadAutoLogin(this);
                    if (autoLogin != null) {
                        TUtil.log(TAG, "checkAutoLogin(): fire autologin now...");
                        isAutoLoginLoading = true;
                        MemberManager.getInstance(this).autologin(this, autoLogin, this);
                        GAHelper.log_Auto_Login_event(this);
                    } else {
                        TUtil.logError(TAG, "checkAutoLogin(): no data found... ignore this process.");
                    }
                }
            } else {
                TUtil.logError(TAG, "checkAutoLogin() isServerUnderMaintenance");
            }
        }
    }

    /**
     * These setters share the instance monitor with checkAppConfig's synchronized block, so a
     * toggle waits for a check decision in progress.
     */
    public synchronized void disableAppConfigCheck() {
        isAppConfigCheckEnabled = false;
    }

    public synchronized void enableAppConfigCheck() {
        isAppConfigCheckEnabled = true;
    }

    public synchronized void disableForceTriggerAutoLogin() {
        isForceTriggerAutoLogin = false;
    }

    public synchronized void enableForceTriggerAutoLogin() {
        isForceTriggerAutoLogin = true;
    }

    public synchronized boolean isAppConfigCheckEnabled() {
        return isAppConfigCheckEnabled;
    }

    public synchronized boolean isForceTriggerAutoLogin() {
        return isForceTriggerAutoLogin;
    }

    public CallbackManager callbackManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to FacebookHelper's static callback manager so a Facebook flow started from
        // this activity can finish.
        FacebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The sticky event is removed before handling so a later registration doesn't redeliver it; a
     * finishing activity ignores it and leaves it sticky.
     */
    public void onEventMainThread(AvatarOverlayDialogMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(AvatarOverlayDialogMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));
        if(msg != null) {
            if (isFinishing()) return;
            EventBus.getDefault().removeStickyEvent(msg);
            NaviManager.handleAvatarOverlay(this);
        }
    }

    /**
     * Only two actions are handled; any other action is ignored and stays sticky. For URL_HANDLER
     * the data is cast to String, passed through Null2Str and opened after a 750 ms delay.
     */
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));
        if(msg != null) {
            if(msg.action.equals("ACTION_RESUME_AVATAR_OVERLAY")) {
                EventBus.getDefault().removeStickyEvent(msg);
                NaviManager.handleAvatarOverlay(this);
            }
            else if(msg.action.equals("URL_HANDLER")) {
                EventBus.getDefault().removeStickyEvent(msg);
                String url = TUtil.Null2Str((String)msg.data);
                mHandler.postDelayed(new UrlNavigationRunnable(this, url), 750L);
                TUtil.log(TAG, "onEventMainThread(RequestLoginDoneActionMsg) URL_HANDLER consumed!)");
            }
        }
    }

    @Override
    public void onEventMainThread(EventBusMsg.CreateLiveVideoView msg) {
        // Removes the sticky event by class before the null check, so the stored event is cleared
        // in every case.
        EventBus.getDefault().removeStickyEvent(EventBusMsg.CreateLiveVideoView.class);
        if (msg != null) {
            TUtil.log(TAG, "onEventMainThread(CreateLiveVideoView) msg.url = " + msg.url);
            createLiveVideoView(msg.url, msg.id, msg.isInBackground);
        }
    }

    @Override
    public void createLiveVideoView(String url, String livePostId, boolean isInBackground) {
        OverlayVideoView overlayVideoView = OverlayVideoView.getInstance(BaseFragmentActivity.this);
        overlayVideoView.setLivePostId(livePostId);
        if(isInBackground == true && AppUtil.isValidStr(url)) {
            overlayVideoView.setUrl(url);
            if(overlayVideoView.getWvVideo() != null) overlayVideoView.getWvVideo().play(url);
        }
        else {
            if(AppUtil.isValidStr(url) == false) {
                if(overlayVideoView.getWvVideo() != null) {
                    overlayVideoView.attachVideoWebView(overlayVideoView.getWvVideo());
                    setListenerForLiveVideo(overlayVideoView, livePostId);
                }
            }
            else {
                overlayVideoView.enableWebViewReceiveTouch(false);
                overlayVideoView.setUrl(url);
                setListenerForLiveVideo(overlayVideoView, livePostId);
                overlayVideoView.play();
            }
        }
    }

    public final void setListenerForLiveVideo(OverlayVideoView aOverlayVideoView, final String aLivePostId) {
        final String BASE_URL = "http://www.forum.example/";
        final String fileName = "livetv.php";
        // Builds the page address from the base, the file name and the post id; for id 42 the tail
        // is livetv.php?id=42.
        final String uwantsTvBaseUrl = String.format("%s%s?id=%s", BASE_URL, fileName, aLivePostId);

        aOverlayVideoView.setVideoViewListener(
            new OverlayVideoView.VidoeViewListener() {
                @Override
                public void onClick(OverlayVideoView v) {
                    // The overlay is hidden first, and navigation waits for the hide animation's
                    // duration.
                    v.hide(true);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Appends &isLive=1, so id 42 ends in livetv.php?id=42&isLive=1.
                            String url = uwantsTvBaseUrl + String.format("&%1$s=%2$s", "isLive", "1");
                            GAHelper.setGa_from(getResources().getString(R.string.xd_ga_live_video_popup));
                            NaviManager.handleUrl(BaseFragmentActivity.this, url, null, false);
                        }
                    }, getResources().getInteger(R.integer.live_video_hide_anim_duration));
                }

                @Override
                public void onDismiss() {
                }
            }
        );
    }
}
