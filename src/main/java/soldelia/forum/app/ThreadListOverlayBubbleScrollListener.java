/*
 * Abstract base that only stores the fragment and adds no scroll behaviour, so onScrolled and
 * onScrollStateChanged come from the subclass or default to RecyclerView's empty ones.
 */
package soldelia.forum.app;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The thread list's scroll listener of ThreadFragment. The body stays in the anonymous subclass in ThreadFragment; this class holds the outer object
 * for the runnables that the listener posts.
 */
public abstract class ThreadListOverlayBubbleScrollListener extends RecyclerView.OnScrollListener {
    public final ThreadFragment threadFragment;

    public ThreadListOverlayBubbleScrollListener(ThreadFragment outer) {
        threadFragment = outer;
    }
}
