/*
 * Hosts a two-step email change in R.id.container, driven by an AutoLogin taken from the caller's
 * intent. On a first start it shows UserInfoUpdateVerifyFragment, or cancels at once when the
 * AutoLogin or its login username is missing. A UserInfoUpdateVerifiedDoneActionMsg pushes
 * ChangeEmailNewFragment onto the back stack. A ChangeEmailDoneActionMsg ends the activity with
 * RESULT_OK and the updated AutoLogin under the same extra key. The bus is subscribed only between
 * onStart and onStop, so messages posted while the activity is stopped are not received.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

public class ChangeEmailActivity extends BaseFragmentActivity {
    public static final String TAG = ChangeEmailActivity.class.getSimpleName();
    public String      mCustomTitle;
    public AutoLogin   mAutoLogin;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate, so it takes effect ahead of anything the base class does
        // there.
        disableForceTriggerAutoLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lore_main);
        mAutoLogin = (AutoLogin)this.getIntent().getSerializableExtra("INTENT_KEY_AUTOLOGIN");
        mCustomTitle = getString(R.string.xd_change_email_title);

        // An empty container means a first creation. Otherwise the fragment manager has restored
        // the fragments, and only the AutoLogin needs reloading.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            if (mAutoLogin == null || !AppUtil.isValidStr(mAutoLogin.getLoginUsername())) {
                TUtil.logError(TAG, "Invalid data init.");
                finishWithResult(RESULT_CANCELED, null);
            } else {
                TUtil.log(TAG, "gotoChangeEmail(), autoLogin: " + GsonHelper.getGson().toJson(mAutoLogin));
                getSupportFragmentManager().beginTransaction().replace(R.id.container, UserInfoUpdateVerifyFragment.newInstance(mAutoLogin, mCustomTitle)).commit();
            }
        } else {
            // This branch runs only after recreation, so savedInstanceState holds the AutoLogin
            // stored in onSaveInstanceState, which may already be the updated one.
            mAutoLogin = (AutoLogin)savedInstanceState.getSerializable("SAVED_KEY_AUTOLOGIN");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("SAVED_KEY_AUTOLOGIN", mAutoLogin);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusMsg.UserInfoUpdateVerifiedDoneActionMsg event)
    {
        TUtil.log(TAG, "onEventMainThread(UserInfoUpdateVerifiedDoneActionMsg)");
        if (event != null) {
            // The fragment is added rather than replaced and put on the back stack, so Back
            // returns to the verify step with its own reverse animations.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_partial, R.anim.slide_in_left_partial, R.anim.slide_out_right)
                    .add(R.id.container, ChangeEmailNewFragment.newInstance(event.autoLogin, event.customTitle), ChangeEmailNewFragment.class.getName()).addToBackStack(null).commit();
        }
    }

    public void onEventMainThread(ChangeEmailDoneActionMsg event)
    {
        if (event != null && event.autoLogin != null) {
            TUtil.log(TAG, "onEventMainThread(ChangeEmailDoneActionMsg) CHANGE Email Done, autoLogin: " + GsonHelper.getGson().toJson(event.autoLogin));
            // The updated AutoLogin is returned to the caller under the same key that was used to
            // pass it in.
            mAutoLogin = event.autoLogin;
            Intent intent = new Intent();
            intent.putExtra("INTENT_KEY_AUTOLOGIN", mAutoLogin);
            finishWithResult(RESULT_OK, intent);
        }
    }

    /**
     * Sets the result before finishing, so the caller receives resultCode and data once the exit
     * transition completes.
     */
    public void finishWithResult(int resultCode, Intent data)
    {
        setResult(resultCode, data);
        supportFinishAfterTransition();
    }

    public static class ChangeEmailDoneActionMsg {
        public AutoLogin autoLogin;

        /**
         * Simple class for passing the requesting object, autoLogin
         * @param _autoLogin autoLogin
         */
        public ChangeEmailDoneActionMsg(AutoLogin _autoLogin)
        {
            autoLogin = _autoLogin;
        }
    }
}
