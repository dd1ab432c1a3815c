/*
 * Its only effect is the static AppUtil.closeWaitDialog call. The single INSTANCE can therefore be
 * posted repeatedly, from several places, with no per-search data.
 */
package unnamed;

import soldelia.forum.util.AppUtil;

/**
 * Holds no state, so one shared instance serves every search. Posted once the result sections are
 * shown, it closes the wait dialog that the search opened, uncovering the results.
 */
public final class DelayedShowResultsRunnable implements Runnable {
    public static final DelayedShowResultsRunnable INSTANCE = new DelayedShowResultsRunnable();

    @Override // java.lang.Runnable
    public final void run() {
        AppUtil.closeWaitDialog();
    }
}
