/*
 * Bound to one logout dialog when it is built. The dialog's callback field is read at tap time, so
 * a callback set or cleared after attaching is still honoured.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.NWQuickGenMemberLogoutDialog;

/**
 * The logout dialog's cancel button.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final NWQuickGenMemberLogoutDialog dialog;

    public CancelClickListener(NWQuickGenMemberLogoutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The tapped view is unused; only the dialog given at construction is acted on.
        NWQuickGenMemberLogoutDialog dialog = this.dialog;
        // The dialog is dismissed before the optional cancel callback runs. The callback is
        // skipped when it is null.
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onButtonClickedCancel();
        }
    }
}
