package soldelia.forum.app;

import soldelia.forum.util.TUtil;

/**
 * Runs 500 ms after a page of posts arrived, once the list has laid it out: scrolls to the
 * selected floor, if one is set. page is -1 when the response had no thread.
 */
public class PostListFragment$17 implements Runnable {
    public final PostListFragment this$0;
    public final int page;

    public PostListFragment$17(PostListFragment fragment, int page) {
        this$0 = fragment;
        this.page = page;
    }

    @Override
    public void run() {
        if (this$0.getLifecycleActivity() == null || this$0.getView() == null) {
            return;
        }
        TUtil.log(PostListFragment.TAG, String.format("page %s loaded", page));
        this$0.checkIfScrollToSelectedFloor();
    }
}
