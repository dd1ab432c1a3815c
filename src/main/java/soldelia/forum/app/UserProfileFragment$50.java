package soldelia.forum.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error handler for the latest-posts request. A failure counts as loaded.
 */
public class UserProfileFragment$50 implements Response.ErrorListener {

    public final UserProfileFragment this$0;

    public UserProfileFragment$50(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without this, a failed posts request would block the joint scroll to top.
        this.this$0.isLatestPostsLoaded = true;
        if (this.this$0.isLatestThreadsLoaded && this.this$0.scrollView != null) {
            this.this$0.scrollView.scrollTo(0, 0);
        }
    }
}
