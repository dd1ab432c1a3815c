package soldelia.forum.app;

import soldelia.ui.util.AnimUtil;

public class PostListControlPanelFragment$37 implements Runnable {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$37(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void run() {
        AnimUtil.expand(this$0.mWrapperHeaderTitle);
    }
}
