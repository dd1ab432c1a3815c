package unnamed;

import soldelia.forum.app.PostListFragment$13;

/**
 * Deferred call that loads the given page into the post list fragment.
 */
public final class LoadPageRunnable implements Runnable {
	public final PostListFragment$13 listener;
	public final int page;
	
	public LoadPageRunnable(PostListFragment$13 listener, int page) {
		this.listener = listener;
		this.page = page;
	}
	
	@Override
	public final void run() {
		final PostListFragment$13 listener = this.listener;
		final int page = this.page;
		listener.this$0.loadDataByPage(page);
	}
}
