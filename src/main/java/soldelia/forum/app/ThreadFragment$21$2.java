package soldelia.forum.app;

import android.content.DialogInterface;
import android.view.View;

/**
 * Cancel button. It only hides the progress view that was shown when the palette cell was tapped.
 */
public class ThreadFragment$21$2 implements DialogInterface.OnClickListener {
    public final ThreadFragment$21 this$1;

    public ThreadFragment$21$2(ThreadFragment$21 threadFragment$21) {
        this.this$1 = threadFragment$21;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.mProgressView.setVisibility(View.GONE);
    }
}
