/*
 * Runs after a successful add-friend request. It logs an analytics click, updates mLoAddFriend,
 * sets isAddDelUser on the fragment before reload(true), and posts a sticky RefreshBuddyList. The
 * TStatusWrapper itself is never read.
 */
package soldelia.forum.app;

import android.view.View;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.UserFollowingManager;

/**
 * Success handler for the add-friend request. It logs the click, updates the add-friend layout and
 * refreshes the profile and the buddy list.
 */
public class UserProfileAddFriendResponseListener implements Response.Listener<TStatusWrapper> {

    public final UserProfileFragment fragment;

    public UserProfileAddFriendResponseListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(TStatusWrapper response) {
        // This is the first step and is logged for every reply, because the response is not
        // checked.
        GAHelper.log_click_on_add_friends_event(this.fragment.getLifecycleActivity(), "Add Friend");
        // The add-friend layout is hidden only when this returns false. When it returns true the
        // layout is left as it is.
        if (!UserFollowingManager.getInstance(this.fragment.getLifecycleActivity()).setFollowingFeatureOn()) {
            // Null-checked, because the layout may not exist in the current profile view.
            if (this.fragment.mLoAddFriend != null) {
                this.fragment.mLoAddFriend.setVisibility(View.GONE);
            }
        }
        // This is set before reload(true) so that the reload runs with the flag already true.
        this.fragment.isAddDelUser = true;
        this.fragment.reload(true);
        // A sticky post is still delivered to a buddy list that registers later.
        EventBus.getDefault().postSticky(new BuddyListFragment.RefreshBuddyList());
    }
}
