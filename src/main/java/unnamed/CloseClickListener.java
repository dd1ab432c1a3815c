/*
 * Dismisses the one swipe intro dialog on any tap, whatever view was clicked. Going through
 * dismiss means any on-dismiss listener set on that dialog runs too.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.DlgIntroPostListSwipe;

/**
 * Closes the swipe intro dialog on a tap on the close button.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final DlgIntroPostListSwipe dialog;

    public CloseClickListener(DlgIntroPostListSwipe dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
