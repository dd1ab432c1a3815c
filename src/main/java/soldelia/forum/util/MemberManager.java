/*
 * Keeps the logged-in member for the app session in a static field. The field is read from shared
 * preferences when the singleton is built and replaced through save and setMember. Forum and
 * Facebook logins each build an AutoLogin record and fire a TPhoneService request. On success,
 * updateMemberData stores the member and that record, resets per-user managers and runs any action
 * queued by checkAndRequestLogin. Logout goes through the API and then clearMemberData, which
 * wipes stored member data, cookies, caches and per-user managers and drops the singleton. The
 * class also converts legacy auto-login data, gates actions behind login or verification dialogs,
 * and decides when quick-gen members are reminded to set a password.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.branch.referral.Branch;

import java.io.Serializable;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ads.AdDataLogger;
import soldelia.forum.ads.DfpTrackingPixel;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.QuickGenSetPasswordReminderDialogFragment;
import soldelia.forum.app.R;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberLoginWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto_legacy.TLegacyAutoLogin;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.gcm.GcmOneSignalManager;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.upf.NWUPFTrackManager;

/**
 * This manager stores member information during the session after user login.
 */
public class MemberManager {
    private static final String TAG = "MemberManager";

    /**
     * Matched against AutoLogin.getSite_id() in autologin. loginByForum, loginByFacebook and the
     * legacy converter write the literals "D" and "F" directly, so a change here must be repeated
     * there.
     */
    public final static String REG_FROM_FORUM = "D";
    public final static String REG_FROM_FACEBOOK = "F";

    /**
     * One preferences file holds three entries under these keys: the member, the authCode and the
     * autologin record. Legacy auto-login data is read and removed through PrefUtil overloads that
     * take no file name.
     */
    public final static String PREF_FILENAME = "member-v2";
    public final static String PREF_KEY_MEMBER = "member";
    public final static String PREF_KEY_AUTHCODE = "authCode";
    public final static String PREF_KEY_AUTOLOGIN = "autologin";

    /**
     * Stored in AutoLogin.loginType and sent to memberLogin. loginByForum falls back to username
     * when the type is null, and the legacy converter picks uid only when the legacy record has a
     * uid but no username.
     */
    public final static String LOGIN_TYPE_UID = "uid";
    public final static String LOGIN_TYPE_USERNAME = "username";
    public final static String LOGIN_TYPE_PHONE = "phone";

    /**
     * Returned by getUserProfile in place of a uid while nobody is logged in.
     */
    public static final String GUEST_USER_PROFILE = "guest";

    /**
     * These reminder keys go through PrefUtil overloads without PREF_FILENAME, so they live apart
     * from the member-v2 entries and survive clearMemberData.
     */
    public final static String PREF_KEY_QUICK_GEN_REMINDER_LAST_SHOWN = "PREF_KEY_QUICK_GEN_REMINDER_LAST_SHOWN";
    public final static String PREF_KEY_QUICK_GEN_REMINDER_TID_COUNT = "PREF_KEY_QUICK_GEN_REMINDER_TID_COUNT";
    public final static String PREF_KEY_QUICK_GEN_REMINDER_LAST_RESET_TIME = "PREF_KEY_QUICK_GEN_REMINDER_LAST_RESET_TIME";

    /**
     * 86400000 ms is 24 hours. It is both the minimum gap between two reminder dialogs and the
     * period after which the thread count is reset.
     */
    public final static long QUICK_GEN_REMINDER_RESET_TIME = 86400000L;

    /**
     * sMemberManager is set back to null by clearMemberData. member is static and shared by every
     * instance and the static getters, and a null member means logged out for isLogin.
     */
    public static MemberManager sMemberManager;
    public static TMember member;
    // current dialog, dismissed before another one is shown
    public static AlertDialog sAlertDialog;

    // the action that waits for the next login (checkAndRequestLogin)
    public static Runnable sActionAfterLogin;

    /**
     * Holds the application context when one is available, so the long-lived singleton does not
     * keep an Activity alive.
     */
    private final Context mContext;

    /**
     * Returns the memberManager instance
     * @param context
     * @return memberManager instance
     */
    public synchronized static MemberManager getInstance(Context context) {
        // Synchronized so two threads cannot build two managers. Only the first caller's context
        // is used; later contexts are ignored until clearMemberData drops the instance.
        if (sMemberManager == null) {
            sMemberManager = new MemberManager(context);
            TUtil.log(TAG, "created new instance!");
        }

        return sMemberManager;
    }

    /**
     * Despite its name, this returns the shared singleton and does not create a separate manager.
     */
    public static MemberManager newInstance(Context context) {
        return getInstance(context);
    }

    /* singleton design pattern */
    public MemberManager(Context context) {
        if (context == null) {
            throw new IllegalStateException("Context must not be null.");
        }

        // Falls back to the given context when getApplicationContext returns null. The constructor
        // is public, and each construction overwrites the static member with whatever load finds
        // in preferences.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // from shared pref
        member = load(context);
    }

    /**
     * onLoginFinished gets true with a null error after a response arrives, and false with a
     * VolleyError on a failed request or on invalid input caught before any request.
     * onLogoutFinished follows the same pattern for logout.
     */
    public interface Callbacks {
        void onLoginFinished(boolean isResponseOk, VolleyError error);
        void onLogoutFinished(boolean isResponseOk, VolleyError error);
    }

    /**
     * Serializable so it can travel as the "actionMsg" extra of an Intent (gotoLoginPage) or
     * inside a Bundle (isInactiveUser). It carries the action name to hand back, an optional
     * payload, the GA source and a list position.
     */
    public static class RequestLoginDoneActionMsg implements Serializable {
        public String action;
        public Object data;
        public String ga_from;
        public int position;

        public RequestLoginDoneActionMsg(String action) {
            this(action, null);
        }

        public RequestLoginDoneActionMsg(String action, Object data) {
            this.action = action;
            this.data = data;
        }

        /**
         * This constructor leaves ga_from null, and the ga_from constructor below leaves position
         * at 0.
         */
        public RequestLoginDoneActionMsg(String action, Object data, int position) {
            this.action = action;
            this.data = data;
            this.position = position;
        }

        public RequestLoginDoneActionMsg(String action, Object data, String ga_from) {
            this.action = action;
            this.data = data;
            this.ga_from = ga_from;
        }
    }

    /**
     * Looks up the memberLoginTypes resource array. An index outside it returns null; with three
     * entries, index 3 or -1 both give null.
     */
    public static String getLoginTypeName(Context context, int arrayIndex) {
        String[] compliment = MemberManager.getLoginTypes(context);
        if (arrayIndex >= 0 && arrayIndex < compliment.length) {
            return compliment[arrayIndex];
        }
        return null;
    }

    public static String[] getLoginTypes(Context context) {
        return context.getResources().getStringArray(R.array.memberLoginTypes);
    }

    /**
     * Same bounds rule as getLoginTypeName, applied to the memberSecurityQuestions array.
     */
    public static String getSecurityQuestionName(Context context, int arrayIndex) {
        String[] questionList = MemberManager.getSecurityQuestions(context);
        if (arrayIndex >= 0 && arrayIndex < questionList.length) {
            return questionList[arrayIndex];
        }
        return null;
    }

    public static String[] getSecurityQuestions(Context context) {
        return context.getResources().getStringArray(R.array.memberSecurityQuestions);
    }

    /**
     * The context argument is not used. Returns the member's uid, or "guest" while logged out.
     */
    public static String getUserProfile(Context context) {
        return member == null ? GUEST_USER_PROFILE : member.getUid();
    }

    public static String memberGroupTitle() {
        if (member == null) return null;

        return member.getGrouptitle();
    }

    public static String memberRegBy() {
        if (member == null || member.getRegMethod() == null) return null;

        return member.getRegMethod();
    }

    /**
     * Keeps characters 0–3 and 5–6 of the stored date, so a value shaped "YYYY-MM-DD" becomes
     * "YYYYMM". A regdate shorter than 7 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String memberRegDate() {
        if (member == null || member.getRegdate() == null) return null;

        String regdate = member.getRegdate();
        regdate = regdate.substring(0, 4) + regdate.substring(5, 7);

        return regdate;
    }

    /**
     * Counts only while the static member is a quick-gen account (isQuickgen "1"). The count feeds
     * checkIfShouldShowQuickGenSetPasswordReminderDialog, which needs at least 7, and is zeroed by
     * the daily reset.
     */
    public void addQuickGenSetPasswordReminderCount(Context context) {
        if(context == null) return;

        if(getMember() != null && "1".equals(getMember().getIsQuickgen())) {
            int currentCount = PrefUtil.getInt(context, PREF_KEY_QUICK_GEN_REMINDER_TID_COUNT, 0);
            currentCount += 1;
            PrefUtil.setInt(context, PREF_KEY_QUICK_GEN_REMINDER_TID_COUNT, currentCount);

            TUtil.log(TAG, String.format("addQuickGenSetPasswordReminderCount count[%s]", currentCount));
        }
    }

    /**
     * Fails at once through callbacks when the record or its Facebook email or token is missing.
     * Otherwise it asks FacebookHelper for fresh user info, and context must be an Activity for
     * the cast. Always returns null, because the login request is only fired later inside the
     * callback.
     */
    public Request<?> autoLoginByFacebook(final Context context, final AutoLogin autoLogin, final Callbacks callbacks) {
        TUtil.log(TAG, "autoLoginByFacebook()");

        if (autoLogin ==  null ||
                !AppUtil.isValidStr(autoLogin.getFbEMail()) ||
                !AppUtil.isValidStr(autoLogin.getFbToken())) {
            TUtil.logError(TAG, "autoLoginByFacebook(): autoLogin null ");
            if (callbacks != null) callbacks.onLoginFinished(false, new VolleyError("ERROR - Invalid FB login data"));
            return null;
        }

        FacebookHelper.getFbUserInfo((Activity) context, new FacebookHelper.OnFbUserInfoObtained() {
            @Override
            public void onComplete(FacebookHelper.FacebookUser accountData, String pictureUrl, String accessToken) {
                String email = accountData.getEmail();

                TUtil.log(TAG, "Facebook email >>> " + email);
                TUtil.log(TAG, "Facebook pic url >>> " + pictureUrl);

                if (context == null) return;

                if (accessToken == null) {
                    TUtil.logError(TAG, "[DEBUG] FB get user info fail");
                } else {
                    // Writes the refreshed access token into the caller's AutoLogin before the
                    // login call reads it back, so the stored token is replaced by the new one.
                    autoLogin.setFbToken(accessToken);
                    // get user info implemented and ready to call login API
                    loginByFacebook((Context) context, autoLogin.getFbEMail(), autoLogin.getFbToken(), callbacks);
                    TUtil.logError(TAG, "autoLoginByFacebook(): fire API now...");
                }
            }
        });

        return null;
    }

    /**
     * Replays the stored forum credentials through loginByForum and returns that request. A null
     * record is reported as a failure without any network call.
     */
    public Request<?> autoLoginByForum(final Context context, AutoLogin autoLogin, final Callbacks callbacks) {
        TUtil.log(TAG, "autoLoginByForum()");
        if (autoLogin == null) {
            TUtil.logError(TAG, "autoLoginByForum(): autoLogin null ");
            if (callbacks != null)
                callbacks.onLoginFinished(false, new VolleyError("ERROR - Invalid login data"));
            return null;
        } else {
            Request<?> request = loginByForum(context, autoLogin.getLoginType(), autoLogin.getLoginUsername(), autoLogin.getLoginPassword(), autoLogin.getLoginSecurityQuestionId(), autoLogin.getLoginSecurityAnswer(), callbacks);
            return request;
        }
    }

    /**
     * Method to perform auto login of app.
     *
     * @param context
     * @param autoLogin
     * @param callbacks
     */
    public Request<?> autologin(final Context context, final AutoLogin autoLogin, final Callbacks callbacks) {
        TUtil.log(TAG, "autologin()");

        // A missing record or site id returns null without calling callbacks. So does a site id
        // that is neither "D" nor "F", because neither branch below matches.
        if (autoLogin == null || !AppUtil.isValidStr(autoLogin.getSite_id())) {
            Log.e(TAG, "autologin(): ERROR - Invalid data");
            return null;
        }
        String regFrom = autoLogin.getSite_id();

        Request<?> request = null;
        if (REG_FROM_FORUM.equals(regFrom)) {
            request = autoLoginByForum(context, autoLogin, callbacks);
        } else if (REG_FROM_FACEBOOK.equals(regFrom)) {
            request = autoLoginByFacebook(context, autoLogin, callbacks);
        }

        return request;
    }

    /**
     * If no current auto login data exists, converts the legacy auto login data
     * (username or uid, password, questionID, answerHint) and saves it.
     *
     * @param context  context
     */
    public boolean checkIfLegacyAutoLoginExisting(Context context) {
        // Runs the conversion only when no current autologin record is stored. Returns true only
        // when legacy data was found, converted and saved under the new key; in every other case
        // it returns false.
        TUtil.log(TAG, "checkIfLegacyAutoLoginExisting()");

        boolean isResOk = false;
        AutoLogin autoLogin = loadAutoLogin(context);
        if (autoLogin == null) {
            TUtil.logError(TAG, "checkIfLegacyAutoLoginExisting() no current autologin data found, attempt to load legacy autologin data");

            AutoLogin newAutoLogin = null;

            TLegacyAutoLogin legacyAutoLogin = loadLegacyAutoLoginData(context);
            TUtil.log(TAG, "checkIfLegacyAutoLoginExisting() check Legacy v2 AutoLogin is existing: " + (legacyAutoLogin != null));
            if (legacyAutoLogin != null) {
                TUtil.log(TAG, "loadAutoLoginIfLegacyAutoLoginExisting()");
                // loadAutoLoginDataLegacy reads the legacy data a second time and deletes it once
                // conversion succeeds. A failed saveAutoLogin after that point leaves neither
                // copy.
                newAutoLogin = loadAutoLoginDataLegacy(context);
                if (newAutoLogin != null) {
                    isResOk = saveAutoLogin(context, newAutoLogin);
                }
            }
        }

        return isResOk;
    }

    /**
     * Check if a valid member data already stored in the device.
     *
     * @param activity
     * @param intent
     * @param ga_from
     * @return boolean
     */
    public boolean checkIfLoginDone(Activity activity, Intent intent, String ga_from, String returnActionName) {
        // Returns true when logged in. Otherwise it opens the login screen with the given intent,
        // GA source and return action and returns false.
        if (activity == null) return false;

        boolean isLogin = isLogin();
        if (!isLogin) {
            NaviManager.viewMemberLogin(activity, intent, ga_from, returnActionName);
        }

        return isLogin;
    }

    /**
     * Zeroes the reminder thread count for quick-gen members on their first check, or once more
     * than 24 hours have passed since the last reset. For example, a reset at time T followed by a
     * call at T plus 25 hours resets again. updateMemberData calls this on each login.
     */
    public void checkIfShouldResetShowQuickGenSetPasswordReminderCountToday(Context context) {
        if(context == null) return;

        if(getMember() != null && "1".equals(getMember().getIsQuickgen())) {
            // Long.MIN_VALUE marks "never reset" and must be tested on its own. now -
            // Long.MIN_VALUE overflows to a negative number, so the elapsed-time test alone would
            // never pass on the first run.
            long lastResetTime = PrefUtil.getLong(context, PREF_KEY_QUICK_GEN_REMINDER_LAST_RESET_TIME, Long.MIN_VALUE);
            if(lastResetTime == Long.MIN_VALUE || (System.currentTimeMillis() - lastResetTime) > QUICK_GEN_REMINDER_RESET_TIME) {
                PrefUtil.setInt(context, PREF_KEY_QUICK_GEN_REMINDER_TID_COUNT, 0);
                PrefUtil.setLong(context, PREF_KEY_QUICK_GEN_REMINDER_LAST_RESET_TIME, System.currentTimeMillis());

                TUtil.log(TAG, String.format("checkIfShouldResetShowQuickGenSetPasswordReminderCountToday() DONE, " +
                        "lastResetTime[%s]", lastResetTime));
            } else {
                TUtil.logError(TAG, String.format("checkIfShouldResetShowQuickGenSetPasswordReminderCountToday() Ignore action!, " +
                            "lastResetTime[%s]", lastResetTime));
            }
        }
    }

    /**
     * Reads quick-gen status from MyInfoManager's member info rather than the static member. The
     * dialog is shown only when 24 hours have passed since it was last shown (or it never was) and
     * at least 7 threads were counted. The count itself is not cleared here.
     */
    public void checkIfShouldShowQuickGenSetPasswordReminderDialog(FragmentActivity activity) {
        if(activity == null || activity.getApplicationContext() == null) return;

        Context appContext = activity.getApplicationContext();

        TMember memberInfo = MyInfoManager.getInstance(appContext).getMemberInfo();
        if(memberInfo == null || !"1".equals(memberInfo.getIsQuickgen())) {
            TUtil.logError(TAG, String.format("checkIfShouldShowQuickGenSetPasswordReminderDialog() This feature is not supported!"));
            return;
        }

        long lastShownTime = PrefUtil.getLong(appContext, PREF_KEY_QUICK_GEN_REMINDER_LAST_SHOWN, Long.MIN_VALUE);
        int tidCount = PrefUtil.getInt(appContext, PREF_KEY_QUICK_GEN_REMINDER_TID_COUNT, 0);

        // Tests the sentinel separately for the same overflow reason as the reset check.
        boolean isReminderReadyToShow = (lastShownTime  == Long.MIN_VALUE || (System.currentTimeMillis() - lastShownTime) > QUICK_GEN_REMINDER_RESET_TIME);

        if(isReminderReadyToShow && tidCount >= 7) {
            showQuickGenSetPasswordReminderDialog(activity);
            // Records the show time right after showing, so the next dialog can appear no sooner
            // than 24 hours later, whatever the count.
            PrefUtil.setLong(activity.getApplicationContext(), PREF_KEY_QUICK_GEN_REMINDER_LAST_SHOWN, System.currentTimeMillis());
        }
        else {
            TUtil.logError(TAG, String.format("checkIfShouldShowQuickGenSetPasswordReminderDialog() ACTION NOT APPLICABLE!, " +
                    "tid_count[%s] isReminderReadyToShow[%s]", tidCount, isReminderReadyToShow));
        }
    }

    /**
     * Clears member data and also resyncs features and smilies and reports the logout.
     */
    public void clearMemberData(final Context context) {
        clearMemberData(context, true);
    }

    /**
     * The static member and member cookies are cleared before anything else, so isLogin is already
     * false while the managers below are torn down. With a null context only in-memory state,
     * caches and cookies are cleared, and stored preferences stay as they were.
     */
    public void clearMemberData(final Context context, boolean syncCoreData) {
        TUtil.log(TAG, "clearMemberData()");

        setMember(null);
        CookieManager.getInstance().clearMemberCookieInStore();

        // Clear up forum details after cookie has been cleared.
        ForumDetailsManager.clearAllForumDetailsCache();
        CacheDataByIdHelper.clearAllCache();
        if (context != null) {
            removeAutoLogin(context);
            remove(context);
            MyInfoManager.getInstance(context).clearAppBadge();
            MyInfoManager.getInstance(context).destroy(context);
            PersonalizeManager.getInstance(context).destroy(context);
            // The authCode sits in the same preferences file as the member. It is removed with
            // commit, which writes synchronously before the following steps run.
            context.getSharedPreferences(PREF_FILENAME, 0).edit().remove(PREF_KEY_AUTHCODE).commit();
            ForumAdminUtil.clearAdminSession();
            PostCreateFrequentForumsManager.getInstance(context).destroy();
            // The extra per-user managers, Branch and the ad logger are reset only in the discuss
            // app, mirroring the matching block in updateMemberData.
            if (AppUtil.isDiscussApp()) {
                ABTestManager.getInstance(context).reloadDueToUserChange();
                HomeLatestThreadReadManager.getInstance(context).destroy();
                PostListSearchHistoryManager.getInstance(context).destroy();
                MyBlockUserManager.getInstance(context).destroy();
                Branch.getInstance().logout();
                AdDataLogger.destroy();
                VisitedFidsHistoryManager.getInstance(context).destroy();
                WaterPostFilterManager.getInstance(context).destroy();
                HomeLivePersonalizeManager.getInstance(context).destroy();
                ReminderForumRuleManager.getInstance(context).destroy();
            }

            // With syncCoreData false, features and smilies are not refetched and no logout
            // tracking is posted. The new Handler() below binds to the calling thread's Looper, so
            // this path must run on a thread that has one, such as the main thread.
            if (syncCoreData) {
                FeatureManager.sync(context, null);
                ConfigSmiliesManager.remove(context);
                ConfigSmiliesManager.sync(context, null);

                /* report the logout to UPF and DFP */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NWUPFTrackManager.log(context, "Member Logout");
                        new DfpTrackingPixel().logAppUserSegments(context, "Member Logout");
                    }
                }, 2000);
            } else {
                TUtil.logError(TAG, "clearMemberData() no API sync is needed.");
            }
        }

        // Dropping the singleton makes the next getInstance build a fresh manager. Its constructor
        // reloads the member from preferences, which were just cleared when a context was given.
        sMemberManager = null;

        // Send empty user
        CrashlyticsHelper.logUser(null);
    }

    /**
     * On success it clears the API history, closes the Facebook session and runs clearMemberData
     * with syncing, then reports true. On error the member stays logged in locally and callbacks
     * receive false with the error.
     */
    public void fireApiLogout(final Context context, final Callbacks callbacks) {
        TUtil.log(TAG, "fireApiLogout()");
        TPhoneService service = TPhoneService.newInstance(TAG);
        service.memberLogout(new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper response) {
                        TUtil.log("Logout Success!");
                        ApiHistoryLogManager.clearHistory(context);

                        fireFacebookLogout();
                        clearMemberData(context);
                        if (callbacks != null) callbacks.onLogoutFinished(true, null);
                    }
                }, new ToastErrorListener(context) {

                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        super.handleErrorResponse(error);

                        if (callbacks != null) callbacks.onLogoutFinished(false, error);
                        return true;
                    }
                }
        );
    }

    private void fireFacebookLogout() {
        TUtil.log(TAG, "fireFacebookLogout()");
        FacebookHelper.closeActiveSession();
        TUtil.logError(TAG, "fireFacebookLogout(): FB session closed.");
    }

    /**
     * Registers a new account from a pending Facebook login, then logs in with Facebook.
     *
     * @param activity
     * @param autoLogin
     */
    public void fireFacebookRegisterForNewAccount(@NonNull final Activity activity, @NonNull final AutoLogin autoLogin, String ga_from, final Callbacks callbacks) {
        // guard init data
        if (activity == null || autoLogin == null) {
            TUtil.logError(TAG, "Init data cannot be null");
            if (callbacks != null) callbacks.onLoginFinished(false, new VolleyError("Init data cannot be null"));
            return;
        }

        // guard pendingId and pendingHash
        String pid = TUtil.Null2Str(autoLogin.getPendingId());
        // Null2Str is applied before the checks, so a null pending id or hash goes through
        // isValidStr as a converted string. Both values must be valid before the progress dialog
        // opens or the request fires.
        String h = TUtil.Null2Str(autoLogin.getPendingHash());
        TUtil.log(TAG, String.format("fireFacebookRegisterForNewAccount() fire API, pid: %s, h: %s", pid, h));
        if (!AppUtil.isValidStr(pid) || !AppUtil.isValidStr(h)) {
            TUtil.logError(TAG, "Invalid init data for Facebook Registration");
            if (callbacks != null)
                callbacks.onLoginFinished(false, new VolleyError("Invalid init data for Facebook Registration"));
            return;
        }

        // The dialog opened here is closed either by the wrapping callbacks of the Activity
        // overload of loginByFacebook or by the error branch below.
        AppUtil.showProgressDialog(activity, activity.getString(R.string.xd_login_fbRegPending), false);

        TPhoneService service = TPhoneService.newInstance(this);
        service.memberFacebookRegisterNew(
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper response) {

                        TUtil.log(TAG, "fireFacebookRegisterForNewAccount() memberFacebookRegister SUCCESS");
                        if (activity == null) {
                            AppUtil.closeProgressDialog();
                            return;
                        }

                        if (response == null || response.getStatus() == null) return;

                        // proceed to perform Facebook login since new account creation
                        loginByFacebook(activity, autoLogin, callbacks);

                        /* report a user has registered with Facebook to GA */
                        GAHelper.log_register_with_facebook_event(activity, ga_from);
                    }
                }, new ToastErrorListener(activity) {

                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        // When the base listener has not handled the error, a status code of
                        // facebook_pending_record_not_found is treated as recoverable. The code
                        // goes straight to Facebook login, which later closes the dialog itself,
                        // and returns early.
                        if (!super.handleErrorResponse(error)) {
                            if (error != null && error instanceof NWServiceStatusError) {
                                NWServiceStatusError errorObj = (NWServiceStatusError) error;

                                /* handle special case problem for -
                                 * 'facebook_pending_record_not_found'; if occurs try the Facebook login directly
                                 * */
                                TStatus errorStatus = errorObj.getTstatus();
                                if (errorStatus != null) {
                                    if ("facebook_pending_record_not_found".equals(errorStatus.getCode())) {
                                        TUtil.logError(TAG, "fireFacebookRegisterForNewAccount received error: facebook_pending_record_not_found, try step2 then");
                                        loginByFacebook(activity, autoLogin, callbacks);
                                        return true;
                                    }
                                }
                            }
                        }

                        // regarding not an error case above, proceed to close the progress dialog
                        AppUtil.closeProgressDialog();
                        if (callbacks != null) callbacks.onLoginFinished(false, error);
                        return true;
                    }
                },
                pid,
                h
        );

    }

    /**
     * TRUE when logged in. Otherwise afterLogin waits for the next login (updateMemberData runs it
     * once) and, with gotoLogin, the login screen opens over the current activity.
     */
    public boolean checkAndRequestLogin(Runnable afterLogin, boolean gotoLogin) {
        if (isLogin()) {
            return true;
        }

        // Only one pending action is kept, and a later call replaces an earlier one. The action is
        // stored even when gotoLogin is false, and it waits until updateMemberData runs it after
        // the next successful login.
        sActionAfterLogin = afterLogin;
        if (gotoLogin) {
            // Without a current activity no login screen opens, but the action still stays queued.
            Activity activity = BaseApplication.getActivity();
            if (activity != null) {
                gotoLoginPage(activity, "checkAndRequestLogin");
            }
        }
        return false;
    }

    /**
     * Delegates to ForumAdminUtil with the stored application context.
     */
    public boolean checkAdminAuthValidated() {
        return ForumAdminUtil.isActiveAdminSession(mContext);
    }

    /**
     * The member's login session: the cdb_auth cookie, or null when logged out.
     */
    public String getSession() {
        return CookieManager.getInstance().getCookie("cdb_auth");
    }

    /**
     * Reads the authCode that the login response listeners store when the server returns one.
     */
    public String getAuthCode(Context context) {
        return PrefUtil.getString(context, PREF_FILENAME, PREF_KEY_AUTHCODE);
    }

    public TMember getMember() {
        return member;
    }

    /**
     * Admin status is decided purely by group id. Only the exact strings "1", "2", "26" and "31"
     * count, so "01" would not match. The isLogin check keeps member non-null before getGroupid is
     * called.
     */
    public boolean isAdmin() {
        if (!isLogin()) {
            return false;
        }

        final String[] ADMIN_ARRAY = new String[]{"1", "2", "26", "31"};
        for (int i = 0; i < ADMIN_ARRAY.length; i++) {
            String s = ADMIN_ARRAY[i];
            if (s.equals(member.getGroupid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the admin password screen; once verified, the action and its data are posted back.
     */
    public void gotoAdminPasswordVerificationPage(Activity activity, String returnActionName, Object data) {
        // The action name and data go into an AdminPasswordVerifiedDoneActionMsg for NaviManager.
        NaviManager.viewAdminPasswordVerify(activity, new EventBusMsg.AdminPasswordVerifiedDoneActionMsg(returnActionName, data));
    }

    /**
     * Opens the login screen; the action is handed back once the login is done.
     */
    public void gotoLoginPage(Activity activity, String returnActionName) {
        // The return action travels inside the intent under "actionMsg", the same key
        // isInactiveUser uses in its Bundle. That is why viewMemberLogin receives null as the
        // return action name.
        Intent intent = new Intent();
        intent.putExtra("actionMsg", new RequestLoginDoneActionMsg(returnActionName));
        NaviManager.viewMemberLogin(activity, intent, GAHelper.getGa_from(), null);
    }

    /**
     * Same check with no payload attached to the action message.
     */
    public boolean isInactiveUser(Activity activity, String returnActionName) {
        return isInactiveUser(activity, returnActionName, null);
    }

    /**
     * TRUE when the member is logged in here but the login session on the server has expired (the
     * cdb_auth cookie is gone or deleted).
     */
    public boolean isOnceExpired() {
        return isLogin() && isMemberCookieInvalid();
    }

    /**
     * The only login test in this class is whether a member object is held. Cookie state is judged
     * separately by isMemberCookieInvalid and isOnceExpired.
     */
    public boolean isLogin() {
        return member != null;
    }

    /**
     * Marks the thread unread again in the home's latest threads, when the member has read it.
     */
    public void markThreadAsUnreadIfApplicable(Context context, String tid) {
        // Writes false straight into HomeLatestThreadReadManager's per-profile preferences file,
        // under KEY_READ_PATTERN formatted with the tid. It does nothing when the thread is not
        // marked read.
        HomeLatestThreadReadManager readManager = HomeLatestThreadReadManager.getInstance(context);
        if (readManager.isThreadRead(tid)) {
            PrefUtil.setBoolean(readManager.context, readManager.mPrefFileByUserProfile,
                    String.format(HomeLatestThreadReadManager.KEY_READ_PATTERN, tid), false);
        }
    }

    /**
     * True when the cdb_auth cookie equals "deleted" in any case, or when a member is held but the
     * cookie is absent. A logged-out state with no cookie gives false, because && binds tighter
     * than ||.
     */
    public boolean isMemberCookieInvalid() {
        boolean isCookieInvalid = "deleted".equalsIgnoreCase(CookieManager.getInstance().getCookie("cdb_auth"))
                || isLogin() && CookieManager.getInstance().getCookie("cdb_auth") == null;

        return isCookieInvalid;
    }

    /**
     * Only group id "8" counts as unverified. A logged-out user, or any other group, gives true.
     */
    public boolean isMemberVerified() {
        boolean validate = true;

        if (member != null && "8".equals(member.getGroupid())) {
            validate = false;
        }
        return validate;
    }

    /**
     * Returns the stored member, or null when none is stored. The constructor relies on that null
     * for a logged-out start.
     */
    public TMember load(Context context) {
        return (TMember) PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_MEMBER, TMember.class);
    }

    /**
     * The instanceof test also rejects null, so a missing entry or an object of another type both
     * yield null.
     */
    public AutoLogin loadAutoLogin(Context context) {
        TUtil.log(TAG, "loadAutoLogin()");

        AutoLogin autoLogin = null;
        Object autoLoginObject = PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_AUTOLOGIN, AutoLogin.class);
        if (autoLoginObject instanceof AutoLogin) {
            TUtil.log(TAG, "loadAutoLogin: v3 autologin found!");
            autoLogin = (AutoLogin) autoLoginObject;
        } else {
            autoLogin = null;
        }

        return autoLogin;
    }

    /**
     * Builds the record that a successful login stores through updateMemberData: site "F" plus
     * email and token. autologin can later replay it through autoLoginByFacebook.
     */
    public Request<?> loginByFacebook(final Context context, String fbEmail, String fbToken, final Callbacks callbacks) {
        TUtil.printMessage(TAG, "loginByFacebook()");
        final AutoLogin autoLogin = new AutoLogin();
        autoLogin.setSite_id("F");
        autoLogin.setFbToken(fbToken);
        autoLogin.setFbEMail(fbEmail);

        TPhoneService service = TPhoneService.newInstance(this);
        return service
                .memberFacebookLogin(createFacebookLoginResponseListener(context, autoLogin, callbacks),
                        new ToastErrorListener(context) {

                            @Override
                            public boolean handleErrorResponse(VolleyError error) {
                                super.handleErrorResponse(error);

                                if (callbacks != null) callbacks.onLoginFinished(false, error);
                                return true;
                            }
                        }, fbEmail, fbToken);
    }

    /**
     * Logs in with the Facebook data of the given auto login and closes the progress dialog when done.
     */
    private void loginByFacebook(final Activity activity, AutoLogin autoLogin, final Callbacks callbacks) {
        // A missing activity or record, or an email or token that fails isValidStr, is reported as
        // a failed login without a request.
        if (activity == null || autoLogin == null) {
            TUtil.logError(TAG, "Init data cannot be null");
            if (callbacks != null) callbacks.onLoginFinished(false, new VolleyError("Init data cannot be null"));
            return;
        }

        String fbEmail = TUtil.Null2Str(autoLogin.getFbEMail());
        String fbToken = TUtil.Null2Str(autoLogin.getFbToken());
        if (!AppUtil.isValidStr(fbEmail) || !AppUtil.isValidStr(fbToken)) {
            TUtil.logError(TAG, "Invalid init data for Facebook Login");
            if (callbacks != null)
                callbacks.onLoginFinished(false, new VolleyError("Invalid init data for Facebook Login"));
            return;
        }

        // Wraps the caller's callbacks so the progress dialog opened by
        // fireFacebookRegisterForNewAccount closes on both success and failure before the caller
        // is told.
        getInstance(activity).loginByFacebook(activity, fbEmail, fbToken, new Callbacks() {
            @Override
            public void onLoginFinished(boolean isResponseOk, VolleyError error) {
                AppUtil.closeProgressDialog();
                if (callbacks != null) callbacks.onLoginFinished(isResponseOk, error);
            }

            @Override
            public void onLogoutFinished(boolean isResponseOk, VolleyError error) {
            }
        });
    }

    /*
     * Login by forum account.
     * Login type could be username, uid or phone.
     */
    public Request<?> loginByForum(final Context
                                           context, String loginType, String username, String password, String securityQuestionId,
                                   String securityAnswer, final Callbacks callbacks) {

        TUtil.log(TAG, "loginByForum() loginType: " + loginType);

        AutoLogin autoLogin;

        // A null login type defaults to username. The same resolved type is stored in the record
        // and sent with the request.
        String type = loginType == null ? LOGIN_TYPE_USERNAME : loginType;

        autoLogin = new AutoLogin();
        autoLogin.setSite_id("D");

        autoLogin.setLoginType(type);
        autoLogin.setLoginUsername(username);
        autoLogin.setLoginPassword(password);

        // The security question and answer are kept in the record only when non-empty. The raw
        // arguments, possibly null or empty, are still passed to memberLogin.
        if (AppUtil.isValidStr(securityQuestionId)) {
            autoLogin.setLoginSecurityQuestionId(securityQuestionId);
        }
        if (AppUtil.isValidStr(securityAnswer)) {
            autoLogin.setLoginSecurityAnswer(securityAnswer);
        }

        // For phone logins the number is also copied into the record's email/phone field.
        if (LOGIN_TYPE_PHONE.equals(type)) {
            autoLogin.setLoginEmailPhone(username);
        }
        TPhoneService service = TPhoneService.newInstance(TAG);
        // On success the record, including the password, is saved as the autologin entry, which
        // autoLoginByForum later replays.
        return service.memberLogin(createLoginResponseListener(context, autoLogin, callbacks),
                createLoginResponseErrorListener(context, callbacks), type, username, password, securityQuestionId, securityAnswer);
    }

    /**
     * Logout is only the API call; local data is cleared inside fireApiLogout's success listener.
     */
    public void logout(final Context context, final Callbacks callbacks) {
        TUtil.log(TAG, "logout()");

        fireApiLogout(context, callbacks);

    }

    public boolean remove(Context context) {
        // Writes null under the member key. Without a context it returns false and changes
        // nothing.
        return (context != null) ? PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_MEMBER, null) : false;
    }

    public boolean removeAutoLogin(Context context) {
        TUtil.log(TAG, "removeAutoLogin()");

        return PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_AUTOLOGIN);
    }

    /**
     * The static member is replaced only when the preferences write succeeded, so a failed write
     * leaves the previous member active.
     */
    public boolean save(Context context, TMember member) {
        boolean saved = false;
        if (context != null) {
            saved = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_MEMBER, member);
            if (saved) this.setMember(member);
        }
        return saved;
    }

    /**
     * Stores the record in member-v2 under the autologin key, overwriting any previous one.
     */
    public boolean saveAutoLogin(Context context, AutoLogin autoLogin) {
        TUtil.log(TAG, "saveAutoLogin()");

        return PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_AUTOLOGIN, autoLogin);
    }

    public void setMember(TMember member) {
        TUtil.log(TAG, "setMember()");

        MemberManager.member = member;
    }

    /**
     * The text passed as returnActionName is shown as the dialog message. Any dialog already
     * tracked in sAlertDialog is dismissed first, so at most one stays tracked, and an empty
     * message shows nothing.
     */
    public synchronized void showDialogForMemberDisabledReply(@NonNull final Activity activity, String returnActionName) {
        if (AppUtil.isValidStr(returnActionName)) {
            if (sAlertDialog != null) {
                sAlertDialog.dismiss();
                sAlertDialog = null;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(returnActionName);

            sAlertDialog = builder.create();
            sAlertDialog.show();

        }
    }

    /**
     * Needs a non-empty message and a logged-in member. The button reads "update username" or
     * "verify now" depending on MyInfoManager, and a title appears only in the Uwants app when a
     * username update is needed; otherwise the title is an empty string.
     */
    public synchronized void showDialogForMemberVerification(@NonNull final Activity activity, String returnActionName, final Bundle extras) {

        if (activity != null && AppUtil.isValidStr(returnActionName) && isLogin()) {
            if (sAlertDialog != null) {
                sAlertDialog.dismiss();
                sAlertDialog = null;
            }

            TMember memberData = MyInfoManager.getInstance(activity).getMemberInfo();
            final boolean isFacebookUsernameUserUpdateNeeded = MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded();
            int buttonText = isFacebookUsernameUserUpdateNeeded ? R.string.xd_verification_usernameUpdateNow : R.string.xd_verification_VerifyNow;

            String title = "";
            if (AppUtil.isUwantsApp()) {
                if (isFacebookUsernameUserUpdateNeeded) {
                    title = activity.getResources().getString(R.string.xd_profile_createUsername);
                }
            }

            // Copied into a final local so the click listener can capture it. A null member info
            // makes the button just close the dialog.
            final TMember finalMemberData = memberData;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(returnActionName)
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity != null && finalMemberData != null) {
                                // handle Verification View display
                                NaviManager.viewVerifyPageIfMemberIsUnverified(activity, finalMemberData, isFacebookUsernameUserUpdateNeeded, extras);
                            }
                        }
                    });

            sAlertDialog = builder.create();
            sAlertDialog.show();
        }
    }

    public void showQuickGenSetPasswordReminderDialog(FragmentActivity activity) {
        if(activity == null) return;
        // Shows the reminder through the activity's support FragmentManager under a fixed tag.
        QuickGenSetPasswordReminderDialogFragment.newInstance().show(activity.getSupportFragmentManager(),
                "DialogQuickGenSetPasswordReminder");
    }

    /**
     * Expects a non-null member whenever a record is given or the discuss-app block runs, since
     * both dereference it. save runs first so that isLogin, getMember and the quick-gen reset see
     * the new member, and so does the queued action.
     */
    public void updateMemberData(Context context, TMember member, AutoLogin autoLogin) {
        TUtil.log(TAG, "updateMemberData()");

        if (context != null) {
            save(context, member);

            if (autoLogin != null) {
                // Copies the member's display name, avatar and uid into the record for the
                // multi-account list before the record is saved as the current autologin.
                autoLogin.setDisplayUsername(member.getUsername());
                autoLogin.setDisplayAvatar(member.getAvatar());
                autoLogin.setDisplayUid(member.getUid());
                MultiUserAccountManager.newInstance(context).addAccount(autoLogin);

                saveAutoLogin(context, autoLogin);
            }

            checkIfShouldResetShowQuickGenSetPasswordReminderCountToday(context);
            ConfigSmiliesManager.sync(context, null);
            GcmOneSignalManager.getInstance(context).registerToken();
            FeatureManager.sync(context, null);

            if (AppUtil.isDiscussApp()) {
                ABTestManager.getInstance(context).reloadDueToUserChange();

                HomeLatestThreadReadManager.getInstance(context).destroy();
                PostListSearchHistoryManager.getInstance(context).destroy();

                // Branch IO Integration
                // uses uid to identify branch user
                String user_identity = String.format("%s", member.getUid());
                Branch.getInstance().setIdentity(user_identity);

                AdDataLogger.destroy();
                VisitedFidsHistoryManager.getInstance(context).destroy();
                WaterPostFilterManager.getInstance(context).destroy();
                HomeLivePersonalizeManager.getInstance(context).destroy();
                ReminderForumRuleManager.getInstance(context).destroy();
            }

            /* report the login to UPF and DFP */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NWUPFTrackManager.log(context, "Member Login");
                    new DfpTrackingPixel().logAppUserSegments(context, "Member Login");
                }
            }, 2000);

            // The queued action is taken and cleared before it runs. It therefore runs once, and
            // an action that calls checkAndRequestLogin again can queue a new one without it being
            // wiped. It runs synchronously on the caller's thread.
            if (sActionAfterLogin != null) {
                Runnable afterLogin = sActionAfterLogin;
                sActionAfterLogin = null;
                afterLogin.run();
            }
        }

        // CRASHLYTICS INTEGRATION
        // Explanation: allows to know what member got the crash
        // that the app is having issues
        CrashlyticsHelper.logUser(member);

    }

    /**
     * Converts legacy auto login data into an AutoLogin, or returns null if it has no usable username or password.
     */
    private AutoLogin transformLegacyAutoLoginAuthInfoIntoPayload(TLegacyAutoLogin authInfo) {
        // authInfo must be non-null, since its getters are called without a check.
        String username = authInfo.getUsername();
        String uid = authInfo.getUid();
        String password = authInfo.getPassword();
        String questionID = authInfo.getQuestionID();
        String answerHint = authInfo.getAnswerHint();

        boolean isLoginByUid = false;
        // The uid stands in for the username only when the username is null, which switches the
        // login type to uid.
        if (username == null && uid != null) {
            username = uid;
            isLoginByUid = true;
        }

        // Either field being valid is enough. With an empty username and the password "x", a
        // record is still built, with an empty username.
        if (AppUtil.isValidStr(username) || AppUtil.isValidStr(password)) {
            AutoLogin data = new AutoLogin();
            // Site "D" makes autologin dispatch the converted record to forum login.
            data.setSite_id("D");

            data.setLoginType(isLoginByUid ? LOGIN_TYPE_UID : LOGIN_TYPE_USERNAME);
            data.setLoginUsername(username);
            data.setLoginPassword(password);
            data.setLoginSecurityQuestionId(questionID);
            data.setLoginSecurityAnswer(answerHint);
            return data;
        }
        return null;
    }

    private Response.ErrorListener createLoginResponseErrorListener(final Context context, final Callbacks callbacks) {
        // On error it reports a failed login to the callbacks after the base listener has run.
        return new ToastErrorListener(context) {

            @Override
            public boolean handleErrorResponse(VolleyError error) {
                super.handleErrorResponse(error);

                if (callbacks != null) callbacks.onLoginFinished(false, error);
                return true;
            }
        };
    }

    /**
     * Forum and Facebook success listeners share this logic. Detail caches are cleared before the
     * member changes, so data fetched under the previous session is dropped. onLoginFinished(true)
     * is called after any response, including one without member data.
     */
    private Response.Listener<TMemberLoginWrapper> createLoginResponseListener(final Context context, final AutoLogin autoLogin, final Callbacks callbacks) {
        return new Response.Listener<TMemberLoginWrapper>() {
            @Override
            public void onResponse(TMemberLoginWrapper response) {

                ForumDetailsManager.clearAllForumDetailsCache();
                CacheDataByIdHelper.clearAllCache();

                if (response != null && response.getMemberLogin() != null) {
                    updateMemberData(context, response.getMemberLogin(), autoLogin);
                    // The authcode is stored after updateMemberData, so an action queued by
                    // checkAndRequestLogin runs before it is saved.
                    if (response.getMemberLogin().getAuthcode() != null) {
                        PrefUtil.setString(context, PREF_FILENAME, PREF_KEY_AUTHCODE, response.getMemberLogin().getAuthcode());
                    }
                }

                TUtil.log(TAG, "createLoginResponseListener callbacks==null" + (callbacks == null));
                if (callbacks != null) callbacks.onLoginFinished(true, null);
            }
        };
    }

    /**
     * Same steps as createLoginResponseListener, used for Facebook login requests.
     */
    private Response.Listener<TMemberLoginWrapper> createFacebookLoginResponseListener(final Context context, final AutoLogin autoLogin, final Callbacks callbacks) {
        return new Response.Listener<TMemberLoginWrapper>() {
            @Override
            public void onResponse(TMemberLoginWrapper response) {

                ForumDetailsManager.clearAllForumDetailsCache();
                CacheDataByIdHelper.clearAllCache();

                if (response != null && response.getMemberLogin() != null) {
                    updateMemberData(context, response.getMemberLogin(), autoLogin);
                    if (response.getMemberLogin().getAuthcode() != null) {
                        PrefUtil.setString(context, PREF_FILENAME, PREF_KEY_AUTHCODE, response.getMemberLogin().getAuthcode());
                    }
                }
                TUtil.log(TAG, "createLoginResponseListener callbacks==null" + (callbacks == null));
                if (callbacks != null) callbacks.onLoginFinished(true, null);

            }
        };
    }

    private TLegacyAutoLogin loadLegacyAutoLoginData(Context context) {
        TUtil.log(TAG, "loadLegacyAutoLoginData()");

        // Uses the PrefUtil overload without a file name, passing the member key, so this reads a
        // different place from the member-v2 member entry.
        return (TLegacyAutoLogin) PrefUtil.getClass(context, PREF_KEY_MEMBER, TLegacyAutoLogin.class);
    }

    /**
     * Converts the legacy auto login data and removes it from storage once converted.
     *
     * @param context
     * @return the converted auto login, or null
     */
    private AutoLogin loadAutoLoginDataLegacy(Context context) {
        AutoLogin autoLogin = null;

        TLegacyAutoLogin oldAutoLoginData = loadLegacyAutoLoginData(context);
        TUtil.log(TAG, "loadAutoLoginIfLegacyAutoLoginExisting: Legacy v2 AutoLogin found: " + (oldAutoLoginData != null));

        if (oldAutoLoginData != null) {
            autoLogin = transformLegacyAutoLoginAuthInfoIntoPayload(oldAutoLoginData);

            if (autoLogin != null) {
                // The legacy entry is removed only when conversion produced a record. Data with
                // neither a valid username nor a valid password stays stored.
                boolean isClearedStoredAutoLogin = PrefUtil.remove(context, PREF_KEY_MEMBER);
                if (isClearedStoredAutoLogin) {
                    TUtil.logError(TAG, "loadAutoLoginIfLegacyAutoLoginExisting() legacy autologin data is removed!");
                }
            }
        }

        TUtil.log(TAG, "loadAutoLoginIfLegacyAutoLoginExisting return: " + (autoLogin != null));
        return autoLogin;
    }

    /**
     * Shows the verification dialog and returns true if the logged-in member is not verified.
     *
     * @param activity
     * @param returnActionName
     * @return
     */
    public boolean isInactiveUser(Activity activity, String returnActionName, Object data) {
        // Logged-out users get false here and pass the check. A logged-in member counts as
        // inactive when isMemberVerified is false, that is, with group id "8".
        if (isLogin()) {
            if (isMemberVerified() == false || isMemberVerified() == false) {
                // The message asks for a username change instead of verification when
                // MyInfoManager says a Facebook username update is needed.
                String message = activity.getString(R.string.xd_createPost_verifyBeforeCreatePost);

                boolean isFacebookUsernameUserUpdateNeeded = MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded();
                if (isFacebookUsernameUserUpdateNeeded) {
                    message = activity.getString(R.string.xd_createPost_changeNameBeforeCreatePost);
                }

                Bundle bundle = new Bundle();
                // The action and payload ride in the Bundle under "actionMsg" and reach the
                // verification page as extras when the dialog's button is tapped.
                bundle.putSerializable("actionMsg", new RequestLoginDoneActionMsg(returnActionName, data));

                showDialogForMemberVerification(activity, message, bundle);
                return true;
            }
        }
        return false;
    }

}
