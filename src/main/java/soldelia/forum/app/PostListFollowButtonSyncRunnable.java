/*
 * Sets the follow button's selected state from the first post's author. The topic starter is
 * fetched from mDataset by position 0 and mTotalPosts. For a logged-in member its hasFollow flag
 * is read, and PostListFragment.updateFollowState applies the result.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PostListUtil;

import unnamed.ForumHelper;

/**
 * Syncs the follow button with the topic starter's author.
 */
public class PostListFollowButtonSyncRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListFollowButtonSyncRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        TPost topicStarter;
        boolean selected;
        // Logged before the view check, so the log shows whether the button existed even when the
        // update is skipped.
        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("mBtnFollow != null "), this.fragment.mBtnFollow != null, PostListFragment.TAG);
        if (this.fragment.getView() != null && this.fragment.mBtnFollow != null) {
            // Position 0 is the topic starter.
            topicStarter = PostListUtil.getPostByPosition(0, this.fragment.mTotalPosts, this.fragment.mDataset);
            // The fetched post and, when logged in, its author are used without a null check, so
            // mDataset must already hold the first post when this runs.
            if (MemberManager.getInstance(this.fragment.getLifecycleActivity()).isLogin()) {
                // The hasFollow flag counts only for a logged-in user. Logged-out users always see
                // the button unselected.
                selected = "1".equals(topicStarter.getAuthor().getHasFollow());
            } else {
                selected = false;
            }
            PostListFragment.updateFollowState(this.fragment, topicStarter, selected);
        }
    }
}
