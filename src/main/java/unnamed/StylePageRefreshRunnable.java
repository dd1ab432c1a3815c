package unnamed;

import soldelia.forum.app.stylepage.StylePagePostListFragment;

public final class StylePageRefreshRunnable implements Runnable {
    public final StylePagePostListFragment.PostListScrollListener listener;

    public StylePageRefreshRunnable(StylePagePostListFragment.PostListScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Fetches the latest replies of the fragment that owns this listener, as the refresh row does.
        this.listener.stylePagePostListFragment.viewModel.fireApiForLatestPosts();
    }
}
