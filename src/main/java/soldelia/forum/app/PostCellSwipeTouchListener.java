/*
 * Touch listener on a post's TouchRelativeLayout. It records the pointer's down point, and on each
 * move it measures the offset from that point against 70 px thresholds. Only a leftward offset
 * past the threshold acts, opening the search-thread panel for the post. Right, down and up
 * movements are recognised but trigger nothing.
 */
package soldelia.forum.app;

import android.view.MotionEvent;

import soldelia.forum.dto.TPost;
import soldelia.forum.ui.TouchRelativeLayout;

/**
 * Watches touches on a post's layout for a left swipe, which opens the search-thread panel for
 * that post.
 */
public class PostCellSwipeTouchListener implements TouchRelativeLayout.TouchRelativeLayoutListener {
    public final TPost post;
    public final PostListAdapter adapter;
    /**
     * The down coordinates are x1 and y1, and the latest move coordinates are x2 and y2. They
     * persist between events, so every move is measured from the most recent ACTION_DOWN.
     */
    public float x1, x2, y1, y2;

    public PostCellSwipeTouchListener(final PostListAdapter adapter, final TPost post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Always false, so dispatch is never consumed here.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new down replaces the reference point, so offsets never carry over from an
                // earlier gesture.
                x1 = ev.getX();
                y1 = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE :
                x2 = ev.getX();
                y2 = ev.getY();

                // Horizontal is tested before vertical. A move of -80 in x and +90 in y therefore
                // counts as a left swipe, and the vertical branches are not reached.
                float deltaX = x2 - x1;
                float deltaY = y2 - y1;

                // Thresholds are 70 px from the down point, and horizontal movement is checked
                // first. Example: down at x 300, move to x 220 gives -80, a left swipe.
                if (deltaX > 70) {
                    // Right swipe
                } else if (deltaX < -70.0f) {
                    // Left swipe
                    if (this.adapter.mListener != null) {
                        ((PostListFragment) this.adapter.mListener).showSearchThreadPanel(this.post);
                    }
                    // Only a left swipe returns true and intercepts the gesture; every other
                    // movement passes through.
                    return true;
                } else if (deltaY > 70) {
                    // Down swipe
                } else if (deltaY < -70) {
                    // Top swipe
                }
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns false, so touches that reach the layout itself are never consumed here.
        String debugInfo = String.format("rootContent #%s onTouchEvent: x1[%s] x2[%s]",
                post.getNumber(), event.getX(), event.getY());
        return false;
    }
}
