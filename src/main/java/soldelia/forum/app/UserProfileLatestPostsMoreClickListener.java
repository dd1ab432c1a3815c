/*
 * Click handler for the row below the latest posts. It reads fragment.mUid when clicked, not when
 * built, so it uses the uid the fragment holds at that moment.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;

/**
 * Opens the recent-posts list for the profile's user, mUid.
 */
public class UserProfileLatestPostsMoreClickListener implements View.OnClickListener {

    public final UserProfileFragment fragment;

    public UserProfileLatestPostsMoreClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NaviManager.viewUserRecentPosts(this.fragment.getLifecycleActivity(), this.fragment.mUid);
    }
}
