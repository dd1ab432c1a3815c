package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.MemberManager;

/**
 * Opens the close/lock reason screen for the captured thread. The checks repeat because this runs
 * 250 ms after posting. The extras keys are the same as the other admin screens.
 */
public class ThreadFragment$19 implements Runnable {
    public final ThreadFragment this$0;
    public final TThread val$thread;

    public ThreadFragment$19(ThreadFragment threadFragment, TThread thread) {
        this.this$0 = threadFragment;
        this.val$thread = thread;
    }

    @Override
    public void run() {
        if (this.this$0.getActivity() != null && this.val$thread != null) {
            Intent i = new Intent(this.this$0.getActivity(), AdminCloseThreadReasonActivity.class);
            i.putExtra("ARGS_FID", this.this$0.mFid);
            i.putExtra("ARGS_THREAD", this.val$thread);
            i.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.this$0.getActivity()).isAdmin());
            i.putExtra("ARGS_FROM", this.this$0.getString(R.string.xd_ga_threadList));
            this.this$0.startActivity(i);
        }
    }
}
