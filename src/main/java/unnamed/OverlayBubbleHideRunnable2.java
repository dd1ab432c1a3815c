package unnamed;

import soldelia.forum.app.ThreadFragment$41;

public final class OverlayBubbleHideRunnable2 implements Runnable {
    public final ThreadFragment$41 listener;

    public OverlayBubbleHideRunnable2(ThreadFragment$41 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Hides the bubble on the fragment reached through listener.threadFragment.
        listener.threadFragment.hideOverlayBubble();
    }
}
