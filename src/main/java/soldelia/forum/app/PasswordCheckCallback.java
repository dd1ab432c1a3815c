/*
 * Delivers a password check result into the register fragment: it stores the pass flag and message
 * read by checkInputPasswordValid and checkFormErrorPasswordValid, updates error labels, then
 * recomputes check points.
 */
package soldelia.forum.app;

import soldelia.forum.util.NWPasswordChecker;
import soldelia.forum.util.TUtil;

public class PasswordCheckCallback implements NWPasswordChecker.Callback {

    private final LoReRegisterFragment fragment;

    public PasswordCheckCallback(LoReRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckResult(boolean isPassed, String wording) {
        fragment.isApiPasswordValid = isPassed;
        fragment.mApiPasswordErrMsg = wording;

        TUtil.log(LoReRegisterFragment.TAG, String.format("\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s", isPassed, fragment.mApiPasswordErrMsg));
        if (isPassed) {
            // A pass clears all three form errors, not just the password one.
            fragment.clearFormErrors();
        } else {
            fragment.checkFormErrorPasswordValid();
        }

        fragment.checkPostCreateSteps();
    }
}
