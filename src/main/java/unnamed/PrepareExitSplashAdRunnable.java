/*
 * Runs for PostListFragment. It clears the fragment's reference to itself, builds TAdParam
 * targeting for the current thread from the fragment's navigation and thread info, and stores the
 * prepared splash ad, or null, in mNWSplashAd.
 */
package unnamed;

import java.util.Objects;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.util.TUtil;

/**
 * Loads the post list's exit splash ad ahead of time, a little before the screen time after which
 * it may show. showExitSplashAdNow shows it when the user leaves the thread.
 */
public final class PrepareExitSplashAdRunnable implements Runnable {
    public final PostListFragment fragment;

    public PrepareExitSplashAdRunnable(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PostListFragment fragment = this.fragment;
        // A null fragment fails here with NullPointerException, before the field write.
        Objects.requireNonNull(fragment);
        // Cleared before the activity check, so even a run that stops early leaves no reference to
        // this runnable in the fragment.
        fragment.mPrepareExitSplashAdRunnable = null;
        // Stops when there is no activity or the fragment is no longer added, since the ad manager
        // below is obtained from the activity.
        if (fragment.getLifecycleActivity() == null || !fragment.isAdded()) {
            return;
        }
        // gid and fid stay empty strings when the matching navigation part is missing.
        TNavigation navi = fragment.getNavigation();
        String gid = "";
        String fid = "";
        if (navi != null) {
            if (navi.getGroup() != null) {
                gid = ForumHelper.groupGidOrEmpty(navi);
            }
            if (navi.getForum() != null) {
                fid = ForumHelper.forumFidOrEmpty(navi);
            }
        }
        TAdParam param = new TAdParam();
        param.setPageClassName("POST_LIST");
        param.setGid(gid);
        param.setFid(fid);
        param.setTid(fragment.getTid());
        // The content URL always names page 1 of the thread; for example, tid 123 gives
        // tid=123&page=1.
        param.setContentUrl(String.format("https://forum.example/viewthread.php?tid=%s&page=%s", fragment.getTid(), 1));
        // DFP key-value targeting is copied only when both the thread info and its DfpKv are
        // present; otherwise it is left unset here.
        if (fragment.getThreadInfo() != null && fragment.getThreadInfo().getDfpKv() != null) {
            param.setDfpKvTargeting(fragment.getThreadInfo().getDfpKv());
        }
        // prepareExitSplashAd marks the params with the exit splash slot; null means no ad.
        fragment.mNWSplashAd = NWAdManager.getInstance(fragment.getLifecycleActivity()).prepareExitSplashAd(param);
        TUtil.log(PostListFragment.TAG, String.format("initPrepareExitSplashAd prepared: %s", fragment.mNWSplashAd != null));
    }
}
