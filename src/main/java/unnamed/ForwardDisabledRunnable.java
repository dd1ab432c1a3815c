package unnamed;

import soldelia.forum.app.MyPmInboxFragment$3$1;
import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;

/**
 * Prompt the user that forwarding is disabled for the current message.
 */
public final class ForwardDisabledRunnable implements Runnable{

    public final MyPmInboxFragment$3$1 dialogListener;

    public ForwardDisabledRunnable(MyPmInboxFragment$3$1 dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void run() {
        // A detached fragment has no activity to host the dialog, so the notice is skipped.
        if (dialogListener.wrapper.fragment.getLifecycleActivity() != null) {
            AppUtil.showDlg(dialogListener.wrapper.fragment.getLifecycleActivity(), dialogListener.wrapper.fragment.getLifecycleActivity().getString(R.string.xd_pm_neard_im_forward_disabled));
        }
    }
}
