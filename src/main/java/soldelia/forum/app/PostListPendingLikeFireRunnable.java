/*
 * Runs as a posted task that fires a deferred like-bar request. The request is held in three
 * fragment fields: the bar view, its action type and the post pid.
 */
package soldelia.forum.app;

import soldelia.forum.util.TUtil;

/**
 * Fires a like-bar action that was stored earlier as pending. It runs only when the view, action
 * type and pid are all present.
 */
public class PostListPendingLikeFireRunnable implements Runnable {
    public final PostListFragment fragment;

    public PostListPendingLikeFireRunnable(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void run() {
        // If any of the four checks fails, the pending fields stay in place, so a later run can
        // still fire them.
        if (this.fragment.getView() != null && this.fragment.mPendingEngageBarView != null && this.fragment.mPendingEngageBarViewActionType != null && this.fragment.mPendingEngageBarViewPid != null) {
            // The view's hashCode only tags the log line, so separate bar instances can be told
            // apart.
            TUtil.log(PostListFragment.TAG, String.format("mPendingEngageBarView (pid: %s) request has been FIRED! [@%s]", this.fragment.mPendingEngageBarViewPid, this.fragment.mPendingEngageBarView.hashCode()));
            // The fragment's activity and thread info are passed along. Only the view is checked
            // here, not the activity.
            this.fragment.mPendingEngageBarView.fireForumLike(this.fragment.getLifecycleActivity(), this.fragment.mPendingEngageBarViewActionType, this.fragment.mPendingEngageBarViewPid, this.fragment.mThreadInfo);
            // All three pending fields are cleared after firing, so the same request cannot fire
            // twice.
            this.fragment.mPendingEngageBarView = null;
            this.fragment.mPendingEngageBarViewActionType = null;
            this.fragment.mPendingEngageBarViewPid = null;
        }
    }
}
