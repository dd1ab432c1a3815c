/*
 * Runs after a reply is posted and shows a long snackbar whose action loads the page holding the
 * expected floor and goes to that floor.
 */
package soldelia.forum.app;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import soldelia.forum.util.TUtil;

/**
 * Tells the user the reply was posted, a second after it was, with a button that opens the page
 * of its floor (originalPossibleFloor, where the reply is expected to land) at that floor.
 */
public class PostReplyAlertRunnable implements Runnable {
    public final PostListFragment fragment;
    public final int floor;

    public PostReplyAlertRunnable(PostListFragment fragment, int originalPossibleFloor) {
        this.fragment = fragment;
        this.floor = originalPossibleFloor;
    }

    @Override
    public void run() {
        TUtil.log(PostListFragment.TAG, String.format("showAlertMsgForPostReply() floor: %s", floor));
        // Nothing is shown when the screen is gone or no floor is known (zero or less).
        if (fragment.getLifecycleActivity() == null || fragment.getView() == null || floor <= 0) {
            return;
        }
        Snackbar.make(fragment.getView(), R.string.xd_createPost_success, Snackbar.LENGTH_LONG)
                .setAction(R.string.xd_createPost_toNewPost, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragment.getLifecycleActivity() == null) return;
                        // Pages count from 1: with 20 posts per page, floor 20 gives 19/20+1 = 1
                        // and floor 21 gives 20/20+1 = 2.
                        int page = (floor - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE + 1;
                        fragment.refreshPostListByPage(page, floor);
                    }
                })
                .show();
    }
}
