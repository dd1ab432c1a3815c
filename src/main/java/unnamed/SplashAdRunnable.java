/*
 * Deferred task that may show a splash ad when a thread list opens. It needs the fragment added to
 * an activity, then shows the ad only if the group differs from the visited one, the visited group
 * is none of home, custom or recently_visited_fids, and splash is not disabled. Either way the
 * disable flag is set afterwards, so a later run on this fragment shows no ad.
 */
package unnamed;

import java.util.ArrayList;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.app.ThreadFragment;
import soldelia.forum.dto.TDfpKv;
import soldelia.forum.util.TUtil;

public final class SplashAdRunnable implements Runnable {
    public final ThreadFragment fragment;
    public final String gid;
    public final String visitedGid;

    public SplashAdRunnable(ThreadFragment fragment, String gid, String visitedGid) {
        this.fragment = fragment;
        this.gid = gid;
        this.visitedGid = visitedGid;
    }

    @Override
    public void run() {
        ThreadFragment fragment = this.fragment;
        String gid = this.gid;
        String visitedGid = this.visitedGid;
        if (fragment.getLifecycleActivity() != null && fragment.isAdded()) {
            // Example: gid "12" with visitedGid "12" or "home" logs and skips; gid "12" with
            // visitedGid "7" builds and shows the ad.
            if (!gid.equals(visitedGid) && !visitedGid.equals("home") && !visitedGid.equals("custom")
                    && !visitedGid.equals("recently_visited_fids") && !fragment.mForceDisableSplash) {
                TAdParam param = new TAdParam();
                param.setPageClassName("THREAD_LIST");
                param.setGid(gid);
                param.setFid(fragment.mFid);
                param.setAdSlot(2);
                ArrayList<TDfpKv> dfpKv = fragment.mDfpKv;
                if (dfpKv != null) {
                    param.setDfpKvTargeting(dfpKv);
                }
                param.setShouldSkipSplashAdCoolDownCheck(true);
                param.setContentUrl(String.format("https://www.forum.example/forumdisplay.php?fid=%s", fragment.mFid));
                NWAdManager.getInstance(fragment.getLifecycleActivity()).showSplashAd(param, true);
            } else {
                TUtil.logError(fragment.TAG, String.format("Showing splashAd will be ignored! [visitedGid: %s]", visitedGid));
            }
            fragment.mForceDisableSplash = true;
        }
    }
}
