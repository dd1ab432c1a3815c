/*
 * Shared cancel listener for a dialog. On cancel it only reads LoReLoginFragment.TAG into a local
 * and does nothing else.
 */
package unnamed;

import android.content.DialogInterface;

import soldelia.forum.app.LoReLoginFragment;

public final class LoginCancelListener implements DialogInterface.OnCancelListener {
    /**
     * It has no state, so one INSTANCE is reused.
     */
    public static final LoginCancelListener INSTANCE = new LoginCancelListener();

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        String tag = LoReLoginFragment.TAG;
    }
}
