package soldelia.forum.app;

import soldelia.forum.util.AppUtil;

/**
 * 收藏帖子
 */
public class PostListControlPanelFragment$24 implements Runnable {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$24(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void run() {
        if (this$0.getLifecycleActivity() != null && this$0.getView() != null) {
            // An already-bookmarked thread is not bookmarked again. Its status is refetched and a
            // toast says it is already bookmarked.
            if (this$0.isBookmarked()) {
                this$0.fetchBookMarkIngStatus(true);
                AppUtil.showToastStatusMsg(this$0.getLifecycleActivity(), this$0.getString(R.string.xd_postlist_already_bookmarked), null);
            } else {
                this$0.fireAddFavorite();
            }
        }
    }
}
