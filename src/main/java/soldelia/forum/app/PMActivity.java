/*
 * Hosts the private-message fragment in a single content container, passing the intent's
 * KEY_FOLDER string, possibly null, to PmMainFragment.newInstance.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import soldelia.forum.util.DeviceUtil;

/**
 * Hosts PmMainFragment, the private messages, opened on the folder given as KEY_FOLDER (inbox when absent).
 */
public class PMActivity extends BaseActivity {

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
                    .replace(R.id.content, PmMainFragment.newInstance(getIntent().getStringExtra("KEY_FOLDER")))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // supportFinishAfterTransition lets a return transition run, if one was set up, instead of
        // a plain finish.
        supportFinishAfterTransition();
    }
}
