package soldelia.forum.app;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list's scroll listener of HomeListBaseFragment. The body stays in the anonymous subclass in HomeListBaseFragment; this class holds the outer object
 * for the runnables that the listener posts.
 */
public abstract class HomeListBaseFragment$1 extends RecyclerView.OnScrollListener {
    public final HomeListBaseFragment homeListBaseFragment;

    public HomeListBaseFragment$1(HomeListBaseFragment outer) {
        homeListBaseFragment = outer;
    }
}
