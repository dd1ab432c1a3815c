/*
 * Hosts the buddy picker fragment and returns its choice. The fragment posts a
 * PickBuddyCompleteMsg on the default EventBus, and this activity receives it on the main thread
 * while it is started, then turns it into the RESULT_OK intent. Intent extras are read only on
 * first creation, defaulting to an empty list and a limit of one.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TBuddy;
import soldelia.forum.util.DeviceUtil;

/**
 * Picks the buddies a private message goes to, up to ARGS_MAX_SELECTION, starting from
 * ARGS_PRE_SELECTION; the picked buddies go back as RESULT_PICKED_BUDDIES.
 */
public class PMBuddyListActivity extends BaseActivity {

    public static final String RESULT_PICKED_BUDDIES = "RESULT_PICKED_BUDDIES";

    /**
     * The picking is done.
     */
    public static class PickBuddyCompleteMsg {
        /**
         * May be null; the receiver substitutes an empty list.
         */
        public final ArrayList<TBuddy> buddies;

        public PickBuddyCompleteMsg(ArrayList<TBuddy> buddies) {
            this.buddies = buddies;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (savedInstanceState == null) {
            // A null intent is replaced by an empty one, so the extras below fall back to their
            // defaults.
            Intent intent = getIntent() != null ? getIntent() : new Intent();
            List<TBuddy> preSelection = (List<TBuddy>) intent.getSerializableExtra("ARGS_PRE_SELECTION");
            int maxSelection = intent.getIntExtra("ARGS_MAX_SELECTION", 1);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, PMBuddyListFragment.newInstance(
                            preSelection != null ? preSelection : new ArrayList<TBuddy>(), maxSelection))
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids a double registration if onStart runs again without a
        // matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistered while stopped, so a completion message posted while the screen is not
        // started is not delivered here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(PickBuddyCompleteMsg msg) {
        Intent data = new Intent();
        // A null list is replaced, so the caller always finds the extra present.
        data.putExtra(RESULT_PICKED_BUDDIES, msg.buddies != null ? msg.buddies : new ArrayList<TBuddy>());
        setResult(RESULT_OK, data);
        finish();
    }
}
