/*
 * Runs after the remove-friend request succeeds. Apart from closing the wait dialog first and
 * making mLoAddFriend visible instead of gone, its steps match the add-friend handler: set
 * isAddDelUser, reload(true), then post a sticky RefreshBuddyList.
 */
package soldelia.forum.app;

import android.view.View;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.UserFollowingManager;

/**
 * Success handler for the remove-friend request. It closes the wait dialog and shows the
 * add-friend layout again.
 */
public class UserProfileDeleteFriendResponseListener implements Response.Listener<TStatusWrapper> {

    public final UserProfileFragment fragment;

    public UserProfileDeleteFriendResponseListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(TStatusWrapper response) {
        // Closed first, so the wait dialog is gone before the reload starts.
        AppUtil.closeWaitDialog();
        // This mirrors the add-friend handler. The layout becomes visible again only when this
        // returns false.
        if (!UserFollowingManager.getInstance(this.fragment.getLifecycleActivity()).setFollowingFeatureOn()) {
            if (this.fragment.mLoAddFriend != null) {
                this.fragment.mLoAddFriend.setVisibility(View.VISIBLE);
            }
        }
        // Set before reload(true) so the reload sees it already true.
        this.fragment.isAddDelUser = true;
        this.fragment.reload(true);
        // A sticky post is still delivered to a buddy list created after this point.
        EventBus.getDefault().postSticky(new BuddyListFragment.RefreshBuddyList());
    }
}
