/*
 * Sets up a plain fragment host for the buddy list and locks phones to portrait. Back finishes
 * through supportFinishAfterTransition, so a shared-element exit transition can run instead of a
 * plain finish.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import soldelia.forum.util.DeviceUtil;

/**
 * Hosts BuddyListFragment, the user's buddy list (the "buddylist" link and the menu open it).
 */
public class BuddyListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        // Phones are locked to portrait, and tablets keep rotation.
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, BuddyListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with a transition-aware finish.
        supportFinishAfterTransition();
    }
}
