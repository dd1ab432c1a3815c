/*
 * Handles the subscribe button of the thread list's bookmark suggestion sheet. The forum name for
 * the log is looked up from mFid through ForumTreeManager.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;

/**
 * Logs the recommendation click with "y" for this forum, then calls updateFav. Hiding the sheet
 * without subscribing logs "n" instead.
 */
public class ThreadListBookmarkSuggestionClickListener implements View.OnClickListener {
    public final ThreadFragment fragment;

    public ThreadListBookmarkSuggestionClickListener(ThreadFragment threadFragment) {
        this.fragment = threadFragment;
    }

    @Override
    public void onClick(View view) {
        GAHelper.log_click_on_recommend_fid(this.fragment.getActivity(), this.fragment.mFid, ForumTreeManager.getForumNameByFid(this.fragment.getActivity(), this.fragment.mFid), "y");
        // The "y" event is logged before updateFav runs.
        this.fragment.updateFav();
    }
}
