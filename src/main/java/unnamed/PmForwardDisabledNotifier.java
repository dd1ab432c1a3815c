/*
 * Deferred task that shows a dialog with the xd_pm_neard_im_forward_disabled string, reaching the
 * sent-box fragment through the forward click listener and its item click listener.
 */
package unnamed;

import soldelia.forum.app.MyPmSentboxFragment;
import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;

public final class PmForwardDisabledNotifier implements Runnable {
    public final MyPmSentboxFragment.PmSentboxForwardClickListener owner;

    public PmForwardDisabledNotifier(MyPmSentboxFragment.PmSentboxForwardClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MyPmSentboxFragment.PmSentboxForwardClickListener owner = this.owner;
        // If the fragment is no longer attached to an activity, the dialog is skipped.
        if (owner.itemClickListener.fragment.getLifecycleActivity() != null) {
            AppUtil.showDlg(owner.itemClickListener.fragment.getLifecycleActivity(),
                    owner.itemClickListener.fragment.getLifecycleActivity().getString(R.string.xd_pm_neard_im_forward_disabled));
        }
    }
}
