/*
 * Hosts a Facebook account binding flow in one container view and reacts to EventBus messages
 * while started. On first creation it places a FacebookBindFragment built from the launching
 * intent. A go-to-verify message stacks a verify fragment above it. A bind-done or
 * Facebook-login-done message finishes the activity with RESULT_OK. Registration happens in
 * onStart and unregistration in onStop, so messages posted while the activity is stopped do not
 * reach these handlers. A forget-password reply carrying an AutoLogin is passed on as a sticky
 * preload message for the login fragment before the activity closes.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.util.TUtil;

public class FacebookBindActivity extends BaseFragmentActivity
{
    public static final String TAG = FacebookBindActivity.class.getSimpleName();

    // Request codes
    private static final int REQUEST_FORGET_PASSWORD = 207;

    /*
        Supporting Classes
     */

    public static class FacebookBindDoneActionMsg
    {
    }


    /**
     * Posted by FacebookBindFragment's confirm button; the AutoLogin it carries is what the verify
     * fragment is built from.
     */
    public static class FacebookBindGoToVerifyActionMsg
    {
        public AutoLogin autoLogin;

        public FacebookBindGoToVerifyActionMsg(AutoLogin autoLogin)
        {
            this.autoLogin = autoLogin;
        }
    }

    /*
        Utility Methods
     */

    public final void finishWithResult(int resultCode)
    {
        // Hands back the launching intent as result data, so the caller receives the same extras
        // it sent.
        setResult(resultCode, getIntent());
        supportFinishAfterTransition();
    }

    /*
        Override Methods.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data)
    {
        TUtil.log(TAG, String.format(
                "onActivityResult() requestCode: %s, resultCode: %s",
                requestCode, resultCode));

        if (requestCode == REQUEST_FORGET_PASSWORD &&
            resultCode == RESULT_OK)
        {
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_FORGET_PASSWORD");
            if (data != null)
            {
                AutoLogin autoLogin = (AutoLogin) data.getSerializableExtra(
                        "INTENT_KEY_AUTOLOGIN");
                if (autoLogin != null)
                {
                    // A sticky post stays held by EventBus after delivery, so a login fragment
                    // that registers later can still receive the preloaded data.
                    EventBus.getDefault().postSticky(
                            new LoReLoginFragment.PreloadLoginDataActionMsg(autoLogin));
                }
            }
            // Closes as cancelled whether or not an AutoLogin was found; only a successful
            // forget-password result reaches here.
            finishWithResult(RESULT_CANCELED);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // findFragmentById returns the fragment most recently added to the container. Back is
        // swallowed while the bind fragment is on top, but once the verify fragment is added, back
        // pops it as usual.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(f instanceof FacebookBindFragment))
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        disableAppConfigCheck();
        disableForceTriggerAutoLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lore_main);
        // After recreation the fragment manager restores the existing fragment, so replacing again
        // would build a second copy.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                            FacebookBindFragment.newInstance(getIntent()))
                    .commit();
        }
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

    public void onEventMainThread(FacebookBindGoToVerifyActionMsg msg)
    {
        TUtil.log(TAG, "onEventMainThread(FacebookBindGoToVerifyActionMsg) SUCCESS");
        if (msg != null && msg.autoLogin != null)
        {
            // add rather than replace keeps the bind fragment underneath. The four animations are
            // enter, exit, pop-enter and pop-exit, and the back-stack entry lets back remove the
            // verify screen.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left_partial,
                            R.anim.slide_in_left_partial,
                            R.anim.slide_out_right)
                    .add(
                            R.id.container,
                            FacebookBindVerifyFragment.newInstance(msg.autoLogin),
                            FacebookBindVerifyFragment.class.getName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void onEventMainThread(FacebookBindDoneActionMsg msg)
    {
        TUtil.log(TAG, "onEventMainThread(FacebookBindDoneActionMsg) SUCCESS");
        if (msg != null)
        {
            finishWithResult(RESULT_OK);
        }
    }

    /**
     * FacebookBindFragment posts this after its register-success dialog is confirmed, so the
     * new-account path also ends with RESULT_OK.
     */
    public void onEventMainThread(LoReMainActivity.FacebookLoginDoneActionMsg msg)
    {
        TUtil.log(TAG, "onEventMainThread(FacebookLoginDoneActionMsg) SUCCESS");
        if (msg != null)
        {
            finishWithResult(RESULT_OK);
        }
    }
}
