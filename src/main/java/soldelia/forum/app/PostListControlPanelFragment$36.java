package soldelia.forum.app;

import android.view.View;

public class PostListControlPanelFragment$36 implements View.OnClickListener {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$36(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onClick(View v) {
        if(this$0.dlgHighlight != null) {
            this$0.dlgHighlight.dismiss();
        }
    }
}
