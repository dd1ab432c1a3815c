/*
 * Deferred task that smoothly scrolls the ThreadFragment's thread list back to position 0 through
 * its layout manager. If either the list or the layout manager is still null, nothing happens.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import soldelia.forum.app.ThreadFragment;
import soldelia.forum.ui.PagingRecyclerView;

public final class ThreadFragmentScrollToTopRunnable implements Runnable {
    public final ThreadFragment fragment;

    public ThreadFragmentScrollToTopRunnable(ThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ThreadFragment fragment = this.fragment;
        PagingRecyclerView rvThread = fragment.mRvThread;
        if (rvThread != null) {
            RecyclerView.LayoutManager layoutManager = fragment.mLayoutManager;
            if (layoutManager != null) {
                layoutManager.smoothScrollToPosition(rvThread, null, 0);
            }
        }
    }
}
