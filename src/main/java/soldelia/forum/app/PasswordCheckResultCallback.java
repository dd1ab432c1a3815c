/*
 * Applies the verdict of an asynchronous password check to a SetPasswordStep3Fragment. It first
 * writes the pass flag and message into the fragment's public fields. On a pass it then clears the
 * four error texts, and on a failure it has the fragment build the password error. Both cases end
 * with checkSteps, which refreshes the indicators.
 */
package soldelia.forum.app;

import soldelia.forum.util.NWPasswordChecker;
import soldelia.forum.util.TUtil;

public class PasswordCheckResultCallback implements NWPasswordChecker.Callback {
    public final SetPasswordStep3Fragment fragment;

    public PasswordCheckResultCallback(SetPasswordStep3Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckResult(boolean isPassed, String errMsg) {
        this.fragment.isApiPasswordValid = isPassed;
        this.fragment.mApiPasswordErrMsg = errMsg;
        TUtil.log(this.fragment.TAG, String.format("\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s", isPassed, this.fragment.mApiPasswordErrMsg));
        if (isPassed) {
            this.fragment.setError(this.fragment.mTvNewPassword1Error, null);
            this.fragment.setError(this.fragment.mTvNewPassword2Error, null);
            this.fragment.setError(this.fragment.mTvSecurityQuestionError, null);
            this.fragment.setError(this.fragment.mTvSecurityAnswerError, null);
        } else {
            // An empty first password field gets the enter-password prompt instead of errMsg.
            this.fragment.checkFormErrorPasswordValid();
        }
        this.fragment.checkSteps();
    }
}
