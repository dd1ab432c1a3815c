/*
 * Default action that loads a given page of the post list.
 */
package unnamed;

import java.util.Objects;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.util.TUtil;

public final class PostListLoadPageTask implements Runnable {
    public final PostListFragment fragment;
    public final int page;

    public PostListLoadPageTask(PostListFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PostListFragment fragment = this.fragment;
        int page = this.page;
        Objects.requireNonNull(fragment);
        TUtil.log(PostListFragment.TAG, "getReadingProgress_beforeGetPostList run default action! ");
        // Pages are 1-based: zero or a negative page falls back to 1, so page -3 loads page 1
        // while page 4 loads page 4.
        fragment.loadDataByPage(page <= 0 ? 1 : page);
    }
}
