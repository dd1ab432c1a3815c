/*
 * Hands out one shared AlertDialog, building a new one from the given context whenever none is
 * stored or the stored one is not showing.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class SingletonMsgDialog {
    public static AlertDialog _dialog;
    public static AlertDialog getDialog(Context ctx) {
        AlertDialog dialog = null;
        // While the stored dialog is still showing, the else branch returns null, so callers must
        // check the result.
        if (_dialog == null || !_dialog.isShowing()) {
            _dialog = new AlertDialog.Builder(ctx).create();
            return _dialog;
        } else {
            return dialog;
        }
    }
}
