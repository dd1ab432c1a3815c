/*
 * Sends the user to the app store for an update, first saving any pending URL in preferences under
 * PREF_KEY_PENDING_URL. The URL is saved only when an activity exists and AppUtil accepts the
 * string.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

public final class AppUpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String pendingUrl;

    public AppUpdateDialogClickListener(Activity activity, String pendingUrl) {
        this.activity = activity;
        this.pendingUrl = pendingUrl;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        String pendingUrl = this.pendingUrl;
        // The save needs both values, but the store navigation below runs in every case, with
        // whatever activity was passed in.
        if (activity != null && AppUtil.isValidStr(pendingUrl)) {
            PrefUtil.setString(activity.getApplicationContext(), "PREF_KEY_PENDING_URL", pendingUrl);
            TUtil.log("NaviManager", String.format("  >>>>> savePendingUrl url:> %s", pendingUrl));
        }
        NaviManager.gotoGooglePlayStoreForAppUpdate(activity);
    }
}
