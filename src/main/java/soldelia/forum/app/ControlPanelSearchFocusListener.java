/*
 * Moves the post-list control panel into view mode 1 each time the search view gains focus. Every
 * focus change is logged, but losing focus only logs and leaves the mode as it is.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.util.TUtil;

public class ControlPanelSearchFocusListener implements View.OnFocusChangeListener {
    public final PostListControlPanelFragment fragment;

    public ControlPanelSearchFocusListener(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        TUtil.log(PostListControlPanelFragment.TAG, String.format("SearchView:::setOnQueryTextFocusChangeListener hasFocus: %s", new Object[]{Boolean.valueOf(hasFocus)}));
        if (hasFocus) {
            fragment.setViewMode(1);
        }
    }
}
