/*
 * Error side of the thread polling request. The ToastErrorListener base handles the error first.
 * Then, while the fragment still has an activity, this keeps polling going by scheduling the next
 * popular-view update, and logs a readable message built by VolleyErrorHelper.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

public class PostListThreadPollingErrorListener extends ToastErrorListener {
    public final PostListFragment fragment;
    
    /**
     * The context goes to the base class; the fragment is kept for the activity check, the
     * rescheduling and the log message.
     */
    public PostListThreadPollingErrorListener(final PostListFragment fragment, final Context context) {
        super(context);
        this.fragment = fragment;
    }
    
    @Override
    public boolean handleErrorResponse(final VolleyError volleyError) {
        final boolean handleErrorResponse = super.handleErrorResponse(volleyError);
        // With no activity, the error is neither logged nor rescheduled. Otherwise a failed
        // request still schedules the next popular-view update. The base handler's result is
        // always returned.
        if (fragment.getLifecycleActivity() == null) {
            return handleErrorResponse;
        }
        fragment.scheduleToUpdatePostPopularView();
        TUtil.logError(PostListFragment.TAG, VolleyErrorHelper.getMessage(volleyError, fragment.getLifecycleActivity()));
        return handleErrorResponse;
    }
}
