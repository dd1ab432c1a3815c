/*
 * Records a global_message_cancel tracking event for its message key when the dialog is cancelled,
 * with no other action.
 */
package unnamed;

import android.content.DialogInterface;

import soldelia.forum.util.GlobalMessageManager;

public final class GlobalMessageCancelListener implements DialogInterface.OnCancelListener {
    public final String messageKey;

    public GlobalMessageCancelListener(String messageKey) {
        this.messageKey = messageKey;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Uses the same event name as the cancel button wrapper, so both ways of cancelling are
        // logged alike.
        GlobalMessageManager.generalLog_GenericTrack(messageKey, "global_message_cancel");
    }
}
