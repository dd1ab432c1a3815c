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
public class UserProfileFragment$31 implements Response.Listener<TStatusWrapper> {

    public final UserProfileFragment this$0;

    public UserProfileFragment$31(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onResponse(TStatusWrapper response) {
        AppUtil.closeWaitDialog();
        this.this$0.getLifecycleActivity();
        // This mirrors the add-friend handler. The layout becomes visible again only when this
        // returns false.
        if (!UserFollowingManager.getInstance(this.this$0.getLifecycleActivity()).setFollowingFeatureOn()) {
            if (this.this$0.mLoAddFriend != null) {
                this.this$0.mLoAddFriend.setVisibility(View.VISIBLE);
            }
        }
        this.this$0.isAddDelUser = true;
        this.this$0.reload(true);
        // A sticky post is still delivered to a buddy list created after this point.
        EventBus.getDefault().postSticky(new BuddyListFragment.RefreshBuddyList());
    }
}
