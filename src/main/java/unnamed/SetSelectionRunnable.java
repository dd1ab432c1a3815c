/*
 * Deferred cursor move in the edit text to a captured position, applied only when that position
 * lies inside the current text.
 */
package unnamed;

import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.util.TUtil;

public final class SetSelectionRunnable implements Runnable {
	public final NeoEditText_SimpleWebView editText;
	public final int position;
	
	public SetSelectionRunnable(NeoEditText_SimpleWebView editText, int position) {
		this.editText = editText;
		this.position = position;
	}
	
	@Override
	public final void run() {
		NeoEditText_SimpleWebView editText = this.editText;
		final int position = this.position;
		try {
			TUtil.log(NeoEditText_SimpleWebView.TAG, String.format("getSelection nodelay  Start %s, Length %s, finalPos: %s", editText.getSelectionStart(), editText.getEditableText().length(), position));
			// Length is read when the task runs, not when it was created. With 10 characters,
			// positions 0 to 10 are accepted, while 11 or -1 are ignored.
			if (position >= 0 && position <= editText.getEditableText().length()) {
				editText.setSelection(position);
			}
		} catch (Exception e) {
			TUtil.printException(e);
		}
	}
}
