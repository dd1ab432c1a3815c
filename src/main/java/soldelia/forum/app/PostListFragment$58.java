package soldelia.forum.app;

import soldelia.forum.dto.TPost;

/**
 * Deferred bookmark of one post. The position is captured when the runnable is created, not when
 * it runs.
 */
public class PostListFragment$58 implements Runnable {
    public final PostListFragment partially;
    public final TPost post;
    public final int position;

    public PostListFragment$58(PostListFragment postListFragment, TPost tPost, int i) {
        this.partially = postListFragment;
        this.post = tPost;
        this.position = i;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null) {
            this.partially.bookmarkPost(this.post, this.position);
        }
    }
}
