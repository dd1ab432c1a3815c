/*
 * Clears the activated highlight on the long-pressed thread row once the admin bottom sheet is
 * dismissed, after the base callback has run.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.ui.BottomSheet;

public class ThreadBottomSheetCallback extends BottomSheet.Callback {
    public final View view;

    public ThreadBottomSheetCallback(ThreadFragment fragment, View view) {
        this.view = view;
    }

    @Override
    public void onDismissed(BottomSheet bottomSheet) {
        super.onDismissed(bottomSheet);
        view.setActivated(false);
    }
}
