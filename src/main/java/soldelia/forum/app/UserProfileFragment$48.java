package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;

/**
 * Opens the recent-posts list for the profile's user, mUid.
 */
public class UserProfileFragment$48 implements View.OnClickListener {

    public final UserProfileFragment this$0;

    public UserProfileFragment$48(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        NaviManager.viewUserRecentPosts(this.this$0.getLifecycleActivity(), this.this$0.mUid);
    }
}
