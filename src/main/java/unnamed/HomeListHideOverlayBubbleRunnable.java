/*
 * Built from a HomeListOverlayBubbleScrollListener. It reaches the fragment through that
 * listener's homeListBaseFragment field, so it can be posted from the scroll listener.
 */
package unnamed;

import soldelia.forum.app.HomeListBaseFragment;

public final class HomeListHideOverlayBubbleRunnable implements Runnable {
    public final HomeListBaseFragment.HomeListOverlayBubbleScrollListener listener;

    public HomeListHideOverlayBubbleRunnable(HomeListBaseFragment.HomeListOverlayBubbleScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Hides the overlay bubble on the outer home list fragment.
        this.listener.homeListBaseFragment.hideOverlayBubble();
    }
}
