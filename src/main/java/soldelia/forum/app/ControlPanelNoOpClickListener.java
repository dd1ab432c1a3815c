/*
 * Setting it as a view's click listener makes that view clickable, so taps land on it and have no
 * effect.
 */
package soldelia.forum.app;

import android.view.View;

/**
 * Click listener whose onClick does nothing; the fragment argument is not kept.
 */
public class ControlPanelNoOpClickListener implements View.OnClickListener {
    public ControlPanelNoOpClickListener(PostListControlPanelFragment fragment) {
    }

    @Override
    public void onClick(View v) {
    }
}
