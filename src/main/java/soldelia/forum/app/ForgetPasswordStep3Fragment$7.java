package soldelia.forum.app;

import soldelia.forum.util.NWPasswordChecker;
import soldelia.forum.util.TUtil;

/**
 * Receives the asynchronous password check. The result is written into the fragment first
 * because checkFormErrorPasswordValid and checkSteps read those fields. A pass clears every error
 * text; a failure sets only the password error.
 */
public class ForgetPasswordStep3Fragment$7 implements NWPasswordChecker.Callback {
    public final ForgetPasswordStep3Fragment this$0;

    public ForgetPasswordStep3Fragment$7(ForgetPasswordStep3Fragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onCheckResult(boolean isPassed, String errorMessage) {
        this$0.isApiPasswordValid = isPassed;
        this$0.mApiPasswordErrMsg = errorMessage;
        TUtil.log("ForgetPasswordStep3Fragment", String.format("\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s", isPassed, errorMessage));

        if (isPassed) {
            this$0.setPasswordError(null);
            this$0.setError(this$0.mTvNewPassword2Error, null);
            this$0.setError(this$0.mTvSecurityQuestionError, null);
            this$0.setError(this$0.mTvSecurityAnswerError, null);
        } else {
            this$0.checkFormErrorPasswordValid();
        }
        this$0.checkSteps();
    }
}
