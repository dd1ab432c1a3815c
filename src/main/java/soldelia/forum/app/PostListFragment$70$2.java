package soldelia.forum.app;

import com.google.android.material.snackbar.Snackbar;

/**
 * Closes the indefinite snackbar automatically. It is skipped if the fragment's view is gone.
 */
public class PostListFragment$70$2 implements Runnable {
    public final PostListFragment$70 outer;
    public final Snackbar snackBar;

    public PostListFragment$70$2(PostListFragment$70 outer, Snackbar snackbar) {
        this.outer = outer;
        this.snackBar = snackbar;
    }

    @Override
    public void run() {
        if (this.outer.partially.getView() != null && this.snackBar != null) {
            this.snackBar.dismiss();
        }
    }
}
