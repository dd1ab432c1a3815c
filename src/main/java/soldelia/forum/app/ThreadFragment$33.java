package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.MemberManager;

public class ThreadFragment$33 implements Runnable {
    public final ThreadFragment this$0;
    public final TThread val$thread;

    public ThreadFragment$33(ThreadFragment threadFragment, TThread thread) {
        this.this$0 = threadFragment;
        this.val$thread = thread;
    }

    @Override
    public void run() {
        if (this.this$0.getActivity() != null && this.val$thread != null) {
            Intent i = new Intent(this.this$0.getActivity(), AdminMoveFocusThreadActivity.class);
            i.putExtra("ARGS_FID", this.this$0.mFid);
            i.putExtra("ARGS_THREAD", this.val$thread);
            i.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.this$0.getActivity()).isAdmin());
            i.putExtra("ARGS_FROM", this.this$0.getString(R.string.xd_ga_threadList));
            this.this$0.startActivity(i);
        }
    }
}
