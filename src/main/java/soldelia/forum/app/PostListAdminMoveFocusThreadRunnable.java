/*
 * Launches AdminMoveFocusThreadActivity for the current thread, with the forum id, thread info,
 * admin flag and post-list label as extras. The activity, navigation and thread info must all be
 * present when it runs.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

/**
 * Opens the admin move or focus screen for the current thread.
 */
public class PostListAdminMoveFocusThreadRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListAdminMoveFocusThreadRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        // Navigation supplies the forum id, and mThreadInfo supplies the thread.
        if (this.fragment.getLifecycleActivity() != null && this.fragment.getNavigation() != null && this.fragment.mThreadInfo != null) {
            Intent intent = new Intent(this.fragment.getLifecycleActivity(), AdminMoveFocusThreadActivity.class);
            // Same extra keys as the bump and close runnables, so these admin screens receive the
            // thread the same way.
            intent.putExtra("ARGS_FID", this.fragment.getNavigation().getForum().getFid());
            intent.putExtra("ARGS_THREAD", this.fragment.mThreadInfo);
            // The admin flag is read when the action runs.
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.fragment.getLifecycleActivity()).isAdmin());
            intent.putExtra("ARGS_FROM", this.fragment.getString(R.string.xd_ga_postList));
            this.fragment.startActivity(intent);
        }
    }
}
