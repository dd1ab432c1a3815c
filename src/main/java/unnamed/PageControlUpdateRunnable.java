/*
 * Refreshes the floating page control: it writes the current and total page labels and animates
 * the control to the given vertical offset.
 */
package unnamed;

import android.view.animation.AnticipateOvershootInterpolator;

import soldelia.forum.app.PostListBaseFragment;
import soldelia.forum.app.PostListGestureListener;

public final class PageControlUpdateRunnable implements Runnable {
	public final PostListGestureListener listener;
	public final float translationY;
	
	public PageControlUpdateRunnable(PostListGestureListener listener, float translationY) {
		this.listener = listener;
		this.translationY = translationY;
	}
	
	@Override
	public final void run() {
		final PostListGestureListener listener = this.listener;
		final float translationY = this.translationY;
		// Skipped unless the fragment's view and all three control views exist.
		if (listener.fragment.getView() != null && listener.fragment.mTvFabCurrentPage != null && listener.fragment.mTvFabTotalPage != null && listener.fragment.mFabPageControl != null) {
			// The current page is zero-based, so page 0 is shown as 1.
			listener.fragment.mTvFabCurrentPage.setText((listener.fragment.getCurrentPage() + 1) + "");
			// Ceiling division: with NUM_POSTS_PER_PAGE of 20, 41 posts gives 40/20+1 = 3 pages
			// and 40 gives 39/20+1 = 2. Zero posts gives -1/20+1 = 1, because integer division
			// truncates toward zero.
			listener.fragment.mTvFabTotalPage.setText(((listener.fragment.getTotalPosts() - 1) / PostListBaseFragment.NUM_POSTS_PER_PAGE + 1) + "");
			// Setting a null listener drops any listener left on this view's animator by an
			// earlier animation.
			listener.fragment.mFabPageControl.animate()
			                                 .translationY(translationY)
			                                 .setInterpolator(new AnticipateOvershootInterpolator())
			                                 .setDuration(250).setListener(null).start();
		}
	}
}
