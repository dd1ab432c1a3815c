/*
 * Runnable that calls AnimUtil.expand on the fragment's mWrapperHeaderTitle, which is read at run
 * time, and it has no lifecycle or null check of its own.
 */
package soldelia.forum.app;

import soldelia.ui.util.AnimUtil;

public class ControlPanelHeaderExpandRunnable implements Runnable {
    public final PostListControlPanelFragment fragment;

    public ControlPanelHeaderExpandRunnable(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AnimUtil.expand(fragment.mWrapperHeaderTitle);
    }
}
