/*
 * Dialog button that opens the user-rights screen for the target forum of a forum switch, passing
 * the current member info. It reads the fragment and the target fid through the switch runnable's
 * callback.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.MyInfoManager;

class ViewUserRightClickListener implements DialogInterface.OnClickListener {

    private final PostCreateForumSwitchRunnable listener;

    ViewUserRightClickListener(final PostCreateForumSwitchRunnable listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Skipped when the fragment is detached, because the activity is passed as the context for
        // both the navigation call and the member-info lookup.
        if (this.listener.callback.fragment.getLifecycleActivity() != null) {
            NaviManager.viewUserRightForFid(
                    this.listener.callback.fragment.getLifecycleActivity(),
                    this.listener.callback.targetFid,
                    MyInfoManager.getInstance(this.listener.callback.fragment.getLifecycleActivity()).getMemberInfo());
        }
    }
}
