/*
 * Handles failure of the reading-progress lookup that runs before the post list loads. It shares
 * the fragment's init action and handler with the success listener, and both remove the action's
 * pending post before doing anything else.
 */
package soldelia.forum.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.util.TUtil;

//fail listener
public class PostListReadingProgressErrorListener implements Response.ErrorListener {
    public final PostListFragment postListFragment;

    public PostListReadingProgressErrorListener(final PostListFragment postListFragment) {
        this.postListFragment = postListFragment;
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        // On failure the pending fallback is removed and run at once, so loading does not wait for
        // it. Nothing runs here when the action or handler is null.
        if (this.postListFragment.mGetReadingProgress_beforeGetPostList_initAction != null && this.postListFragment.mHandler != null) {
            this.postListFragment.mHandler.removeCallbacks(this.postListFragment.mGetReadingProgress_beforeGetPostList_initAction);
            // The action is called directly, not posted, so it runs inside this error callback.
            this.postListFragment.mGetReadingProgress_beforeGetPostList_initAction.run();
        }
        TUtil.logError(PostListFragment.TAG, "getReadingProgress_beforeGetPostList fail! ");
    }
}
