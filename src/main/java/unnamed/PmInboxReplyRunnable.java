package unnamed;

import soldelia.forum.app.MyPmInboxFragment$3$2;
import soldelia.forum.app.R;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;

/**
 * Opens the PM compose screen in reply mode for the inbox message at the given position.
 */
public final class PmInboxReplyRunnable implements Runnable {
	public final MyPmInboxFragment$3$2 pmInboxAdapter;
	public final int position;
	
	public PmInboxReplyRunnable(MyPmInboxFragment$3$2 pmInboxAdapter, int position) {
		this.pmInboxAdapter = pmInboxAdapter;
		this.position = position;
	}
	
	@Override
	public final void run() {
		MyPmInboxFragment$3$2 pmInboxAdapter = this.pmInboxAdapter;
		final int position = this.position;
		// Skips when the fragment is detached or the message list is not valid.
		if (pmInboxAdapter.wrapper.fragment.getLifecycleActivity() != null && AppUtil.isValidList(pmInboxAdapter.wrapper.fragment.mPm)) {
			TBuddy buddy = new TBuddy();
			// The message sender's avatar, id and name become the reply recipient. The recipient
			// is also tagged with the inbox list's analytics source.
			buddy.setAvatar(pmInboxAdapter.wrapper.fragment.mPm.get(position).getAvatar());
			buddy.setUid(pmInboxAdapter.wrapper.fragment.mPm.get(position).getMsgFromId());
			buddy.setUsername(pmInboxAdapter.wrapper.fragment.mPm.get(position).getMsgFrom());
			buddy.setGa_from(pmInboxAdapter.wrapper.fragment.getString(R.string.xd_ga_pmInboxList));
			NaviManager.viewPmSend(pmInboxAdapter.wrapper.fragment.getLifecycleActivity(), pmInboxAdapter.wrapper.fragment.mPm.get(position).getId(), "reply", buddy);
		}
	}
}
