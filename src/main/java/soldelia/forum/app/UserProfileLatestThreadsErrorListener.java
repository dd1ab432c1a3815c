/*
 * Error callback for the latest-threads request. It marks the threads section as loaded and, if
 * the latest-posts section has also loaded, scrolls the profile's scroll view to the top,
 * following the same joint rule as the success listener.
 */
package soldelia.forum.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error handler for the latest-threads request. A failure counts as loaded.
 */
public class UserProfileLatestThreadsErrorListener implements Response.ErrorListener {

    public final UserProfileFragment fragment;

    public UserProfileLatestThreadsErrorListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without this, a failed threads request would block the joint scroll to top.
        this.fragment.isLatestThreadsLoaded = true;
        if (this.fragment.isLatestPostsLoaded && this.fragment.scrollView != null) {
            this.fragment.scrollView.scrollTo(0, 0);
        }
    }
}
