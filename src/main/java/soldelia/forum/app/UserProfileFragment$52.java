package soldelia.forum.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error handler for the latest-threads request. A failure counts as loaded.
 */
public class UserProfileFragment$52 implements Response.ErrorListener {

    public final UserProfileFragment this$0;

    public UserProfileFragment$52(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without this, a failed threads request would block the joint scroll to top.
        this.this$0.isLatestThreadsLoaded = true;
        if (this.this$0.isLatestPostsLoaded && this.this$0.scrollView != null) {
            this.this$0.scrollView.scrollTo(0, 0);
        }
    }
}
