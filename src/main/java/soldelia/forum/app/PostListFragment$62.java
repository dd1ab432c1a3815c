package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PostListUtil;

import unnamed.ForumHelper;

/**
 * Syncs the follow button with the topic starter's author.
 */
public class PostListFragment$62 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$62(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        TPost topicStarter;
        boolean selected;
        // Logged before the view check, so the log shows whether the button existed even when the
        // update is skipped.
        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("mBtnFollow != null "), this.partially.mBtnFollow != null, PostListFragment.TAG);
        if (this.partially.getView() != null && this.partially.mBtnFollow != null) {
            // Position 0 is the topic starter.
            topicStarter = PostListUtil.getPostByPosition(0, this.partially.mTotalPosts, this.partially.mDataset);
            if (MemberManager.getInstance(this.partially.getLifecycleActivity()).isLogin()) {
                // The hasFollow flag counts only for a logged-in user. Logged-out users always see
                // the button unselected.
                selected = "1".equals(topicStarter.getAuthor().getHasFollow());
            } else {
                selected = false;
            }
            PostListFragment.updateFollowState(this.partially, topicStarter, selected);
        }
    }
}
