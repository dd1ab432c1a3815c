/*
 * Runnable that shows a dialog telling the user that forwarding is disabled, reaching the fragment
 * through the forward click listener's item click listener.
 */
package unnamed;

import soldelia.forum.app.PmInboxForwardClickListener;
import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;

/**
 * Prompt the user that forwarding is disabled for the current message.
 */
public final class ForwardDisabledRunnable implements Runnable{

    public final PmInboxForwardClickListener dialogListener;

    public ForwardDisabledRunnable(PmInboxForwardClickListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void run() {
        // A detached fragment has no activity to host the dialog or resolve the string, so the
        // runnable then does nothing.
        if (dialogListener.itemClickListener.fragment.getLifecycleActivity() != null) {
            AppUtil.showDlg(dialogListener.itemClickListener.fragment.getLifecycleActivity(), dialogListener.itemClickListener.fragment.getLifecycleActivity().getString(R.string.xd_pm_neard_im_forward_disabled));
        }
    }
}
