package unnamed;

import soldelia.forum.app.ThreadListOverlayBubbleScrollListener;

public final class OverlayBubbleHideRunnable2 implements Runnable {
    public final ThreadListOverlayBubbleScrollListener listener;

    public OverlayBubbleHideRunnable2(ThreadListOverlayBubbleScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Hides the bubble on the fragment reached through listener.threadFragment.
        listener.threadFragment.hideOverlayBubble();
    }
}
