/*
 * Confirm-button handler for the member logout dialog: it dismisses the dialog first and then
 * calls the dialog's onButtonClickedConfirm, but only when a callback has been set, so a missing
 * callback just closes it.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.NWQuickGenMemberLogoutDialog;

public final class LogoutConfirmClickListener implements View.OnClickListener {
    public final NWQuickGenMemberLogoutDialog dialog;

    public LogoutConfirmClickListener(NWQuickGenMemberLogoutDialog nWQuickGenMemberLogoutDialog) {
        this.dialog = nWQuickGenMemberLogoutDialog;
    }

    @Override
    public void onClick(View view) {
        NWQuickGenMemberLogoutDialog nWQuickGenMemberLogoutDialog = this.dialog;
        nWQuickGenMemberLogoutDialog.dismiss();
        if (nWQuickGenMemberLogoutDialog.callback != null) {
            nWQuickGenMemberLogoutDialog.callback.onButtonClickedConfirm();
        }
    }
}
