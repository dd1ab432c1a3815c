/*
 * Click listener with the same behaviour as ControlPanelLeaveSearchClickListener: any click sets
 * the fragment's view mode to 0.
 */
package soldelia.forum.app;

import android.view.View;

public class ControlPanelLeaveSearchClickListener2 implements View.OnClickListener {
    public final PostListControlPanelFragment fragment;

    public ControlPanelLeaveSearchClickListener2(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setViewMode(0);
    }
}
