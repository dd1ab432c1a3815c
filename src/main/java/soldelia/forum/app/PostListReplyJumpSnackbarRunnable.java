/*
 * Offers a jump to the floor of a reply that was just posted. It builds an indefinite snackbar
 * over the post list whose yes action is PostListReplyJumpClickListener, then posts
 * PostListReplyJumpSnackbarDismissRunnable on the fragment's view to close it. Both helpers read
 * the fragment and floor back from this object.
 */
package soldelia.forum.app;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * After a post succeeds, offers to jump to the new reply.
 */
public class PostListReplyJumpSnackbarRunnable implements Runnable {
    public final PostListFragment fragment;
    /**
     * Floor handed on unchanged to the click listener, which does the range check.
     */
    public final int floor;

    public PostListReplyJumpSnackbarRunnable(PostListFragment postListFragment, int i) {
        this.fragment = postListFragment;
        this.floor = i;
    }

    @Override
    public void run() {
        // Without a view there is neither a snackbar nor a dismiss task; the offer is dropped.
        if (this.fragment.getView() != null) {
            // Shown indefinitely. The runnable posted below dismisses it.
            Snackbar snackBar = Snackbar.make(this.fragment.lvPost, this.fragment.getString(R.string.xd_createPost_postSuccessLandToReply), Snackbar.LENGTH_INDEFINITE);
            snackBar.setAction(R.string.xd_general_yes, new PostListReplyJumpClickListener(this)).setActionTextColor(ContextCompat.getColor(this.fragment.getLifecycleActivity(), R.color.primaryBackground));
            snackBar.show();
            // Dismissed after 3000 ms.
            this.fragment.getView().postDelayed(new PostListReplyJumpSnackbarDismissRunnable(this, snackBar), 3000);
        }
    }
}
