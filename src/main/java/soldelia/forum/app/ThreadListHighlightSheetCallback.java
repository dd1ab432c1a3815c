/*
 * Passes BottomSheet show and dismiss events to the focusView of the
 * ThreadListAdminPanelItemClickListener it was built with, and calls super first in both cases.
 */
package soldelia.forum.app;

import soldelia.forum.ui.BottomSheet;

/**
 * The focus view is marked activated only while the bottom sheet is on screen, so it shows whether
 * the sheet is open.
 */
public class ThreadListHighlightSheetCallback extends BottomSheet.Callback {
    public final ThreadListAdminPanelItemClickListener panelClickListener;

    public ThreadListHighlightSheetCallback(ThreadListAdminPanelItemClickListener panelClickListener) {
        this.panelClickListener = panelClickListener;
    }

    @Override
    public void onDismissed(BottomSheet bottomSheet) {
        super.onDismissed(bottomSheet);
        // Cleared on dismiss so the view does not stay activated after the sheet closes.
        this.panelClickListener.focusView.setActivated(false);
    }

    @Override
    public void onShown(BottomSheet bottomSheet) {
        super.onShown(bottomSheet);
        this.panelClickListener.focusView.setActivated(true);
    }
}
