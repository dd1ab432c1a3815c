/*
 * Deferred task that smoothly scrolls the HomeGroupHotTopicsFragment's thread list back to
 * position 0. Both the list and its layout manager must be non-null; if either is still missing,
 * the task does nothing.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;

import soldelia.forum.app.HomeGroupHotTopicsFragment;
import soldelia.forum.ui.PagingRecyclerView;

public final class HotTopicsScrollToTopRunnable implements Runnable {
    public final HomeGroupHotTopicsFragment fragment;

    public HotTopicsScrollToTopRunnable(HomeGroupHotTopicsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HomeGroupHotTopicsFragment fragment = this.fragment;
        PagingRecyclerView lvHomeThread = fragment.lvHomeThread;
        if (lvHomeThread != null) {
            LinearLayoutManager layoutManager = fragment.mLayoutManager;
            if (layoutManager != null) {
                layoutManager.smoothScrollToPosition(lvHomeThread, null, 0);
            }
        }
    }
}
