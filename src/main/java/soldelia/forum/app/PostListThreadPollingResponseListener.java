/*
 * Success side of the thread polling request. It copies the latest counters from the response
 * thread into a clone of the fragment's thread info: popular intervals, total, replies, bookmarks
 * and shares. It then installs that clone, lets the fragment refresh the popular view and
 * schedules the next poll, which keeps the cycle running.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.TUtil;

// schedule to update post popular view
public class PostListThreadPollingResponseListener implements Response.Listener<TPostListWrapper> {
    /**
     * Fragment whose thread info and mPostPopularIntervals this listener updates.
     */
    public final PostListFragment fragment;
    
    public PostListThreadPollingResponseListener(final PostListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onResponse(final TPostListWrapper tPostListWrapper) {
        if (tPostListWrapper != null) {
            final TThread thread = tPostListWrapper.getThread();
            if (thread != null && fragment.getThreadInfo() != null) {
                // The changes go onto a deep copy, which replaces the thread info, so the old
                // object is never mutated. If the clone returns null, null is what gets set.
                final TThread tThread = (TThread)TUtil.deepClone(fragment.getThreadInfo());
                if (tThread != null) {
                    // mPostPopularIntervals keeps its previous value when the response has none,
                    // but the copy still receives the null.
                    if (thread.getPostPopularIntervals() != null) {
                        fragment.mPostPopularIntervals = thread.getPostPopularIntervals();
                    }
                    tThread.setPostPopularIntervals(thread.getPostPopularIntervals());
                    // Only these counters come from the response; every other field of the current
                    // thread info carries over unchanged through the clone.
                    tThread.setTotal(thread.getTotal());
                    tThread.setReplies(thread.getReplies());
                    tThread.setNumOfBookmarks(thread.getNumOfBookmarks());
                    tThread.setNumOfShares(thread.getNumOfShares());
                }
                fragment.setThreadInfo(tThread);
                fragment.updatePopularViewIfNeeded();
                // The next update is scheduled only on this path. A response with no thread, or no
                // current thread info, does not reschedule.
                fragment.scheduleToUpdatePostPopularView();
            }
        }
    }
}
