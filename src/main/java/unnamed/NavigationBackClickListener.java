/*
 * Back-button handler for NotificationCenterTabsFragment. It does nothing when the fragment has no
 * activity. Otherwise it finishes the activity through ActivityCompat and then clears the app
 * badge through MyInfoManager.
 */
package unnamed;

import android.view.View;

import androidx.core.app.ActivityCompat;

import soldelia.forum.app.NotificationCenterTabsFragment;
import soldelia.forum.util.MyInfoManager;

/**
 * The toolbar's back button of the notification centre: it finishes the activity and clears the
 * app badge, as the single notification centre screen does.
 */
public final class NavigationBackClickListener implements View.OnClickListener {
    public final NotificationCenterTabsFragment fragment;

    public NavigationBackClickListener(NotificationCenterTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NotificationCenterTabsFragment fragment = this.fragment;
        if (fragment.getLifecycleActivity() == null) {
            return;
        }
        // ActivityCompat runs the exit transition where the platform supports it and a plain
        // finish otherwise. The badge is then cleared using the same activity.
        ActivityCompat.finishAfterTransition(fragment.getLifecycleActivity());
        MyInfoManager.getInstance(fragment.getLifecycleActivity()).clearAppBadge();
    }
}
