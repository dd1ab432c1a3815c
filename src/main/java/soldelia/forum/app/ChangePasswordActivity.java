/*
 * Hosts the set-password and change-password flows in a single container and ends by returning a
 * result to the caller. onCreate checks the AutoLogin from the intent and chooses the first
 * screen: the quick-generated-member fragment, the verify fragment for accounts that already have
 * a password, or a set-password request that then opens step 2. Later steps arrive as EventBus
 * messages, received only between onStart and onStop, which push fragments onto the back stack or
 * mark the flow as done. When a re-login is needed, member data is cleared and a new login is
 * started. onLoginFinished then either returns RESULT_OK with the AutoLogin or shows a
 * retry/cancel dialog. mAutoLogin and isReLoginNeeded are saved, so a pending re-login is started
 * again after recreation.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

public class ChangePasswordActivity extends BaseFragmentActivity {

    public static final String TAG = ChangePasswordActivity.class.getSimpleName();
    /**
     * Intent extra keys that the caller sets and onCreate reads; a missing extra counts as false.
     */
    public static final String BUNDLE_KEY_HAS_PASSWORD = "BUNDLE_KEY_HAS_PASSWORD";
    public static final String BUNDLE_KEY_IS_QUICKGEN = "BUNDLE_KEY_IS_QUICKGEN";
    public static final String BUNDLE_KEY_NO_RELOGIN = "BUNDLE_KEY_NO_RELOGIN";

    /* Data */
    public AutoLogin mAutoLogin;
    public String mCustomTitle;
    /**
     * isReLoginNeeded is set by the done messages and saved in onSaveInstanceState; when it comes
     * back true, onCreate calls reLoginNow again.
     */
    public boolean isReLoginNeeded = false, hasPassword = false, isQuickGenMember = false, isNoReLogin = false;

    /**
     * Sets the result before finishing, so the caller receives the code and the data together.
     */
    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        supportFinishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableForceTriggerAutoLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lore_main);

        Intent intent = getIntent();
        mAutoLogin = (AutoLogin) intent.getSerializableExtra("INTENT_KEY_AUTOLOGIN");
        hasPassword = intent.getBooleanExtra(BUNDLE_KEY_HAS_PASSWORD, false);
        isQuickGenMember = intent.getBooleanExtra(BUNDLE_KEY_IS_QUICKGEN, false);
        isNoReLogin = intent.getBooleanExtra(BUNDLE_KEY_NO_RELOGIN, false);
        // The title depends on hasPassword: true gives the change title, false the set title. A
        // quick-generated member always gets the set title, even when hasPassword is true.
        mCustomTitle = ((hasPassword) ?
                getString(R.string.xd_change_password_title) : getString(R.string.xd_change_password_setPasswordTitle));

        // Quick generated members always get the set-password title
        if (isQuickGenMember) { mCustomTitle = getString(R.string.xd_change_password_setPasswordTitle); }

        // An empty container means a fresh start; a fragment already there after super.onCreate
        // means it was restored, so the state comes from savedInstanceState instead.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // A username is always required, and an email/phone is required only without a
            // password. For example, hasPassword=false with no email/phone cancels at once; the
            // return also skips the re-login check below.
            if (mAutoLogin == null ||
                    !AppUtil.isValidStr(mAutoLogin.getLoginUsername()) ||
                    (!hasPassword && !AppUtil.isValidStr(mAutoLogin.getLoginEmailPhone()))
            ) {
                TUtil.logError(TAG, "Invalid data init.");
                finishWithResult(RESULT_CANCELED, null);
                return;
            } else {
                // The quick-generated path wins over hasPassword.
                if (isQuickGenMember) {
                    TUtil.log(TAG, "gotoSetPasswordForQuickGenMember(), username: " + mAutoLogin.getLoginUsername());
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container,
                            SetPasswordForQuickGenFragment.newInstance(mAutoLogin, this.mCustomTitle, this.isNoReLogin),
                            SetPasswordForQuickGenFragment.class.getName());
                    fragmentTransaction.commit();
                } else {
                    if (hasPassword) {
                        TUtil.log(TAG, "gotoChangePassword(), username: " + mAutoLogin.getLoginUsername());
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container,
                                UserInfoUpdateVerifyFragment.newInstance(mAutoLogin, this.mCustomTitle));
                        fragmentTransaction.commit();
                    } else {
                        // With no password, the set-password request goes out first, and step 2 is
                        // shown only once it responds.
                        gotoSetPassword();
                    }
                }
            }
        } else {
            // Overwrites any AutoLogin read from the intent with the saved one, which may carry
            // updates from a finished step.
            mAutoLogin = (AutoLogin) savedInstanceState.getSerializable("SAVED_KEY_AUTOLOGIN");
            isReLoginNeeded = savedInstanceState.getBoolean("SAVED_KEY_IS_RELOGIN_NEEDED");
        }

        // Only a restored state can reach this with true, because a fresh start keeps the default
        // false.
        if (isReLoginNeeded) {
            TUtil.log(TAG, "fire to re-login again!");
            reLoginNow(mAutoLogin);
        }
    }

    public void gotoSetPassword() {
        TUtil.log(TAG, "gotoSetPassword()");
        // If the AutoLogin lacks a username or email/phone, the method does nothing: no request,
        // no dialog.
        if (mAutoLogin != null &&
                AppUtil.isValidStr(mAutoLogin.getLoginUsername()) &&
                AppUtil.isValidStr(mAutoLogin.getLoginEmailPhone())
            ) {
            AppUtil.showWaitDialog(ChangePasswordActivity.this);
            TPhoneService.newInstance(ChangePasswordActivity.this).setPassword(new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    TStatusWrapper tstatusWrapper = (TStatusWrapper) response;
                    AppUtil.closeWaitDialog();
                    // The server message is shown only when a non-null message arrives, yet step 2
                    // opens in every success case.
                    if (tstatusWrapper != null && tstatusWrapper.getStatus() != null) {
                        String message = tstatusWrapper.getStatus().getMessage();
                        if (message != null) AppUtil.showDlg(ChangePasswordActivity.this, message);
                    }

                    TUtil.log(TAG, "gotoSetPasswordVercode(), username: " + (mAutoLogin != null ? mAutoLogin.getLoginUsername() : null));
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, SetPasswordStep2Fragment.newInstance(mAutoLogin, mCustomTitle));
                    // commitAllowingStateLoss is used because the response can arrive after
                    // onSaveInstanceState, where a plain commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();
                }

            }, new ToastErrorListener(ChangePasswordActivity.this) {
                @Override
                public boolean handleErrorResponse(VolleyError volleyError) {
                    AppUtil.closeWaitDialog();
                    String mStatusMsg = VolleyErrorHelper.getMessage(volleyError, ChangePasswordActivity.this);
                    // A non-cancelable dialog forces a choice: Retry calls gotoSetPassword again,
                    // and Cancel finishes with RESULT_CANCELED.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(mStatusMsg);
                    builder.setPositiveButton(R.string.xd_general_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            gotoSetPassword();
                        }
                    });
                    builder.setNegativeButton(R.string.xd_general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishWithResult(RESULT_CANCELED, null);
                        }
                    });
                    builder.show();
                    return true;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so the onEventMainThread handlers
        // run only while the activity is started.
        EventBus.getDefault().register(ChangePasswordActivity.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(ChangePasswordActivity.this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("SAVED_KEY_AUTOLOGIN", mAutoLogin);
        // Stored as a serialized Boolean, which the getBoolean call in onCreate still reads back.
        savedInstanceState.putSerializable("SAVED_KEY_IS_RELOGIN_NEEDED", isReLoginNeeded);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Ignores messages without an AutoLogin.
     */
    public void onEventMainThread(SetPasswordGoToStep3ActionMsg msg) {
        if (msg == null) return;

        if (msg.autoLogin != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left_partial,
                    R.anim.slide_in_left_partial,
                    R.anim.slide_out_right);
            // Uses add rather than replace and adds to the back stack, so step 2 stays underneath
            // and Back returns to it with the reverse slide.
            fragmentTransaction.add(R.id.container, SetPasswordStep3Fragment.newInstance(msg.autoLogin, msg.customTitle), SetPasswordStep3Fragment.class.getName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public static class SetPasswordGoToStep3ActionMsg {
        public AutoLogin autoLogin;
        public String customTitle;

        public SetPasswordGoToStep3ActionMsg(AutoLogin autoLogin, String customTitle) {
            this.autoLogin = autoLogin;
            this.customTitle = customTitle;
        }
    }

    /**
     * Finishing the set-password flow either starts a re-login or, when none is needed, returns
     * RESULT_OK with the message's AutoLogin.
     */
    public void onEventMainThread(SetPasswordDoneActionMsg msg) {
        if (msg == null) return;

        if (msg.autoLogin != null) {
            TUtil.log(TAG, "onEventMainThread(SetPasswordDoneActionMsg) SET Password Done, isReLoginNeeded: " + msg.isReLoginNeeded + ", username: " + msg.autoLogin.getLoginUsername());
            mAutoLogin = msg.autoLogin;
            isReLoginNeeded = msg.isReLoginNeeded;
            if (isReLoginNeeded) {
                reLoginNow(mAutoLogin);
            } else {
                Intent data = new Intent();
                data.putExtra("INTENT_KEY_AUTOLOGIN", mAutoLogin);
                finishWithResult(RESULT_OK, data);
            }
        }
    }

    public static class SetPasswordDoneActionMsg {
        public AutoLogin autoLogin;
        public boolean isReLoginNeeded;
        public SetPasswordDoneActionMsg(AutoLogin autoLogin, boolean isReLoginNeeded) {
            this.autoLogin = autoLogin;
            this.isReLoginNeeded = isReLoginNeeded;
        }
    }

    /**
     * A changed password always leads to a re-login. Setting the flag here means a recreation
     * before login completes starts it again.
     */
    public void onEventMainThread(ChangePasswordDoneActionMsg msg) {
        if (msg == null) return;

        if (msg.autoLogin != null) {
            TUtil.log(TAG, "onEventMainThread(ChangePasswordDoneActionMsg) CHANGE Password Done, username: " + msg.autoLogin.getLoginUsername());
            mAutoLogin = msg.autoLogin;
            isReLoginNeeded = true;
            reLoginNow(msg.autoLogin);
        }
    }

    public static class ChangePasswordDoneActionMsg {
        public AutoLogin autoLogin;
        public ChangePasswordDoneActionMsg(AutoLogin autoLogin) {
            this.autoLogin = autoLogin;
        }
    }

    /**
     * Opens ChangePasswordFragment above the verify screen once verification is done, passing the
     * message's AutoLogin and title through unchanged.
     */
    public void onEventMainThread(EventBusMsg.UserInfoUpdateVerifiedDoneActionMsg msg) {
        if (msg == null) return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left_partial,
                R.anim.slide_in_left_partial,
                R.anim.slide_out_right);
        fragmentTransaction.add(
                R.id.container,
                ChangePasswordFragment.newInstance(msg.autoLogin, msg.customTitle),
                ChangePasswordFragment.class.getName()
        );
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public final void reLoginNow(AutoLogin autoLogin) {
        // Without a network connection, no data is cleared and the failure dialog appears; its
        // Retry calls fireMemberLogin directly.
        boolean isNetworkAvailable = AppUtil.isNetworkAvailable(getApplicationContext());
        TUtil.log(TAG, "reLoginNow() network available: " + isNetworkAvailable);
        if (isNetworkAvailable) {
            Toast.makeText(this, R.string.xd_change_password_reloginAlertMessage, Toast.LENGTH_SHORT).show();
            // Member data is cleared before the login starts, so the new login replaces the old
            // session.
            MemberManager.getInstance(getApplicationContext()).clearMemberData(getApplicationContext(), false);
            fireMemberLogin(autoLogin);
        } else { // No network connection, login fail!
            showDialogLoginFail(getString(R.string.xd_general_noNetwork));
        }
    }

    public final void fireMemberLogin(AutoLogin autoLogin) {
        TUtil.log(TAG, "fireMemberLogin()");
        if (autoLogin == null) return;

        TUtil.log(TAG, "fireMemberLogin() username:>" + autoLogin.getLoginUsername());
        String loginType    = autoLogin.getLoginType();
        // Picks the account to log in with. A loginType of "phone" sends the email/phone value;
        // any other type, including null, sends the username.
        String isPhoneLogin = "phone".equals(loginType) ? "true" : "false";
        String paramUserID  = TUtil.Null2Str(autoLogin.getLoginUsername());
        String paramPwd     = TUtil.Null2Str(autoLogin.getLoginPassword());
        String paramPhone   = TUtil.Null2Str(autoLogin.getLoginEmailPhone());
        // Unlike the other values, the question ID and answer are passed without Null2Str.
        String paramQuesID  = autoLogin.getLoginSecurityQuestionId();
        String paramQuesAns = autoLogin.getLoginSecurityAnswer();

        String account = ("true".equals(isPhoneLogin)) ? paramPhone : paramUserID;
        AppUtil.showWaitDialog(ChangePasswordActivity.this);
        // This activity is passed as the callback, so the result comes back through
        // onLoginFinished, which also closes this wait dialog.
        MemberManager.getInstance(ChangePasswordActivity.this).loginByForum(ChangePasswordActivity.this, loginType, account, paramPwd, paramQuesID, paramQuesAns, ChangePasswordActivity.this);
    }

    @Override
    public void onLoginFinished(boolean isSuccess, VolleyError volleyError) {
        TUtil.log(TAG, "onLoginFinished success: " + isSuccess);
        AppUtil.closeWaitDialog();
        if (!isSuccess) {
            showDialogLoginFail(VolleyErrorHelper.getMessage(volleyError, ChangePasswordActivity.this));
        } else {
            Intent data = new Intent();
            // Returns mAutoLogin, which the done messages have updated to the latest credentials.
            data.putExtra("INTENT_KEY_AUTOLOGIN", mAutoLogin);
            finishWithResult(RESULT_OK, data);
        }
    }

    @Override
    public void onLogoutFinished(boolean isSuccess, VolleyError volleyError) {}

    /**
     * Retry starts the login again with the current mAutoLogin. Cancel shows a long toast and
     * finishes with RESULT_CANCELED.
     */
    public final void showDialogLoginFail(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.xd_general_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (mAutoLogin != null) { fireMemberLogin(mAutoLogin); }
            }
        });
        builder.setNegativeButton(R.string.xd_general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(ChangePasswordActivity.this, R.string.xd_login_loginFailAndRetry, Toast.LENGTH_LONG).show();
                finishWithResult(RESULT_CANCELED, null);
            }
        });
        builder.show();
    }
}
