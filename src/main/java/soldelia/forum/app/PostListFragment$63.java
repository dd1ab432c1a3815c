package soldelia.forum.app;

import soldelia.forum.ui.ForumLikeBarView;
import soldelia.forum.util.TUtil;

/**
 * Fires a like-bar action that was stored earlier as pending. It runs only when the view, action
 * type and pid are all present.
 */
public class PostListFragment$63 implements Runnable {
    public final PostListFragment partially;

    public PostListFragment$63(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null && this.partially.mPendingEngageBarView != null && this.partially.mPendingEngageBarViewActionType != null && this.partially.mPendingEngageBarViewPid != null) {
            ForumLikeBarView mPendingEngageBarView = this.partially.mPendingEngageBarView;
            String pendingPid = this.partially.mPendingEngageBarViewPid;
            // The view's hashCode only tags the log line, so separate bar instances can be told
            // apart.
            TUtil.log(PostListFragment.TAG, String.format("mPendingEngageBarView (pid: %s) request has been FIRED! [@%s]", new Object[]{pendingPid, Integer.valueOf(mPendingEngageBarView.hashCode())}));
            this.partially.mPendingEngageBarView.fireForumLike(this.partially.getLifecycleActivity(), this.partially.mPendingEngageBarViewActionType, this.partially.mPendingEngageBarViewPid, this.partially.mThreadInfo);
            // All three pending fields are cleared after firing, so the same request cannot fire
            // twice.
            this.partially.mPendingEngageBarView = null;
            this.partially.mPendingEngageBarViewActionType = null;
            this.partially.mPendingEngageBarViewPid = null;
        }
    }
}
