package soldelia.forum.app;

import android.view.View;

/**
 * Click listener whose onClick does nothing; the fragment argument is not kept.
 */
public class PostListControlPanelFragment$1 implements View.OnClickListener {
    public PostListControlPanelFragment$1(PostListControlPanelFragment fragment) {
    }

    @Override
    public void onClick(View v) {
    }
}
