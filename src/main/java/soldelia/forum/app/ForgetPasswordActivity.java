/*
 * Runs a three-step forget-password flow whose steps advance through EventBus messages. The first
 * step fragment is built from the launching intent. Step 2 and step 3 messages add their fragments
 * over the current one with slide animations and a back stack entry, so back returns to the
 * previous step. The done message returns the AutoLogin to the caller under INTENT_KEY_AUTOLOGIN
 * with RESULT_OK and finishes.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;

/**
 * Host activity for the forget password flow.
 *
 */
public class ForgetPasswordActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.disableAppConfigCheck();
        this.disableForceTriggerAutoLogin();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lore_main);

        // The first step is added only on first creation; after recreation the fragment manager
        // restores the steps already shown.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(
                            R.id.container,
                            ForgetPasswordStep1Fragment.newInstance(getIntent())
                    )
                    .commit();
    }

    /**
     * Carries the AutoLogin from step 1 into the step 2 fragment.
     */
    public static class ForgetPasswordGoToStep2ActionMsg {
        public AutoLogin autoLogin;

        public ForgetPasswordGoToStep2ActionMsg(AutoLogin autoLogin) {
            this.autoLogin = autoLogin;
        }
    }

    public void onEventMainThread(ForgetPasswordGoToStep2ActionMsg msg) {
        if (msg != null) {
            // add keeps the previous step in the container beneath the new one. The four
            // animations are the enter, exit, pop-enter and pop-exit pair, used when the step
            // opens and when the back stack pops it.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left_partial,
                            R.anim.slide_in_left_partial,
                            R.anim.slide_out_right
                    )
                    .add(R.id.container, ForgetPasswordStep2Fragment.newInstance(msg.autoLogin, null), ForgetPasswordStep2Fragment.class.getName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Step messages are handled only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries the AutoLogin and an optional title for the step 3 fragment.
     */
    public static class ForgetPasswordGoToStep3ActionMsg {
        public AutoLogin autoLogin;
        public String customTitle;

        public ForgetPasswordGoToStep3ActionMsg(AutoLogin autoLogin, String customTitle) {
            this.autoLogin = autoLogin;
            this.customTitle = customTitle;
        }
    }

    public void onEventMainThread(ForgetPasswordGoToStep3ActionMsg msg) {
        if (msg != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left_partial,
                            R.anim.slide_in_left_partial,
                            R.anim.slide_out_right
                    )
                    .add(R.id.container, ForgetPasswordStep3Fragment.newInstance(msg.autoLogin, msg.customTitle), ForgetPasswordStep3Fragment.class.getName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Signals the end of the flow; this activity passes only the AutoLogin back to its caller.
     */
    public static class ForgetPasswordDoneActionMsg {
        public AutoLogin autoLogin;
        public boolean isReLoginNeeded;

        public ForgetPasswordDoneActionMsg(AutoLogin autoLogin, boolean isReLoginNeeded) {
            this.autoLogin = autoLogin;
            this.isReLoginNeeded = isReLoginNeeded;
        }
    }

    public void onEventMainThread(ForgetPasswordDoneActionMsg msg) {
        if (msg != null) {
            // A new intent carries the result, holding just the AutoLogin under
            // INTENT_KEY_AUTOLOGIN.
            Intent data = new Intent();
            data.putExtra("INTENT_KEY_AUTOLOGIN", msg.autoLogin);
            setResult(RESULT_OK, data);
            supportFinishAfterTransition();
        }
    }
}
