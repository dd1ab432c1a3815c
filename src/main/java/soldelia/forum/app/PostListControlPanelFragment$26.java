package soldelia.forum.app;

import android.view.View;

public class PostListControlPanelFragment$26 implements View.OnClickListener {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$26(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(View v) {
        this$0.setViewMode(0);
    }
}
