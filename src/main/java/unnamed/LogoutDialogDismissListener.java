/*
 * Click listener that dismisses the logout dialog it was created with, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.NWQuickGenMemberLogoutDialog;

public final class LogoutDialogDismissListener
    implements View.OnClickListener
{
    public final NWQuickGenMemberLogoutDialog dialog;

    public LogoutDialogDismissListener(final NWQuickGenMemberLogoutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
    }
}
