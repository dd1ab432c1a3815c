package soldelia.forum.app;

import android.view.View;

/**
 * Hides the preview overlay 400 ms after the previous-thread slide has finished.
 */
public class PostListFragment$75$3$1 implements Runnable {
    public final PostListFragment$75$3 parent;

    public PostListFragment$75$3$1(final PostListFragment$75$3 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.listener.overlayPreview.setVisibility(View.GONE);
    }
}
