/*
 * Posted for the move action on the Discuss path, it opens AdminMoveThreadActivity for the
 * fragment's current thread. The extras carry the forum id, the thread and whether the member is
 * an admin.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

/**
 * 移动主题
 */
public class ControlPanelAdminMoveThreadRunnable implements Runnable {
    public final PostListControlPanelFragment fragment;

    public ControlPanelAdminMoveThreadRunnable(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The delayed run may find the fragment detached or the thread unloaded; then no activity
        // is started.
        if (fragment.getLifecycleActivity() != null && fragment.mThread != null && fragment.mThread.getNavigation() != null) {
            Intent intent = new Intent(fragment.getLifecycleActivity(), AdminMoveThreadActivity.class);
            intent.putExtra("ARGS_FID", fragment.mThread.getNavigation().getForum().getFid());
            intent.putExtra("ARGS_THREAD", fragment.mThread);
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(fragment.getLifecycleActivity()).isAdmin());
            fragment.startActivity(intent);
        }
    }
}
