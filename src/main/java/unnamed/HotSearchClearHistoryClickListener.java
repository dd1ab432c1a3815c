/*
 * Click handler that builds and shows a cancelable confirmation dialog before the search history
 * is cleared. The dialog is stored in the view's mAlertDialog, so the view holds the open dialog,
 * while the clearing and the cancel handling are done by the two listeners created around the same
 * view.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.app.R;
import soldelia.forum.ui.HotSearchHistoryView;
import soldelia.forum.ui.ClearHistoryConfirmListener;
import soldelia.forum.ui.HistoryDialogDismissListener;

/*
    Asks for confirmation before clearing the search history.
 */
public final class HotSearchClearHistoryClickListener implements View.OnClickListener {
    public final HotSearchHistoryView historyView;

    public HotSearchClearHistoryClickListener(HotSearchHistoryView historyView) {
        this.historyView = historyView;
    }

    @Override
    public void onClick(View v) {
        // With a null or empty history there is nothing to clear, so no dialog appears.
        if (null != historyView.mHistoryArr
                && 0 != historyView.mHistoryArr.size()) {
            // A dialog left from an earlier click is dismissed and dropped first, so repeated
            // clicks do not stack dialogs.
            if (null != historyView.mAlertDialog) {
                historyView.mAlertDialog.dismiss();
                historyView.mAlertDialog = null;
            }

            // Delete goes to ClearHistoryConfirmListener and cancel to HistoryDialogDismissListener; the
            // dialog is cancelable, so back also closes it.
            historyView.mAlertDialog = new AlertDialog.Builder(historyView.getContext())
                    .setCancelable(true)
                    .setTitle(historyView.getContext().getString(R.string.xd_search_clear_history_dialog_title))
                    .setMessage(historyView.getContext().getString(R.string.xd_search_clear_history_dialog_msg))
                    .setNegativeButton(historyView.getResources().getString(R.string.xd_general_cancel), new HistoryDialogDismissListener(historyView))
                    .setPositiveButton(historyView.getResources().getString(R.string.xd_general_delete), new ClearHistoryConfirmListener(historyView))
                    .create();

            // create() only builds the dialog; this call displays it.
            if (null != historyView.mAlertDialog) {
                historyView.mAlertDialog.show();
            }
        }
    }
}
