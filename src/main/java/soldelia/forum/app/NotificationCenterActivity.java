/*
 * Hosts the notification centre screen. On a fresh start it places one fragment in the container,
 * either the tabbed view or the single list, chosen by a feature flag. On back it posts a sticky
 * menu-refresh message and clears the app badge.
 */
package soldelia.forum.app;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import soldelia.forum.util.Feature;
import soldelia.forum.util.MyInfoManager;

public class NotificationCenterActivity extends BaseFragmentActivity {
    public static final String TAG = NotificationCenterActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted as sticky, so a menu subscriber that registers after this point still receives
        // the latest message.
        EventBus.getDefault().postSticky(new MenuFragment.MenuUpdateMsg());
        MyInfoManager.getInstance(this).clearAppBadge();
    }

    public void onCreate(Bundle savedInstanceState) {
        String TAGTH = TAG;
        disableForceTriggerAutoLogin();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lore_main);
        // After recreation the fragment manager restores the fragment already in the container, so
        // adding one only when it is empty avoids stacking a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            if (Feature.ENABLE_NOTIFICATION_CENTER_TABS) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                                NotificationCenterTabsFragment.newInstance(), TAGTH)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                                NotificationCenterFragment.newInstance(), TAGTH)
                        .commit();
            }
        }
    }
}
