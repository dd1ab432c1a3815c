/*
 * Deferred task that smoothly scrolls the VideoChannelFragment's list back to position 0 through
 * its layout manager. If either the list or the layout manager is still null, the task does
 * nothing.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;

import soldelia.forum.app.VideoChannelFragment;
import soldelia.forum.ui.PagingRecyclerView;

public final class VideoChannelScrollToTopRunnable implements Runnable {
    public final VideoChannelFragment fragment;

    public VideoChannelScrollToTopRunnable(VideoChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        VideoChannelFragment fragment = this.fragment;
        PagingRecyclerView rvVideoChannel = fragment.rvVideoChannel;
        if (rvVideoChannel != null) {
            LinearLayoutManager layoutManager = fragment.mLayoutManager;
            if (layoutManager != null) {
                layoutManager.smoothScrollToPosition(rvVideoChannel, null, 0);
            }
        }
    }
}
