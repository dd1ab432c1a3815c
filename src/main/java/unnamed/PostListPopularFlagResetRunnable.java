/*
 * Deferred task that clears the fragment's hasPostPopularViewFromPushTaskRunning flag, so that
 * task is no longer marked as running.
 */
package unnamed;

import soldelia.forum.app.PostListFragment;

public final class PostListPopularFlagResetRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListPopularFlagResetRunnable(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.hasPostPopularViewFromPushTaskRunning = false;
    }
}
