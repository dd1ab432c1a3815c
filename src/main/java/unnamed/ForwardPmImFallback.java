/*
 * Shows a plain dialog with the forward-disabled string on the fragment's activity. The listener
 * holds only the fragment, so the activity is read when it runs rather than captured when it is
 * built.
 */
package unnamed;

import soldelia.forum.app.PMContentFragment;
import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;

/**
 * Tells the user that forwarding is disabled, when the user's IM is already activated.
 */
public final class ForwardPmImFallback implements Runnable {
    public final PMContentFragment fragment;

    public ForwardPmImFallback(PMContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PMContentFragment fragment = this.fragment;
        // A detached fragment has no activity to host the dialog, so the notice is skipped.
        if (fragment.getLifecycleActivity() != null) {
            // The string is loaded from the same activity that hosts the dialog.
            AppUtil.showDlg(fragment.getLifecycleActivity(), fragment.getLifecycleActivity().getString(R.string.xd_pm_neard_im_forward_disabled));
        }
    }
}
