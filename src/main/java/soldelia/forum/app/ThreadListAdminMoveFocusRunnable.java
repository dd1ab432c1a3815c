/*
 * Starts AdminMoveFocusThreadActivity for a captured thread. The admin panel posts it outside the
 * discuss app for focus or marketing-push threads.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.MemberManager;

public class ThreadListAdminMoveFocusRunnable implements Runnable {
    public final ThreadFragment fragment;
    public final TThread thread;

    public ThreadListAdminMoveFocusRunnable(ThreadFragment threadFragment, TThread thread) {
        this.fragment = threadFragment;
        this.thread = thread;
    }

    @Override
    public void run() {
        // Runs 250 ms after posting, so the fragment may have detached; without an activity or
        // thread nothing starts.
        if (this.fragment.getActivity() != null && this.thread != null) {
            Intent i = new Intent(this.fragment.getActivity(), AdminMoveFocusThreadActivity.class);
            i.putExtra("ARGS_FID", this.fragment.mFid);
            i.putExtra("ARGS_THREAD", this.thread);
            // Admin status is read at run time.
            i.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.fragment.getActivity()).isAdmin());
            i.putExtra("ARGS_FROM", this.fragment.getString(R.string.xd_ga_threadList));
            this.fragment.startActivity(i);
        }
    }
}
