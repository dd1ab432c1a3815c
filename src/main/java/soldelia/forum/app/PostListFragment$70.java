package soldelia.forum.app;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * After a post succeeds, offers to jump to the new reply.
 */
public class PostListFragment$70 implements Runnable {
    public final PostListFragment partially;
    public final int floor;

    public PostListFragment$70(PostListFragment postListFragment, int i) {
        this.partially = postListFragment;
        this.floor = i;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null) {
            // -2 is Snackbar.LENGTH_INDEFINITE. The runnable posted below dismisses it.
            Snackbar snackBar = Snackbar.make(this.partially.lvPost, this.partially.getString(R.string.xd_createPost_postSuccessLandToReply), -2);
            snackBar.setAction(R.string.xd_general_yes, new PostListFragment$70$1(this)).setActionTextColor(ContextCompat.getColor(this.partially.getLifecycleActivity(), R.color.primaryBackground));
            snackBar.show();
            // Dismissed after 3000 ms.
            this.partially.getView().postDelayed(new PostListFragment$70$2(this, snackBar), 3000);
        }
    }
}
