package soldelia.forum.app.stylepage;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list's scroll listener of StylePagePostListFragment. The body stays in the anonymous subclass in StylePagePostListFragment; this class holds the outer object
 * for the runnables that the listener posts.
 */
public abstract class StylePagePostListFragment$4 extends RecyclerView.OnScrollListener {
    public final StylePagePostListFragment stylePagePostListFragment;

    public StylePagePostListFragment$4(StylePagePostListFragment outer) {
        stylePagePostListFragment = outer;
    }
}
