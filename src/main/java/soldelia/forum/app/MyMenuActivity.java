/*
 * On first creation, puts MenuFragment into the shared fragment host layout. It also locks phones
 * to portrait and closes with the exit transition on back.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import soldelia.forum.util.DeviceUtil;

/**
 * Hosts MenuFragment, the main menu of a registered user, as a screen of its own.
 */
public class MyMenuActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide R.id.content, the container that the transaction below fills.
        setContentView(R.layout.activity_fragment_host);

        // Phones are locked to portrait, and tablets keep rotation.
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, MenuFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity after any shared-element return transition, instead of taking
        // the default back handling.
        supportFinishAfterTransition();
    }
}
