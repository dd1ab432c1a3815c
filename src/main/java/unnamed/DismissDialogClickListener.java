/*
 * Dialog button handler that dismisses the held sticker-pack-not-added message fragment.
 */
package unnamed;

import android.content.DialogInterface;

import soldelia.forum.app.whatsappstickers.AddStickerPackActivity;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
	public final AddStickerPackActivity.StickerPackNotAddedMessageFragment fragment;
	
	public DismissDialogClickListener(AddStickerPackActivity.StickerPackNotAddedMessageFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// The button index i is never checked, so any button bound to this listener closes the
		// fragment.
		fragment.dismiss();
	}
}
