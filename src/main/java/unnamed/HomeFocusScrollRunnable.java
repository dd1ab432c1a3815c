/*
 * Runnable that smooth-scrolls the home focus list to position 0 through its layout manager.
 */
package unnamed;

import soldelia.forum.app.HomeFocusFragment;

/*
    Runnable to smooth-scroll the home focus list back to the top.
 */
public final class HomeFocusScrollRunnable implements Runnable {
    public final HomeFocusFragment fragmentRef;

    public HomeFocusScrollRunnable(HomeFocusFragment fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void run() {
        // Both the list and its layout manager must exist, since the list is passed as the scroll
        // target; otherwise nothing happens.
        if (fragmentRef.lvHomeFocus != null
                && fragmentRef.mLayoutManager != null) {
            fragmentRef.mLayoutManager.smoothScrollToPosition(
                    fragmentRef.lvHomeFocus, null, 0);
        }
    }
}
