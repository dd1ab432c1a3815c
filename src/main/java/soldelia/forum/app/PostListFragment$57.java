package soldelia.forum.app;

import soldelia.forum.util.AppUtil;

/**
 * Bookmark action for the thread, run when the view still exists.
 */
public class PostListFragment$57 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$57(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        if (this.partially.getLifecycleActivity() != null && this.partially.getView() != null) {
            // toggleBtnFavorite is called only while unselected. If already selected, the user
            // only gets a message.
            if (this.partially.isBtnFavoriteSelected) {
                AppUtil.showToastStatusMsg(this.partially.getLifecycleActivity(), this.partially.getString(R.string.xd_postlist_already_bookmarked), null);
            } else {
                this.partially.toggleBtnFavorite();
            }
        }
    }
}
