package unnamed;

import soldelia.forum.app.ContentActivity$16;
import soldelia.forum.navigation.NaviManager;

public final class DeepLinkReferralRunnable implements Runnable {
    public final ContentActivity$16 listener;
    public final String url;

    public DeepLinkReferralRunnable(ContentActivity$16 listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        ContentActivity$16 listener = this.listener;
        String url = this.url;
        // Skipped once the activity is finishing. The link is then dropped, not retried.
        if (!listener.this$0.isFinishing()) {
            String.format("\t\t>>> start deep linking to --> %s", url);
            NaviManager.handleUrl(listener.this$0, url, null, false);
        }
    }
}
