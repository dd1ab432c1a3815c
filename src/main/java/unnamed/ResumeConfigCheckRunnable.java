/*
 * Bound to one OpeningFragment. It logs the run under the fragment's TAG and then calls
 * performConfigCheck. It holds no state of its own, so every run simply calls the check again.
 */
package unnamed;

import soldelia.forum.app.OpeningFragment;
import soldelia.forum.util.TUtil;

/**
 * Resumes the opening's config check, as the error dialog's retry button does. The flow goes on
 * from the first unfinished step.
 */
public final class ResumeConfigCheckRunnable implements Runnable {
    public final OpeningFragment fragment;

    public ResumeConfigCheckRunnable(OpeningFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        OpeningFragment fragment = this.fragment;
        TUtil.log(OpeningFragment.TAG, "mResumeConfigCheckAction run()");
        fragment.performConfigCheck();
    }
}
