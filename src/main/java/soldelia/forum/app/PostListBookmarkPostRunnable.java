/*
 * Calls fragment.bookmarkPost for one post and list position, but only while the fragment still
 * has a view.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TPost;

/**
 * Deferred bookmark of one post. The position is captured when the runnable is created, not when
 * it runs.
 */
public class PostListBookmarkPostRunnable implements Runnable {
    public final PostListFragment fragment;
    public final TPost post;
    public final int position;

    public PostListBookmarkPostRunnable(PostListFragment postListFragment, TPost post, int position) {
        this.fragment = postListFragment;
        this.post = post;
        this.position = position;
    }

    @Override
    public void run() {
        // If the view was destroyed before the run, the bookmark is skipped without any message.
        if (this.fragment.getView() != null) {
            this.fragment.bookmarkPost(this.post, this.position);
        }
    }
}
