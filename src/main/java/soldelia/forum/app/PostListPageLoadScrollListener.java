/*
 * Tracks the first and last visible adapter positions of the post list while it scrolls. When
 * scrolling stops, it maps them to pages and posts a load task for each.
 */
package soldelia.forum.app;

import androidx.recyclerview.widget.RecyclerView;

import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RecyclerViewPositionHelper;

import unnamed.LoadPageRunnable;
import unnamed.PageLoadRunnable;

/**
 * Loads the pages that scrolling brought into view. Once the list stops with a changed visible
 * range, the pages of the last and the first visible rows are loaded; loadDataByPage skips a page
 * already loaded or loading. The loads are posted, so they run after the scroll callback.
 */
public class PostListPageLoadScrollListener extends RecyclerView.OnScrollListener {
    public final PostListFragment fragment;
    /**
     * onScrolled sets this when either edge position moves, and the idle handling clears it, so
     * repeated idle events without new scrolling load nothing.
     */
    public boolean listIndexChanged = false;
    /**
     * Both positions start at 0 and hold the values from the latest onScrolled call, which
     * onScrollStateChanged reads.
     */
    public int previousFirstVisibleItem = 0;
    public int previousLastListIndex = 0;

    public PostListPageLoadScrollListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (listIndexChanged && newState == RecyclerView.SCROLL_STATE_IDLE) {
            listIndexChanged = false;
            // Each position is mapped to its page. Only results above 0 are loaded, so a page of 0
            // or below is skipped.
            int first = PostListUtil.getTargetPageByPosition(previousFirstVisibleItem);
            int last = PostListUtil.getTargetPageByPosition(previousLastListIndex);
            if (last > 0) {
                // The last row's page is posted before the first row's, so it reaches the list's
                // message queue first.
                recyclerView.post(new LoadPageRunnable(this, last));
            }
            if (first > 0) {
                recyclerView.post(new PageLoadRunnable(this, first));
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // With no activity the positions are not updated, so a stop during that time loads nothing
        // new.
        if (fragment.getLifecycleActivity() == null) {
            return;
        }
        RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(recyclerView);
        int firstVisibleItem = helper.findFirstVisibleItemPosition();
        int lastListIndex = helper.findLastVisibleItemPosition();
        if (previousLastListIndex != lastListIndex) {
            previousLastListIndex = lastListIndex;
            listIndexChanged = true;
        }
        if (previousFirstVisibleItem != firstVisibleItem) {
            previousFirstVisibleItem = firstVisibleItem;
            listIndexChanged = true;
        }
    }
}
