package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import soldelia.forum.app.HomeLatestThreadsFragment$8;

public final class HomeLatestThreadsNotifyRunnable implements Runnable {
    public final HomeLatestThreadsFragment$8 adapterRefresher;

    public HomeLatestThreadsNotifyRunnable(HomeLatestThreadsFragment$8 adapterRefresher) {
        this.adapterRefresher = adapterRefresher;
    }

    @Override
    public void run() {
        RecyclerView.Adapter headerViewAdapter = this.adapterRefresher.homeLatestThreadsFragment.mHeaderViewAdpater;
        // Forces a full rebind of the header view adapter. Skipped while the adapter is null.
        if (headerViewAdapter != null) {
            headerViewAdapter.notifyDataSetChanged();
        }
    }
}
