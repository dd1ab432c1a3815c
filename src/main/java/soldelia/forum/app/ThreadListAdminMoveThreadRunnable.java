/*
 * Used by the admin panel only in the discuss app, where the move-focus and recycle commands both
 * lead here.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.MemberManager;

/**
 * Opens the move-thread screen for the captured thread. Activity and thread are checked again
 * because this runs 250 ms after posting, when the fragment may have detached.
 */
public class ThreadListAdminMoveThreadRunnable implements Runnable {
    public final ThreadFragment fragment;
    public final TThread thread;

    public ThreadListAdminMoveThreadRunnable(ThreadFragment threadFragment, TThread thread) {
        this.fragment = threadFragment;
        this.thread = thread;
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() != null && this.thread != null) {
            Intent i = new Intent(this.fragment.getActivity(), AdminMoveThreadActivity.class);
            i.putExtra("ARGS_FID", this.fragment.mFid);
            // The captured thread itself is passed as the extra.
            i.putExtra("ARGS_THREAD", this.thread);
            // Admin status is read at run time, not when the runnable was posted.
            i.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.fragment.getActivity()).isAdmin());
            i.putExtra("ARGS_FROM", this.fragment.getString(R.string.xd_ga_threadList));
            this.fragment.startActivity(i);
        }
    }
}
