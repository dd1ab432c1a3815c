package unnamed;

import soldelia.forum.app.HomeListBaseFragment$1;

public final class HideOverlayBubbleRunnable2 implements Runnable {
    public final HomeListBaseFragment$1 listener;

    public HideOverlayBubbleRunnable2(HomeListBaseFragment$1 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Hides the overlay bubble on the outer home list fragment.
        this.listener.homeListBaseFragment.hideOverlayBubble();
    }
}
