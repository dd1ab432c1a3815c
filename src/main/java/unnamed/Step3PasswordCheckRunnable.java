/*
 * Runs the password strength check for step three of setting a password, binding a new
 * SetPasswordCheckCallback to the fragment on every run. The context is taken from the fragment
 * when run is called.
 */
package unnamed;

import soldelia.forum.app.SetPasswordStep3Fragment;
import soldelia.forum.util.NWPasswordChecker;

public final class Step3PasswordCheckRunnable implements Runnable {
    public final SetPasswordStep3Fragment fragment;
    public final String password;

    @Override
    public final void run() {
        NWPasswordChecker.check(this.fragment.getContext(), this.password, new SetPasswordStep3Fragment.SetPasswordCheckCallback(this.fragment));
    }

    public Step3PasswordCheckRunnable(final SetPasswordStep3Fragment fragment, final String password) {
        this.fragment = fragment;
        this.password = password;
    }
}
