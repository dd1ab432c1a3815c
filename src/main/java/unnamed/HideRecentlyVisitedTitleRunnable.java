/*
 * Deferred task that hides the title bar of the RecentlyVisitedFidsView that owns the held list
 * adapter, doing nothing when that title bar view is null.
 */
package unnamed;

import android.view.View;

import soldelia.forum.ui.RecentlyVisitedFidsView;

public final class HideRecentlyVisitedTitleRunnable implements Runnable {
    public final RecentlyVisitedFidsView.ListAdapter adapter;

    public HideRecentlyVisitedTitleRunnable(RecentlyVisitedFidsView.ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        View titleBar = this.adapter.recentlyVisitedFidsView.llRecentlyVisitedTitleBar;
        if (titleBar != null) {
            // GONE, so the title bar also gives up its layout space.
            titleBar.setVisibility(View.GONE);
        }
    }
}
