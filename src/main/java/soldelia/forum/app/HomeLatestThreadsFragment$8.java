package soldelia.forum.app;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list's scroll listener of HomeLatestThreadsFragment. The body stays in the anonymous subclass in HomeLatestThreadsFragment; this class holds the outer object
 * for the runnables that the listener posts.
 */
public abstract class HomeLatestThreadsFragment$8 extends RecyclerView.OnScrollListener {
    public final HomeLatestThreadsFragment homeLatestThreadsFragment;

    public HomeLatestThreadsFragment$8(HomeLatestThreadsFragment outer) {
        homeLatestThreadsFragment = outer;
    }
}
