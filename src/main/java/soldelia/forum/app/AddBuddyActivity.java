/*
 * Hosts AddBuddyFragment as a single-fragment screen, locked to portrait on phones. When the
 * registration or username-update screens return OK, it rebroadcasts their results on the default
 * EventBus after short delays.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class AddBuddyActivity extends BaseActivity {

    public static final String TAG = AddBuddyActivity.class.getSimpleName();

    /**
     * Delay in milliseconds: the menu update goes out after 500 ms and any returned action message
     * after 1500 ms, so the message is posted after the menu update.
     */
    public static final int EVENT_BUS_DELAY_TIME = 500;

    public Handler mHandler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // 201 / 210: registration and username update requests
        if ((requestCode == 201 || requestCode == 210) &&
                resultCode == RESULT_OK) {
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_REG | REQUEST_USERNAME_UPDATE");

            // Both posts go through the activity's main-thread Handler with a delay instead of
            // being sent at once; data is final so the second runnable can read its actionMsg
            // extra.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    ForumHelper.postMenuUpdate(EventBus.getDefault());
                } // end run

            }, EVENT_BUS_DELAY_TIME);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (data != null) {
                        Serializable data1 = data.getSerializableExtra("actionMsg");

                        if (data1 != null) {
                            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_REG | REQUEST_USERNAME_UPDATE, INTENT_KEY_ACTION_MSG found: " + GsonHelper.getGson().toJson(data1));
                            EventBus.getDefault().post(data1);
                        }
                    }

                } // end run

            }, EVENT_BUS_DELAY_TIME * 3);

        } else {
            // Other request codes, and results that are not OK, go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }

    } // end onActivityResult

    @Override
    public void onBackPressed() {
        // Back finishes the activity through any shared-element return transition instead of a
        // plain finish.
        supportFinishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_buddy);

        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            DeviceUtil.fixScreenDensityIfPossible(this);
        }

        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // existing one, so replacing it again would discard that fragment's saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, AddBuddyFragment.newInstance())
                    .commit();
        }

    } // End of onCreate
}
