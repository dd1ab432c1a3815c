package unnamed;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	/**
	 * Shared stateless instance to reuse instead of creating new ones.
	 */
	public static final NoOpDialogClickListener instance = new NoOpDialogClickListener();
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// Nothing to do; the dialog just closes.
	}
}
