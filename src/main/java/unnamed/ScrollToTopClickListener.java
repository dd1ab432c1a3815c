/*
 * Click handler that scrolls the thread fragment back to its top.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.ThreadFragment;

public final class ScrollToTopClickListener implements View.OnClickListener {
	public final ThreadFragment fragment;
	
	public ScrollToTopClickListener(ThreadFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		fragment.scrollToTop();
	}
}
