package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

/**
 * Opens the admin move or focus screen for the current thread.
 */
public class PostListFragment$74 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$74(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        // Navigation supplies the forum id, and mThreadInfo supplies the thread.
        if (this.partially.getLifecycleActivity() != null && this.partially.getNavigation() != null && this.partially.mThreadInfo != null) {
            Intent intent = new Intent(this.partially.getLifecycleActivity(), AdminMoveFocusThreadActivity.class);
            intent.putExtra("ARGS_FID", this.partially.getNavigation().getForum().getFid());
            intent.putExtra("ARGS_THREAD", this.partially.mThreadInfo);
            // The admin flag is read when the action runs.
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.partially.getLifecycleActivity()).isAdmin());
            intent.putExtra("ARGS_FROM", this.partially.getString(R.string.xd_ga_postList));
            this.partially.startActivity(intent);
        }
    }
}
