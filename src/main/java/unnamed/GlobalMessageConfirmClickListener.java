/*
 * Wraps an optional dialog click listener for the confirm button: it forwards the click first and
 * then records a global_message_confirm tracking event for the given message key.
 */
package unnamed;

import android.content.DialogInterface;

import soldelia.forum.util.GlobalMessageManager;

public final class GlobalMessageConfirmClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;
    public final String messageKey;

    public GlobalMessageConfirmClickListener(DialogInterface.OnClickListener listener, String messageKey) {
        this.listener = listener;
        this.messageKey = messageKey;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DialogInterface.OnClickListener listener = this.listener;
        String messageKey = this.messageKey;
        // With a null listener, forwarding is skipped but the tracking event is still logged.
        if (listener != null) {
            listener.onClick(dialogInterface, i);
        }
        // Logged only after the wrapped listener returns; if that listener throws, nothing is
        // tracked.
        GlobalMessageManager.generalLog_GenericTrack(messageKey, "global_message_confirm");
    }
}
