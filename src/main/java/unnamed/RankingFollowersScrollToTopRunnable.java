/*
 * Deferred task that smoothly scrolls the RankingFollowersFragment's list back to position 0
 * through its layout manager. If either the RecyclerView or the layout manager is still null,
 * nothing happens.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import soldelia.forum.app.RankingFollowersFragment;

public final class RankingFollowersScrollToTopRunnable implements Runnable {
    public final RankingFollowersFragment fragment;

    public RankingFollowersScrollToTopRunnable(RankingFollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RankingFollowersFragment fragment = this.fragment;
        RecyclerView recyclerView = fragment.recyclerView;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = fragment.layoutManager;
            if (layoutManager != null) {
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            }
        }
    }
}
