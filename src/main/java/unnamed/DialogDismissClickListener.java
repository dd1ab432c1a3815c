/*
 * Click handler that only dismisses the held NWDialog2, without notifying the dialog's callback.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.NWDialog2;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final NWDialog2 dialog;

    public DialogDismissClickListener(NWDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
