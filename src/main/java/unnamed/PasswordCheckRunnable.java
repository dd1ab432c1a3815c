/*
 * Deferred task that checks the stored password with NWPasswordChecker. The result goes to a new
 * ForgetPasswordCheckCallback bound to the same fragment.
 */
package unnamed;

import soldelia.forum.app.ForgetPasswordStep3Fragment;
import soldelia.forum.util.NWPasswordChecker;

public final class PasswordCheckRunnable implements Runnable {
    public final ForgetPasswordStep3Fragment fragment;
    public final String password;

    public PasswordCheckRunnable(ForgetPasswordStep3Fragment forgetPasswordStep3Fragment, String password) {
        this.fragment = forgetPasswordStep3Fragment;
        this.password = password;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ForgetPasswordStep3Fragment forgetPasswordStep3Fragment = this.fragment;
        // The context is read when the task runs, not when it is created, so it is null if the
        // fragment has since detached.
        NWPasswordChecker.check(forgetPasswordStep3Fragment.getContext(), this.password, new ForgetPasswordStep3Fragment.ForgetPasswordCheckCallback(forgetPasswordStep3Fragment));
    }
}
