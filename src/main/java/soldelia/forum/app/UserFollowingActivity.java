/*
 * Screen that hosts a UserFollowingFragment in R.id.container and picks the list kind from the
 * KEY_TYPE intent extra; KEY_TYPE_FANS and KEY_TYPE_FOLLOWS are the values defined here for it.
 */
package soldelia.forum.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import soldelia.forum.util.TUtil;

public class UserFollowingActivity extends BaseFragmentActivity {

    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_TYPE_FANS = "fans";
    public static final String KEY_TYPE_FOLLOWS = "following";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_following);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        // A fragment already in the container, as after recreation restores state, is kept rather
        // than replaced.
        if (fragment == null) {
            // A missing extra passes null to newInstance(String).
            if (getIntent() != null) {
                TUtil.log("userfollowingactivity getintent != null");
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container,
                                UserFollowingFragment.newInstance(getIntent().getStringExtra(KEY_TYPE))).commit();
            } else {
                TUtil.log("userfollowingactivity getintent == null");
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container,
                                UserFollowingFragment.newInstance()).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the activity also finishes through any shared-element
        // return transition.
        supportFinishAfterTransition();
    }

}
