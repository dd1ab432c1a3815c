/*
 * Receives the forum details result when a new post is opened; the result goes only to the log.
 */
package soldelia.forum.app;

import com.android.volley.VolleyError;

import soldelia.forum.dto.TForum;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.TUtil;

/**
 * Forum details callback that only logs the success flag; the forum and the error are ignored.
 */
public class PostListNewPostForumDetailsCallbacks implements ForumDetailsManager.Callbacks {
    /**
     * The fragment argument is not stored, so this callback keeps no reference to it.
     */
    public PostListNewPostForumDetailsCallbacks(final PostListFragment postListFragment) {
    }

    @Override
    public void onInitDone(final boolean success, final TForum tForum, final VolleyError volleyError) {
        TUtil.log(PostListFragment.TAG, "gotoNewPost onInitDone success " + success);
    }
}
