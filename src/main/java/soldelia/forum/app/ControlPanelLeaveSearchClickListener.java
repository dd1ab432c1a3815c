/*
 * Click listener whose every click sets the fragment's view mode to 0 through setViewMode.
 */
package soldelia.forum.app;

import android.view.View;

public class ControlPanelLeaveSearchClickListener implements View.OnClickListener {
    public final PostListControlPanelFragment fragment;

    public ControlPanelLeaveSearchClickListener(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setViewMode(0);
    }
}
