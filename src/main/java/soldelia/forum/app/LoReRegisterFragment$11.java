package soldelia.forum.app;

import soldelia.forum.util.NWPasswordChecker;
import soldelia.forum.util.TUtil;

/**
 * Receives the asynchronous password check of the register form. The result is written into the
 * fragment first because checkFormErrorPasswordValid and checkPostCreateSteps read those fields.
 */
public class LoReRegisterFragment$11 implements NWPasswordChecker.Callback {
    public final LoReRegisterFragment this$0;

    public LoReRegisterFragment$11(LoReRegisterFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onCheckResult(boolean isPassed, String errorMessage) {
        this$0.isApiPasswordValid = isPassed;
        this$0.mApiPasswordErrMsg = errorMessage;
        TUtil.log(LoReRegisterFragment.TAG, String.format("\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s", isPassed, errorMessage));

        if (isPassed) {
            this$0.setPasswordError(null);
        } else {
            this$0.checkFormErrorPasswordValid();
        }
        this$0.checkPostCreateSteps();
    }
}
