/*
 * Runs the password strength check for the quick-gen password screen, creating a new
 * QuickGenPasswordCheckCallback bound to the fragment on each run. The fragment's context is read
 * at run time, not at construction.
 */
package unnamed;

import soldelia.forum.app.SetPasswordForQuickGenFragment;
import soldelia.forum.util.NWPasswordChecker;

public final class QuickGenPasswordCheckRunnable implements Runnable {
    public final SetPasswordForQuickGenFragment fragment;
    public final String password;

    @Override
    public final void run() {
        NWPasswordChecker.check(this.fragment.getContext(), this.password, new SetPasswordForQuickGenFragment.QuickGenPasswordCheckCallback(this.fragment));
    }

    public QuickGenPasswordCheckRunnable(final SetPasswordForQuickGenFragment fragment, final String password) {
        this.fragment = fragment;
        this.password = password;
    }
}
