package unnamed;

import soldelia.forum.app.MyPmSentboxFragment$3$1;
import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;

/**
 * Shows the "forward disabled" notice dialog for the PM sentbox fragment.
 */
public final class PmForwardDisabledNotifier implements Runnable {
    public final MyPmSentboxFragment$3$1 owner;

    public PmForwardDisabledNotifier(MyPmSentboxFragment$3$1 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MyPmSentboxFragment$3$1 owner = this.owner;
        // Skipped when the fragment has no activity, because the dialog and its string both need
        // one.
        if (owner.wrapper.fragment.getLifecycleActivity() != null) {
            AppUtil.showDlg(owner.wrapper.fragment.getLifecycleActivity(),
                    owner.wrapper.fragment.getLifecycleActivity().getString(R.string.xd_pm_neard_im_forward_disabled));
        }
    }
}
