package soldelia.forum.app;

import android.view.View;

import soldelia.forum.util.TUtil;

public class PostListControlPanelFragment$30 implements View.OnFocusChangeListener {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$30(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        TUtil.log(PostListControlPanelFragment.TAG, String.format("SearchView:::setOnQueryTextFocusChangeListener hasFocus: %s", new Object[]{Boolean.valueOf(hasFocus)}));
        if (hasFocus) {
            this$0.setViewMode(1);
        }
    }
}
