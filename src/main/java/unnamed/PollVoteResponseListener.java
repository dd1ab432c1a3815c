/*
 * Handles the server reply to a poll vote. It hides the progress view and stores any updated poll
 * on the thread info. It then shows the status message in a dialog and logs the vote.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.PostListVoteResultOkClickListener;
import soldelia.forum.app.R;
import soldelia.forum.dto.TPoll;
import soldelia.forum.dto.TPollWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.util.FabricHelper;

public final class PollVoteResponseListener implements Response.Listener<TPollWrapper> {
	public final PostListFragment fragment;
	
	public PollVoteResponseListener(PostListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onResponse(TPollWrapper data) {
		final PostListFragment fragment = this.fragment;
		// Hidden first, so the progress view clears even when data is null or the fragment has no
		// activity.
		fragment.mProgressView.setVisibility(View.GONE);
		if (data != null && fragment.getLifecycleActivity() != null) {
			final TStatus status = data.getStatus();
			final TPoll updatePoll = data.getPoll();
			// A reply without a poll leaves the previously stored poll in place.
			if (updatePoll != null) {
				fragment.mThreadInfo.setPoll(updatePoll);
			}
			new AlertDialog.Builder(fragment.getLifecycleActivity())
					.setMessage(status.getMessage())
					.setPositiveButton(R.string.xd_general_ok, new PostListVoteResultOkClickListener(fragment))
					.show();
			// Logged for every non-null reply that arrives while an activity exists, whatever its
			// status.
			FabricHelper.logPostVote(fragment.getLifecycleActivity());
		}
	}
}
