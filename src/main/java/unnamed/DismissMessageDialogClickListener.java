/*
 * Dialog button handler that closes the held message dialog fragment.
 */
package unnamed;

import android.content.DialogInterface;

import soldelia.forum.app.whatsappstickers.BaseActivity;

public final class DismissMessageDialogClickListener implements DialogInterface.OnClickListener {
	public final BaseActivity.MessageDialogFragment fragment;
	
	public DismissMessageDialogClickListener(BaseActivity.MessageDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// The button index i is not checked, so any button bound to this listener dismisses the
		// fragment.
		fragment.dismiss();
	}
}
