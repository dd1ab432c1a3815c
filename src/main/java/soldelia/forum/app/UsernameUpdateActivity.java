/*
 * Hosts the username update fragment, then logs the member back in once the fragment reports
 * completion. While started, the activity is registered on EventBus. A posted
 * UsernameUpdateDoneActionMsg stores its AutoLogin and starts autologin behind a wait dialog.
 * MemberManager answers through onLoginFinished. On success the activity finishes with RESULT_OK;
 * on failure a dialog offers a retry with the stored AutoLogin, or cancel.
 */
package soldelia.forum.app;

import android.app.Activity;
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

public class UsernameUpdateActivity extends BaseFragmentActivity implements  MemberManager.Callbacks{

    public static final String TAG = UsernameUpdateActivity.class.getSimpleName();

    /**
     * Holds the last AutoLogin received, which the retry button reuses.
     */
    public AutoLogin mAutoLogin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableForceTriggerAutoLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lore_main);

        // The fragment is created only on first launch; after recreation the fragment manager
        // restores it.
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().replace(R.id.container, UsernameUpdateFragment.newInstance(getIntent())).commit();
        }
    }


    public void fireMemberLogin(AutoLogin autoLogin) {
        TUtil.log(TAG, "fireMemberLogin()");
        // A null autoLogin shows no dialog and sends no request.
        if(autoLogin == null){
            return;
        }
        TUtil.log(TAG, "fireMemberLogin() autoLogin present");
        AppUtil.showWaitDialog(UsernameUpdateActivity.this);
        // This activity is passed as the callback, so the result arrives in onLoginFinished.
        MemberManager.getInstance(UsernameUpdateActivity.this).autologin(UsernameUpdateActivity.this, autoLogin, this);
    }

    /**
     * EventBus calls this on the main thread for each posted UsernameUpdateDoneActionMsg while the
     * activity is registered.
     */
    public void onEventMainThread(UsernameUpdateDoneActionMsg action){
        TUtil.log(TAG, "onEventMainThread(UsernameUpdateDoneActionMsg) SUCCESS");
            if(action != null){
                AutoLogin autoLogin = action.autoLogin;
            if(autoLogin != null){
                mAutoLogin = autoLogin;
                fireMemberLogin(mAutoLogin);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the started
        // period; messages posted while stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onLoginFinished(boolean success, VolleyError error) {
        TUtil.log(TAG, "onLoginFinished success: " + success);

        // The wait dialog is closed before either outcome is handled.
        AppUtil.closeWaitDialog();

        if(!success){
            // Turns the Volley error into a user-facing message for the dialog.
            String msg = VolleyErrorHelper.getMessage(error, UsernameUpdateActivity.this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.xd_general_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mAutoLogin != null){
                        fireMemberLogin(mAutoLogin);
                    }
                }
            });
            builder.setNegativeButton(R.string.xd_general_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(UsernameUpdateActivity.this, R.string.xd_login_loginFailAndRetry, Toast.LENGTH_LONG).show();
                    // Cancel shows a toast and leaves through back navigation without setting
                    // RESULT_OK.
                    onBackPressed();
                }
            });
            builder.show();
            return;
        }

        // The launching intent is handed back unchanged as the result data.
        setResult(Activity.RESULT_OK, getIntent());
        supportFinishAfterTransition();
    }

    @Override
    public void onLogoutFinished(boolean success, VolleyError error) {

    }

    /**
     * Carries the AutoLogin from the fragment; a null message or a null autoLogin is ignored by
     * the handler.
     */
    public static class UsernameUpdateDoneActionMsg {
        public AutoLogin autoLogin;

        public UsernameUpdateDoneActionMsg(AutoLogin autoLogin) {
            this.autoLogin = autoLogin;
        }
    }

}
