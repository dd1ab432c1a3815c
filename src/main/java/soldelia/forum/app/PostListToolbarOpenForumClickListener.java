/*
 * Opens the forum of the current navigation from the toolbar and tags the analytics source as the
 * top bar. Opens are throttled to one per three seconds for each listener instance.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public class PostListToolbarOpenForumClickListener implements View.OnClickListener {
        public final PostListFragment fragment;
        /**
         * This starts at 0, so the first click always passes the 3-second check.
         */
        public long lastClickFocusSlide = 0;

        public PostListToolbarOpenForumClickListener(PostListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // With no navigation there is no forum to open, and the throttle timer is left as it
            // was.
            if ( fragment.getNavigation() != null ) {
                long nowClickTime = System.currentTimeMillis();
                // Clicks within 3 seconds of the last accepted click are dropped. Dropped clicks
                // do not reset the timer.
                if ( (nowClickTime - lastClickFocusSlide) < (1000 * 3) ) {
                    return;
                }

                lastClickFocusSlide = nowClickTime;

                // The last argument is null, so only the forum from the navigation is passed on.
                NaviManager.viewThread(fragment.getLifecycleActivity(), fragment.getNavigation().getForum(), null);
                GAHelper.setGa_from("topbar");
            }
        }
    }
