/*
 * Handles the home button in the left forum tree, choosing the route by the type of the hosting
 * activity. A SimpleContentActivity navigates straight to the homepage. A MenuManager host resets
 * the homepage pager, closes the menu, posts a go-home event and a sticky hot-topic switch on
 * EventBus, then logs the click. Any other host, or no activity, leaves the click without effect.
 */
package unnamed;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.HomepageFragment;
import soldelia.forum.app.LeftForumTreeFragment;
import soldelia.forum.app.SimpleContentActivity;
import soldelia.forum.interfaces.MenuManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public final class HomeNavClickListener implements View.OnClickListener {
    public final LeftForumTreeFragment fragment;

    public HomeNavClickListener(LeftForumTreeFragment leftForumTreeFragment) {
        this.fragment = leftForumTreeFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LeftForumTreeFragment fragment = this.fragment;
        // SimpleContentActivity is tested first, so an activity that is also a MenuManager takes
        // this branch.
        if (fragment.getLifecycleActivity() != null && (fragment.getLifecycleActivity() instanceof SimpleContentActivity)) {
            NaviManager.gotoHomepage(fragment.getLifecycleActivity());
        } else if (fragment.getLifecycleActivity() != null && (fragment.getLifecycleActivity() instanceof MenuManager)) {
            EventBus.getDefault().post(new HomepageFragment.ResetViewPagerNaviBackMsg());
            ((MenuManager) fragment.getLifecycleActivity()).closeMenu();
            EventBus.getDefault().post(new ContentActivity.GotoHomePageMsg());
            // The post is sticky, so a subscriber that registers after it still receives the
            // hot-topic switch.
            EventBus.getDefault().postSticky(new HomepageFragment.SwitchToHottpic("KEY_HOTTOPIC"));
            GAHelper.log_click_on_home_event(fragment.getLifecycleActivity());
        }
    }
}
