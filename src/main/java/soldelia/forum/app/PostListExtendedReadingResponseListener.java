/*
 * Success callback for the extended-reading request. It caches a non-empty result through
 * CacheDataByIdHelper under KEY_EXTENDED_READING and the thread id, then passes the response to
 * fragment.handleExtendingReadingList.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TExtendReadingWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.CacheDataByIdHelper;

/**
 * Success Listener of extending reading
 */
public class PostListExtendedReadingResponseListener implements Response.Listener<TExtendReadingWrapper> {
    public final PostListFragment fragment;
    
    public PostListExtendedReadingResponseListener(final PostListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onResponse(final TExtendReadingWrapper tExtendReadingWrapper) {
        // The response is cached under the tid only when the list has items, so an empty or null
        // response never replaces a cached copy. The handler still receives every response, null
        // included.
        if (fragment.getTid() != null && tExtendReadingWrapper != null && AppUtil.isValidList(tExtendReadingWrapper.getListExtendedReading())) {
            // Save the data into cache
            CacheDataByIdHelper.saveIntoCache("KEY_EXTENDED_READING", fragment.getTid(), tExtendReadingWrapper);
        }
        // Runs after the cache write, so for a non-empty list the cache already holds the result.
        // The handler must cope with a null wrapper.
        fragment.handleExtendingReadingList(tExtendReadingWrapper);
    }
}
