/*
 * Click handler for an NWDialog2 confirm button: the dialog is dismissed first, and only then is
 * its optional callback told that confirm was pressed.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.NWDialog2;

public final class DialogConfirmClickListener implements View.OnClickListener {
    public final NWDialog2 dialog;

    public DialogConfirmClickListener(NWDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NWDialog2 dialog = this.dialog;
        dialog.dismiss();
        NWDialog2.OnButtonClicked callback = dialog.callback;
        if (callback != null) {
            callback.onButtonClickedConfirm();
        }
    }
}
