/*
 * Hosts the settings screens. onCreate installs SettingsFragment as the base content. Three
 * sub-screens (notifications, do-not-disturb time picker, terms/rules) are stacked on top of it
 * when the matching message objects arrive through the default EventBus. The activity listens on
 * the bus only between onStart and onStop, so a request posted while it is stopped is not
 * delivered here. A successful result for request code 208 becomes a sticky
 * SettingsFragment.MemberLogoutActionMsg; every other result goes to the base class.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;

import de.greenrobot.event.EventBus;

import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class SettingsActivity extends BaseFragmentActivity {

    public SettingsActivity() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TUtil.log("SettingActivity", String.format("onActivityResult() requestCode: %s, resultCode: %s", requestCode, resultCode));

        // 208: returning from the change password screen; a successful change logs the member out
        if (requestCode == 208 && resultCode == RESULT_OK) {
            TUtil.log("SettingActivity", "onActivityResult(): requestCode: REQUEST_CHANGE_PASSWORD");
            // postSticky makes the bus keep this latest message, so a subscriber that registers
            // for sticky events after this point still receives it.
            EventBus.getDefault().postSticky(new SettingsFragment.MemberLogoutActionMsg());
        } else {
            // Any other request code, or 208 with a result other than RESULT_OK, is left to the
            // base activity's handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disableForceTriggerAutoLogin();

        super.onCreate(savedInstanceState);

        // Phones are locked to portrait. Tablets keep free rotation and get DeviceUtil's density
        // adjustment instead.
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            DeviceUtil.fixScreenDensityIfPossible(this);
        }

        setContentView(R.layout.activity_settings);

        // After a configuration change the fragment manager restores the existing fragment into
        // R.id.content, so this check keeps a second SettingsFragment from being created on top of
        // it.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.content,
                    SettingsFragment.newInstance(),
                    SettingsFragment.class.getName()).commit();
        }
    }

    /**
     * Runs on the main thread for each GoToSettingsNotificationActionMsg posted while registered.
     * add rather than replace keeps the settings list underneath, and addToBackStack lets Back
     * remove the new screen. The four animations are enter, exit, pop-enter and pop-exit.
     */
    public void onEventMainThread (GoToSettingsNotificationActionMsg msg) {
        if (msg != null) {
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left_partial,
                                R.anim.slide_in_left_partial,
                                R.anim.slide_out_right)
                        .add(
                                R.id.content,
                                SettingsNotificationFragment.newInstance(),
                                SettingsNotificationFragment.class.getName()).addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; EventBus throws if the same subscriber is
        // registered twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the same stacking as the notification screen. The picker is built from the message's
     * hour_from and hour_to strings, which stay null if the no-argument constructor was used.
     */
    public void onEventMainThread (GoToDNDTimPickerActionMsg msg) {
        if (msg != null) {
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left_partial,
                                R.anim.slide_in_left_partial,
                                R.anim.slide_out_right)
                        .add(
                                R.id.content,
                                DNDTimePickerFragment.newInstance(msg.hour_from, msg.hour_to),
                                DNDTimePickerFragment.class.getName()).addToBackStack(null).commit();
            }
        }
    }

    public void onEventMainThread(GoToTncRulesActionMsg msg) {
        if (msg != null && getSupportFragmentManager() != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left_partial,
                            R.anim.slide_in_left_partial,
                            R.anim.slide_out_right)
                    .add(
                            R.id.content,
                            SettingsTncRulesFragment.newInstance(),
                            SettingsTncRulesFragment.class.getName()).addToBackStack(null).commit();
        }
    }

    /**
     * Marker message: posting an instance through EventBus is what opens the matching screen in
     * this activity. It carries no data.
     */
    public static class GoToSettingsNotificationActionMsg {
    }

    public static class GoToDNDTimPickerActionMsg {
        public String hour_from;
        public String hour_to;

        public GoToDNDTimPickerActionMsg() {
        }

        public GoToDNDTimPickerActionMsg(String hour_from, String hour_to) {
            this.hour_from = hour_from;
            this.hour_to = hour_to;
        }
    }

    public static class GoToTncRulesActionMsg {
    }
}
