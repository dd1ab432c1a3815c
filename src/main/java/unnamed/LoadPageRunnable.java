/*
 * Deferred request to load one post-list page, routed through the scroll listener to its fragment.
 */
package unnamed;

import soldelia.forum.app.PostListPageLoadScrollListener;

public final class LoadPageRunnable implements Runnable {
	public final PostListPageLoadScrollListener listener;
	public final int page;
	
	public LoadPageRunnable(PostListPageLoadScrollListener listener, int page) {
		this.listener = listener;
		this.page = page;
	}
	
	@Override
	public final void run() {
		final PostListPageLoadScrollListener listener = this.listener;
		final int page = this.page;
		// The page number is the one captured at construction; it is not re-read when the task
		// runs.
		listener.fragment.loadDataByPage(page);
	}
}
