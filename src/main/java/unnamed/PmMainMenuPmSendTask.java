/*
 * Deferred task run from the private message menu that opens the PM send screen with no preset
 * values, provided the menu's fragment is still attached to an activity.
 */
package unnamed;

import soldelia.forum.app.PmMainFragment;
import soldelia.forum.navigation.NaviManager;

public final class PmMainMenuPmSendTask implements Runnable {
    public final PmMainFragment.PmMainMenuItemClickListener listener;

    public PmMainMenuPmSendTask(PmMainFragment.PmMainMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PmMainFragment.PmMainMenuItemClickListener listener = this.listener;
        if (listener.pmMainFragment.getLifecycleActivity() != null) {
            NaviManager.viewPmSend(listener.pmMainFragment.getLifecycleActivity(), null, null, null);
        }
    }
}
