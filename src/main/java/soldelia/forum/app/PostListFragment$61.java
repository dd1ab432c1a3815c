package soldelia.forum.app;

import soldelia.forum.dto.TPost;

/**
 * Deferred report-post action. It is skipped if the fragment's view no longer exists.
 */
public class PostListFragment$61 implements Runnable {
    public final PostListFragment partially;
    public final TPost post;

    public PostListFragment$61(PostListFragment postListFragment, TPost tPost) {
        this.partially = postListFragment;
        this.post = tPost;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null) {
            this.partially.gotoReportPost(this.post);
        }
    }
}
