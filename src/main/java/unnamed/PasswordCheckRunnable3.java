package unnamed;

import soldelia.forum.app.ChangePasswordFragment;
import soldelia.forum.util.NWPasswordChecker;

public final class PasswordCheckRunnable3 implements Runnable {
    public final ChangePasswordFragment fragment;
    public final String password;

    public PasswordCheckRunnable3(ChangePasswordFragment fragment, String password) {
        this.fragment = fragment;
        this.password = password;
    }

    @Override
    public void run() {
        ChangePasswordFragment fragment = this.fragment;
        // The check result goes to a new ChangePasswordFragment.ChangePasswordCheckCallback bound to this fragment. Nothing
        // is returned here.
        NWPasswordChecker.check(fragment.getContext(), this.password, new ChangePasswordFragment.ChangePasswordCheckCallback(fragment));
    }
}
