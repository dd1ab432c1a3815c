/*
 * Carries a fragment and a read position fixed when the task is made. When run, it logs the thread
 * id with that position and hands the position to storeViewThreadProgress_to_server.
 */
package unnamed;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.util.TUtil;

/**
 * Sends the reading position that the post list had when it stopped to the server. Posted 5 s
 * after onStop, or run at once when the fragment is destroyed first.
 */
public final class SyncViewThreadProgressAction implements Runnable {
    public final PostListFragment fragment;
    /**
     * Captured at construction, so scrolling after scheduling does not change what is sent.
     */
    public final int lastReadPos;

    public SyncViewThreadProgressAction(PostListFragment fragment, int lastReadPos) {
        this.fragment = fragment;
        this.lastReadPos = lastReadPos;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PostListFragment fragment = this.fragment;
        TUtil.log(PostListFragment.TAG, String.format("scheduleToSyncViewThreadProgress for TID:[%s]@#%s running...", fragment.getTid(), lastReadPos));
        fragment.storeViewThreadProgress_to_server(lastReadPos);
    }
}
