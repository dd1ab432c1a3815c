/*
 * Finishes hiding the overlay bubble by removing it from layout and clearing the animating flag.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.ThreadFragment;

public final class HideOverlayBubbleRunnable implements Runnable {
	public final ThreadFragment fragment;
	
	public HideOverlayBubbleRunnable(ThreadFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		final ThreadFragment fragment = this.fragment;
		if (fragment.mOverlayBubble != null) {
			fragment.mOverlayBubble.setVisibility(View.GONE);
		}
		// Cleared even when the bubble view is null, so the flag cannot stay true.
		fragment.isOverlayBubbleAnimating = false;
	}
}
