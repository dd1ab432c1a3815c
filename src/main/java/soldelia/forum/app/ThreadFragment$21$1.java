package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.TUtil;

/**
 * Confirm button that sends the chosen colour name for the thread in the current forum. The modulo
 * wraps the position into colorNames: with 4 names, position 5 gives index 1.
 */
public class ThreadFragment$21$1 implements DialogInterface.OnClickListener {
    public final ThreadFragment$21 this$1;
    public final int val$position;

    public ThreadFragment$21$1(ThreadFragment$21 threadFragment$21, int position) {
        this.this$1 = threadFragment$21;
        this.val$position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TPhoneService.newInstance(this.this$1.this$0).adminHighlightThread(new ThreadFragment$21$1$1(this), new ThreadFragment$21$1$2(this, this.this$1.this$0.getActivity()), this.this$1.this$0.mFid, this.this$1.val$thread.getTid(), TUtil.Null2Str(this.this$1.val$colorNames[this.val$position % this.this$1.val$colorNames.length]));
    }
}
