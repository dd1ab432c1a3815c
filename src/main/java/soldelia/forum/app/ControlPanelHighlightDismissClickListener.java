/*
 * Click listener that closes the fragment's highlight palette dialog when one exists. A null
 * dlgHighlight makes the tap do nothing.
 */
package soldelia.forum.app;

import android.view.View;

public class ControlPanelHighlightDismissClickListener implements View.OnClickListener {
    public final PostListControlPanelFragment fragment;

    public ControlPanelHighlightDismissClickListener(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(fragment.dlgHighlight != null) {
            fragment.dlgHighlight.dismiss();
        }
    }
}
