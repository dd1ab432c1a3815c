package unnamed;

import soldelia.forum.app.PmInboxReplyClickListener;
import soldelia.forum.app.R;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;

/**
 * Opens the PM compose screen in reply mode for the inbox message at the given position.
 */
public final class PmInboxReplyRunnable implements Runnable {
	public final PmInboxReplyClickListener pmInboxAdapter;
	public final int position;
	
	public PmInboxReplyRunnable(PmInboxReplyClickListener pmInboxAdapter, int position) {
		this.pmInboxAdapter = pmInboxAdapter;
		this.position = position;
	}
	
	@Override
	public final void run() {
		PmInboxReplyClickListener pmInboxAdapter = this.pmInboxAdapter;
		final int position = this.position;
		// Skips when the fragment is detached or the message list is not valid.
		if (pmInboxAdapter.itemClickListener.fragment.getLifecycleActivity() != null && AppUtil.isValidList(pmInboxAdapter.itemClickListener.fragment.mPm)) {
			TBuddy buddy = new TBuddy();
			// The message sender's avatar, id and name become the reply recipient. The recipient
			// is also tagged with the inbox list's analytics source.
			buddy.setAvatar(pmInboxAdapter.itemClickListener.fragment.mPm.get(position).getAvatar());
			buddy.setUid(pmInboxAdapter.itemClickListener.fragment.mPm.get(position).getMsgFromId());
			buddy.setUsername(pmInboxAdapter.itemClickListener.fragment.mPm.get(position).getMsgFrom());
			buddy.setGa_from(pmInboxAdapter.itemClickListener.fragment.getString(R.string.xd_ga_pmInboxList));
			NaviManager.viewPmSend(pmInboxAdapter.itemClickListener.fragment.getLifecycleActivity(), pmInboxAdapter.itemClickListener.fragment.mPm.get(position).getId(), "reply", buddy);
		}
	}
}
