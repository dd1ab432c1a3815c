/*
 * Deferred task that hands the held URL to NaviManager.handleUrl for the given activity; unlike
 * DeepLinkReferralRunnable, it does not check whether the activity is finishing.
 */
package unnamed;

import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.navigation.NaviManager;

public final class UrlNavigationRunnable implements Runnable {
   public final BaseFragmentActivity activity;
   public final String url;

   public UrlNavigationRunnable(BaseFragmentActivity activity, String url) {
      this.activity = activity;
      this.url = url;
   }

   public void run() {
      NaviManager.handleUrl(this.activity, this.url, null, false);
   }
}
