package unnamed;

import soldelia.forum.app.stylepage.StylePagePostListFragment;

public final class StylePageRefreshRunnable implements Runnable {
    public final StylePagePostListFragment.PostListScrollListener listener;

    public StylePageRefreshRunnable(StylePagePostListFragment.PostListScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Calls StylePagePostListFragment._access$400 with the fragment that owns this listener.
        StylePagePostListFragment._access$400(this.listener.stylePagePostListFragment);
    }
}
