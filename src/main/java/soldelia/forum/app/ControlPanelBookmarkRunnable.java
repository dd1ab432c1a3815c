/*
 * Runnable for the control panel's bookmark action. It chooses between refreshing the bookmark
 * status and adding a favourite, according to the fragment's isBookmarked result.
 */
package soldelia.forum.app;

import soldelia.forum.util.AppUtil;

/**
 * 收藏帖子
 */
public class ControlPanelBookmarkRunnable implements Runnable {
    public final PostListControlPanelFragment fragment;

    public ControlPanelBookmarkRunnable(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Nothing happens once the fragment has lost its activity or its view. The toast needs the
        // activity, and either can be gone between posting and running.
        if (fragment.getLifecycleActivity() != null && fragment.getView() != null) {
            // An already-bookmarked thread is not bookmarked again. Its status is refetched and a
            // toast says it is already bookmarked.
            if (fragment.isBookmarked()) {
                fragment.fetchBookMarkIngStatus(true);
                AppUtil.showToastStatusMsg(fragment.getLifecycleActivity(), fragment.getString(R.string.xd_postlist_already_bookmarked), null);
            } else {
                fragment.fireAddFavorite();
            }
        }
    }
}
