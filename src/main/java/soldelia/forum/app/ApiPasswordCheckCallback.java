/*
 * Receives the result of the asynchronous password check and stores it in the fragment's
 * isApiPasswordValid and mApiPasswordErrMsg before any method reads those fields. A pass passes
 * null to all four error views. A failure rebuilds only the password error through
 * checkFormErrorPasswordValid.
 */
package soldelia.forum.app;

import soldelia.forum.util.NWPasswordChecker;
import soldelia.forum.util.TUtil;

public class ApiPasswordCheckCallback implements NWPasswordChecker.Callback {

    private final ForgetPasswordStep3Fragment fragment;

    public ApiPasswordCheckCallback(final ForgetPasswordStep3Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckResult(boolean isPassed, String errorMessage) {
        fragment.isApiPasswordValid = isPassed;
        fragment.mApiPasswordErrMsg = errorMessage;

        TUtil.log(fragment.TAG, String.format(
            "\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s",
            isPassed, fragment.mApiPasswordErrMsg
        ));
        if (isPassed) {
            fragment.setError(fragment.mTvNewPassword1Error, null);
            fragment.setError(fragment.mTvNewPassword2Error, null);
            fragment.setError(fragment.mTvSecurityQuestionError, null);
            fragment.setError(fragment.mTvSecurityAnswerError, null);
        } else {
            fragment.checkFormErrorPasswordValid();
        }

        // Runs on both outcomes, so the checkpoint views follow the newly stored result.
        fragment.checkSteps();
    }
}
