/*
 * When run, calls the fragment's updateFav only if its forum id is not yet subscribed; otherwise
 * it shows an already-bookmarked status toast.
 */
package unnamed;

import soldelia.forum.app.R;
import soldelia.forum.app.ThreadFragment;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.PersonalizeManager;

public final class FavoriteUpdateRunnable implements Runnable {
	public final ThreadFragment fragment;
	
	public FavoriteUpdateRunnable(ThreadFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void run() {
		final ThreadFragment fragment = this.fragment;
		// A null context means the fragment is not attached, so nothing happens.
		if (fragment.getContext() != null) {
			boolean isSubscribed = PersonalizeManager.getInstance(fragment.getContext()).isFidSubscribed(fragment.mFid);
			if (isSubscribed) {
				AppUtil.showToastStatusMsg(fragment.getContext(), fragment.getContext().getString(R.string.xd_postlist_already_bookmarked), null);
			} else {
				fragment.updateFav();
			}
		}
	}
}
