/*
 * Undoes an ignore choice on a home-feed thread. It clears the thread's personalize type and mask
 * and removes it from the ignored store. It then logs which kind of ignore was cancelled. Finally
 * it reapplies ignored-thread state to the adapter's items and refreshes the header wrapper.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.TUtil;

public final class UndoPersonalizeClickListener implements View.OnClickListener {
	public final HomeFocusFragment.ThreadAdapter adapter;
	public final TThread thread;
	
	public UndoPersonalizeClickListener(HomeFocusFragment.ThreadAdapter adapter, TThread thread) {
		this.adapter = adapter;
		this.thread = thread;
	}
	
	@Override
	public final void onClick(View v) {
		HomeFocusFragment.ThreadAdapter adapter = this.adapter;
		final TThread thread = this.thread;
		if (v != null && v.getContext() != null) {
			/* Cancel Ignore To Personalized Thread. */
			final int type = thread.getPersonalizeType();
			thread.setPersonalizeType(-1);
			thread.setPersonalizeMask(false);
			HomeLivePersonalizeManager.getInstance(v.getContext()).removeIgnoredThread(type, thread);
			// Log the cancelled ignore option.
			HomeFocusFragment fragment = adapter.fragment;
			// Logging needs an attached fragment with an activity, but the refresh below runs
			// either way.
			if (fragment.getLifecycleActivity() != null && fragment.isAdded()) {
				int logType = -1;
				String logId = null;
				// Maps the old type to a log id: 0 uses the thread id, 1 the author uid and 2 the
				// forum id. Any other type, or a missing author or id, skips logging.
				switch (type) {
					case 0: { // Ignored thread.
						logType = 0;
						logId = thread.getTid();
						break;
					}
					case 1: { // Ignored author.
						logType = 1;
						if (thread.getAuthor() != null) {
							logId = thread.getAuthor().getUid();
						}
						break;
					}
					case 2: { // Ignored forum.
						logType = 2;
						logId = thread.getFid();
						break;
					}
				}
				if (logType != -1 && logId != null) {
					HomeLivePersonalizeManager.generalLog_HomeLivePersonalizeUserOptionCancelTracking(fragment.getLifecycleActivity(), logType, logId, "home");
				}
			}
			// Re-runs the ignored-thread pass over the current items, so their state matches the
			// store after the removal.
			HomeLivePersonalizeManager.getInstance(v.getContext()).populateIgnoredThreads(adapter.fragment.mLayoutAdapter.getItems());
			RecyclerView.Adapter headerWrapper = adapter.fragment.mHeaderViewAdpater;
			if (headerWrapper != null) {
				// Refreshes every row of the header wrapper adapter.
				headerWrapper.notifyDataSetChanged();
			}
			TUtil.logError(HomeFocusFragment.TAG, String.format("Undo Personalizing on thread [tid: %s][type: %s]", thread.getTid(), type));
		}
	}
}
