/*
 * Hosts the login and register fragments and reports the sign-in outcome to the screen that
 * started it. It begins with LoReMainFragment. It learns of success through fragment callbacks,
 * through EventBus messages from the Facebook and multi-user flows, and through results of the
 * registration, binding and password screens it launches. Login successes from each of these
 * sources end in finishWithResult, which returns the launching intent as the result data.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

/**
 * Container for Login, Register fragment
 */
public class LoReMainActivity extends BaseFragmentActivity
        implements LoReLoginFragment.Callbacks, LoReRegisterFragment.Callbacks, LoReQuickRegisterFragment.Callbacks {

    public static final String TAG = LoReMainActivity.class.getSimpleName();

    /**
     * A successful result first records auto-login status; either way the original intent is
     * handed back unchanged as the result data before finishing.
     */
    public final void finishWithResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            setAutoLoginStatus(true, false);
        }

        setResult(resultCode, getIntent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        TUtil.log(TAG, String.format("onActivityResult() requestCode: %s, resultCode: %s", requestCode, resultCode));

        // Registration (201) finishes regardless of its result code, choosing RESULT_OK only if a
        // member is now logged in. The Facebook codes 203 and 202 do the same, but only when the
        // child returned RESULT_OK.
        if (requestCode == 201) {
            // Registration(& auto login)
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_REG");
            finishWithResult(MemberManager.getInstance(this).isLogin() ? RESULT_OK : RESULT_CANCELED);
        } else if (requestCode == 203 && resultCode == RESULT_OK) {
            // Facebook Binding (& auto login)
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_BIND_FACEBOOK");
            finishWithResult(MemberManager.getInstance(this).isLogin() ? RESULT_OK : RESULT_CANCELED);
        } else if (requestCode == 202 && resultCode == RESULT_OK) {
            // Facebook Registration (& auto login)
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_REG_FACEBOOK");
            finishWithResult(MemberManager.getInstance(this).isLogin() ? RESULT_OK : RESULT_CANCELED);
        } else if (requestCode == 207 && resultCode == RESULT_OK) {
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_FORGET_PASSWORD");
            // The password screen does not close this activity. It hands back AutoLogin data,
            // which is re-posted as a sticky message so the login fragment receives it even if it
            // subscribes later.
            if (data != null) {
                AutoLogin autologin = (AutoLogin) data.getSerializableExtra("INTENT_KEY_AUTOLOGIN");
                if (autologin != null) {
                    EventBus.getDefault().postSticky(new LoReLoginFragment.PreloadLoginDataActionMsg(autologin));
                }
            }
        } else {
            // Any other request, or 202, 203 and 207 without RESULT_OK, goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back only closes the activity through
        // finishWithResult(RESULT_CANCELED). It closes when there are no extras, when the test
        // flag is set, or when quick register is not on. For example, quick register on with the
        // test flag off ignores the back press.
        if (getIntent().getExtras() == null
                || getIntent().getExtras().getBoolean("KEY_QUICK_REGISTER_TEST", false)
                || !getIntent().getExtras().getBoolean("KEY_QUICK_REGISTER_ON", false)) {
                finishWithResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These two calls come before super.onCreate, so they take effect ahead of the base
        // class's creation steps.
        disableAppConfigCheck();
        disableForceTriggerAutoLogin();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lore_main);

        // The initial fragment is added only on first creation, since after recreation the
        // fragment manager restores it. All intent extras are forwarded along with ga_from and the
        // reason.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, LoReMainFragment.newInstance(getIntent().getStringExtra("ga_from"),
                            getIntent().getStringExtra("BUNDLE_KEY_REASON"),
                            getIntent().getExtras()))
                    .commit();
        }
    }

    /**
     * onEventMainThread() handler
     *
     * triggered after login with Facebook success
     *
     * @param msg
     */
    public void onEventMainThread(FacebookLoginDoneActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(FacebookLoginDoneActionMsg) SUCCESS");

        if (msg != null) {
            onLoginDone(true, null);
        }
    }

    @Override
    public void onLoginDone(boolean isSingleUserSuccess, VolleyError error) {
        if (isSingleUserSuccess) {
            TUtil.log(TAG, "onLoginDone SUCCESS");

            // onLoginFinished is called only when ga_from matches the xd_ga_launch string; every
            // success still finishes with RESULT_OK.
            if (getIntent() != null && getString(R.string.xd_ga_launch).equals(getIntent().getStringExtra("ga_from"))) {
                onLoginFinished(true, null);
            }

            finishWithResult(RESULT_OK);
        } else {
            // A failure only logs the error message and keeps the activity open for another
            // attempt.
            TUtil.log(TAG, ForumHelper.newBuilderFromString("onLoginDone FAIL, error: ").append(VolleyErrorHelper.getMessage(error, this)).toString());
        }
    }

    @Override
    public void onRegisterDone(boolean isSingleUserSuccess, AutoLogin autoLogin, VolleyError error) {
        if (isSingleUserSuccess) {
            TUtil.log(TAG, "onRegisterDone SUCCESS");

            // Only site id D leads to the verification screen; other successful registrations do
            // nothing here.
            if (autoLogin != null && "D".equals(autoLogin.getSite_id())) {
                NaviManager.viewMemberRegisterVerify(this, autoLogin, false, null);
            }
        } else {
            TUtil.log(TAG, ForumHelper.newBuilderFromString("onRegisterDone FAIL, error: ").append(VolleyErrorHelper.getMessage(error, this)).toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both login-done messages are received only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * onEventMainThread() handler
     *
     * triggered after multiuser login done
     *
     * @param msg
     */
    public void onEventMainThread(MultiUserLoginDoneActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(MultiUserLoginDoneActionMsg) SUCCESS");

        if (msg != null) {
            onLoginDone(true, null);
        }
    }

    /**
     * Empty marker events; receiving either is treated as a successful login through
     * onLoginDone(true, null).
     */
    public static class MultiUserLoginDoneActionMsg {
    }

    public static class FacebookLoginDoneActionMsg {
    }
}
