/*
 * Dismisses the dialog it was built with on every click, whatever view fires it; the listener
 * keeps no other state and ignores the clicked view.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.DlgIntroPostListSwipe;

/**
 * Closes the swipe intro dialog on a tap on the dimmed background around the video.
 */
public final class RootClickListener implements View.OnClickListener {
    public final DlgIntroPostListSwipe dialog;

    public RootClickListener(DlgIntroPostListSwipe dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
