/*
 * Deferred task that smoothly scrolls the RankingTopicsFragment's thread list back to position 0
 * through its layout manager. If either the list or the layout manager is still null, nothing
 * happens.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;

import soldelia.forum.app.RankingTopicsFragment;
import soldelia.forum.ui.PagingRecyclerView;

public final class RankingTopicsScrollToTopRunnable implements Runnable {
    public final RankingTopicsFragment fragment;

    public RankingTopicsScrollToTopRunnable(RankingTopicsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RankingTopicsFragment fragment = this.fragment;
        PagingRecyclerView rvThread = fragment.mRvThread;
        if (rvThread != null) {
            LinearLayoutManager layoutManager = fragment.mLayoutManager;
            if (layoutManager != null) {
                layoutManager.smoothScrollToPosition(rvThread, null, 0);
            }
        }
    }
}
