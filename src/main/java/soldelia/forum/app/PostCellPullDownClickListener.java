/*
 * Click handler for the pull-down button that puts the given runnable on the clicked view's
 * message queue instead of running it inside the click.
 */
package soldelia.forum.app;

import android.view.View;

/**
 * Posts the runnable on the clicked view, first removing any pending copy so that rapid clicks
 * queue it once.
 */
public class PostCellPullDownClickListener implements View.OnClickListener {
    public final Runnable pulldownRunnable;
    /**
     * The adapter argument is not kept; only the runnable is stored.
     */
    public PostCellPullDownClickListener(final PostListAdapter adapter, final Runnable pulldownRunnable) {
        this.pulldownRunnable = pulldownRunnable;
    }
    @Override
    public void onClick(View v) {
        if (pulldownRunnable != null) {
            v.removeCallbacks(pulldownRunnable);
        }
        v.post(pulldownRunnable);
    }
}
