/*
 * Handles a tap on a palette cell. It closes the palette dialog and then, for an attached fragment
 * whose loaded thread has navigation, shows a wait dialog followed by a confirm dialog. The
 * confirm button hands the navigation and the tapped position to
 * ControlPanelHighlightConfirmClickListener, which sends the request. The colour names are kept
 * here for that listener to index.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import soldelia.forum.dto.TNavigation;
import soldelia.forum.util.AppUtil;

public class ControlPanelHighlightColorClickListener implements AdapterView.OnItemClickListener {
    public final PostListControlPanelFragment fragment;
    public final String[] colorNames;

    public ControlPanelHighlightColorClickListener(PostListControlPanelFragment fragment, String[] colorNames) {
        super();
        this.fragment = fragment;
        this.colorNames = colorNames;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The palette closes on every tap, including when nothing further happens below.
        if (fragment.dlgHighlight != null) {
            fragment.dlgHighlight.dismiss();
        }
        // Without an activity or a loaded thread, the tap only closes the palette.
        if (fragment.getLifecycleActivity() == null) {
        } else if (fragment.mThread == null) {
        } else {
            TNavigation navigation = fragment.mThread.getNavigation();
            // A thread without navigation has no forum id to send, so the flow stops before any
            // dialog is shown.
            if (navigation == null) {
                return;
            }

            // The wait dialog shown here stays up behind the confirm dialog. The cancel button and
            // back/outside cancel both close it, so it is not left open.
            AppUtil.showWaitDialog(fragment.getLifecycleActivity(), R.style.FullScreenTransparentWithoutDimDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getLifecycleActivity());
            // The last colour name index gets the cancel-highlight message; every other position
            // gets the confirm-highlight message.
            if (position == colorNames.length - 1) {
                builder.setMessage(fragment.getString(R.string.xd_admin_cancelHighlight));
            } else {
                builder.setMessage(fragment.getString(R.string.xd_admin_confirmHighlight));
            }
            // Navigation is captured at tap time, while the thread id is read from the fragment
            // only when confirm is pressed.
            builder.setPositiveButton(R.string.xd_general_confirm, new ControlPanelHighlightConfirmClickListener(this, navigation, position));
            builder.setNegativeButton(R.string.xd_general_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtil.closeWaitDialog();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppUtil.closeWaitDialog();
                }
            });
            builder.show();
        }
    }
}
