/*
 * Deferred task that offers to restore the homepage's last-read thread by showing an alert through
 * PostListLastReadPositionManager, provided the fragment still has its activity, child fragment
 * manager and view.
 */
package unnamed;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.HomepageFragment;
import soldelia.forum.util.PostListLastReadPositionManager;

public final class HomepageLastReadRestoreTask implements Runnable {
    public final HomepageFragment fragment;

    public HomepageLastReadRestoreTask(HomepageFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A deferred run can happen after the fragment is detached, so all three are checked
        // first; an activity that is not a ContentActivity skips the occupied-container check and
        // still gets the alert.
        HomepageFragment fragment = this.fragment;
        // skip when a post is already open in the content container
        if (fragment.getLifecycleActivity() != null && fragment.getChildFragmentManager() != null && fragment.getView() != null
                && (!(fragment.getLifecycleActivity() instanceof ContentActivity)
                || !((ContentActivity) fragment.getLifecycleActivity()).isPostContainerOccupied())) {
            // The activity, child fragment manager and view are fetched again here, after the
            // check above found them non-null.
            PostListLastReadPositionManager.newInstance(fragment.getLifecycleActivity())
                    .showAlertToRestoreLastVisitedTid(fragment.getLifecycleActivity(), fragment.getChildFragmentManager(),
                    fragment.getView(), 3000L);
        }
    }
}
