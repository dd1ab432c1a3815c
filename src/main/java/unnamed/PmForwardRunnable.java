/*
 * Deferred forward action for a sent message. It opens the send screen in "forward" mode for the
 * message at the captured position. The buddy is tagged with the outbox-list analytics source.
 */
package unnamed;

import soldelia.forum.app.MyPmSentboxFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;

public final class PmForwardRunnable implements Runnable {
	public final MyPmSentboxFragment.PmSentboxForwardClickListener forwardClickListener;
	public final int position;
	
	public PmForwardRunnable(MyPmSentboxFragment.PmSentboxForwardClickListener forwardClickListener, int position) {
		this.forwardClickListener = forwardClickListener;
		this.position = position;
	}
	
	@Override
	public final void run() {
		MyPmSentboxFragment.PmSentboxForwardClickListener forwardClickListener = this.forwardClickListener;
		int position = this.position;
		// Requires the fragment to still have an activity and a valid mPm list; otherwise nothing
		// opens.
		if (forwardClickListener.itemClickListener.fragment.getLifecycleActivity() != null && AppUtil.isValidList(forwardClickListener.itemClickListener.fragment.mPm)) {
			// Only the analytics source is set on this buddy, and no recipient fields are filled.
			TBuddy buddy = new TBuddy();
			buddy.setGa_from(forwardClickListener.itemClickListener.fragment.getString(R.string.xd_ga_pmOutboxList));
			NaviManager.viewPmSend(forwardClickListener.itemClickListener.fragment.getLifecycleActivity(), forwardClickListener.itemClickListener.fragment.mPm.get(position).getId(), "forward", buddy);
		}
	}
}
