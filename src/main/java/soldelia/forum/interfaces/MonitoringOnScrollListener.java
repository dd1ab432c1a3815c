package soldelia.forum.interfaces;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Reports how far the first visible child moved between onScroll calls, and reports reaching the
 * top or bottom while a scroll is in progress. Subclasses override the empty hooks.
 */
public class MonitoringOnScrollListener implements AbsListView.OnScrollListener {
    // Position on the top of the first child visible location
    public int lastFirstChildTop = Integer.MAX_VALUE;

    // First child position
    public int lastFirstChildPosition = Integer.MAX_VALUE;

    // First child height
    public int lastFirstChildHeight = Integer.MAX_VALUE;

    // Scrolling or not
    public boolean isScrolling = false;

    @Override
    public void onScroll(final AbsListView absListView, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
        boolean isAtBottom = false;
        if (absListView != null) {
            if (absListView.getLastVisiblePosition() != -1) {
                final ListAdapter lv = absListView.getAdapter();
                if (lv == null) {
                    isAtBottom = false;
                } else {
                    if (absListView instanceof ListView) {
                        ((ListView) absListView)
                                .getHeaderViewsCount();
                        ((ListView) absListView)
                                .getFooterViewsCount();
                    }
                    final int lastItemIndex = lv.getCount() - 1;
                    final int lastVisiblePos = absListView
                            .getLastVisiblePosition();
                    if (lastVisiblePos == lastItemIndex) {
                        final View lastItemView = absListView
                                .getChildAt(absListView.getChildCount() - 1);
                        // Bottom counts only when the last child's bottom edge exactly meets the
                        // list's height.
                        if (lastItemView.getBottom() == absListView
                                .getHeight()) {
                            isAtBottom = true;
                        }
                    }
                }
            } else {
                // No visible item: treated as being at the bottom
                isAtBottom = true;
            }
        } else {
            isAtBottom = false;
        }

        boolean isOnTop = false;
        // If the first item was exposed and the first child was completely displayed, it was scrolled to the top
        if (absListView.getFirstVisiblePosition() == 0) {
            if (absListView.getChildCount() <= 0 || absListView.getChildAt(0).getTop() >= 0) {
                // getTop() is the first child's offset from the list top; a value < 0 means the first child is not completely displayed
                isOnTop = true;
            }
        }

        // Both at the top and at the bottom: nothing to track
        if (isAtBottom && isOnTop) {
            // Returns before recording a sample, so a list that fits entirely on screen never
            // reports movement.
            return;
        }

        final View firstChild = absListView.getChildAt(0);
        if (firstChild != null) {
            final int top = firstChild.getTop();
            final int height = firstChild.getHeight();
            // Only compare when a previous position has been recorded
            if (lastFirstChildTop != Integer.MAX_VALUE) {
                // When the first visible child changed, adjust the recorded top by the height of the child that entered or left
                if (lastFirstChildPosition > firstVisibleItem) {
                    lastFirstChildTop -= firstChild.getHeight();
                } else if (lastFirstChildPosition < firstVisibleItem) {
                    lastFirstChildTop += lastFirstChildHeight;
                }

                // Negative means the content moved up; positive means it moved down.
                final int listScroll = top - lastFirstChildTop;
                // No movement since the last call
                if (listScroll == 0) {
                    return;
                } else {
                    if (!isScrolling) {
                        isScrolling = true;
                    }

                    // Report the scrolled distance, the first visible position and its view
                    onDisplaced(listScroll, firstVisibleItem, firstChild);
                }
            }

            // Each time record the position of the sub-view and other data
            lastFirstChildPosition = firstVisibleItem;
            lastFirstChildTop = top;
            lastFirstChildHeight = height;
        }

        // The reached callbacks fire only after movement was seen in this gesture, not for a list
        // that is only resting at an edge.
        if (isScrolling) {
            if (isOnTop) {
                onReachedTop();
            }
            if (isAtBottom) {
                onReachedBottom();
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        // Idle clears the samples, so the first onScroll of the next gesture only records a
        // sample.
        if (scrollState == SCROLL_STATE_IDLE) {
            lastFirstChildTop = Integer.MAX_VALUE;
            lastFirstChildPosition = Integer.MAX_VALUE;
            lastFirstChildHeight = Integer.MAX_VALUE;
            // Scrolling stopped: reset the recorded data
            isScrolling = false;
        }
    }

    /**
     * Triggered when the list has been scrolled by the given distance
     */
    public void onDisplaced(final int direction, final int firstVisiblePosition,
                            final View firstVisibilePositionView) {
    }

    /**
     * Triggered when the child view on the Top
     */
    public void onReachedTop() {
    }

    /**
     * Triggered when the child view of the Bottom
     */
    public void onReachedBottom() {
    }

}
