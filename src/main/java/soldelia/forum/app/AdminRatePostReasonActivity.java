/*
 * Builds the rating page URL for one post from the post's own thread and post ids; the ARGS_THREAD
 * extra is not read here.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TPost;

/**
 * Rates a post (ARGS_POST of the thread ARGS_THREAD): the forum's rating page for the post, see
 * AdminForumPageActivity.
 */
public class AdminRatePostReasonActivity extends AdminForumPageActivity {

    @Override
    public String getPageUrl() {
        TPost post = getIntent() != null ? (TPost) getIntent().getSerializableExtra("ARGS_POST") : null;
        // Returns null rather than a URL that carries the text "null" as an id.
        if (post == null || post.getTid() == null || post.getPid() == null) {
            return null;
        }
        // With tid 12 and pid 34 this gives FORUM_HOST followed by
        // misc.php?action=rate&tid=12&pid=34, so FORUM_HOST must end with a slash.
        return String.format("%smisc.php?action=rate&tid=%s&pid=%s", FORUM_HOST, post.getTid(), post.getPid());
    }
}
