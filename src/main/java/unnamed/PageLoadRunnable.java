package unnamed;

import soldelia.forum.app.PostListFragment$13;

/**
 * Deferred call that loads the given page of the post list.
 */
public final class PageLoadRunnable implements Runnable {
    public final PostListFragment$13 owner;

    public final int page;

    public PageLoadRunnable(PostListFragment$13 owner, int page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        this.owner.this$0.loadDataByPage(this.page);
    }
}
