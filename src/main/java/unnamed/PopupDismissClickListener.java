/*
 * A click on any view it is attached to closes the PopupWebDialog it was built with.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.PopupWebDialog;

public final class PopupDismissClickListener implements View.OnClickListener {
    public final PopupWebDialog dialog;

    public PopupDismissClickListener(PopupWebDialog popupWebDialog) {
        this.dialog = popupWebDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
