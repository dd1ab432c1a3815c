package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.MyInfoManager;

/**
 * Opens the user rights view for targetFid with the current member info. It does nothing once the
 * fragment is detached.
 */
class ViewUserRightClickListener implements DialogInterface.OnClickListener {

    private final PostSubmitDialogListener listener;

    ViewUserRightClickListener(final PostSubmitDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.listener.action.fragment.getLifecycleActivity() != null) {
            NaviManager.viewUserRightForFid(
                    this.listener.action.fragment.getLifecycleActivity(),
                    this.listener.action.targetFid,
                    MyInfoManager.getInstance(this.listener.action.fragment.getLifecycleActivity()).getMemberInfo());
        }
    }
}
