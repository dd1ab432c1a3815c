/*
 * Turns a click into a content-submit callback on the given reply box, passing along its content
 * field.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.stylepage.ui.StyleReplyBoxView;

public final class ContentSubmitClickListener implements View.OnClickListener {
	public final StyleReplyBoxView view;
	
	public ContentSubmitClickListener(StyleReplyBoxView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		StyleReplyBoxView view = this.view;
		// With no listener set, the click is silently ignored.
		if (view.mListener != null) {
			view.mListener.onContentSubmit(view.etContent);
		}
	}
}
