/*
 * Runnable that logs a forward-click analytics event and opens the PM send screen in "forward"
 * mode for the PM at the stored position in the fragment's mPm list. The fragment is reached
 * through the click listener chain passed in.
 */
package unnamed;

import soldelia.forum.app.PmInboxForwardClickListener;
import soldelia.forum.app.R;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;

/**
 * Opens the PM send screen to forward the selected PM.
 */
public final class ForwardPmRunnable implements Runnable{

    public final int position;
    public final PmInboxForwardClickListener dialogListener;

    public ForwardPmRunnable(PmInboxForwardClickListener dialogListener, int position) {
        this.position = position;
        this.dialogListener = dialogListener;
    }

    @Override
    public void run() {
        // Runs only while the fragment has an activity and mPm passes AppUtil.isValidList;
        // otherwise neither the event nor the navigation happens.
        if (dialogListener.itemClickListener.fragment.getLifecycleActivity() != null
                && AppUtil.isValidList(dialogListener.itemClickListener.fragment.mPm)
                ) {

            // Google Analytics : Click "Forward" on PM List
            GAHelper.log_click_on_forward_pm_event(dialogListener.itemClickListener.fragment.getLifecycleActivity(),
                    "PM Inbox List",
                    dialogListener.itemClickListener.fragment.getResources().getString(R.string.xd_ga_pmInboxList));

            // PM Send screen.
            TBuddy buddy = new TBuddy();
            // The buddy carries only this source label, the same string resource used as the
            // analytics label above.
            buddy.setGa_from(dialogListener.itemClickListener.fragment.getString(R.string.xd_ga_pmInboxList));

            // The PM id is read when the runnable executes, so it reflects mPm at that moment, not
            // when the runnable was built.
            NaviManager.viewPmSend(dialogListener.itemClickListener.fragment.getLifecycleActivity(), dialogListener.itemClickListener.fragment.mPm.get(position).getId(), "forward", buddy);
        }
    }
}
