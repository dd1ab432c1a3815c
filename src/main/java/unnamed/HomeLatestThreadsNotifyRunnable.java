/*
 * Deferred task that reaches the HomeLatestThreadsFragment through the held scroll listener and
 * calls notifyDataSetChanged on its header adapter, so all bound rows are refreshed; a null
 * adapter skips the refresh.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import soldelia.forum.app.HomeLatestThreadsFragment;

public final class HomeLatestThreadsNotifyRunnable implements Runnable {
    public final HomeLatestThreadsFragment.HomeLatestThreadsScrollListener scrollListener;

    public HomeLatestThreadsNotifyRunnable(HomeLatestThreadsFragment.HomeLatestThreadsScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void run() {
        RecyclerView.Adapter headerViewAdapter = this.scrollListener.homeLatestThreadsFragment.mHeaderViewAdpater;
        if (headerViewAdapter != null) {
            headerViewAdapter.notifyDataSetChanged();
        }
    }
}
