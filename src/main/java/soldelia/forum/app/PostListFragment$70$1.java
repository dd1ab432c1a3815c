package soldelia.forum.app;

import android.view.View;

/**
 * Snackbar "yes" action. It jumps to the floor of the new reply.
 */
public class PostListFragment$70$1 implements View.OnClickListener {
    public final PostListFragment$70 outer;

    public PostListFragment$70$1(PostListFragment$70 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        this.outer.partially.isUsingPostReplyJump = true;
        // Floors of 0 or less become -1.
        this.outer.partially.mSelectedFloor = this.outer.floor > 0 ? this.outer.floor : -1;
        this.outer.partially.checkIfScrollToSelectedFloor();
    }
}
