package unnamed;

import soldelia.forum.app.stylepage.StylePagePostListFragment;
import soldelia.forum.app.stylepage.StylePagePostListFragment$4;

public final class StylePageRefreshRunnable implements Runnable {
    public final StylePagePostListFragment$4 listener;

    public StylePageRefreshRunnable(StylePagePostListFragment$4 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Calls StylePagePostListFragment._access$400 with the fragment that owns this listener.
        StylePagePostListFragment._access$400(this.listener.stylePagePostListFragment);
    }
}
