/*
 * A Runnable that hides the thread list's overlay bubble. It holds the scroll listener rather than
 * the fragment, so the fragment is looked up only when it runs.
 */
package unnamed;

import soldelia.forum.app.ThreadListOverlayBubbleScrollListener;

public final class ThreadListHideOverlayBubbleRunnable implements Runnable {
    public final ThreadListOverlayBubbleScrollListener listener;

    public ThreadListHideOverlayBubbleRunnable(ThreadListOverlayBubbleScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Hides the bubble on the fragment reached through listener.threadFragment.
        listener.threadFragment.hideOverlayBubble();
    }
}
