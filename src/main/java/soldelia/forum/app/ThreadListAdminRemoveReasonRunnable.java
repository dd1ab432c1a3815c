/*
 * Starts AdminRmThreadReasonActivity. The admin panel posts it outside the discuss app for
 * move-focus or recycle on a thread that is neither a focus thread nor a marketing push.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.MemberManager;

/**
 * Opens the removal-reason screen for the captured thread. The checks repeat because this runs 250
 * ms after posting. The extras keys are the same as the other admin screens.
 */
public class ThreadListAdminRemoveReasonRunnable implements Runnable {
    public final ThreadFragment fragment;
    public final TThread thread;

    public ThreadListAdminRemoveReasonRunnable(ThreadFragment threadFragment, TThread thread) {
        this.fragment = threadFragment;
        this.thread = thread;
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() != null && this.thread != null) {
            Intent i = new Intent(this.fragment.getActivity(), AdminRmThreadReasonActivity.class);
            i.putExtra("ARGS_FID", this.fragment.mFid);
            i.putExtra("ARGS_THREAD", this.thread);
            // Admin status is read at run time from MemberManager.
            i.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.fragment.getActivity()).isAdmin());
            // ARGS_FROM carries the thread-list label, marking the thread list as where the screen
            // was opened.
            i.putExtra("ARGS_FROM", this.fragment.getString(R.string.xd_ga_threadList));
            this.fragment.startActivity(i);
        }
    }
}
