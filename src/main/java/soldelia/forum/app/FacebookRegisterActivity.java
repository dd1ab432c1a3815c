/*
 * Hosts the Facebook registration form and, once the form reports completion, logs the member in
 * with the Facebook email and token. FacebookRegisterFragment is built from the launching intent
 * and signals completion by posting FacebookRegisterDoneActionMsg, which this activity receives
 * only while started. A successful login finishes with RESULT_OK, while invalid data or a
 * cancelled failure finishes with RESULT_CANCELED. A failed login also offers a retry that reuses
 * the stored AutoLogin.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

public class FacebookRegisterActivity extends BaseFragmentActivity implements MemberManager.Callbacks {
    public static final String TAG = FacebookRegisterActivity.class.getSimpleName();

    public AutoLogin mAutoLogin;

    /**
     * The launching intent is handed back as the result data, so the caller gets its own extras
     * along with the result code.
     */
    public final void finishWithResult(int resultCode) {
        setResult(resultCode, getIntent());
        supportFinishAfterTransition();
    }

    /**
     * Needs both a non-empty email and a non-empty token, otherwise the activity ends as
     * cancelled. A wait dialog covers the request and onLoginFinished closes it.
     */
    public void fireMemberLogin(AutoLogin autoLogin) {
        TUtil.log(TAG, "fireMemberLogin()");

        if (autoLogin == null)
            return;

        // The login data holds the fb token, so it is not written to the log
        TUtil.logError(TAG, "fireMemberLogin() autoLogin received");

        // Login
        String email = TUtil.Null2Str(autoLogin.getFbEMail());
        String token = TUtil.Null2Str(autoLogin.getFbToken());

        if (AppUtil.isValidStr(email) && AppUtil.isValidStr(token)) {
            AppUtil.showWaitDialog(this);
            MemberManager.getInstance(this).
                    loginByFacebook(
                            this,
                            email,
                            token,
                            this);
        } else {
            TUtil.logError(TAG, "fireMemberLogin() invalid login data");
            finishWithResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onLoginFinished(boolean success, VolleyError error) {
        TUtil.log(TAG, "onLoginFinished success: " + success);
        AppUtil.closeWaitDialog();

        // Retry calls fireMemberLogin again with the AutoLogin kept from the event; cancel shows a
        // toast and ends the activity as cancelled.
        if (!success) {
            String errorMessage = VolleyErrorHelper.getMessage(error, this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage);
            builder.setPositiveButton(R.string.xd_general_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mAutoLogin != null) {
                        fireMemberLogin(mAutoLogin);
                    }
                }
            });
            builder.setNegativeButton(R.string.xd_general_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(FacebookRegisterActivity.this, R.string.xd_login_loginFailAndRetry, Toast.LENGTH_LONG).show();
                    finishWithResult(RESULT_CANCELED);
                }
            });
            builder.show();
        } else {
            finishWithResult(RESULT_OK);
        }
    }

    @Override
    public void onLogoutFinished(boolean success, VolleyError error) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableAppConfigCheck();
        disableForceTriggerAutoLogin();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lore_main);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so no second copy is stacked.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(
                            R.id.container,
                            FacebookRegisterFragment.newInstance(getIntent())
                    )
                    .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posted on the EventBus to hand the finished registration's AutoLogin to this activity.
     */
    public static class FacebookRegisterDoneActionMsg {
        public AutoLogin autoLogin;

        public FacebookRegisterDoneActionMsg(AutoLogin autoLogin) {
            this.autoLogin = autoLogin;
        }
    }

    public void onEventMainThread(FacebookRegisterDoneActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(FacebookRegisterDoneActionMsg) SUCCESS");

        if (msg != null && msg.autoLogin != null) {
            // Kept so the retry button in onLoginFinished can repeat the same login.
            this.mAutoLogin = msg.autoLogin;
            fireMemberLogin(msg.autoLogin);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so events posted while the activity is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }
}
