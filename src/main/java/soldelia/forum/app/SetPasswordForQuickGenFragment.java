/*
 * Builds the quick-gen variant of the password step through newInstance. The auto-login data, an
 * optional title and the re-login choice go into the arguments bundle.
 * QuickGenPasswordCheckCallback reuses the parent's check callback unchanged.
 */
package soldelia.forum.app;

import android.os.Bundle;

import soldelia.forum.dto.AutoLogin;

/**
 * Sets the first password of a quickly generated member. The form and its request are those of
 * the set password step (SetPasswordStep3Fragment); only the re-login after it differs: the
 * caller can ask for none (isNoReLogin).
 */
public class SetPasswordForQuickGenFragment extends SetPasswordStep3Fragment {

    public static final String BUNDLE_KEY_NO_RELOGIN = "BUNDLE_KEY_NO_RELOGIN";

    public static SetPasswordForQuickGenFragment newInstance(AutoLogin autoLogin, String customTitle, boolean isNoReLogin) {
        SetPasswordForQuickGenFragment fragment = new SetPasswordForQuickGenFragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        args.putString("BUNDLE_KEY_CUSTOM_TITLE", customTitle);
        // Stored under its own meaning, isNoReLogin; the field set below holds the inverse, so
        // true here gives isReloginNeeded false.
        args.putBoolean(BUNDLE_KEY_NO_RELOGIN, isNoReLogin);
        fragment.setArguments(args);
        // Saved with the fragment's state, so it survives recreation.
        fragment.isReloginNeeded = !isNoReLogin;
        return fragment;
    }

    /**
     * The password check's callback of the quick generated member's form: the set password step's.
     */
    public static class QuickGenPasswordCheckCallback extends SetPasswordStep3Fragment.SetPasswordCheckCallback {
        /**
         * Passes this fragment to the parent callback and adds no behaviour of its own.
         */
        public QuickGenPasswordCheckCallback(SetPasswordForQuickGenFragment fragment) {
            super(fragment);
        }
    }
}
