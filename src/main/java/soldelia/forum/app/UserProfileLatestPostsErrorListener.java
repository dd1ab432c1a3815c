/*
 * Error side of the latest-posts request. It shares isLatestPostsLoaded and isLatestThreadsLoaded
 * with the response listeners, and whichever section finishes second scrolls scrollView to the
 * top.
 */
package soldelia.forum.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error handler for the latest-posts request. A failure counts as loaded.
 */
public class UserProfileLatestPostsErrorListener implements Response.ErrorListener {

    public final UserProfileFragment fragment;

    public UserProfileLatestPostsErrorListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without this, a failed posts request would block the joint scroll to top.
        this.fragment.isLatestPostsLoaded = true;
        // Scrolls only if the threads section already finished, and otherwise that handler does
        // the scroll.
        if (this.fragment.isLatestThreadsLoaded && this.fragment.scrollView != null) {
            this.fragment.scrollView.scrollTo(0, 0);
        }
    }
}
