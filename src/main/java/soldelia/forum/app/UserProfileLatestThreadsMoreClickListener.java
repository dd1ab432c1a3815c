/*
 * Click handler for the latest-threads "more" row: it passes the fragment's activity, its mUid and
 * the flag true to NaviManager.viewUserRecentTopics.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;

/**
 * Opens the recent-topics list for the profile's user, mUid.
 */
public class UserProfileLatestThreadsMoreClickListener implements View.OnClickListener {

    public final UserProfileFragment fragment;

    public UserProfileLatestThreadsMoreClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NaviManager.viewUserRecentTopics(this.fragment.getLifecycleActivity(), this.fragment.mUid, true);
    }
}
