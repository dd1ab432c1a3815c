package soldelia.forum.app;

/**
 * Hides the preview overlay.
 */
public class PostListFragment$75$1$1 implements Runnable {
    public final PostListFragment$75$1 outer;

    public PostListFragment$75$1$1(PostListFragment$75$1 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // 8 is View.GONE, so the overlay also stops taking layout space.
        this.outer.listener.overlayPreview.setVisibility(8);
    }
}
