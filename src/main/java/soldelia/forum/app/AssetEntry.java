/*
 * Turns an entry action into a sticky EventBus message that HomepageFragment acts on; a null
 * action does nothing.
 */
package soldelia.forum.app;

import de.greenrobot.event.EventBus;

import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

/**
 * Entry points into the home screen's content: a link or a notification that asks for the hot
 * topics, the custom forum list or the ranking ("KEY_HOTTOPIC", "KEY_CUSTOM", "KEY_TO_RANK") gets
 * the home screen to switch to that tab.
 */
public class AssetEntry {

    public static final String TAG = "AssetEntry";

    /**
     * Sticky, so the home screen switches when it registers, even if it is being created now. The
     * launch type is kept for the screen view the tab logs.
     */
    public static void processActionToContent(String action, String launchType) {
        if (action == null) return;
        TUtil.log(TAG, String.format("processActionToContent(%s) launchType: %s", action, launchType));
        if (launchType != null) {
            // Only a given launch type replaces the stored one, and null keeps the value set
            // before.
            GAHelper.setLaunchType(launchType);
        }
        // The action is passed on unchanged, and no key is checked against the known tabs here.
        EventBus.getDefault().postSticky(new HomepageFragment.SwitchToHottpic(action));
    }
}
