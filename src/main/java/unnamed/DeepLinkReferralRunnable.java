/*
 * Deferred task that opens a deep link for the activity held by a
 * ContentBranchReferralInitListener, passing the URL to NaviManager.handleUrl with a null third
 * argument and false.
 */
package unnamed;

import soldelia.forum.app.ContentBranchReferralInitListener;
import soldelia.forum.navigation.NaviManager;

public final class DeepLinkReferralRunnable implements Runnable {
    public final ContentBranchReferralInitListener listener;
    public final String url;

    public DeepLinkReferralRunnable(ContentBranchReferralInitListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        ContentBranchReferralInitListener listener = this.listener;
        String url = this.url;
        // A finishing activity is skipped, so no navigation starts from a screen that is closing.
        if (!listener.activity.isFinishing()) {
            String.format("\t\t>>> start deep linking to --> %s", url);
            NaviManager.handleUrl(listener.activity, url, null, false);
        }
    }
}
