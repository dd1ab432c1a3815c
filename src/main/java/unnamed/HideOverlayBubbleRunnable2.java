package unnamed;

import soldelia.forum.app.HomeListBaseFragment;

public final class HideOverlayBubbleRunnable2 implements Runnable {
    public final HomeListBaseFragment.HomeListOverlayBubbleScrollListener listener;

    public HideOverlayBubbleRunnable2(HomeListBaseFragment.HomeListOverlayBubbleScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Hides the overlay bubble on the outer home list fragment.
        this.listener.homeListBaseFragment.hideOverlayBubble();
    }
}
