/*
 * Dialog button handler that closes the dialog, then empties the given view's search history,
 * which saves the empty list and rebuilds the history list.
 */
package soldelia.forum.ui;

import android.content.DialogInterface;

public class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
    private final HotSearchHistoryView historyView;

    public ClearHistoryConfirmListener(HotSearchHistoryView historyView) {
        this.historyView = historyView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        historyView.clearHistory();
    }
}
