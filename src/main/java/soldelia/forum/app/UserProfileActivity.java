/*
 * Builds UserProfileFragment from the intent extras on first creation, then listens on the
 * EventBus while started, either to open the achievements screen or to stack BanMemberFidsFragment
 * over the profile. Registering in onStart and unregistering in onStop mean messages posted while
 * the activity is stopped are not handled here, except sticky ones, which are delivered on the
 * next register. onBackPressed pops that stacked fragment before the activity finishes.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TMember;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.DeviceUtil;

/**
 * Hosts UserProfileFragment for a member (ARGS_UID / ARGS_USER_NAME) or for the user's own
 * profile (ARGS_IS_MY_INFO). Opens the screens the profile asks for through its messages.
 */
public class UserProfileActivity extends BaseActivity {

    public static final String TAG = UserProfileActivity.class.getSimpleName();

    /**
     * Opens the member's achievements.
     */
    public static class GoToAchievementActionMsg {
        /**
         * Member id passed unchanged to NaviManager.viewAchievement.
         */
        public final String uid;
        /**
         * Passed unchanged to the screen being opened.
         */
        public final String ga_from;

        public GoToAchievementActionMsg(String uid, String ga_from) {
            this.uid = uid;
            this.ga_from = ga_from;
        }
    }

    /**
     * Opens the forums the member is banned from.
     */
    public static class GoToBanMemberFidsActionMsg {
        public final TMember member;
        public final String ga_from;

        public GoToBanMemberFidsActionMsg(TMember member, String ga_from) {
            this.member = member;
            this.ga_from = ga_from;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout provides R.id.content, the container used by both fragment transactions
        // below.
        setContentView(R.layout.activity_fragment_host);

        // Phones are locked to portrait, and tablets keep the default orientation.
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment and a second replace would rebuild it.
        if (savedInstanceState == null) {
            // A missing intent or extras falls back to an empty Bundle, so every getString returns
            // null and getBoolean returns false, which picks the member branch with null
            // arguments.
            Bundle extras = getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            String initAvatar = extras.getString("ARGS_INIT_AVATAR");
            UserProfileFragment fragment;
            // ARGS_IS_MY_INFO wins: when it is true, the uid, user name and follow extras are
            // ignored.
            if (extras.getBoolean("ARGS_IS_MY_INFO", false)) {
                fragment = UserProfileFragment.newInstance(initAvatar);
            } else {
                fragment = UserProfileFragment.newInstance(extras.getString("ARGS_UID"), extras.getString("ARGS_USER_NAME"),
                        initAvatar, extras.getString("ARGS_FOLLOW_FID"), extras.getString("ARGS_FOLLOW_TID"));
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread and picks the method by the
     * message type.
     */
    public void onEventMainThread(GoToAchievementActionMsg msg) {
        NaviManager.viewAchievement(this, msg.uid, -1, msg.ga_from);
    }

    public void onEventMainThread(GoToBanMemberFidsActionMsg msg) {
        if (msg.member == null) return;
        // add, not replace, keeps the profile fragment underneath, and addToBackStack lets
        // onBackPressed pop back to it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, BanMemberFidsFragment.newInstance(msg.member, msg.ga_from))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // With nothing stacked, this runs the return transition if one was set, then finishes
            // the activity.
            supportFinishAfterTransition();
        }
    }
}
