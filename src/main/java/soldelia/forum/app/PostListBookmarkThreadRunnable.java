/*
 * Deferred thread bookmark that only ever adds. When the favorite button is already selected, it
 * shows a status toast instead of toggling, so a repeated run never undoes the bookmark.
 */
package soldelia.forum.app;

import soldelia.forum.util.AppUtil;

/**
 * Bookmark action for the thread, run when the view still exists.
 */
public class PostListBookmarkThreadRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListBookmarkThreadRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        // The toast needs the activity, so both the activity and the view are checked first; if
        // either is missing, nothing happens.
        if (this.fragment.getLifecycleActivity() != null && this.fragment.getView() != null) {
            // toggleBtnFavorite is called only while unselected. If already selected, the user
            // only gets a message.
            if (this.fragment.isBtnFavoriteSelected) {
                AppUtil.showToastStatusMsg(this.fragment.getLifecycleActivity(), this.fragment.getString(R.string.xd_postlist_already_bookmarked), null);
            } else {
                this.fragment.toggleBtnFavorite();
            }
        }
    }
}
