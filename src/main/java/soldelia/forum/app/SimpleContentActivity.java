package soldelia.forum.app;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import soldelia.forum.util.TUtil;

/**
 * ContentActivity variant whose side menus, menu setup and menu messages work only when post list
 * back navigation is enabled; toolbar setup and launch logging are empty here.
 */
public class SimpleContentActivity extends ContentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock the side drawer when post list back navigation is disabled
        if (!isFeaturePostListBackNavEnabled() && mDrawerLayout != null) {
            mDrawerLayout.setEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Replaces the navigation container with a new NavigationFragment
     * when the current one has no active fragment.
     */
    @Override
    public void replaceNavigationFragment(Class<? extends Fragment> cls, Bundle bundle) {
        // The base replacement runs first. The container is replaced only if it holds a
        // NavigationFragment with no active fragment, so a populated navigation stack is kept.
        super.replaceNavigationFragment(cls, bundle);

        // Navigation fragment
        Fragment naviFrag = getSupportFragmentManager().findFragmentById(R.id.navi_container);
        if (naviFrag != null && naviFrag instanceof NavigationFragment) {

            NavigationFragment navigationFragment = (NavigationFragment) naviFrag;
            if (navigationFragment.getActiveFragment() == null) {

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.navi_container, NavigationFragment.newInstance(cls, bundle))
                        .commit();
            }
        }
    }

    @Override
    public void setupToolbar() {}

    /**
     * Sets up the menu after a delay, only when post list back navigation is enabled.
     */
    @Override
    public void setupMenu() {

        if (isFeaturePostListBackNavEnabled()) {
            // Menu setup is delayed by 2000 ms and skipped entirely when the feature is off.
            mHandler.postDelayed(this::handleSetupMenu, 2000);
        }
    }

    @Override
    public void resumeAnyPendingUrlIfApplicable() {
        // Do nothing here.
    }

    /**
     * Toggles the left menu only when post list back navigation is enabled
     */
    @Override
    public void toggleLeftMenu() {

        if (isFeaturePostListBackNavEnabled()) {
            handleToogleLeftMenu();
        }
    }

    /**
     * Toggles the right menu only when post list back navigation is enabled
     */
    @Override
    public void toggleRightMenu() {

        if (isFeaturePostListBackNavEnabled()) {
            handleToogleRightMenu();
        }
    }

    @Override
    public void tryQuitApp() {
        // Quitting only finishes this activity.
        finish();
    }

    @Override
    public void logGaLaunchEvent() {}

    @Override
    @SuppressWarnings("unused,AccessStaticViaInstance")
    public void onEventMainThread(MenuMsg msg) {

        if (isFeaturePostListBackNavEnabled()) {
            handleEventMenuMsg(msg);
        }
    }

    @Override
    @SuppressWarnings("unused")
    public void onEventMainThread(RemovePostFragmentActionMsg msg) {

        TUtil.log("SimpleContentActivity", "onEventMainThread(RemovePostFragmentActionMsg)");
        // Removing a post fragment is handled as a back press.
        onBackPressed();
    }

    /**
     * @return null
     */
    @Override
    public Class<? extends Fragment> getDefaultFragment() {
        // No default fragment, so this activity shows only what it is asked to open.
        return null;
    }
}
