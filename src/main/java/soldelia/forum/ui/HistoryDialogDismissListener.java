/*
 * Dialog button handler that only closes the dialog, leaving the search history as it is.
 */
package soldelia.forum.ui;

import android.content.DialogInterface;

public class HistoryDialogDismissListener implements DialogInterface.OnClickListener {
    public HistoryDialogDismissListener(HotSearchHistoryView historyView) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
