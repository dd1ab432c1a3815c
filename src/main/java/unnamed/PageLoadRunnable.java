/*
 * Deferred task that asks the fragment of the held PostListPageLoadScrollListener to load the page
 * number fixed at construction.
 */
package unnamed;

import soldelia.forum.app.PostListPageLoadScrollListener;

public final class PageLoadRunnable implements Runnable {
    public final PostListPageLoadScrollListener owner;

    public final int page;

    public PageLoadRunnable(PostListPageLoadScrollListener owner, int page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        this.owner.fragment.loadDataByPage(this.page);
    }
}
