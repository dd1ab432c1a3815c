/*
 * Forwards a click on a quoted reply to the view's listener, together with the post the view
 * holds.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.stylepage.ui.StylePostReplyView;

public final class QuotedReplyClickListener implements View.OnClickListener {
	public final StylePostReplyView view;
	
	public QuotedReplyClickListener(StylePostReplyView view) {
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		final StylePostReplyView view = this.view;
		// The click is ignored when no listener is set.
		if (view.getOnQuotedReplyClickListener() != null) {
			view.getOnQuotedReplyClickListener().onClick(v, view.post);
		}
	}
}
