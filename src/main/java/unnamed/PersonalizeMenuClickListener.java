/*
 * Click handler that opens the personalize menu dialog for one thread, reaching the owning
 * fragment through the adapter.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.dto.TThread;

public final class PersonalizeMenuClickListener implements View.OnClickListener {
	public final HomeFocusFragment.ThreadAdapter adapter;
	public final TThread thread;
	
	public PersonalizeMenuClickListener(HomeFocusFragment.ThreadAdapter adapter, TThread thread) {
		this.adapter = adapter;
		this.thread = thread;
	}
	
	@Override
	public final void onClick(View v) {
		HomeFocusFragment.ThreadAdapter adapter = this.adapter;
		final TThread thread = this.thread;
		HomeFocusFragment fragment = adapter.fragment;
		// The thread is the one bound when the listener was created, not one looked up from the
		// clicked view.
		fragment.showPersonalizeMenuDialog(thread);
	}
}
