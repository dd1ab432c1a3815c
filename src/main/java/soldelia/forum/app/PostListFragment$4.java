package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public class PostListFragment$4 implements View.OnClickListener {
        public final PostListFragment this$0;
        /**
         * This starts at 0, so the first click always passes the 3-second check.
         */
        public long lastClickFocusSlide = 0;

        public PostListFragment$4(PostListFragment fragment) {
            this$0 = fragment;
        }

        @Override
        public void onClick(View v) {
            if ( this$0.getNavigation() != null ) {
                long nowClickTime = System.currentTimeMillis();
                // Clicks within 3 seconds of the last accepted click are dropped. Dropped clicks
                // do not reset the timer.
                if ( (nowClickTime - lastClickFocusSlide) < (1000 * 3) ) {
                    return;
                }

                lastClickFocusSlide = nowClickTime;

                NaviManager.viewThread(this$0.getLifecycleActivity(), this$0.getNavigation().getForum(), null);
                GAHelper.setGa_from("topbar");
            }
        }
    }
