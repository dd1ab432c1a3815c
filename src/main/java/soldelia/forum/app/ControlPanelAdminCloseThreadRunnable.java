/*
 * Posted by ControlPanelAdminFunctionClickListener for the close, lock and unlock labels, it opens
 * AdminCloseThreadReasonActivity for the fragment's current thread. The extras carry the forum id,
 * the thread, the member's admin flag and a source string.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

/**
 * 关闭主题
 */
public class ControlPanelAdminCloseThreadRunnable implements Runnable {
    public final PostListControlPanelFragment fragment;

    public ControlPanelAdminCloseThreadRunnable(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The run comes after a delay, so it re-checks the activity, thread and navigation and
        // opens nothing if any is missing.
        if (fragment.getLifecycleActivity() != null && fragment.mThread != null && fragment.mThread.getNavigation() != null) {
            Intent intent = new Intent(fragment.getLifecycleActivity(), AdminCloseThreadReasonActivity.class);
            intent.putExtra("ARGS_FID", fragment.mThread.getNavigation().getForum().getFid());
            intent.putExtra("ARGS_THREAD", fragment.mThread);
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(fragment.getLifecycleActivity()).isAdmin());
            // ARGS_FROM carries the xd_ga_control_panel string. Among the admin runnables shown,
            // only this one adds it.
            intent.putExtra("ARGS_FROM", fragment.getString(R.string.xd_ga_control_panel));
            fragment.startActivity(intent);
        }
    }
}
