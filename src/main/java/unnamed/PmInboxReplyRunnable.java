/*
 * Deferred reply action for an inbox message. It builds a buddy from the sender of the message at
 * the captured position. It then opens the send screen in "reply" mode for that message.
 */
package unnamed;

import soldelia.forum.app.PmInboxReplyClickListener;
import soldelia.forum.app.R;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;

public final class PmInboxReplyRunnable implements Runnable {
	public final PmInboxReplyClickListener replyClickListener;
	public final int position;
	
	public PmInboxReplyRunnable(PmInboxReplyClickListener replyClickListener, int position) {
		this.replyClickListener = replyClickListener;
		this.position = position;
	}
	
	@Override
	public final void run() {
		PmInboxReplyClickListener replyClickListener = this.replyClickListener;
		final int position = this.position;
		// Requires the fragment to still have an activity and a valid mPm list; otherwise nothing
		// opens.
		if (replyClickListener.itemClickListener.fragment.getLifecycleActivity() != null && AppUtil.isValidList(replyClickListener.itemClickListener.fragment.mPm)) {
			TBuddy buddy = new TBuddy();
			// Avatar, uid and username all come from the message's sender fields, so the buddy
			// describes who sent it.
			buddy.setAvatar(replyClickListener.itemClickListener.fragment.mPm.get(position).getAvatar());
			buddy.setUid(replyClickListener.itemClickListener.fragment.mPm.get(position).getMsgFromId());
			buddy.setUsername(replyClickListener.itemClickListener.fragment.mPm.get(position).getMsgFrom());
			// Tags the inbox list as the analytics source.
			buddy.setGa_from(replyClickListener.itemClickListener.fragment.getString(R.string.xd_ga_pmInboxList));
			NaviManager.viewPmSend(replyClickListener.itemClickListener.fragment.getLifecycleActivity(), replyClickListener.itemClickListener.fragment.mPm.get(position).getId(), "reply", buddy);
		}
	}
}
